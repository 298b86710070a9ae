/*
 * Keeps the filter state for a tree of holders built from a cube: which items carry a single
 * filter, which dimensions carry min/max range filters per measurement, and the absolute min/max
 * of each measurement per dimension. createFilterObject must run first. It stores the cube and
 * indexes every node below the root by dimension level and by item, so one item that appears under
 * several parents is reached through a single key. Single filters and range filters both end in
 * filterHolder, which sets a node's filtered flag and then re-checks its ancestors against the
 * range filters. The percentage methods map stored bounds to and from the 0..1 span of the
 * absolute bounds.
 */
package si.elrarix.biview.classes.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import si.elrarix.biview.classes.details.CubeItem;

public class FilterObject {

    /**
     * Maps a dimension level to a map whose key is one holder and whose value lists every tree
     * node equal to it. Holder equality compares only the level and the item ID, so the same item
     * under two different parents gives one key with a two-element list.
     */
    public HashMap<Number, HashMap<Holder, ArrayList<Holder>>> dimensionHoldersHiearchy = null;

    /**
     * Holders that carry a single filter, each stored as both key and value. Because Holder
     * equality ignores the parent, a probe holder with the same IDs finds an entry.
     */
    public HashMap<Holder, Holder> singleFiltersSet = null;
    /**
     * Range filters per dimension, each stored as key and value. Lookups build a fresh
     * rangeFilterObject from the dimension ID and fetch the stored one, which holds min/max per
     * measurement.
     */
    public HashMap<rangeFilterObject, rangeFilterObject> rangeFiltersByDimensionSet = null;
    /**
     * Absolute bounds per dimension and measurement, filled by calculateAbsoluteMinMaxValues and
     * read by the percentage conversions.
     */
    public HashMap<rangeFilterObject, rangeFilterObject> minMaxValuesByDimensionSet = null;
    public DimensionItemsForDimension uiDimensionsItemsForDimension = null;
    public CubeItem cubeItem = null;

    /**
     * Each accessor creates its empty container on first use. The methods below always go through
     * the accessors, so they never meet a null field even though the public fields start as null.
     */
    public HashMap<Number, HashMap<Holder, ArrayList<Holder>>> dimensionHoldersHiearchy() {
        if (dimensionHoldersHiearchy == null) {
            dimensionHoldersHiearchy = new HashMap<>();
        }
        return dimensionHoldersHiearchy;
    }

    public HashMap<Holder, Holder> singleFiltersSet() {
        if (singleFiltersSet == null) {
            singleFiltersSet = new HashMap<>();
        }
        return singleFiltersSet;
    }

    public HashMap<rangeFilterObject, rangeFilterObject> rangeFiltersByDimensionSet() {
        if (rangeFiltersByDimensionSet == null) {
            rangeFiltersByDimensionSet = new HashMap<>();
        }
        return rangeFiltersByDimensionSet;
    }

    public HashMap<rangeFilterObject, rangeFilterObject> minMaxValuesByDimensionSet() {
        if (minMaxValuesByDimensionSet == null) {
            minMaxValuesByDimensionSet = new HashMap<>();
        }
        return minMaxValuesByDimensionSet;
    }

    public DimensionItemsForDimension uiDimensionsItemsForDimension() {
        if (uiDimensionsItemsForDimension == null) {
            uiDimensionsItemsForDimension = new DimensionItemsForDimension();
        }
        return uiDimensionsItemsForDimension;
    }

    /* FILTERS LOGIC */

    public void createFilterObject(Holder collapsedRoot, CubeItem currentCube) {
        // The cube is kept because addIndexFromHolde receives it on every later single-filter
        // change, so this method must run before any filter is applied.
        cubeItem = currentCube;
        uiDimensionsItemsForDimension().fillDimensionMap(currentCube.getDimensions());
        // The hierarchy is built before createIndexMap receives this object.
        createDimensionHolderHiearchy(collapsedRoot);
        uiDimensionsItemsForDimension().createIndexMap(this);
    }

    public void createDimensionHolderHiearchy(Holder holder) {
        // Depth-first walk. Only descendants are indexed; the root passed in never enters the
        // hierarchy.
        for (Holder items : holder.items.values()) {
            addHolderIntoHiearchy(items);
            createDimensionHolderHiearchy(items);
        }

    }

