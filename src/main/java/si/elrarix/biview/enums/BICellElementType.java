/*
 * Four cell element kinds, with no parsing methods.
 */
package si.elrarix.biview.enums;

public enum  BICellElementType {

    BICellElementTypeDimension,
    BICellElementTypeMeasurement,
    BICellElementTypeTotals,
    BICellElementTypeMeasurementTotals,
}
