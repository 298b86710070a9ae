/*
 * Computes one aggregated long value for a measurement. It either asks a single DimensionHolder
 * through its per-type methods, or adds up the running sums and row counts of those holders in a
 * list that are not excluded by filters. On the list path, percent, ratio and deviation results
 * are scaled by BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER, and multiplication comes
 * before division so integer division keeps the fraction digits. Ratio and deviation inputs are
 * measurement ids in calculationSource, mapped to fact-table positions through the cube item's
 * meta measurement row before any sum is read.
 */
package si.elrarix.biview.classes.model;

import java.util.ArrayList;
import java.util.Iterator;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.enums.MeasurementAgregateType;

public final class BIValuesCalculator {


    /**
     * Takes the measurement id from the holder's mID field and boxes it for the single-holder
     * overload.
     */
    public static Long getAgregateValueForMeasurement(Measurement measurement, MeasurementHolder mHolder, DimensionHolder dHolder, CubeItem cubeItem){
        return getAgregateValueForMeasurement(measurement, Integer.valueOf(mHolder.mID), dHolder, cubeItem);
    }

    /**
     * Only deviation and ratio receive the measurement's calculation source. Any exception from
     * the lookup, including a null aggregate type or a null source for those two types, is printed
     * and turned into 0 instead of propagating.
     */
    public static Long getAgregateValueForMeasurement(Measurement measurement, Integer mID, DimensionHolder dHolder, CubeItem cubeItem){

        Long value;

        try {

        MeasurementAgregateType type = measurement.getAgregateType();

            // Find calculated measurements
            if (type.equals(MeasurementAgregateType.MeasurementAgregateTypeDeviation) || type.equals(MeasurementAgregateType.MeasurementAgregateTypeRatio)){
                value = BIValuesCalculator.getAgregateValueForAgregateType(type, measurement.getCalculationSource(), mID, dHolder, cubeItem);
            } else {
                value = BIValuesCalculator.getAgregateValueForAgregateType(type, null, mID, dHolder, cubeItem);
            }

        } catch (Exception e){
            e.printStackTrace();
            value = Long.valueOf(0);
        }
        return value;
    }

    /**
     * Unlike the single-holder overload, this passes calculationSource for every type and lets
     * exceptions propagate.
     */
    public static long getAgregateValueForMeasurement(Measurement measurement, int mID, ArrayList<Holder> dHolders, CubeItem cubeItem){
        long value = getAgregateValueForAgregateType(measurement.getAgregateType(), measurement.calculationSource, mID, dHolders, cubeItem);
        return value;
    }

