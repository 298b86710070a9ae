/*
 * Dashboard panel record that adds type conversions and a cached screen rectangle to the stored
 * panel. PanelType turns the integer or text code of a panel kind into one of four values and
 * falls back to table for anything unknown. getLocation builds a Location from the stored x, y,
 * width and height on first use and keeps it.
 */
package si.elrarix.biview.classes.details;

import java.util.Locale;

import si.elrarix.biview.database.table.DBOPanel;

public class Panel extends DBOPanel {

    public enum PanelKPIType {
        PanelKPITypeSimple
    };
    
    public enum PanelType {
        PanelTypeTable,
        PanelTypeChart,
        PanelTypeKPI,
        PanelTypeText;

        /**
         * Codes 0 to 3 map in declaration order; any other code, negative or large, yields
         * PanelTypeTable, e.g. fromInt(7) returns PanelTypeTable.
         */
        public static PanelType fromInt(int type) {
            PanelType panelType;
            switch (type) {
                case 0:
                    panelType = PanelTypeTable;
                    break;

                case 1:
                    panelType = PanelTypeChart;
                    break;

                case 2:
                    panelType = PanelTypeKPI;
                    break;

                case 3:
                    panelType = PanelTypeText;
                    break;

                default:
                    panelType = PanelTypeTable;
                    break;
            }
                
            return panelType;
        };

        /**
         * Matching is exact and case sensitive: only "CHART", "KPI" and "TEXT" pick those kinds,
         * while "chart" or null fall through to PanelTypeTable.
         */
        public static PanelType fromString(String type) {
            return "CHART".equals(type) ? PanelTypeChart : ("KPI".equals(type) ? PanelTypeKPI : ("TEXT".equals(type) ? PanelTypeText : PanelTypeTable));
        }
        
    };
    
    /**
     * Filled lazily by getLocation; being public, it can also be assigned directly, and whatever
     * is stored is returned from then on.
     */
    public Location location;

    public Panel(Long id) {
        super(id);
    }

    public Panel(Long id, Long dashviewId, Number chartType, String text, Number type,
            Number height, Number width, Number x, Number y, Number kpiType, Number kpiValue, String kpiFormantMask, String kpiDescription,
            Number kpiAgregateType, Number kpiMeasurementId, Number kpiTempValue, Number fixedDimensionId) {
        super(id, dashviewId, chartType, text, type, height, width, x, y, kpiType, kpiValue, kpiFormantMask, kpiDescription, kpiAgregateType, kpiMeasurementId, kpiTempValue, fixedDimensionId);
    }

    public Panel(Long id, Long dashviewId, Number chartType, String text, Number type,
            Number height, Number width, Number x, Number y, Number kpiType, Number kpiValue, String kpiFormantMask, String kpiDescription,
            DashView dashView, Number kpiAgregateType, Number kpiMeasurementId, Number kpiTempValue, Number fixedDimensionId) {
        super(id, dashviewId, chartType, text, type, height, width, x, y, kpiType, kpiValue, kpiFormantMask, kpiDescription, dashView, kpiAgregateType, kpiMeasurementId, kpiTempValue, fixedDimensionId);
    }
    
    /**
     * Built only on the first call, so later changes to x, y, width or height show up only after
     * location is set back to null.
     */
    public Location getLocation() {
        if (this.location == null) {
            this.location = new Location(this.getX().intValue(), this.getY().intValue(), this.getWidth().intValue(), this.getHeight().intValue());
        }
        
        return this.location;
    }

    @Override
    public String toString() {
        // Numbers use the device default locale; a type of 0 prints as Tabela and every other type
        // as Graf.
        return String.format(Locale.getDefault(), "{type : %s , position : [%d, %d, %d, %d]}", this.getType().intValue() == 0 ? "Tabela" : "Graf", this.getX().intValue(), this.getY().intValue(), this.getWidth().intValue(), this.getHeight().intValue());
    }
}
