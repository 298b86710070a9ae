/*
 * Twelve KPI aggregation names, each of which MeasurementAgregateType.fromString maps to a kind.
 */
package si.elrarix.biview.enums;

public enum KpiAgregateType {

    RATIO,
    DEVIATION,
    AVERAGE,
    PERCENTINPAR,
    PERCENTHOR,
    PERCENTAVG,
    PERCENTINTOT,
    COUNT,
    AVERAGEPARENT,
    MAX,
    MIN,
    VALUE;
}