    public static long getAgregateValueForAgregateType(MeasurementAgregateType agregateType, ArrayList<Integer> calculationSource, int mID, ArrayList<Holder> dHolders, CubeItem cubeItem){
        long value;
        switch (agregateType) {
            case MeasurementAgregateTypeValue:
                value = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
                break;
            // Takes the total from the top-most parent of the first holder, so dHolders must not
            // be empty. For example, a sum of 50 with a total of 200 gives 50 × M × 100 / 200 = 25
            // × M, where M is DECIMAL_POINT_MULTIPLIER; a zero total gives 0.
            case MeasurementAgregateTypePercentInParent: {
                long sum = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
                long totalSum = ((DimensionHolder) dHolders.get(0).getTopMostParent()).valueForMID(mID);
                value = totalSum != 0 ? sum * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * 100 / totalSum : 0;
            }
            break;
            // Computed exactly like percent in parent, from the same top-most parent total.
            case MeasurementAgregateTypePercentInTotal: {
                long sum = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
                long totalSum = ((DimensionHolder) dHolders.get(0).getTopMostParent()).valueForMID(mID);
                value = totalSum != 0 ? sum * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * 100 / totalSum : 0;
            }
            break;
            case MeasurementAgregateTypeAveragePercent: {
                long sum = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
                long rCount = BIValuesCalculator.getRowCountFromDimensionHoldersArray(dHolders);
                long totalAverage = ((DimensionHolder) dHolders.get(0).getTopMostParent()).averageForMID(mID);
                // Divides the group's average per row by the total average, as sum × M × 100 /
                // rCount / totalAverage. A zero row count or a zero average yields 0 rather than a
                // division error.
                value = rCount != 0 && totalAverage != 0 ? sum * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * 100 / rCount / totalAverage : 0;
            }
            break;
            case MeasurementAgregateTypeAverage: {
                long sum = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
                long rCount = BIValuesCalculator.getRowCountFromDimensionHoldersArray(dHolders);
                // Integer average of the scaled sum, truncated toward zero; a group with no
                // unfiltered rows gives 0.
                value = rCount != 0 ? sum / rCount : 0;
            }
            break;
            case MeasurementAgregateTypeDeviation: {
                long ratio = getRatioValueForDimensionHoldersArray( dHolders, calculationSource,
                        BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * 100, cubeItem );
                // Deviation is the ratio in percent minus 100 percent. When the sources give a1 /
                // a2 = 1.1, the ratio is 110 × M and the deviation is 10 × M; a ratio of 0 gives
                // −100 × M.
                value = ratio - BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * 100;
            }
            break;
            case MeasurementAgregateTypeRatio: {
                // With multiplier M, sources of 3 and 2 yield 3 × M / 2.
                value = getRatioValueForDimensionHoldersArray( dHolders, calculationSource,
                         BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER, cubeItem );
            }
            break;
            case MeasurementAgregateTypeCount: {
                // The count here is the unscaled total of rawCount, whereas the single-holder
                // overload multiplies its count by 100.
                value = BIValuesCalculator.getRowCountFromDimensionHoldersArray(dHolders);
            }
            break;
            default: {
                value = BIValuesCalculator.getRunningSumForMeasurement(mID, dHolders);
            }
            break;
        }
        return value;
    }

    /**
     * Skips holders that are hierarchy-filtered or filtered, and adds the runingSum each remaining
     * holder keeps under the given key in sumDictionary. Each unfiltered holder is cast to
     * DimensionHolder. The key is mID, or a fact-table position when called for ratio sources.
     */
    public static long getRunningSumForMeasurement(int mID, ArrayList<Holder> dHolders){
        long sum_sum = 0;
        Iterator it1 = dHolders.iterator();

        while (it1.hasNext()) {

            Holder occurrenceOfDimensionHolder = (Holder) it1.next();
                if (!occurrenceOfDimensionHolder.isHierarchyFiltered() && !occurrenceOfDimensionHolder.filtered) {
                    MeasurementHolder measurement = ((DimensionHolder) occurrenceOfDimensionHolder).sumDictionary.get(mID);
                    long someSum = measurement.runingSum;
                    sum_sum = sum_sum + someSum;
                }

        }
        return sum_sum;
    }

    /**
     * Uses the same filter test as the running sum, so averages divide by the rows that were
     * actually summed.
     */
    public static long getRowCountFromDimensionHoldersArray(ArrayList<Holder> dHolders){

        long rCount = 0;
        Iterator<Holder> it1 = dHolders.iterator();

        while (it1.hasNext()) {

            Holder occurrenceOfDimensionHolder = it1.next();
            if (!occurrenceOfDimensionHolder.isHierarchyFiltered() && !occurrenceOfDimensionHolder.filtered) {
                long someRawCount = occurrenceOfDimensionHolder.rawCount;
                rCount = rCount + someRawCount;
            }
        }
        return rCount;
    }

