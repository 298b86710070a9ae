/*
 * A form view for adding or editing a server's connection settings, built by inflating
 * R.layout.new_server into this LinearLayout. unsetEdit fills the fields with Config defaults for
 * a new entry, and setEdit loads a stored Server and shows only the fields its flags allow. Click
 * callbacks are attached in onAttachedToWindow and removed in onDetachedFromWindow. Confirm
 * validates the fields and starts an asynchronous save, and test starts an asynchronous connection
 * test. Both read the shared serverId and isSecure state, and each first cancels whichever task is
 * still running, so at most one save or test is held at a time.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOServer;
import si.elrarix.biview.interfaces.OnServerChangeListener;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.webservice.http.async.AsyncHelper;
import si.elrarix.biview.webservice.http.async.ServerDatabaseTask;
import si.elrarix.biview.webservice.http.async.TestServerConnectionTask;

public class NewServer 
		extends LinearLayout {

	static 		boolean 		vv = true;
	
	TextView			title;
	EditText			name;
	EditText			hostname;
	EditText			port;
	EditText			targetHost;
	EditText			token;
	EditText			username;
	EditText			password;
	ProgressButton		secureConnection;
	TextView			secureConnectionLabel;		
	ProgressButton		testConnection;
	TextView			testConnectionLabel;
	ProgressButton		cancel;
	ProgressButton		confirm;
	
	/*	Asynchronous Tasks	*/
	ServerDatabaseTask  			asyncTaskSaveServer 	= null;
	TestServerConnectionTask		asyncTaskTestConnection = null;
	
	OnServerChangeListener 			listener 		= null;
	
	/**
	 * Runs for any editor action on the password field, not only the done key. It hides the soft
	 * keyboard and then calls performClick on confirm, so the action goes through the same
	 * validation and save path as tapping the button. Returning true consumes the action.
	 */
	private TextView.OnEditorActionListener onDonePressedCB = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			confirm.performClick();
			return true;
		}
	};
	
	/**
	 * Sends the current text of the fields, with no validation, together with the current isSecure
	 * value. cancelAsyncTasks runs first, so a pending save is also cancelled when a test starts.
	 */
	private View.OnClickListener onTestConnectionClickCB 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProgressButton pb = testConnection;
			
			cancelAsyncTasks();
			asyncTaskTestConnection = AsyncHelper.asyncTestServerConnection(pb, 
					hostname.getText().toString(), 
					port.getText().toString(), 
					targetHost.getText().toString(), 
					token.getText().toString(), 
					username.getText().toString(), 
					password.getText().toString(), 
					isSecure);
		}
	};
	
	/**
	 * The button and its label share this callback, so tapping either one flips isSecure and
	 * redraws the icon to match. The new value is only stored in the field and is read later by
	 * test and confirm.
	 */
	private View.OnClickListener onSecureConnectionClickCB 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProgressButton pb = secureConnection;
			isSecure = !isSecure;
			pb.showIcon(isSecure);
		}
	};
	
	private View.OnClickListener onConfirmClickCB 			= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Action button is in progress state - ignore click input
			if(confirm.isProgressState()){
				return;
			}
			
			boolean focus = false;
			
			// Every field is checked because &= does not short-circuit, so each empty field shows
			// its own error. The focus flag hands focus to the first failing field only. Example:
			// if hostname and token are empty, both show errors, hostname gets focus, and nothing
			// is saved. Fields hidden by setEdit are still checked and still sent.
			boolean pass = checkEditText(name);
			if (!pass && !focus) {
				name.requestFocus();
				focus = true;
			}
			
			pass &= checkEditText(hostname);
			if (!pass && !focus) {
				hostname.requestFocus();
				focus = true;
			}
			pass &= checkEditText(targetHost);
			if (!pass && !focus) {
				targetHost.requestFocus();
				focus = true;
			}
			pass &= checkEditText(token);
			if (!pass && !focus) {
				token.requestFocus();
				focus = true;
			}
			pass &= checkEditText(username);
			if (!pass && !focus) {
				username.requestFocus();
				focus = true;
			}
			pass &= checkEditText(password);
			if (!pass && !focus) {
				password.requestFocus();
			}
			
			// performClick from the done handler passes confirm itself, which is a ProgressButton,
			// so that path also reaches the save.
			if(pass && v instanceof ProgressButton){
				ProgressButton pb = (ProgressButton)v;
				
				try {
					cancelAsyncTasks();
					// The save receives the serverId in effect before the reset below, together
					// with the listener.
					asyncTaskSaveServer = AsyncHelper.asyncSaveServer(pb, serverId,
					name.getText().toString(), 
					hostname.getText().toString(), 
					port.getText().toString(), 
					targetHost.getText().toString(), 
					token.getText().toString(), 
					username.getText().toString(), 
					password.getText().toString(), 
					isSecure, listener);
					// After the save starts, the id returns to -1, the value unsetEdit uses for a
					// new entry. If asyncSaveServer throws NumberFormatException, this line is
					// skipped, the id is kept and only a stack trace is printed.
					serverId = -1;
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Only notifies the listener when one is set. Running tasks are not cancelled here.
	 */
	private View.OnClickListener onCancelClickCB		 	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener != null){
				listener.onCancel();
			}
		}
	};
	
	/**
	 * Holds the id of the server being edited, or -1 after unsetEdit or after a save has started.
	 */
	long serverId 		= -1L;
	/**
	 * Holds the protocol choice: true for https, set from the server in setEdit and flipped by the
	 * secure-connection toggle.
	 */
	boolean isSecure 	=  false;
	
	public NewServer(Context context) {
		this(context, null);
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view. The
	 * findViewById lookups below depend on that having run first.
	 */
	public NewServer(Context context, AttributeSet attrs) {
		super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.new_server, this, true);
        
        title = (TextView) 			findViewById(R.id.title);
        
        name 				= (EditText) findViewById(R.id.new_server_name);
        hostname 			= (EditText) findViewById(R.id.new_server_hostname);
        port 				= (EditText) findViewById(R.id.new_server_port);
        targetHost 			= (EditText) findViewById(R.id.new_server_target_host);
        token 				= (EditText) findViewById(R.id.new_server_token);
        username 			= (EditText) findViewById(R.id.new_server_username);
        password 			= (EditText) findViewById(R.id.new_server_password);	
        secureConnection 	= (ProgressButton) findViewById(R.id.new_server_secure_connection);
        secureConnectionLabel= (TextView) findViewById(R.id.new_server_secure_connection_label);		
        testConnection 		= (ProgressButton) findViewById(R.id.new_server_test_connection);
        testConnectionLabel = (TextView) findViewById(R.id.new_server_test_connection_label);
        
        cancel 				= (ProgressButton) findViewById(R.id.new_server_cancel);
        confirm 			= (ProgressButton) findViewById(R.id.new_server_confirm);
	}

	@Override
	protected void onAttachedToWindow() {
		// The label widgets share their button's callback so the whole row is tappable.
		// onDetachedFromWindow clears every listener set here, including the editor listener on
		// password.
		secureConnection.setOnClickListener(onSecureConnectionClickCB);
        secureConnectionLabel.setOnClickListener(onSecureConnectionClickCB);
		testConnection.setOnClickListener(onTestConnectionClickCB);
		testConnectionLabel.setOnClickListener(onTestConnectionClickCB);
		confirm.setOnClickListener(onConfirmClickCB);
		cancel.setOnClickListener(onCancelClickCB);
		password.setOnEditorActionListener(onDonePressedCB);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		secureConnection.setOnClickListener(null);
        secureConnectionLabel.setOnClickListener(null);
		testConnection.setOnClickListener(null);
		testConnectionLabel.setOnClickListener(null);
		confirm.setOnClickListener(null);
		cancel.setOnClickListener(null);
		password.setOnEditorActionListener(null);
		super.onDetachedFromWindow();
	}
	
	//-------------------------------------------//
	//		LISTENER's (callback) methods                              					 //
	//-------------------------------------------//
	
	public void setOnHideListener(OnServerChangeListener listener) {
		// The listener can be null. Cancel checks for null before calling it, and the value is
		// passed as-is to the save task.
		this.listener = listener;
	}

	//-------------------------------------------//
	//		METHODs                              					 //
	//-------------------------------------------//
	
	public void unsetEdit() {
		// Resets every field to its Config default, with isSecure false and serverId -1. Target
		// host is hidden but still receives a default, and confirm still validates and sends that
		// value.
		title.setText(getContext().getResources().getString(R.string.new_server));
		
		name.setText(Config.DEFAULT_SERVER_NAME);
		hostname.setText(Config.DEFAULT_IP);
		port.setText(Integer.toString(Config.DEFAULT_PORT));
		targetHost.setText(Config.DEFAULT_TARGET_HOST);
		token.setText(Config.DEFAULT_TOKEN);
		username.setText(Config.DEFAULT_USERNAME);
		password.setText(Config.DEFAULT_PASSWORD);
		isSecure = false;
		serverId = -1;

		secureConnection.showIcon(isSecure);
		
		
		findViewById(R.id.new_server_name_label).setVisibility(VISIBLE);
		name.setVisibility(VISIBLE);
		findViewById(R.id.new_server_hostname_label).setVisibility(VISIBLE);
		hostname.setVisibility(VISIBLE);
		findViewById(R.id.new_server_port_label).setVisibility(VISIBLE);
		port.setVisibility(VISIBLE);
		findViewById(R.id.new_server_target_host_label).setVisibility(GONE);
		targetHost.setVisibility(GONE);
		findViewById(R.id.new_server_token_label).setVisibility(VISIBLE);
		token.setVisibility(VISIBLE);
		findViewById(R.id.new_server_username_label).setVisibility(VISIBLE);
		username.setVisibility(VISIBLE);
		findViewById(R.id.new_server_password_label).setVisibility(VISIBLE);
		password.setVisibility(VISIBLE);
		findViewById(R.id.new_server_secure_connection_label).setVisibility(VISIBLE);
		findViewById(R.id.new_server_secure_connection).setVisibility(VISIBLE);
	}
	
	public void setEdit(Server server) {
		title.setText(getContext().getResources().getString(R.string.edit_server));
		
		// The title switches to the edit text before this check. A null server, or one that fails
		// checkServer, leaves all the fields with their previous values and visibility.
		if(server == null || !server.checkServer()){
			return;
		}
        
        // The given entity is refreshed through the server DAO before its values are copied into
        // the fields.
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOServer  daoServer = daoSession.getServerDao();
        
        daoServer.refresh(server);
        
        name.setText(server.getName());
		hostname.setText(server.getHost());
		port.setText(Integer.toString(server.getPort()));
		// Target host is filled with this fixed text rather than a value read from the server.
		targetHost.setText("BICloud");
		token.setText(server.getToken());
		username.setText(server.getUsername());
		password.setText(server.passwordString());
		serverId = server.getId();
		// Only the exact lowercase text "https" turns secure mode on. Any other protocol value
		// leaves it off.
		isSecure = server.getProtocol().equals("https");
		
		secureConnection.showIcon(isSecure);
		
		// Each field is visible only when its own flag is non-zero and the server-wide editable
		// flag is not 0. Example: name flag 1 with editable flag 0 hides the name. Hidden fields
		// keep the text set above.
		if(server.getNameEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_name_label).setVisibility(VISIBLE);
			name.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_name_label).setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
		if(server.getHostEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_hostname_label).setVisibility(VISIBLE);
			hostname.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_hostname_label).setVisibility(View.GONE);
			hostname.setVisibility(View.GONE);
		}
		if(server.getPortEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_port_label).setVisibility(VISIBLE);
			port.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_port_label).setVisibility(View.GONE);
			port.setVisibility(View.GONE);
		}
		// target host is always hidden
		findViewById(R.id.new_server_target_host_label).setVisibility(GONE);
		targetHost.setVisibility(GONE);
		if(server.getTokenEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_token_label).setVisibility(VISIBLE);
			token.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_token_label).setVisibility(View.GONE);
			token.setVisibility(View.GONE);
		}
		if(server.getUsernameEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_username_label).setVisibility(VISIBLE);
			username.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_username_label).setVisibility(View.GONE);
			username.setVisibility(View.GONE);
		}
		if(server.getPasswordEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_password_label).setVisibility(VISIBLE);
			password.setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_password_label).setVisibility(View.GONE);
			password.setVisibility(View.GONE);
		}
		// This flag controls both the secure-connection label and its toggle button.
		if(server.getProtocolEditableFlag() != 0 && !server.getEditableFlag().equals(0)){
			findViewById(R.id.new_server_secure_connection_label).setVisibility(VISIBLE);
			findViewById(R.id.new_server_secure_connection).setVisibility(VISIBLE);
		} else {
			findViewById(R.id.new_server_secure_connection_label).setVisibility(View.GONE);
			findViewById(R.id.new_server_secure_connection).setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("unused")
	private void setVisible(View view, int visible) {
		view.setVisibility(visible);
	}
	
	/**
	 * cancel(true) also requests interruption of a running task. Clearing each reference makes
	 * repeated calls harmless and lets the next task be stored cleanly.
	 */
	public void cancelAsyncTasks() {
		if(asyncTaskSaveServer != null){
			asyncTaskSaveServer.cancel(true);
			asyncTaskSaveServer = null;
		}
		if(asyncTaskTestConnection != null){
			asyncTaskTestConnection.cancel(true);
			asyncTaskTestConnection = null;
		}
	}
	
	/**
	 * A field counts as filled when its text has at least one character, so a single space passes.
	 * An empty field gets the empty-field error and returns false. A filled field has any earlier
	 * error cleared.
	 */
	static boolean checkEditText(EditText edit){
		boolean valid = true;
		String data = edit.getText().toString();
		if(data == null || data.length() < 1) {
			edit.setError(edit.getContext().getString(R.string.empty_field_error));
			valid = false;
		} else {
			edit.setError(null);
		}
		return valid;
	}
}
