/*
 * Calculation-source type that adds nothing to DBOCalculationSource; both constructors pass their
 * arguments straight to the base class.
 */
package si.elrarix.biview.classes.details;

import si.elrarix.biview.database.table.DBOCalculationSource;

public class CalculationSource extends DBOCalculationSource {

    public CalculationSource(Long id) {
        super(id);
    }

    public CalculationSource(Long id, Long measurementId, Integer ident) {
        super(id, measurementId, ident);
    }

}
