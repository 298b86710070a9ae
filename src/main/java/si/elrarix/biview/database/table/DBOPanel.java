/*
 * Holds one dashboard panel row (layout, chart and KPI values, and the id of the dash view it
 * belongs to) and lazily resolves that dash view through a DAO session. Numeric columns are kept
 * as Number, so any boxed numeric type can be stored. A few getters narrow these values to Integer
 * or Long, while the rest return the stored object. Before getDashView is called, either a session
 * must be attached with __setDaoSession or the dash view must be passed to a constructor;
 * otherwise that call throws.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAODashView;

public class DBOPanel {

    private Long id;
    private Long dashviewId;
    /**
     * Numeric columns use Number, so a caller may store an Integer, Long or Double. Getters that
     * return Integer or Long narrow with intValue or longValue, so a stored 3.7 reads back as 3.
     */
    private Number chartType;
    private Number height;
    private String text;
    private Number type;
    private Number width;
    private Number x;
    private Number y;
    private Number kpiType;
    private Number kpiValue;
    private String kpiFormantMask;
    private String kpiDescription;
    private Number kpiAgregateType;
    private Number kpiMeasurementId;
    private Number kpiTempValue;
    private Number fixedDimensionId;

    /**
     * Cached dash view, which the constructor taking a DashView can pre-fill. Once it is non-null,
     * getDashView returns it without touching the session.
     */
    public DashView dashView;

    /**
     * Transient, so it is left out of Java serialization. Null means the entity is detached, which
     * makes getDashView throw while the cache is empty.
     */
    private transient DAOSession daoSession;

    private transient DAODashView myDao;

    /**
     * Leaves every field except id null, so the numeric getters return null and getDashView needs
     * a session.
     */
    public DBOPanel(Long id) {
        this.id = id;
    }

    /**
     * Argument order differs from field order (text comes before type and height), so callers must
     * follow this signature. The cached dashView stays null and is later loaded by dashviewId.
     */
    public DBOPanel(Long id, Long dashviewId, Number chartType, String text, Number type, Number height, Number width, Number x, Number y, Number kpiType, Number kpiValue, String kpiFormantMask, String kpiDescription, Number kpiAgregateType, Number kpiMeasurementId, Number kpiTempValue, Number fixedDimensionId) {
        this.dashviewId = dashviewId;
        this.chartType = chartType;
        this.height = height;
        this.id = id;
        this.text = text;
        this.type = type;
        this.width = width;
        this.x = x;
        this.y = y;
        this.kpiType = kpiType;
        this.kpiValue = kpiValue;
        this.kpiFormantMask = kpiFormantMask;
        this.kpiDescription = kpiDescription;
        this.kpiAgregateType = kpiAgregateType;
        this.kpiMeasurementId = kpiMeasurementId;
        this.kpiTempValue = kpiTempValue;
        this.fixedDimensionId = fixedDimensionId;
    }

    /**
     * Same as the constructor above plus a DashView, inserted after kpiDescription. It pre-fills
     * the cache, so getDashView needs no session.
     */
    public DBOPanel(Long id, Long dashviewId, Number chartType, String text, Number type, Number height, Number width, Number x, Number y, Number kpiType, Number kpiValue, String kpiFormantMask, String kpiDescription, DashView dashView, Number kpiAgregateType, Number kpiMeasurementId, Number kpiTempValue, Number fixedDimensionId) {
        this.dashviewId = dashviewId;
        this.chartType = chartType;
        this.height = height;
        this.id = id;
        this.text = text;
        this.type = type;
        this.width = width;
        this.x = x;
        this.y = y;
        this.dashView = dashView;
        this.kpiType = kpiType;
        this.kpiValue = kpiValue;
        this.kpiFormantMask = kpiFormantMask;
        this.kpiDescription = kpiDescription;
        this.kpiAgregateType = kpiAgregateType;
        this.kpiMeasurementId = kpiMeasurementId;
        this.kpiTempValue = kpiTempValue;
        this.fixedDimensionId = fixedDimensionId;
    }

    /**
     * Stores the session and takes its dash view DAO from it. Passing null clears both, detaching
     * the entity.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDashViewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDashviewId() {
        return dashviewId;
    }

    public void setDashviewId(Long dashviewId) {
        this.dashviewId = dashviewId;
    }

    public Integer getChartType() {
        return chartType != null ? chartType.intValue() : null;
    }

    public void setChartType(Number chartType) {
        this.chartType = chartType;
    }

    public Number getFixedDimensionId() {
        return fixedDimensionId;
    }

    public void setFixedDimensionId(Number fixedDimensionId) {
        this.fixedDimensionId = fixedDimensionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type != null ? type.intValue() : null;
    }

    public void setType(Number type) {
        this.type = type;
    }

    public Number getHeight() {
        return height;
    }

    public void setHeight(Number height) {
        this.height = height;
    }

    public Number getWidth() {
        return width;
    }

    public void setWidth(Number width) {
        this.width = width;
    }

    public Number getX() {
        return x;
    }

    public void setX(Number x) {
        this.x = x;
    }

    public Number getY() {
        return y;
    }

    public void setY(Number y) {
        this.y = y;
    }

    public Number getKpiType() {
        return kpiType;
    }

    public void setKpiType(Number kpiType) {
        this.kpiType = kpiType;
    }

    public Number getKpiValue() {
        return kpiValue;
    }

    public void setKpiValue(Number kpiValue) {
        this.kpiValue = kpiValue;
    }

    public String getKpiFormantMask() {
        return kpiFormantMask;
    }

    public void setKpiFormantMask(String kpiFormantMask) {
        this.kpiFormantMask = kpiFormantMask;
    }

    public String getKpiDescription() {
        return kpiDescription;
    }

    public void setKpiDescription(String kpiDescription) {
        this.kpiDescription = kpiDescription;
    }

    public Integer getKpiAgregateType() {
        return kpiAgregateType != null ? kpiAgregateType.intValue() : null;
    }

    public void setKpiAgregateType(Number kpiAgregateType) {
        this.kpiAgregateType = kpiAgregateType;
    }

    public Integer getKpiMeasurementId() {
        return kpiMeasurementId != null ? kpiMeasurementId.intValue() : null;
    }

    public void setKpiMeasurementId(Number kpiMeasurementId) {
        this.kpiMeasurementId = kpiMeasurementId;
    }

    /**
     * Widens to Long rather than Integer, so values beyond int range keep their magnitude.
     */
    public Long getKpiTempValue() {
        return kpiTempValue != null ? kpiTempValue.longValue() : null;
    }

    public void setKpiTempValue(Number kpiTempValue) {
        this.kpiTempValue = kpiTempValue;
    }

    /**
     * A cached value is returned as is. Otherwise a detached entity throws DaoException and an
     * attached one queries by dashviewId.
     */
    public DashView getDashView() {
        if (dashView == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            } else {
                DAODashView targetDao = daoSession.getDashViewDao();
                // The query runs outside the lock, so two threads may both query. The re-check
                // inside the lock keeps only the first stored result.
                DBODashView dashViewNew = targetDao._queryPanelDashView(dashviewId);
                synchronized (this) {
                    if (dashView == null) {
                        // The queried object is cast to DashView. A null result leaves the cache
                        // empty, so the next call queries again.
                        dashView = (DashView) dashViewNew;
                    }
                }
            }
        }
        return dashView;
    }
}
