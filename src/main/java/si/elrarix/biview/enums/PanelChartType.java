/*
 * Seven panel chart kinds, parsed from integer codes or upper-case names, with different
 * fallbacks.
 */
package si.elrarix.biview.enums;

public enum PanelChartType {

    PanelChartTypeLine,
    PanelChartTypePie,
    PanelChartTypeBar,
    PanelChartTypeHBar,
    PanelChartTypePlot,
    PanelChartTypeBubble,
    PanelChartTypeNone;

    /**
     * Codes 0 to 6 follow declaration order. Anything else gives PanelChartTypeLine.
     */
    public static PanelChartType fromInt(int type) {

        switch (type) {
            case 0:
                return PanelChartTypeLine;
            case 1:
                return PanelChartTypePie;
            case 2:
                return PanelChartTypeBar;
            case 3:
                return PanelChartTypeHBar;
            case 4:
                return PanelChartTypePlot;
            case 5:
                return PanelChartTypeBubble;
            case 6:
                return PanelChartTypeNone;
            default:
                return PanelChartTypeLine;
        }
    }

    /**
     * Calling equals on the literal lets null through without error. Null, lower-case or unknown
     * names, e.g. "line", give PanelChartTypePie, and no string ever yields PanelChartTypeNone.
     */
    public static PanelChartType fromString(String type) {
        return "LINE".equals(type) ? PanelChartTypeLine
                : "PIE".equals(type) ? PanelChartTypePie
                : "BAR".equals(type) ? PanelChartTypeBar
                : "HBAR".equals(type) ? PanelChartTypeHBar
                : "PLOT".equals(type) ? PanelChartTypePlot
                : "BUBBLE".equals(type) ? PanelChartTypeBubble
                : PanelChartTypePie;
    }
}
