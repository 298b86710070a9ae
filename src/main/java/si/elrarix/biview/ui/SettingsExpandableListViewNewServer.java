/*
 * A layout that hosts an expandable list of server fields and delegates all field handling to its
 * adapter. The adapter is created once, when the view is built. Its flag is true only when a
 * server was passed in, so fields start filled for edits and empty for new servers. setData later
 * swaps the server and tells the adapter whether to fill the values. getServerFields returns the
 * adapter's field holders, which the add/edit panel reads on save.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.SettingsExpandableListViewNewServerAdapter;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.main.ServerHolder;

public class SettingsExpandableListViewNewServer extends LinearLayout{

	private Context mContext;
	private Server mServer;
	private SettingsExpandableListViewNewServerAdapter mAdapter;

	/**
	 * Each constructor assigns mContext before InitializeView, because inflation uses it.
	 */
	public SettingsExpandableListViewNewServer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		InitializeView();
	}

	public SettingsExpandableListViewNewServer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		InitializeView();
	}

	public SettingsExpandableListViewNewServer(Context context) {
		super(context);
		mContext = context;
		InitializeView();
	}

	public SettingsExpandableListViewNewServer(Context context, Server server) {
		super(context);
		mContext = context;
		mServer = server;
		InitializeView();
	}

	private void InitializeView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_new_server_listview, this, true);
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.listview);
		// Only the constructor that takes a Server can make the flag true; the others leave
		// mServer null.
		mAdapter = new SettingsExpandableListViewNewServerAdapter(mContext, mServer, mServer != null);

		listView.setAdapter(mAdapter);
	}

	/**
	 * The adapter is reused, so no new list is inflated here.
	 */
	public void setData(Server server, boolean bSetValues) {
		mServer = server;
		mAdapter.setData(server, bSetValues);
	}

	public ServerHolder[] getServerFields() {
		return mAdapter.getServerHolder();
	}
}