    private void addHolderIntoHiearchy(Holder holder) {

        HashMap<Holder, ArrayList<Holder>> holderDic = null;
        try {
            // Keys are autoboxed Integer levels, so lookups with an int or Integer ID hit the same
            // entry.
            holderDic = dimensionHoldersHiearchy().get(holder.dimensionIDLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holderDic == null) {
            holderDic = new HashMap<>();
        }
        // The first holder with given IDs becomes the key. Later equal holders are appended to its
        // list, so the list keeps every occurrence in walk order.
        ArrayList<Holder> holderArray = holderDic.get(holder);
        if (holderArray == null) {
            holderArray = new ArrayList<>();
        }
        holderArray.add(holder);
        holderDic.put(holder, holderArray);
        dimensionHoldersHiearchy().put(holder.dimensionIDLevel, holderDic);
    }

    /**
     * Flattens every occurrence of every item on one dimension level into a single list, for
     * example two items with two and one occurrences give three holders.
     */
    private ArrayList<Holder> getArrayOfHoldersForDimensionID(int dimensionID) {
        ArrayList<Holder> array = new ArrayList<>();
        HashMap<Holder, ArrayList<Holder>> holderDic = dimensionHoldersHiearchy().get(dimensionID);

        for (Holder key : holderDic.keySet()) {
            ArrayList<Holder> holderArray = holderDic.get(key);
            array.addAll(holderArray);
        }
        return array;
    }

    /**
     * Works only when the stored state differs from the request: turning on an item already in
     * singleFiltersSet, or turning off one not in it, does nothing. containsValue uses Holder
     * equality, so any equal holder counts.
     */
    public void applaySingleFilterOnHolder(Holder holder, boolean on) {

        {
            if ((singleFiltersSet().containsValue(holder) != on)) {

                if (on) {
                    singleFiltersSet().put(holder, holder);
                } else {
                    singleFiltersSet().remove(holder);
                }

                // The change reaches every occurrence of the item in the tree, not just the holder
                // passed in.
                HashMap<Holder, ArrayList<Holder>> dimensionMap = dimensionHoldersHiearchy().get(holder.dimensionIDLevel);
                if (dimensionMap != null) {
                    ArrayList<Holder> holderArray = dimensionMap.get(holder);
                    if (holderArray != null && holderArray.size() > 0) {

                        for (Holder items : holderArray) {
                            // For each occurrence, its index contribution is subtracted before the
                            // filtered flag changes and added back afterwards, both with the flag
                            // !on. Swapping these steps would subtract and add against different
                            // filter states.
                            uiDimensionsItemsForDimension().substractIndexFromHolde(items, !on, this);
                            filterHolder(items, on);
                            uiDimensionsItemsForDimension().addIndexFromHolde(items, cubeItem, !on, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * A holder is unfiltered only while it still has an unfiltered child or is a leaf. Turning a
     * filter off on a node whose children are all filtered leaves it filtered. The exception from
     * the DimensionHolder cast is caught and printed.
     */
    private void filterHolder(Holder holder, boolean on) {
        try {
            if ((holder.hasActiveChiled() || on)) {
                boolean isNew = (holder.getFiltered() != on);
                ((DimensionHolder) holder).setFiltered(on);
                // Ancestors are re-checked only when the flag really changed, which ends the
                // upward chain once nothing moves.
                if (isNew)
                    checkIfParentIsInRangeFilter(holder);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfParentIsInRangeFilter(Holder holder) {
        // Stops below the root: a parent whose own parent is null is the tree root and is never
        // re-evaluated. Each step re-checks one ancestor, then climbs.
        if ((holder.parent != null) && holder.parent.parent != null) {
            rangeFilteringForHolder(holder.parent);
            checkIfParentIsInRangeFilter(holder.parent);
        }
    }

    /**
     * Each value is applied on its own, and each call expands to all tree occurrences of that
     * item.
     */
    public void applySingleFilterOnHolders(HashMap<Holder, Holder> holders, boolean on) {
        if (holders != null) {
            for (HashMap.Entry<Holder, Holder> entry : holders.entrySet()) {
                Holder item = entry.getValue();
                applaySingleFilterOnHolder(item, on);
            }
        }
    }

    public void applySingleFilterOnDimension(Integer dimensionID, boolean on) {

        HashMap<Holder, Holder> allItems = new HashMap<>();
        // Equal occurrences collapse to one map entry, so each distinct item is applied once, and
        // that call reaches every occurrence again.
        HashMap<Holder, ArrayList<Holder>> map = dimensionHoldersHiearchy().get(dimensionID);

        for (HashMap.Entry<Holder, ArrayList<Holder>> entry : map.entrySet()) {
            ArrayList<Holder> array = entry.getValue();
            int count = array.size();
            for (int i = 0; i < count; i++) {
                Holder item = array.get(i);
                allItems.put(item, item);
            }
        }
        applySingleFilterOnHolders(allItems, on);
    }

    private void rangeFilteringForHolder(Holder holder) {
        // A node whose children are all filtered is filtered too. A leaf counts as having an
        // active child and so goes on to the measurement check.
        if (!holder.hasActiveChiled()) {
            filterHolder(holder, true);
        } else {

            rangeFilterObject dimensionFilter = new rangeFilterObject(holder.dimensionIDLevel);
            dimensionFilter = rangeFiltersByDimensionSet().get(dimensionFilter);

            if (holder.getClass() == DimensionHolder.class) {
                DimensionHolder dHolder = (DimensionHolder) holder;
                // For example, with a range of 10..50 on a measurement, a runingSum of 60 filters
                // the node and returns at once. A node inside every range keeps going to the
                // unfilter step.
                for (Number key : dHolder.sumDictionary.keySet()) {
                    // The check applies only to holders whose class is exactly DimensionHolder,
                    // and it compares runingSum, not the sum used for the absolute bounds.
                    MeasurementHolder measurement = dHolder.sumDictionary.get(key.intValue());
                    measurementRangeObject measurementFilter = new measurementRangeObject(measurement.mID, false);


                    if (dimensionFilter != null) {
                        measurementFilter = dimensionFilter.measurementRangeObjects().get(measurementFilter);
                        if (measurementFilter != null) {
                            if (measurement.runingSum < measurementFilter.minValue || measurement.runingSum > measurementFilter.maxValue) {
                                filterHolder(dHolder, true);
                                return;
                            }
                        }
                    }

                }
            }
            // A node that passed every range check is unfiltered, unless the user set a single
            // filter on it; a single filter outranks range results.
            if (holder.getFiltered()) {
                if (!singleFiltersSet().containsValue(holder)) {
                    filterHolder(holder, false);
                }
            }
        }
    }

    /**
     * Reuses the stored dimension and measurement entries when present and creates them otherwise.
     * Calling it again overwrites min and max; it does not widen them. The filter takes effect on
     * holders only after applayRangeFilterForDimension.
     */
    public void addRangeFilterForDimension(int dimensionID, int measurementID, long min, long max) {
        rangeFilterObject dimFilterObjTemp = new rangeFilterObject(dimensionID);
        rangeFilterObject dimFilterObj = rangeFiltersByDimensionSet().get(dimFilterObjTemp);
        if (dimFilterObj == null) {
            dimFilterObj = dimFilterObjTemp;
        }

        measurementRangeObject measurFilterObjTemp = new measurementRangeObject(measurementID, false);
        measurementRangeObject measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObjTemp);

        if (measurFilterObj == null) {
            measurFilterObj = measurFilterObjTemp;
        }
        measurFilterObj.minValue = min;
        measurFilterObj.maxValue = max;

        dimFilterObj.measurementRangeObjects().put(measurFilterObj, measurFilterObj);
        rangeFiltersByDimensionSet().put(dimFilterObj, dimFilterObj);
    }

    public void removeRangeFilterForDimension(int dimensionID, int measurementID) {
        rangeFilterObject dimFilterObj = new rangeFilterObject(dimensionID);
        dimFilterObj = rangeFiltersByDimensionSet().get(dimFilterObj);

        if (dimFilterObj != null) {
            measurementRangeObject measurFilterObj = new measurementRangeObject(measurementID, false);
            measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObj);
            if (measurFilterObj != null) {
                dimFilterObj.measurementRangeObjects().remove(measurFilterObj);
                // A dimension left with no measurements is dropped, so isFilterSet no longer
                // counts it.
                if (dimFilterObj.measurementRangeObjects().size() == 0) {
                    rangeFiltersByDimensionSet().remove(dimFilterObj);
                }
            }
        }
    }

    public void applayRangeFilterForDimension(int dimensionID) {

        // Re-evaluates every occurrence on that level. Any change climbs to ancestors through
        // filterHolder.
        ArrayList<Holder> array = this.getArrayOfHoldersForDimensionID(dimensionID);

        for (Holder holder : array) {
            this.rangeFilteringForHolder(holder);
        }
    }


    /**
     * Returns 0 and 0 when no range filter is stored for the pair.
     */
    public BIFilterMinMaxReturnObject getMinandMaxForDimension(int dimensionID, int measurementID) {
        // reset values
        Number min = 0;
        Number max = 0;

        rangeFilterObject dimFilterObj = new rangeFilterObject(dimensionID);
        dimFilterObj = rangeFiltersByDimensionSet().get(dimFilterObj);

        if (dimFilterObj != null) {
            measurementRangeObject measurFilterObj = new measurementRangeObject(measurementID, false);
            measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObj);

            if (measurFilterObj != null) {
                min = measurFilterObj.minValue;
                max = measurFilterObj.maxValue;
            }
        }
        return new BIFilterMinMaxReturnObject(min, max);
    }

    public BIFilterMinMaxReturnObject getMinAndMaxPercentageForDimension(int dimensionID, int measurementID) {
        // reset values
        Number min = 0;
        Number max = 1;

        BIFilterMinMaxReturnObject absoluteMinMax = this.getAbsoluteMinandMaxForDimension(dimensionID, measurementID);
        BIFilterMinMaxReturnObject currentMinMax = this.getMinandMaxForDimension(dimensionID, measurementID);

        if (absoluteMinMax != null && currentMinMax != null) {
            // A current lower bound whose integer value is 0, or an upper bound whose integer value
            // is 0 on either side, keeps its default. A zero-width
            // absolute range keeps both defaults rather than dividing by zero.
            if (currentMinMax.minValue.intValue() != 0) {
                if ((absoluteMinMax.maxValue.floatValue() - absoluteMinMax.minValue.floatValue()) != 0) {
                    // For example, absolute 100..300 and current 150..250 give min (150-100)/200 =
                    // 0.25 and max (250-100)/200 = 0.75.
                    min = (currentMinMax.minValue.floatValue() - absoluteMinMax.minValue.floatValue()) / (absoluteMinMax.maxValue.floatValue() - absoluteMinMax.minValue.floatValue());
                }
            }
            if (absoluteMinMax.maxValue.intValue() != 0 && currentMinMax.maxValue.intValue() != 0) {
                if ((absoluteMinMax.maxValue.floatValue() - absoluteMinMax.minValue.floatValue()) != 0) {
                    max = (currentMinMax.maxValue.floatValue() - absoluteMinMax.minValue.floatValue()) / (absoluteMinMax.maxValue.floatValue() - absoluteMinMax.minValue.floatValue());
                }
            }
        }
        return new BIFilterMinMaxReturnObject(min, max);
    }

    /**
     * Inverse of the percentage method. With absolute 100..300, a min of 0.25 gives 200*0.25+100 =
     * 150, and a max of 0.755 gives 151.0 + 100 = 251. The long-times-float product is a float,
     * and the cast to long truncates it.
     */
    public BIFilterMinMaxReturnObject getMinAndMaxFromPercentageForDimension(int dimensionID, int measurementID, float min, float max) {

        BIFilterMinMaxReturnObject absoluteMinMaxObject = getAbsoluteMinandMaxForDimension(dimensionID, measurementID);

        long realMin = (long)((absoluteMinMaxObject.maxValue.longValue() - absoluteMinMaxObject.minValue.longValue()) * min + absoluteMinMaxObject.minValue.longValue());
        long realMax = (long)((absoluteMinMaxObject.maxValue.longValue() - absoluteMinMaxObject.minValue.longValue()) * max + absoluteMinMaxObject.minValue.longValue());

        return new BIFilterMinMaxReturnObject(realMin, realMax);
    }

    /**
     * Walks the whole tree depth-first, skipping the root itself. Every node is cast to
     * DimensionHolder.
     */
    public void calculateAbsoluteMinMaxValues(DimensionHolder collapsedRoot) {
        for (Holder item : collapsedRoot.items.values()) {
            this.addAbsoluteMinMaxValue((DimensionHolder) item);
            this.calculateAbsoluteMinMaxValues((DimensionHolder) item);
        }
    }

    private void addAbsoluteMinMaxValue(DimensionHolder holder) {
        rangeFilterObject dimFilterObjTemp = new rangeFilterObject(holder.dimensionIDLevel);
        rangeFilterObject dimFilterObj = minMaxValuesByDimensionSet().get(dimFilterObjTemp);

        if (dimFilterObj == null) {
            dimFilterObj = dimFilterObjTemp;
        }

        for (Number key : holder.sumDictionary.keySet()) {
            MeasurementHolder mHolder = holder.sumDictionary.get(key.intValue());

            measurementRangeObject measurFilterObjTemp = new measurementRangeObject(mHolder.mID, true);
            measurementRangeObject measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObjTemp);

            if (measurFilterObj == null) {
                measurFilterObj = measurFilterObjTemp;
            }

            // Each sum lowers the stored min or raises the stored max. For example, stored 10..70
            // and a sum of 5 give 5..70. The starting bounds of a new entry come from the
            // constructor called with true.
            measurFilterObj.minValue = measurFilterObj.minValue < mHolder.sum ? measurFilterObj.minValue : mHolder.sum;
            measurFilterObj.maxValue = measurFilterObj.maxValue > mHolder.sum ? measurFilterObj.maxValue : mHolder.sum;

            dimFilterObj.measurementRangeObjects().put(measurFilterObj, measurFilterObj);
        }
        minMaxValuesByDimensionSet().put(dimFilterObj, dimFilterObj);
    }

    /**
     * Returns 0 and 0 when the absolute bounds were never computed for the pair.
     */
    public BIFilterMinMaxReturnObject getAbsoluteMinandMaxForDimension(int dimensionID, int measurementID) {
        // reset values
        Number min = 0;
        Number max = 0;

        rangeFilterObject dimFilterObj = new rangeFilterObject(dimensionID);
        dimFilterObj = minMaxValuesByDimensionSet().get(dimFilterObj);

        if (dimFilterObj != null) {
            measurementRangeObject measurFilterObj = new measurementRangeObject(measurementID, false);
            measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObj);

            if (measurFilterObj != null) {
                min = measurFilterObj.minValue;
                max = measurFilterObj.maxValue;
            }
        }

        return new BIFilterMinMaxReturnObject(min, max);
    }

    public boolean isFilterOnWithDimensionItemID(int dimensionItemID, int dimensionID) {
        HashMap<Holder, ArrayList<Holder>> dimensionMap = dimensionHoldersHiearchy().get(dimensionID);
        if (dimensionMap != null && dimensionMap.size() > 0) {
            // The probe holder needs only the two IDs, since Holder equality compares nothing
            // else.
            DimensionHolder tempHolder = new DimensionHolder(); tempHolder.dimensionIDLevel = dimensionID; tempHolder.dimensionItemID = dimensionItemID; ArrayList<Holder> itemsArray = new ArrayList<>();
            if (dimensionMap.containsKey(tempHolder)) {
                itemsArray.addAll(dimensionMap.get(tempHolder));
                // Returns true only when every occurrence of the item is filtered. One unfiltered
                // copy under another parent makes it false.
                return isFilteredAllOccurrenceseOfHolder(itemsArray);
            }
        }
        return false;
    }

    private boolean isFilteredAllOccurrenceseOfHolder(ArrayList<Holder> arrayHolders) {
        for (Holder item : arrayHolders) {
            if (!item.getFiltered()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only while a range filter is stored for that exact dimension and measurement.
     */
    public boolean isRangeFilterOnWithDimensionID(Integer dimensionID, Integer measurementID) {

        boolean ret = false;

        rangeFilterObject dimFilterObj = new rangeFilterObject(dimensionID);
        dimFilterObj = rangeFiltersByDimensionSet().get(dimFilterObj);

        if (dimFilterObj != null) {
            measurementRangeObject measurFilterObj = new measurementRangeObject(measurementID, false);
            measurFilterObj = dimFilterObj.measurementRangeObjects().get(measurFilterObj);

            if (measurFilterObj != null) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isFilterSet() {
        return (singleFiltersSet().size() > 0 || rangeFiltersByDimensionSet().size() > 0);
    }

    public boolean isFilterSetForDimension(Integer dimensionID) {

        HashMap<Holder, ArrayList<Holder>> dimensionMap = dimensionHoldersHiearchy().get(dimensionID);

        // Iterates the smaller collection. The first branch asks whether any item of the dimension
        // has a single filter; the second scans the single filters for a matching level. Both give
        // the same answer.
        if (dimensionMap.size() < singleFiltersSet().size()) {
            for (Map.Entry<Holder, ArrayList<Holder>> entry : dimensionMap.entrySet()) {
                Holder item = entry.getKey();
                if (singleFiltersSet().containsKey(item)) {
                    return true;
                }
            }

        } else {
            for (HashMap.Entry<Holder, Holder> entry : singleFiltersSet().entrySet()) {
                Holder item = entry.getKey();
                if (item.dimensionIDLevel == dimensionID.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

}
