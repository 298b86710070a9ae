/*
 * Holds one measurement row: its keys, the owning cube item's key, a name, a format mask, numeric
 * aggregation type, sort index, total and type, plus a further id in measurID.
 * getCalculationSource loads the calculationSource list by this row's id through the calculation
 * source DAO on its first call on an attached entity, then keeps it. getMeasurID and getTotal
 * narrow their stored values to Integer and pass null through.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCalculationSource;
import si.elrarix.biview.database.provider.DAOMeasurement;

public class DBOMeasurement {

    private Long id;
    private Long mID;
    private Long cubeItemID;
    private String name;
    private String formatMask;
    private Number agregareType;
    private Number sortIndex;
    private Number total;
    private Number type;
    private Long measurID;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAOMeasurement myDao;

    private CubeItem cubeItem;
    /**
     * Public, so outside code may set it directly. A non-null value here stops
     * getCalculationSource from querying.
     */
    public ArrayList<Integer> calculationSource;

    public DBOMeasurement(Long id) {
        this.id = id;
    }

    //Constructor without relationships
    public DBOMeasurement(Long id, Long mID, Long cubeItemID, String name, String formatMask,
                          Number agregareType, Number sortIndex, Number total, Number type, Long measurID) {
        this.id = id;
        this.mID = mID;
        this.cubeItemID = cubeItemID;
        this.name = name;
        this.formatMask = formatMask;
        this.agregareType = agregareType;
        this.sortIndex = sortIndex;
        this.total = total;
        this.type = type;
        this.measurID = measurID;
        // The explicit null marks the list as not loaded, leaving it to getCalculationSource.
        calculationSource = null;
    }

    //Constructor with relationships
    public DBOMeasurement(Long id, Long mID, Long cubeItemID, String name, String formatMask,
                          Number agregareType, Number sortIndex, Number total, Number type, Long measurID,
                          ArrayList<Integer> calculationSource) {
        this.id = id;
        this.mID = mID;
        this.cubeItemID = cubeItemID;
        this.name = name;
        this.formatMask = formatMask;
        this.agregareType = agregareType;
        this.sortIndex = sortIndex;
        this.total = total;
        this.type = type;
        this.measurID = measurID;
        this.calculationSource = calculationSource;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        // A null session clears myDao. getCalculationSource then throws DaoException if the list
        // is still null.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMeasurementDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getmID() {
        return mID;
    }

    public void setmID(Long mID) {
        this.mID = mID;
    }

    public Integer getMeasurID() {
        // Returns null when unset, and otherwise the Long narrowed with intValue, so 42L gives 42.
        return measurID != null ? measurID.intValue() : null;
    }

    public void setMeasurID(Long measureID) {
        this.measurID = measureID;
    }

    public Long getCubeItemID() {
        return cubeItemID;
    }

    public void setCubeItemID(Long cubeItemID) {
        this.cubeItemID = cubeItemID;
    }

    public String getName() {
        return name;
    }

    public void setNamet(String name) {
        this.name = name;
    }

    public String getFormatMask() {
        return formatMask;
    }

    public void setFormatMask(String formatMask) {
        this.formatMask = formatMask;
    }

    public Number getAgregareType() {
        return agregareType;
    }

    public void setAgregareType(Number agregareType) {
        this.agregareType = agregareType;
    }

    public Number getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Number sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Integer getTotal() {
        // Any Number subtype is narrowed with intValue, so a stored 3.7 comes back as 3; null
        // stays null.
        return total != null ? total.intValue() : null;
    }

    public void setTotal(Number total) {
        this.total = total;
    }

    public Number getType() {
        return type;
    }

    public void setType(Number type) {
        this.type = type;
    }

    public ArrayList<Integer> getCalculationSource() {
        if (calculationSource == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCalculationSource targetDao = daoSession.getCalculationSourceDao();
            // Queried by this measurement's own id. The lock and second check keep only the first
            // loaded list, and a null result means the next call queries again.
            ArrayList<Integer> newCalculationSource = targetDao._queryCalculationSource(id);
            synchronized (this) {
                if(calculationSource == null) {
                    calculationSource = newCalculationSource;
                }
            }
        }
        return calculationSource;
    }

}
