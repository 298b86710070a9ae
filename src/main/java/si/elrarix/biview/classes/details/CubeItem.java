/*
 * Cube item that adds lookups over the dimension and measurement maps held by DBOCubeItem. Each
 * search copies the map first and filters the copy with a commons-collections Predicate, so the
 * cube's own maps are never shrunk by the filter. The lookups by id return one matching entry or
 * null, while getParkDimension returns the whole filtered copy. measurementSorted() caches a list
 * ordered by mID that stays stale until resetMeasurementSorted() is called.
 */
package si.elrarix.biview.classes.details;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.database.table.DBOCubeItem;

public class CubeItem extends DBOCubeItem {

    /**
     * Cache filled by measurementSorted(); null means the next call rebuilds it.
     */
    public ArrayList<Measurement> measurementSorted;

    public CubeItem(Long id) {
        super(id);
    }

    public CubeItem(Long id, Long cubeId) {
        super(id, cubeId);
    }

    public CubeItem(Long id, Long cubeID, HashMap<Integer,DashView> dashviews, HashMap<Integer,Dimension> dimensions, HashMap<Integer,Measurement> measurement) {
        super(id, cubeID, dashviews, dimensions, measurement);
    }

    public CubeItem(Long id, Long cubeID, HashMap<Integer,DashView> dashviews, HashMap<Integer,Dimension> dimensions, HashMap<Integer,Measurement> measurement, FactTableMeta factTableMeta) {
        super(id, cubeID, dashviews, dimensions, measurement, factTableMeta);
    }


    /**
     * Matches on getDimID(), not getdID(); CollectionUtils.filter removes non-matching values from
     * the copy through its values view, and if several match, the one returned depends on HashMap
     * iteration order.
     */
    public Dimension getDimensionWhitID(final int dimensionID){
        HashMap<Integer,Dimension> allDimension = this.getDimensions();
        final HashMap<Integer,Dimension> set = new HashMap<>();
        set.putAll(allDimension);

        Predicate predicate = new Predicate<Dimension>() {
            public boolean evaluate(Dimension someClass) {
                if (someClass.getDimID().intValue() == dimensionID) {
                    return true;
                }
                return false;
            }
        };
        CollectionUtils.filter(set.values(), predicate);
        return set.size() > 0 ? set.values().iterator().next() : null;
    }

    /**
     * Same search as getDimensionWhitID, but matches on getdID().
     */
    public Dimension getDimensionWhitDimensionID(final int dimensionID){
        HashMap<Integer,Dimension> allDimension = this.getDimensions();
        final HashMap<Integer,Dimension> set = new HashMap<>();
        set.putAll(allDimension);

        Predicate predicate = new Predicate<Dimension>() {
            public boolean evaluate(Dimension someClass) {
                if (someClass.getdID().intValue() == dimensionID) {
                    return true;
                }
                return false;
            }
        };
        CollectionUtils.filter(set.values(), predicate);
        return set.size() > 0 ? set.values().iterator().next() : null;
    }

    public String getDimensionNameWhitID(final int dimensionID){

        Dimension dim = getDimensionWhitID(dimensionID);

        // An unknown id yields an empty string rather than null.
        return (dim == null) ? "" : dim.getName();
    }


    /**
     * Finds the dimension by dimID, then asks it for the item whose id is dimensionItemID widened
     * to long; a missing dimension gives null.
     */
    public DimensionItem getDimensionItemWhitDimensionID(final int dimensionID, final int dimensionItemID){
        Dimension dimension = getDimensionWhitID(dimensionID);

        return (dimension != null) ? dimension.getDimensionItemByItemId((long) dimensionItemID) : null;
    }

    /**
     * Returns a copy keyed like getDimensions() that holds only dimensions whose position equals
     * 1, the ordinal of DimensionPositionParked; reordering that enum changes what counts as
     * parked.
     */
    public HashMap<Integer,Dimension> getParkDimension(){
        HashMap<Integer,Dimension> allDimension = this.getDimensions();
        final HashMap<Integer,Dimension> set = new HashMap<>();
        set.putAll(allDimension);

        Predicate predicate = new Predicate<Dimension>() {
            public boolean evaluate(Dimension someClass) {
                if (someClass.getPosition().intValue() == Dimension.DimensionPosition.DimensionPositionParked.ordinal()) {
                    return true;
                }
                return false;
            }
        };
        CollectionUtils.filter(set.values(), predicate);
        return set;
    }

    /**
     * A null measurement map yields null instead of an exception; otherwise it matches
     * getMeasurID() the same way the dimension lookups do.
     */
    public Measurement getMeasurementWhitID(final int measurementID){
        Measurement result = null;
        HashMap<Integer,Measurement> allMeasurements = this.getMeasurement();

        if (allMeasurements != null){
            final HashMap<Integer,Measurement> set = new HashMap<>();
            set.putAll(allMeasurements);

            Predicate predicate = new Predicate<Measurement>() {
                public boolean evaluate(Measurement someClass) {
                    if (someClass.getMeasurID().intValue() == measurementID) {
                        return true;
                    }
                    return false;
                }
            };
            CollectionUtils.filter(set.values(), predicate);
            result =  set.size() > 0 ? set.values().iterator().next() : null;
        }

        return result;
    }

    public String getMeasurementNameWhitID(final int measurementID){
        Measurement mea = getMeasurementWhitID(measurementID);

        // Unlike getDimensionNameWhitID, an unknown id yields null, not an empty string.
        return (mea != null) ? mea.getName() : null;
    }

    /**
     * Counts the positions Database reports for this cube id rather than counting the local
     * measurement map.
     */
    public Integer realNumberOfDifferentMeasurement(){

        ArrayList<Integer> allRealMeasurementArray = Database.getArrayFactTableMeasurementPosition(this.getCubeId());

        return allRealMeasurementArray.size();
    }


    /**
     * Builds the list once from the map's values sorted ascending by mID (mIDs 3, 1, 2 give 1, 2,
     * 3), then returns the same cached list, so changing the measurements needs
     * resetMeasurementSorted() first.
     */
    public ArrayList<Measurement> measurementSorted(){

        if (measurementSorted == null){
            measurementSorted = new ArrayList<>();
            ArrayList<Measurement> array = new ArrayList<>();
            array.addAll(getMeasurement().values());
            Collections.sort(array,
                    new Comparator<Measurement>() {
                        @Override
                        public int compare(Measurement obj1, Measurement obj2) {
                            int si1 = obj1.getmID().intValue();
                            int si2 = obj2.getmID().intValue();
                            return si1 - si2;
                        }
                    }
            );
            measurementSorted.addAll(array);
        }

        return measurementSorted;
    }

    /**
     * Drops the cache so the next measurementSorted() call rebuilds it from the current map.
     */
    public void resetMeasurementSorted(){
        measurementSorted = null;
    }
}
