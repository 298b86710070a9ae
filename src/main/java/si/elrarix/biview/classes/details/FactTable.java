/*
 * One fact-table row over DBOFactTable, with six dimension-item slots d1 to d6, five measurement
 * slots k1 to k5 and a row count c0. The index accessors let callers loop over the slots by
 * position. They throw a checked exception when the index is outside the slot range.
 */
package si.elrarix.biview.classes.details;

import java.util.Locale;

import si.elrarix.biview.Exceptions.DimensionException;
import si.elrarix.biview.Exceptions.MeasurementException;
import si.elrarix.biview.database.table.DBOFactTable;

public class FactTable extends DBOFactTable {


    public FactTable(Long id) {
        super(id);
    }

    public FactTable(Long id, Long cubeId) {
        super(id, cubeId);
    }

    public FactTable(Long id, Long cubeID, Integer d1, Integer d2, Integer d3, Integer d4, Integer d5, Integer d6, Long k1, Long k2, Long k3, Long k4, Long k5, Long c0) {
        super(id, cubeID, d1, d2, d3, d4, d5, d6, k1, k2, k3, k4, k5, c0);
    }






    /**
     * Index 0 to 5 selects d1 to d6, and any other index, negatives included, throws
     * DimensionException. The value is unboxed, widened to long and narrowed to short, so it wraps
     * outside -32768..32767 (40000 becomes -25536); a null slot throws NullPointerException.
     */
    public short getDimensionItemIDFromIndex(int index) throws DimensionException {
        short value;
        switch (index) {
            case 0:
                value = (short)(long)this.getD1();
                break;
            case 1:
                value = (short)(long)this.getD2();
                break;
            case 2:
                value = (short)(long)this.getD3();
                break;
            case 3:
                value = (short)(long)this.getD4();
                break;
            case 4:
                value = (short)(long)this.getD5();
                break;
            case 5:
                value = (short)(long)this.getD6();
                break;
            default:
                throw new DimensionException("Wrong dimension index", new Throwable(String.format(Locale.getDefault(), "Dimension index : %d is bigger then 5. ", index)));
        }
        return value;
    }

    /**
     * Index 0 to 4 selects k1 to k5, and anything else, negatives included, throws
     * MeasurementException; a null slot fails on unboxing.
     */
    public long getMeasurementValueFromIndex(int index) throws MeasurementException {
        long value;
        switch (index) {
            case 0:
                value = this.getK1();
                break;
            case 1:
                value = this.getK2();
                break;
            case 2:
                value = this.getK3();
                break;
            case 3:
                value = this.getK4();
                break;
            case 4:
                value = this.getK5();
                break;
            default:
                throw new MeasurementException("Wrong measurement index", new Throwable(String.format(Locale.getDefault(), "Measurement index : %d is bigger then 4. ", index)));
        }
        return value;
    }






    public long getRowCount() {
        return this.getC0();
    }

    public String toString () {
        // The output reads as a Java constructor expression for this row, with L suffixes on the
        // long fields and a trailing comma.
        return String.format(Locale.getDefault(), "new FactTable(%dL, %dL, %d , %d, %d, %d, %d, %d, %dL, %dL, %dL, %dL, %dL, %dL),", getId(),     getCubeID(),     getD1(),     getD2(),     getD3(),    getD4(),getD5(),   getD6(),   getK1(),getK2(), getK3(), getK4(),getK5(),getC0());

    }





}
