/*
 * Holds one record made of an id, a measurement id and an integer ident, exposed through plain
 * getters and setters; the bound session and its DAO live only in transient fields, outside the
 * entity's serialized state.
 */
package si.elrarix.biview.database.table;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCalculationSource;

public class DBOCalculationSource {

    private Long id;
    private Long measurementId;
    private Integer ident;

    private transient DAOSession daoSession;

    private transient DAOCalculationSource myDao;


    public DBOCalculationSource(Long id) {
        this.id = id;
    }

    public DBOCalculationSource(Long id, Long measurementId, Integer ident) {
        this.id = id;
        this.measurementId = measurementId;
        this.ident = ident;
    }

    
    /**
     * A null argument detaches the entity and also clears the cached DAO; a non-null session
     * supplies its calculation-source DAO.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCalculationSourceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMeasurementId() {
        return measurementId;
    }

    public void setMeasurementId(Long measurementId) {
        this.measurementId = measurementId;
    }

    public Integer getIdent() {
        return ident;
    }

    public void setIdent(Integer ident) {
        this.ident = ident;
    }

}
