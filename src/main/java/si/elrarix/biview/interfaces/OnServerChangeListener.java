/*
 * Server callbacks: delete by id, cancel, load a given Server, create and update.
 */
package si.elrarix.biview.interfaces;

import si.elrarix.biview.classes.main.Server;

public interface OnServerChangeListener {
    void onServerDelete(long id);

    void onCancel();

    void onServerLoad(Server server);

    void onServerCreate();

    void onServerUpdate();
}
