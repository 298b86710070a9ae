/*
 * Callbacks for info and click on a Cube, plus an argument-free copy callback.
 */
package si.elrarix.biview.interfaces;

import si.elrarix.biview.classes.main.Cube;

public interface LoadCubeListener {
    void onCubeInfoClickListener(Cube cubeId);

    void onCubeClickListener(Cube cubeId);

    void onCubeCopyListener();
}
