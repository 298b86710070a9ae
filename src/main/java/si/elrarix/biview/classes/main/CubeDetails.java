/*
 * Stored description row for a cube; both constructors pass their arguments unchanged to
 * DBOCubeDetails.
 */
package si.elrarix.biview.classes.main;

import si.elrarix.biview.database.table.DBOCubeDetails;

public class CubeDetails extends DBOCubeDetails {

    public CubeDetails(Long id) {
        super(id);
    }

    public CubeDetails(Long id, Long cube_id, String description) {
        super(id, cube_id, description);
    }
}
