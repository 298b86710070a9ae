/*
 * Dashboard view type layered on DBODashView, with public display fields and a Location built
 * lazily from the stored height, width, x and y.
 */
package si.elrarix.biview.classes.details;

import java.util.List;

import si.elrarix.biview.database.table.DBODashView;
import si.elrarix.biview.enums.BillableType;
import si.elrarix.biview.enums.DashViewType;

public class DashView extends DBODashView {

    /**
     * Public fields that no constructor sets; they stay null until a caller assigns them.
     */
    public String name;
    public String description;
    public DashViewType type;
    public Number sourceType;
    public Number panelCount;

    public Location location;
    public BillableType billable;
    public Long updated;

    public DashView(Long id) {
        super(id);
    }

    public DashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y) {
        super(id, cubeItemId, version, height, width, x, y);
    }

    public DashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y, Number sourceType, Number panelCount) {
        super(id, cubeItemId, version, height, width, x, y, sourceType, panelCount);
    }

    public DashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y, CubeItem cubeItem, List<Panel> panels, Number sourceType, Number panelCount) {
        super(id, cubeItemId, version, height, width, x, y, cubeItem, panels, sourceType, panelCount);
    }

    /**
     * Built on the first call and then cached, so later changes to height, width, x or y are not
     * reflected; a null among them throws on intValue().
     */
    public Location getLocation() {
        if (location == null) {
            location = new Location(this.getHeight().intValue(), this.getWidth().intValue(), this.getX().intValue(), this.getY().intValue());
        }
        return this.location;
    }

}
