/*
 * Holds one FACTTABLE row in memory as boxed values, so any column can be null. The three
 * constructors set only the id, then the id and cube link, then every column; fields that are not
 * passed stay null. __setDaoSession ties the row to a session and its fact table DAO. The getters
 * and setters only read and write the fields.
 */
package si.elrarix.biview.database.table;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOFactTable;

/**
 * One aggregated fact row of a cube item (cubeID holds CUBEITEM._id). d1 to d6 are dimension item
 * ids in DIMID order, k1 to k5 measurement values times 1000, c0 the row count. Plain row with no
 * lazy relations.
 */
public class DBOFactTable {

    private Long id;
    private Long cubeID;
    private Integer d1;
    private Integer d2;
    private Integer d3;
    private Integer d4;
    private Integer d5;
    private Integer d6;
    private Long k1;
    private Long k2;
    private Long k3;
    private Long k4;
    private Long k5;
    private Long c0;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAOFactTable myDao;

    /**
     * Only the key is set. Every other column, including cubeID, stays null.
     */
    public DBOFactTable(Long id) {
        this.id = id;
    }

    /**
     * Sets the key and cube link and leaves the dimension, measurement and count fields null.
     */
    public DBOFactTable(Long id, Long cubeID) {
        this.id = id;
        this.cubeID = cubeID;
    }

    /**
     * Arguments follow field order: d1 to d6, then k1 to k5, then c0. Swapping two neighbours of
     * the same type still compiles but stores values in the wrong columns.
     */
    public DBOFactTable(Long id, Long cubeID, Integer d1, Integer d2, Integer d3, Integer d4, Integer d5, Integer d6, Long k1, Long k2, Long k3, Long k4, Long k5, Long c0) {
        this.id = id;
        this.cubeID = cubeID;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.d4 = d4;
        this.d5 = d5;
        this.d6 = d6;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.k4 = k4;
        this.k5 = k5;
        this.c0 = c0;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the row from both.
        myDao = daoSession != null ? daoSession.getFactTableDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCubeID() {
        return cubeID;
    }

    public void setCubeID(Long cubeID) {
        this.cubeID = cubeID;
    }

    public Integer getD1() {
        return d1;
    }

    public void setD1(Integer d1) {
        this.d1 = d1;
    }

    public Integer getD2() {
        return d2;
    }

    public void setD2(Integer d2) {
        this.d2 = d2;
    }

    public Integer getD3() {
        return d3;
    }

    public void setD3(Integer d3) {
        this.d3 = d3;
    }

    public Integer getD4() {
        return d4;
    }

    public void setD4(Integer d4) {
        this.d4 = d4;
    }

    public Integer getD5() {
        return d5;
    }

    public void setD5(Integer d5) {
        this.d5 = d5;
    }

    public Integer getD6() {
        return d6;
    }

    public void setD6(Integer d6) {
        this.d6 = d6;
    }

    public Long getK1() {
        return k1;
    }

    public void setK1(Long k1) {
        this.k1 = k1;
    }

    public Long getK2() {
        return k2;
    }

    public void setK2(Long k2) {
        this.k2 = k2;
    }

    public Long getK3() {
        return k3;
    }

    public void setK3(Long k3) {
        this.k3 = k3;
    }

    public Long getK4() {
        return k4;
    }

    public void setK4(Long k4) {
        this.k4 = k4;
    }

    public Long getK5() {
        return k5;
    }

    public void setK5(Long k5) {
        this.k5 = k5;
    }

    public Long getC0() {
        return c0;
    }

    public void setC0(Long c0) {
        this.c0 = c0;
    }

}
