/*
 * Builds and holds one greenDAO data-access object for each of sixteen entity tables, all bound to
 * a single database handle. The constructor clones each DAO's configuration from the supplied map
 * and gives the clone an identity scope of the requested type. It then wraps the clone in its DAO
 * and registers the DAO under its entity class, so the base session's generic insert, load and
 * query methods can find it. clear() empties those per-session caches, and the getters hand out
 * the same DAO instances for the life of the session.
 */
package si.elrarix.biview.database.helper;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import si.elrarix.biview.classes.details.CalculationSource;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.FactTableMeta;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.MetaDimension;
import si.elrarix.biview.classes.details.MetaMeasurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubeDetails;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.provider.DAOCalculationSource;
import si.elrarix.biview.database.provider.DAOCategoryToCube;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOCubeDetails;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAODimensionItem;
import si.elrarix.biview.database.provider.DAOFactTable;
import si.elrarix.biview.database.provider.DAOFactTableMeta;
import si.elrarix.biview.database.provider.DAOMeasurement;
import si.elrarix.biview.database.provider.DAOMetaDimension;
import si.elrarix.biview.database.provider.DAOMetaMeasurement;
import si.elrarix.biview.database.provider.DAOPanel;
import si.elrarix.biview.database.provider.DAOServer;
import si.elrarix.biview.database.table.DBOCategoryToCube;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DAOSession extends AbstractDaoSession {

    /**
     * Each config is a private copy owned by this session; its identity scope is the cache that
     * clear() empties and that the matching DAO reads and fills.
     */
    private final DaoConfig factTableDaoConfig;
    private final DaoConfig dashViewDaoConfig;
    private final DaoConfig dimensionDaoConfig;
    private final DaoConfig dimensionItemDaoConfig;
    private final DaoConfig measurementDaoConfig;
    private final DaoConfig cubeItemDaoConfig;
    private final DaoConfig panelDaoConfig;
    private final DaoConfig factTableMetaDaoConfig;
    private final DaoConfig metaDimensionDaoConfig;
    private final DaoConfig metaMeasurementDaoConfig;
    private final DaoConfig calculationSourceDaoConfig;
    private final DaoConfig serverDaoConfig;
    private final DaoConfig cubeCategoryDaoConfig;
    private final DaoConfig cubeDaoConfig;
    private final DaoConfig cubeDetailsDaoConfig;
    private final DaoConfig categoryToCubeDaoConfig;

    /**
     * Each DAO is bound to the config of the same name and to this session, and is created exactly
     * once in the constructor.
     */
    private final DAOFactTable factTableDao;
    private final DAODashView dashViewDao;
    private final DAODimension dimensionDao;
    private final DAODimensionItem dimensionItemDao;
    private final DAOMeasurement measurementDao;
    private final DAOCubeItem cubeItemDao;
    private final DAOPanel panelDao;
    private final DAOFactTableMeta factTableMetaDao;
    private final DAOMetaDimension metaDimensionDao;
    private final DAOMetaMeasurement metaMeasurementDao;
    private final DAOCalculationSource calculationSourceDao;
    private final DAOServer serverDao;
    private final DAOCubeCategory cubeCategoryDao;
    private final DAOCube cubeDao;
    private final DAOCubeDetails cubeDetailsDao;
    private final DAOCategoryToCube categoryToCubeDao;

    public DAOSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session must hold the database before any DAO is built, because every DAO
        // constructor below receives this session.
        super(db);

        // The map's configs are shared by every session made from the same master, so each one is
        // cloned and only the clone gets a scope. If a DAO class is missing from the map, get
        // returns null and the clone call throws NullPointerException, so the map must contain all
        // sixteen DAO classes.
        factTableDaoConfig = daoConfigMap.get(DAOFactTable.class).clone();
        // With IdentityScopeType.Session, loading the same key twice returns the same object from
        // the cache; with None, no cache is kept and every load builds a new object.
        factTableDaoConfig.initIdentityScope(type);

        dashViewDaoConfig = daoConfigMap.get(DAODashView.class).clone();
        dashViewDaoConfig.initIdentityScope(type);

        dimensionDaoConfig = daoConfigMap.get(DAODimension.class).clone();
        dimensionDaoConfig.initIdentityScope(type);

        dimensionItemDaoConfig = daoConfigMap.get(DAODimensionItem.class).clone();
        dimensionItemDaoConfig.initIdentityScope(type);

        measurementDaoConfig = daoConfigMap.get(DAOMeasurement.class).clone();
        measurementDaoConfig.initIdentityScope(type);

        cubeItemDaoConfig = daoConfigMap.get(DAOCubeItem.class).clone();
        cubeItemDaoConfig.initIdentityScope(type);

        panelDaoConfig = daoConfigMap.get(DAOPanel.class).clone();
        panelDaoConfig.initIdentityScope(type);

        factTableMetaDaoConfig = daoConfigMap.get(DAOFactTableMeta.class).clone();
        factTableMetaDaoConfig.initIdentityScope(type);

        metaDimensionDaoConfig = daoConfigMap.get(DAOMetaDimension.class).clone();
        metaDimensionDaoConfig.initIdentityScope(type);

        metaMeasurementDaoConfig = daoConfigMap.get(DAOMetaMeasurement.class).clone();
        metaMeasurementDaoConfig.initIdentityScope(type);

        calculationSourceDaoConfig = daoConfigMap.get(DAOCalculationSource.class).clone();
        calculationSourceDaoConfig.initIdentityScope(type);

        serverDaoConfig = daoConfigMap.get(DAOServer.class).clone();
        serverDaoConfig.initIdentityScope(type);

        cubeCategoryDaoConfig = daoConfigMap.get(DAOCubeCategory.class).clone();
        cubeCategoryDaoConfig.initIdentityScope(type);

        cubeDaoConfig = daoConfigMap.get(DAOCube.class).clone();
        cubeDaoConfig.initIdentityScope(type);

        cubeDetailsDaoConfig = daoConfigMap.get(DAOCubeDetails.class).clone();
        cubeDetailsDaoConfig.initIdentityScope(type);

        categoryToCubeDaoConfig = daoConfigMap.get(DAOCategoryToCube.class).clone();
        categoryToCubeDaoConfig.initIdentityScope(type);

        // DAOs are created only after all configs are ready, and each receives this session so
        // that its entities can reach the other DAOs through it.
        factTableDao = new DAOFactTable(factTableDaoConfig, this);
        dashViewDao = new DAODashView(dashViewDaoConfig, this);
        dimensionDao = new DAODimension(dimensionDaoConfig, this);
        dimensionItemDao = new DAODimensionItem(dimensionItemDaoConfig, this);
        measurementDao = new DAOMeasurement(measurementDaoConfig, this);
        cubeItemDao = new DAOCubeItem(cubeItemDaoConfig, this);
        panelDao = new DAOPanel(panelDaoConfig, this);
        factTableMetaDao = new DAOFactTableMeta(factTableMetaDaoConfig, this);
        metaDimensionDao = new DAOMetaDimension(metaDimensionDaoConfig, this);
        metaMeasurementDao = new DAOMetaMeasurement(metaMeasurementDaoConfig, this);
        calculationSourceDao = new DAOCalculationSource(calculationSourceDaoConfig, this);
        serverDao = new DAOServer(serverDaoConfig, this);
        cubeCategoryDao = new DAOCubeCategory(cubeCategoryDaoConfig, this);
        cubeDao = new DAOCube(cubeDaoConfig, this);
        cubeDetailsDao = new DAOCubeDetails(cubeDetailsDaoConfig, this);
        categoryToCubeDao = new DAOCategoryToCube(categoryToCubeDaoConfig, this);

        // registerDao maps an entity class to its DAO. Generic session calls such as
        // insert(entity) look the DAO up by the entity's runtime class, so a class that is not
        // registered here cannot be used through them.
        registerDao(FactTable.class, factTableDao);
        registerDao(DashView.class, dashViewDao);
        registerDao(Dimension.class, dimensionDao);
        registerDao(DimensionItem.class, dimensionItemDao);
        registerDao(Measurement.class, measurementDao);
        registerDao(CubeItem.class, cubeItemDao);
        registerDao(Panel.class, panelDao);
        registerDao(FactTableMeta.class, factTableMetaDao);
        registerDao(MetaDimension.class, metaDimensionDao);
        registerDao(MetaMeasurement.class, metaMeasurementDao);
        registerDao(CalculationSource.class, calculationSourceDao);
        registerDao(Server.class, serverDao);
        registerDao(CubeCategory.class, cubeCategoryDao);
        registerDao(Cube.class, cubeDao);
        registerDao(CubeDetails.class, cubeDetailsDao);
        // The category-to-cube link is registered under its table class DBOCategoryToCube rather
        // than a class from the classes packages, so generic calls must pass DBOCategoryToCube
        // instances.
        registerDao(DBOCategoryToCube.class, categoryToCubeDao);
    }
    
    /**
     * Empties every identity scope, so that later loads read rows from the database again instead
     * of returning cached objects. Objects handed out earlier are not changed, but a later load of
     * the same key yields a new instance. This assumes each config received a scope in the
     * constructor.
     */
    public void clear() {
        factTableDaoConfig.getIdentityScope().clear();
        dashViewDaoConfig.getIdentityScope().clear();
        dimensionDaoConfig.getIdentityScope().clear();
        dimensionItemDaoConfig.getIdentityScope().clear();
        measurementDaoConfig.getIdentityScope().clear();
        cubeItemDaoConfig.getIdentityScope().clear();
        panelDaoConfig.getIdentityScope().clear();
        factTableMetaDaoConfig.getIdentityScope().clear();
        metaDimensionDaoConfig.getIdentityScope().clear();
        metaMeasurementDaoConfig.getIdentityScope().clear();
        calculationSourceDaoConfig.getIdentityScope().clear();
        serverDaoConfig.getIdentityScope().clear();
        cubeCategoryDaoConfig.getIdentityScope().clear();
        cubeDaoConfig.getIdentityScope().clear();
        cubeDetailsDaoConfig.getIdentityScope().clear();
        categoryToCubeDaoConfig.getIdentityScope().clear();
    }

    /**
     * Like every getter below, this returns the instance built in the constructor, so callers
     * share one DAO and its cache for as long as this session lives.
     */
    public DAOFactTable getFactTableDao() {
        return factTableDao;
    }

    public DAODashView getDashViewDao() {
        return dashViewDao;
    }

    public DAODimension getDimensionDao() {
        return dimensionDao;
    }

    public DAODimensionItem getDimensionItemDao() {
        return dimensionItemDao;
    }

    public DAOMeasurement getMeasurementDao() {
        return measurementDao;
    }

    public DAOCubeItem getCubeItemDao() {
        return cubeItemDao;
    }

    public DAOPanel getPanelDao() {
        return panelDao;
    }

    public DAOFactTableMeta getFactTableMetaDao() {
        return factTableMetaDao;
    }

    public DAOMetaDimension getMetaDimensionDao() {
        return metaDimensionDao;
    }

    public DAOMetaMeasurement getMetaMeasurementDao() {
        return metaMeasurementDao;
    }

    public DAOCalculationSource getCalculationSourceDao() {
        return calculationSourceDao;
    }

    public DAOServer getServerDao() {
        return serverDao;
    }

    public DAOCubeCategory getCubeCategoryDao() {
        return cubeCategoryDao;
    }

    public DAOCube getCubeDao() {
        return cubeDao;
    }

    public DAOCubeDetails getCubeDetailsDao() {
        return cubeDetailsDao;
    }

    /**
     * Serves the link table registered above under DBOCategoryToCube.
     */
    public DAOCategoryToCube getCategoryToCubeDao() {
        return categoryToCubeDao;
    }

}