    /**
     * Maps each source id to its fact-table position and sums that position over the holders. It
     * returns a1 × multiplier / a2 for two sources, or a1 × a4 × multiplier / (a2 × a3) for four;
     * for example, 6, 2, 3 and 1 give 6 × multiplier / 6. Any other size, a null source or a zero
     * denominator gives 0.
     */
    public static long getRatioValueForDimensionHoldersArray(ArrayList<Holder> dHolders,
                                                             ArrayList<Integer> calculationSource,
                                                             long multiplier, CubeItem cubeItem) {
        long value = 0;
        if (calculationSource!=null){
            if (calculationSource.size() == 2){
                Integer factTablePositionA1 = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(0));
                Integer factTablePositionA2 = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(1));
                long a1 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA1, dHolders);
                long a2 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA2, dHolders);
                value = a2 != 0 ? a1* multiplier/ a2 : 0;

            }
            if (calculationSource.size() == 4){
                Integer factTablePositionA1 = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(0));
                Integer factTablePositionA2 = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(1));

                Integer factTablePositionA3= cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(2));
                Integer factTablePositionA4 = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(calculationSource.get(3));

                long a1 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA1, dHolders);
                long a2 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA2, dHolders);
                long a3 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA3, dHolders);
                long a4 = BIValuesCalculator.getRunningSumForMeasurement(factTablePositionA4, dHolders);

                value = a2*a3 != 0 ? a1*a4 * multiplier/ (a2*a3) : 0;
            }
        }
        return value;
    }

    /**
     * Dispatches on the aggregate type to the matching DimensionHolder method. Horizontal percent,
     * average parent, min and max have their own holder methods here, whereas the list overload
     * sends them to its default running sum.
     */
    public static Long getAgregateValueForAgregateType(MeasurementAgregateType agregateType,
                                           ArrayList<Integer> calculationSource, Integer mID, DimensionHolder dHolder, CubeItem cubeItem){

        Long value;

        switch (agregateType){
            case MeasurementAgregateTypeValue: {
                value =  dHolder.valueForMID(mID);
            }
            break;
            case MeasurementAgregateTypePercentInParent:{
                value =  dHolder.percentInParentForMID(mID);
            }
            break;
            case MeasurementAgregateTypePercentInTotal:{
                value =  dHolder.percentInTotalForMID(mID);
            }
            break;
            case MeasurementAgregateTypeAveragePercent:{
                value =  dHolder.averagePercentForMID(mID);
            }
            break;
            case MeasurementAgregateTypeAverage:{
                value =  dHolder.averageForMID(mID);
            }
            break;
            case MeasurementAgregateTypeDeviation:{
                // convertCalculationSource calls size() on the source, so a null source throws
                // here; the Measurement overload catches that and returns 0.
                value =  dHolder.deviationForMID(mID, convertCalculationSource(calculationSource, cubeItem));
            }
            break;
            case MeasurementAgregateTypeRatio:{
                value =  dHolder.ratioForMID(mID, convertCalculationSource(calculationSource, cubeItem));
            }
            break;
            case MeasurementAgregateTypeCount:{
                // The holder count is multiplied by 100L here, unlike the unscaled row count of
                // the list overload.
                value =  dHolder.count()*100L;
            }
            break;
            case MeasurementAgregateTypeHorizontalPercent:{
                value =  dHolder.horizonalPercentForMID(mID);
            }
            break;
            case MeasurementAgregateTypeAverageParent:{
                value =  dHolder.averageParentForMID(mID);
            }
            break;
            case MeasurementAgregateTypeMin:{
                value =  dHolder.minValueForMID(mID);
            }
            break;
            case MeasurementAgregateTypeMax:{
                value =  dHolder.maxValueForMID(mID);
            }
            break;
            default:{
                value =  dHolder.valueForMID(mID);
            }
            break;
        }
         return value;
    }


    /**
     * Builds a new list in the same order as the input, replacing each measurement id with the
     * entry the fact-table meta measurement row holds for it. The input list is not changed.
     */
    public static ArrayList<Integer> convertCalculationSource(ArrayList<Integer> calculationSource, CubeItem cubeItem){
        ArrayList<Integer> array = new ArrayList<Integer>();

        int count = calculationSource.size();
        for (int i = 0; i < count; i++) {
            Integer measurementId = calculationSource.get(i);
            array.add(cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurementId));
        }

        return array;
    }

}
