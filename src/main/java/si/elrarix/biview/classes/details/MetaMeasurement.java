/*
 * Measurement metadata record for a cube item; both constructors hand their id, cube item id and
 * ident straight to the stored base record.
 */
package si.elrarix.biview.classes.details;

import si.elrarix.biview.database.table.DBOMetaMeasurement;

/**
 * Measurement metadata of a cube item
 */
public class MetaMeasurement extends DBOMetaMeasurement {

	public MetaMeasurement(Long id) {
		super(id);
	}
	
	public MetaMeasurement(Long id, Long cubeItemId, Integer ident) {
        super(id, cubeItemId, ident);
    }
}
