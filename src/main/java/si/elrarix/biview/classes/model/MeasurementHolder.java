/*
 * Keeps a running total of one measurement, selected by mID, for a node in a tree of holders. sum
 * adds up fact-row values. runingSum starts equal to sum and goes down or back up as this holder
 * is filtered, with each change passed up through every MeasurementHolder ancestor. Whole trees
 * can be added together, subtracted or divided child by child, matching children by the same map
 * key.
 */
package si.elrarix.biview.classes.model;

import java.util.Locale;
import java.util.Map;

import si.elrarix.biview.Exceptions.MeasurementException;
import si.elrarix.biview.classes.details.FactTable;

public class MeasurementHolder extends Holder implements Cloneable{


    /**
     * sum is the unfiltered total; runingSum is that total after filter subtractions, and it is
     * the one the filter and merge methods change.
     */
    public long sum = 0;
    public long runingSum = 0;
    public int mID = 0;


    /**
     * Resets runingSum to the new sum, so any earlier filter subtraction on this holder is
     * dropped; if the row has no value at mID, the exception is printed and the row adds nothing.
     */
    public void addSumObjectForFactTableRow(FactTable row, BIModelProperties modelProperties, int level){
        try {
            sum += row.getMeasurementValueFromIndex(mID);
            runingSum = sum;
        } catch (MeasurementException e) {
            e.printStackTrace();
        }

    }

    /**
     * The child copies the parent's mID so the whole subtree tracks the same measurement; parent
     * must not be null, and dimensionLevel is looked up in mPivot to get the stored level.
     */
    public Holder createNewObject(int dimensionItemID, int dimensionLevel, MeasurementHolder parent, BIModelProperties modelProperties)
    {
        MeasurementHolder holder = new MeasurementHolder();
        holder.dimensionItemID = dimensionItemID;
        holder.dimensionIDLevel = modelProperties.mPivot.get(dimensionLevel);
        holder.parent = parent;
        holder.mID = parent.mID;
        return holder;
    }

    /**
     * Acts only when the flag changes, so calling it twice with the same value does not subtract
     * twice; a holder with no parent only flips its flag.
     */
    public void setFiltered(Boolean isFiltered) {
        if(getFiltered() != isFiltered){
            super.isFiltered(isFiltered);
            if(parent != null){
                filterParentHolder(this, isFiltered);
            }
        }
    }

    /**
     * Walks up the chain, and each exact MeasurementHolder ancestor takes off or adds back
     * substractHolder's runingSum; it stops at a null parent or one of another class. Example:
     * child 30, parent 100, grandparent 250 with filter true gives 70 and 220, and false restores
     * them.
     */
    public void filterParentHolder(MeasurementHolder substractHolder, Boolean filter) {

        if (parent != null && parent.getClass() == MeasurementHolder.class) {

            MeasurementHolder mParent = (MeasurementHolder) parent;

            mParent.substractSumFromHolder(substractHolder, filter);
            mParent.filterParentHolder(substractHolder, filter);
        }
    }

    public void substractSumFromHolder(MeasurementHolder holder, Boolean filter){

        if(filter){
            runingSum -= holder.runingSum;
        }
        else{
            runingSum += holder.runingSum;
        }

    }

    /**
     * Recurses only into children whose key is also in holder's items; every child is cast, so all
     * children must be MeasurementHolders.
     */
    public void substractAllChildremFromHolder(MeasurementHolder holder, Boolean filter) {

        substractSumFromHolder(holder, filter);

        for (Map.Entry<Holder, Holder> entry: this.items.entrySet()) {

            Holder item = entry.getValue();
            MeasurementHolder substrectItem = (MeasurementHolder)holder.items.get(entry.getKey());

            if(substrectItem != null){
                ((MeasurementHolder) item).substractAllChildremFromHolder(substrectItem, filter);
            }
        }
    }


    /**
     * Children that exist only in mHolder are not copied in; only keys this tree already has are
     * merged.
     */
    public void addMeasurementHolder(MeasurementHolder mHolder){

        sum += mHolder.sum;
        this.runingSum += mHolder.runingSum;

        for (Map.Entry<Holder, Holder> entry: this.items.entrySet()) {

            Holder child = entry.getValue();

            if(child.getClass() == MeasurementHolder.class){

                MeasurementHolder mChild = (MeasurementHolder) mHolder.items.get(entry.getKey());

                if(mChild != null){
                    ((MeasurementHolder) child).addMeasurementHolder(mChild);
                }
            }
        }
    }

    /**
     * Uses integer division, so a sum of 7 divided by 2 becomes 3, and an index of 0 throws
     * ArithmeticException.
     */
    public void devideMeauserementByIndex(long index){

        this.sum /= index;
        this.runingSum /= index;

        for (Map.Entry<Holder, Holder> entry: this.items.entrySet()) {

            Holder child = entry.getValue();

            if(child.getClass() == MeasurementHolder.class){
                ((MeasurementHolder) child).devideMeauserementByIndex(index);
            }
        }
    }



    public String toString()
    {
        String string = String.format(Locale.getDefault(), "%d |  ", this.sum);

        for (Holder holder : this.items.values()){
            string = string.concat(holder.description());
        }

        return string;
    }


    public Object clone() {

        Object clone = null;
        clone = super.clone();
        return clone;
    }


    /**
     * Copies the three measurement fields over the object returned by Holder's clone.
     */
    public Object deepClone()
    {
        MeasurementHolder mClone = (MeasurementHolder) super.clone();
        mClone.sum = this.sum;
        mClone.runingSum = this.runingSum;
        mClone.mID = this.mID;
        return mClone;
    }



}
