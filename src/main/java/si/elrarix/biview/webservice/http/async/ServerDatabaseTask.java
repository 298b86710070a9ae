/*
 * Runs one operation on the server table off the UI thread: save, update, delete or query, chosen
 * by the Type command. The outcome is reported through a ProgressButton and an
 * OnServerChangeListener, both held by SoftReference. The button spins from onPreExecute until
 * onPostExecute. If the button has been collected before doInBackground, no database work is done,
 * and nothing is shown or reported.
 */
package si.elrarix.biview.webservice.http.async;

import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.interfaces.OnServerChangeListener;
import si.elrarix.biview.ui.ProgressButton;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;

public class ServerDatabaseTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Selects which DatabaseUtils call doInBackground makes and which toast and listener callback
     * follow.
     */
    public enum Type{
        SAVE, DELETE, UPDATE, QUERY;
    }

    private Type command;

    private long id;
    private String name, host, targetHost, token, user, password;
    private int port;
    private boolean secure;

    /**
     * Filled only by QUERY and passed to onServerLoad.
     */
    private Server server;

    /**
     * Each use re-reads get(), so a collected button or listener is simply skipped.
     */
    private SoftReference<ProgressButton> buttonRef;
    private SoftReference<OnServerChangeListener> listenerRef;


    // sprejme type klica
    public ServerDatabaseTask(Type command, ProgressButton button, long id, String name, String host,
    int port, String targetHost, String token, String user,
    String password, boolean secure, OnServerChangeListener listener) {
        // Full form for SAVE and UPDATE, which write every field.
        this.buttonRef = new SoftReference<ProgressButton>(button);
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.targetHost = targetHost;
        this.token = token;
        this.user = user;
        this.password = password;
        this.command = command;
        this.server = null;
        this.secure = secure;
        this.listenerRef = new SoftReference<OnServerChangeListener>(listener);
    }

    // sprejme type klica
    public ServerDatabaseTask(Type command, ProgressButton button, long id, boolean secure, OnServerChangeListener listener) {
        // Short form for DELETE and QUERY, which need only the id; text fields are null and port
        // is -1.
        this(command, button, id, null, null, -1, null, null, null, null, secure, listener);
    }

    @Override
    protected void onPreExecute() {
        ProgressButton button = buttonRef.get();
        if(button != null){
            button.startProgress();
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long start = System.currentTimeMillis();
        boolean success = false;
        ProgressButton button = buttonRef.get();
        // Without a button or command the task reports failure and touches no data.
        if(button == null || command == null){
            return success;
        }

        // function that will be exetued in thread
        switch (command){
            case SAVE:
                // vrne true ce je naredil insert
                success = DatabaseUtils.insertServer(Application.getInstance(), name, host, port, targetHost, user, password, token, secure);
                break;
            case UPDATE:
                success = DatabaseUtils.updateServer(Application.getInstance().getApplicationContext(), id, name, host, port, targetHost, user, password, token, secure);
                break;
            case DELETE:
                success = DatabaseUtils.deleteServer(Application.getInstance(), id);
                break;
            // Success means a row with that id exists.
            case QUERY:
                server = DatabaseUtils.getServer(Application.getInstance(), id);
                success = server != null;
            default:
                break;
        }

        if(System.currentTimeMillis() - start < Config.PROGRESS_DIALOG_MINIMAL_TIME){
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        ProgressButton button = buttonRef.get();
        if(button != null){
            button.reset();
            // A null result counts as a failure.
            if(success == null || !success.booleanValue()){ // failure
                if(command != null){
                    switch (command){
                        case SAVE:
                        case UPDATE:
                            Toast.makeText(button.getContext().getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case DELETE:
                            Toast.makeText(button.getContext().getApplicationContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case QUERY:
                            Toast.makeText(button.getContext().getApplicationContext(), R.string.server_query_failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if(listenerRef.get() != null){
                    listenerRef.get().onCancel();
                }
                super.onPostExecute(success);
                return;
            }

            if(command != null){
                switch (command){
                    case SAVE:
                        Toast.makeText(button.getContext().getApplicationContext(), R.string.save_succed, Toast.LENGTH_SHORT).show();
                        if(listenerRef.get() != null){
                            listenerRef.get().onServerCreate();
                        }
                        break;
                    case UPDATE:{
                        if(listenerRef.get() != null){
                            listenerRef.get().onServerUpdate();
                        }
                        Toast.makeText(button.getContext().getApplicationContext(), R.string.save_succed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case DELETE:
                        Toast.makeText(button.getContext().getApplicationContext(), R.string.delete_succed, Toast.LENGTH_SHORT).show();
                        if(listenerRef.get() != null){
                            // Passes the id so the listener knows which server was removed.
                            listenerRef.get().onServerDelete(this.id);
                        }
                        break;
                    case QUERY :
                        if(listenerRef.get() != null){
                            listenerRef.get().onServerLoad(this.server);
                        }
                        break;
                }
            }
        }
        super.onPostExecute(success);
    }

}
