/*
 * Dimension metadata record for a cube item; both constructors pass their arguments straight to
 * the stored base record.
 */
package si.elrarix.biview.classes.details;

import si.elrarix.biview.database.table.DBOMetaDimension;

/**
 * Dimension metadata of a cube item
 */
public class MetaDimension extends DBOMetaDimension {

	public MetaDimension(Long id) {
		super(id);
	}

	public MetaDimension(Long id, Long cubeItemId, Integer ident) {
		super(id, cubeItemId, ident);
	}

}
