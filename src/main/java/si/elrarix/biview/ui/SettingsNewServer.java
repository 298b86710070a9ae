/*
 * A sliding panel form for adding or editing a server, with Save and Cancel on a bar above an
 * embedded field list. setData chooses the mode and server, setSlidingLayout gives the panel to
 * collapse, and setServerListChangedListener gives the callback. All three are needed before Save
 * works, and setSlidingLayout before Cancel. Save reads seven field holders in a fixed order,
 * inserts or updates the database row, then notifies the listener and collapses the panel. If the
 * database call returns false, or the port does not parse as a number, the panel stays open.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.main.ServerHolder;
import si.elrarix.biview.utils.DatabaseUtils;

public class SettingsNewServer extends LinearLayout{

	private Context mContext;
	private TextView mTvSave;
	private TextView mTvCancel;
	private SettingsExpandableListViewNewServer mListViewNewServer;
	private boolean mEditMode = false;
	private SlidingUpPanelLayout mSlidingLayout;
	private Server mServer;


	private ServerListChangedInterface mServerListChangedListener;

	/**
	 * Holder order is assumed: 0, 1 and 3 to 5 are strings, 2 is the port text parsed to an int,
	 * and 6 is a Boolean. The null argument goes into the same slot in both database calls.
	 */
	private View.OnClickListener onSaveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ServerHolder[] serverHolders = mListViewNewServer.getServerFields();
			// Null holders make the tap do nothing.
			if (serverHolders != null) {
				try {
					if (mEditMode) {
						// Edit mode updates the row with mServer's id, so setData must have given
						// a non-null server with edit set.
						if (DatabaseUtils.updateServer(mContext, mServer.getId(), ((String)serverHolders[0].getValue()), ((String)serverHolders[1].getValue()), Integer.valueOf(((String)serverHolders[2].getValue())).intValue(), null, ((String)serverHolders[3].getValue()), ((String)serverHolders[4].getValue()), ((String)serverHolders[5].getValue()), ((Boolean)serverHolders[6].getValue()).booleanValue())) {
							mServerListChangedListener.onServerUpdate(mServer.getId());
							mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
						}
					} else {
						// Insert mode adds a new row; onServerInsert takes no id, so the listener
						// must reload the list itself.
						if (DatabaseUtils.insertServer(mContext, ((String)serverHolders[0].getValue()), ((String)serverHolders[1].getValue()), Integer.valueOf(((String)serverHolders[2].getValue())), null, ((String)serverHolders[3].getValue()), ((String)serverHolders[4].getValue()), ((String)serverHolders[5].getValue()), ((Boolean)serverHolders[6].getValue()))) {
							mServerListChangedListener.onServerInsert();
							mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
						}
					}
				} catch (NumberFormatException e) {
					// port is not a number, keep the panel open
				}
			}
		}
	};


	/**
	 * Collapses the panel without reading or saving any fields.
	 */
	private View.OnClickListener onCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	};


	/**
	 * Tells the owner of the server list which change happened: an insert without an id, or an
	 * update with the server's id.
	 */
	public interface ServerListChangedInterface {
		void onServerInsert();
		void onServerUpdate(Long id);
	}

	public void setServerListChangedListener(ServerListChangedInterface serverListChangedListener) {
		mServerListChangedListener = serverListChangedListener;
	}

	public SettingsNewServer(Context context) {
		super(context);
		Initialize(context);
	}

	public SettingsNewServer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);
	}

	public SettingsNewServer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Initialize(context);
	}

	private void Initialize(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_new_server, this, true);
		mTvSave = (TextView)findViewById(R.id.bar_save);
		mTvCancel = (TextView)findViewById(R.id.bar_cancel);
		// The layout's new_server1 child must be a SettingsExpandableListViewNewServer for this
		// cast to succeed.
		mListViewNewServer = (SettingsExpandableListViewNewServer)findViewById(R.id.new_server1);

		mTvSave.setOnClickListener(onSaveClick);
		mTvCancel.setOnClickListener(onCancelClick);

	}


	public void setSlidingLayout(SlidingUpPanelLayout slidingLayout) {
		mSlidingLayout = slidingLayout;
	}

	/**
	 * Save is made visible again on every call and hidden only when the server's editable flag is
	 * exactly 0. A null server or null flag keeps it visible. INVISIBLE keeps the button's space
	 * in the bar.
	 */
	public void setData(Server server, boolean bEdit) {
		mEditMode = bEdit;
		mTvSave.setVisibility(View.VISIBLE);
		mServer = server;
		mListViewNewServer.setData(server, bEdit);
		if (mServer != null) {
			if (mServer.getEditableFlag() != null)
				if (mServer.getEditableFlag().intValue() == 0)
					mTvSave.setVisibility(View.INVISIBLE);

		}
	}
}
