/*
 * Builds a one-group settings form in an ExpandableListView for entering a new server or editing
 * an existing one. Seven ServerHolder entries, one per field, are created once. refreshData then
 * fills them either with blanks and defaults (new server) or with the given Server's values and
 * editable flags (edit mode), where only holders with visibility 1 become child rows. getChildView
 * binds each holder to an EditText or Switch and stores that widget in the holder. getServerHolder
 * later reads those widgets back, but only after fieldValidation finds no empty visible text
 * field. setData swaps the server or mode, rebuilds the holders and redraws.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.main.ServerHolder;

public class SettingsExpandableListViewNewServerAdapter extends BaseExpandableListAdapter {

    /**
     * Tags put on inflated cell views so getChildView can tell a text cell from a switch cell when
     * a recycled view arrives.
     */
    private static final String TEXT_CELL_IDENTIFIER = "TEXT";
    private static final String SWITCH_CELL_IDENTIFIER = "SWITCH";

    private Context mContext;
    /**
     * Fixed order NAME, HOST, PORT, USERNAME, PASSWORD, TOKEN, PROTOCOL. refreshData and the
     * new-server branch of getChild index into it by position.
     */
    private ServerHolder[] mServerHolders;
    /**
     * False gives the new-server form with all seven rows; true shows only the fields the server
     * marks as editable.
     */
    private boolean mEditMode = false;
    /**
     * Edit-mode rows: the holders whose visibility is 1, kept in array order. The list is built
     * only when a server is present.
     */
    private ArrayList<ServerHolder> mEditServerHolders;
    private Server mServer;

    public SettingsExpandableListViewNewServerAdapter(Context context) {
        mContext = context;
        InitializeAdapter();
    }

    public SettingsExpandableListViewNewServerAdapter(Context context, Server server, boolean edit) {
        mContext = context;
        mServer = server;
        mEditMode = edit;
        InitializeAdapter();
    }

    /**
     * The last constructor argument is an input-type variation that getChildView ORs with
     * TYPE_CLASS_TEXT; 0 leaves plain text.
     */
    private void InitializeAdapter() {
        Resources res = mContext.getResources();
        mServerHolders = new ServerHolder[7];
        mServerHolders[0] = new ServerHolder(ServerHolder.FieldType.NAME, res.getString(R.string.server_name), res.getString(R.string.server_name_hint), 0);
        mServerHolders[1] = new ServerHolder(ServerHolder.FieldType.HOST, res.getString(R.string.server_host), res.getString(R.string.server_host_hint), 0);
        mServerHolders[2] = new ServerHolder(ServerHolder.FieldType.PORT, res.getString(R.string.server_port), res.getString(R.string.server_port_hint), 0);
        mServerHolders[3] = new ServerHolder(ServerHolder.FieldType.USERNAME, res.getString(R.string.server_username), res.getString(R.string.server_username_hint), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mServerHolders[4] = new ServerHolder(ServerHolder.FieldType.PASSWORD, res.getString(R.string.server_password), res.getString(R.string.server_password_hint), InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mServerHolders[5] = new ServerHolder(ServerHolder.FieldType.TOKEN, res.getString(R.string.server_token), res.getString(R.string.server_token_hint), 0);
        // The protocol holder gets a null hint because the switch cell never shows a hint.
        mServerHolders[6] = new ServerHolder(ServerHolder.FieldType.PROTOCOL, res.getString(R.string.sever_connection), null, 0);

        refreshData();
    }

    /**
     * Resets values and visibility for the current mode. In edit mode with a null server, only the
     * widget references are cleared, and earlier values and visibility stay as they were.
     */
    private void refreshData(){
        // Cells bound after this show the new values.
        for (ServerHolder holder : mServerHolders) holder.setView(null);
        if(mEditMode) {
            if (mServer != null) {
                mServerHolders[0].setValue(mServer.getName());
                mServerHolders[1].setValue(mServer.getHost());
                mServerHolders[2].setValue(String.valueOf(mServer.getPort()));
                mServerHolders[3].setValue(mServer.getUsername());
                mServerHolders[4].setValue(mServer.passwordString());
                mServerHolders[5].setValue(mServer.getToken());
                // The switch is on only for the exact string "https"; "http" or "HTTPS" both give
                // off.
                mServerHolders[6].setValue(mServer.getProtocol().equals("https") ? true : false);

                // Visibility takes each editable flag as it is. Only the value 1 later counts as
                // shown, both here and in fieldValidation and getServerHolder.
                mServerHolders[0].setVisible(mServer.getNameEditableFlag());
                mServerHolders[1].setVisible(mServer.getHostEditableFlag());
                mServerHolders[2].setVisible(mServer.getPortEditableFlag());
                mServerHolders[3].setVisible(mServer.getUsernameEditableFlag());
                mServerHolders[4].setVisible(mServer.getPasswordEditableFlag());
                mServerHolders[5].setVisible(mServer.getTokenEditableFlag());
                mServerHolders[6].setVisible(mServer.getProtocolEditableFlag());

                // The list is reused and cleared so repeated setData calls do not add duplicate
                // rows.
                if (mEditServerHolders == null) {
                    mEditServerHolders = new ArrayList<>();
                }else{
                    mEditServerHolders.clear();
                }

                for (int i = 0; i < mServerHolders.length; i++) {
                    if (mServerHolders[i].getVisible() == 1) {
                        mEditServerHolders.add (mServerHolders[i]);
                    }
                }
            }
        }else{
            mServerHolders[0].setValue("");
            mServerHolders[1].setValue("");
            // The port is stored as text like the other fields, prefilled with "80"; only the
            // protocol holder holds a Boolean.
            mServerHolders[2].setValue("80");
            mServerHolders[3].setValue("");
            mServerHolders[4].setValue("");
            mServerHolders[5].setValue("");
            mServerHolders[6].setValue(false);

            // Every field is visible in the new-server form, so validation and read-back cover all
            // seven.
            mServerHolders[0].setVisible(1);
            mServerHolders[1].setVisible(1);
            mServerHolders[2].setVisible(1);
            mServerHolders[3].setVisible(1);
            mServerHolders[4].setVisible(1);
            mServerHolders[5].setVisible(1);
            mServerHolders[6].setVisible(1);
        }
    }

    /**
     * Counts the server's flags that equal 1. For example, with only the host and port flags set
     * to 1 the result is 2. It reads mServer directly, so callers must pass the null check first,
     * as getChildrenCount does.
     */
    private int countFlaggedFields(){
        int count = 0;
        if(mServer.getNameEditableFlag() == 1){
            count++;
        }

        if(mServer.getHostEditableFlag() == 1){
            count++;
        }

        if(mServer.getPortEditableFlag() == 1){
            count++;
        }

        if(mServer.getUsernameEditableFlag() == 1){
            count++;
        }

        if(mServer.getPasswordEditableFlag() == 1){
            count++;
        }

        if(mServer.getTokenEditableFlag() == 1){
            count++;
        }

        if(mServer.getProtocolEditableFlag() == 1){
            count++;
        }

        return count;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // New form: always 7 rows. Edit mode with a server: the flag count. Edit mode without one:
        // the size of the filtered list, or 0 if it was never built.
        return mEditMode ? (mServer != null ? countFlaggedFields() : (mEditServerHolders == null ? 0 : mEditServerHolders.size())) : 7;
    }

    /**
     * One view type per field, so a recycled cell only ever comes back to its own field.
     */
    @Override
    public int getChildTypeCount() {
        return ServerHolder.FieldType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The ordinal of the holder's FieldType, which stays below the type count returned above,
        // as the view-type contract requires.
        return ((ServerHolder) getChild(groupPosition, childPosition)).getType().ordinal();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // In edit mode, positions index the filtered list. If only host and port are editable,
        // position 0 is the host holder.
        return mEditMode ? mEditServerHolders.get(childPosition) : mServerHolders[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The header is a blank, transparent 100-pixel strip, not a titled row.
            convertView = new View(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    100);
            convertView.setLayoutParams(params);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }

        ExpandableListView listView = (ExpandableListView) parent;
        // Expanding on each header bind keeps the single group open, so the fields are always
        // showing.
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ServerHolder serverHolder = (ServerHolder)getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // The six text fields share the text-cell layout; PROTOCOL uses the switch layout.
            if(serverHolder.getType() == ServerHolder.FieldType.NAME || serverHolder.getType() == ServerHolder.FieldType.HOST ||
                    serverHolder.getType() == ServerHolder.FieldType.PORT || serverHolder.getType() == ServerHolder.FieldType.USERNAME ||
                    serverHolder.getType() == ServerHolder.FieldType.PASSWORD || serverHolder.getType() == ServerHolder.FieldType.TOKEN) {
                convertView = infalInflater.inflate(R.layout.settings_new_server_cell, null);
                convertView.setTag(TEXT_CELL_IDENTIFIER);
            }else if(serverHolder.getType() == ServerHolder.FieldType.PROTOCOL){
                convertView = infalInflater.inflate(R.layout.settings_new_server_cell_switch, null);
                convertView.setTag(SWITCH_CELL_IDENTIFIER);
            }
        }

        if(serverHolder.getType() == ServerHolder.FieldType.NAME || serverHolder.getType() == ServerHolder.FieldType.HOST ||
                serverHolder.getType() == ServerHolder.FieldType.PORT || serverHolder.getType() == ServerHolder.FieldType.USERNAME ||
                serverHolder.getType() == ServerHolder.FieldType.PASSWORD || serverHolder.getType() == ServerHolder.FieldType.TOKEN){

            // A recycled view of the other cell kind is dropped and a text cell is inflated in its
            // place.
            if(convertView.getTag().equals(SWITCH_CELL_IDENTIFIER)){
                convertView = infalInflater.inflate(R.layout.settings_new_server_cell, null);
                convertView.setTag(TEXT_CELL_IDENTIFIER);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            EditText edit = (EditText) convertView.findViewById(R.id.editText);

            title.setText(serverHolder.getTitle());
            edit.setHint(serverHolder.getHint());
            // A field's own cell, recycled back to it, keeps the text typed into it.
            if (serverHolder.getView() != edit) edit.setText((String) serverHolder.getValue());
            // The holder's variation is ORed with the text class. For the password holder this
            // gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, which masks the input.
            edit.setInputType(InputType.TYPE_CLASS_TEXT | serverHolder.getInputType());

            // Stores the widget so fieldValidation and getServerHolder read what is on screen.
            // refreshData sets it back to null, which forces the stored value to be rewritten on
            // the next bind.
            serverHolder.setView(edit);
        }else if(serverHolder.getType() == ServerHolder.FieldType.PROTOCOL){
            if(convertView.getTag().equals(TEXT_CELL_IDENTIFIER)){
                convertView = infalInflater.inflate(R.layout.settings_new_server_cell_switch, null);
                convertView.setTag(SWITCH_CELL_IDENTIFIER);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            Switch mSwitch = (Switch) convertView.findViewById(R.id.switch1);

            title.setText(serverHolder.getTitle());
            // A null value shows the switch as off.
            mSwitch.setChecked(serverHolder.getValue() == null ? false : (Boolean) serverHolder.getValue());

            serverHolder.setView(mSwitch);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Order matters: refreshData clears the stored widgets before notifyDataSetChanged, so every
     * rebound cell takes the new values instead of keeping old typed text.
     */
    public void setData(Server server, boolean isEdit){
        mServer = server;
        mEditMode = isEdit;
        refreshData();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own holder array with visible values copied from their widgets, or
     * null when validation fails. Hidden holders keep the values refreshData gave them. Each
     * visible holder must already have been bound to a cell, because its widget is read through a
     * cast.
     */
    public ServerHolder[] getServerHolder(){

        if(fieldValidation()) {
            for (int i = 0; i < mServerHolders.length; i++) {
                ServerHolder serverHolder = mServerHolders[i];
                if (serverHolder.getVisible() == 1) {
                    if (serverHolder.getType() != ServerHolder.FieldType.PROTOCOL) {
                        EditText editText = (EditText) serverHolder.getView();
                        serverHolder.setValue(editText.getText().toString());
                    }else{
                        Switch aSwitch = (Switch) serverHolder.getView();
                        serverHolder.setValue(aSwitch.isChecked());
                    }
                }
            }

            return mServerHolders;
        }else{
            return null;
        }
    }

    /**
     * Checks the visible text fields in array order. The first empty one gets focus and ends the
     * check with false. The protocol switch is never checked, and a field holding only spaces
     * passes.
     */
    private boolean fieldValidation() {

        for (int i = 0; i < mServerHolders.length; i++) {
            ServerHolder serverHolder = mServerHolders[i];
            if (serverHolder.getVisible() == 1) {
                if (serverHolder.getType() != ServerHolder.FieldType.PROTOCOL) {
                    EditText editText = (EditText) serverHolder.getView();
                    String value = editText.getText().toString();
                    if(value.equals("")){
                        serverHolder.getView().requestFocus();
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
