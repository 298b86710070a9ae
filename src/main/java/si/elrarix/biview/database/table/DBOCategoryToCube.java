/*
 * Holds a record that pairs a category id with a cube id, optionally with a server id and a
 * position, exposed through plain getters and setters. __setDaoSession attaches a session and
 * caches the matching DAO in the same call. Both are transient, so neither is part of the entity's
 * serialized state.
 */
package si.elrarix.biview.database.table;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCategoryToCube;

public class DBOCategoryToCube {

    private Long id;
    private Long category_id;
    private Long cube_id;
    private Long server_id;
    private Number position;

    private transient DAOSession daoSession;

    private transient DAOCategoryToCube myDao;


    public DBOCategoryToCube(Long id) {
        this.id = id;
    }

    /**
     * Leaves server_id and position null; use the five-argument form when those values are known.
     */
    public DBOCategoryToCube(Long id, Long category_id, Long cube_id) {
        this.id = id;
        this.category_id = category_id;
        this.cube_id = cube_id;
    }

    /**
     * position is typed as Number, so callers may pass any boxed numeric, such as an Integer or a
     * Long. It is returned exactly as stored, with no conversion.
     */
    public DBOCategoryToCube(Long id, Long category_id, Long cube_id, Long server_id, Number position) {
        this.id = id;
        this.category_id = category_id;
        this.cube_id = cube_id;
        this.server_id = server_id;
        this.position = position;
    }


    /**
     * A null argument detaches the entity and drops the cached DAO along with it.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCategoryToCubeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public Long getCube_id() {
        return cube_id;
    }

    public void setCube_id(Long cube_id) {
        this.cube_id = cube_id;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public Number getPosition() {
        return position;
    }

    public void setPosition(Number position) {
        this.position = position;
    }

}
