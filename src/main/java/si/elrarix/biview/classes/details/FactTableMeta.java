/*
 * Fact-table metadata type over DBOFactTableMeta that adds nothing; the three-argument constructor
 * passes an integer-to-integer measurement map along.
 */
package si.elrarix.biview.classes.details;

import java.util.HashMap;

import si.elrarix.biview.database.table.DBOFactTableMeta;

public class FactTableMeta extends DBOFactTableMeta {


    public FactTableMeta(Long id) {
        super(id);
    }

    public FactTableMeta(Long id, Long cubeItemId) {
        super(id, cubeItemId);
    }

    public FactTableMeta(Long id, Long cubeItemId, HashMap<Integer, Integer> metaMeasurement) {
        super(id, cubeItemId, metaMeasurement);
    }




}
