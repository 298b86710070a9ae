/*
 * Builds and queries a tree of pivoted fact rows, one level per pivoted dimension, with each node
 * counting the rows that pass through it. addFactTableRow walks a row down the tree, finding or
 * creating one child per level through createNewObject, whose equality uses only the level and the
 * item ID. addSumObjectForFactTableRow and createNewObject are the hooks that a subclass can
 * override. The remaining methods read the filtered flags of children and ancestors for the
 * filtering logic.
 */
package si.elrarix.biview.classes.model;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import si.elrarix.biview.Exceptions.DimensionException;
import si.elrarix.biview.classes.details.FactTable;

public class Holder implements Cloneable {

    public Long rawCount;
    /**
     * rawCount totals the row counts of every fact row routed through the node. The filtered flag
     * is written through isFiltered and read through getFiltered.
     */
    public boolean filtered; public Holder parent; public HashMap<Holder, Holder> items = new HashMap<>(); boolean isParked; public int dimensionIDLevel; public int dimensionItemID; public Boolean isOpen = false; public boolean getFiltered(){
        return filtered;
    } public void isFiltered(boolean filtered){
        this.filtered = filtered;
    } public void addFactTableRow(FactTable row, List pivot, int numberOfDimension, BIModelProperties modelProperties, int level) {
        addSumObjectForFactTableRow(row, modelProperties, level);
        try {


            if (level < numberOfDimension) {

                short dimensionItemID = row.getDimensionItemIDFromIndex((Integer) pivot.get(level));

                // The new object serves as a probe: equal IDs find the existing child, so a
                // repeated item adds to its rawCount and creates no new node.
                Holder newObject = this.createNewObject(dimensionItemID, level, this, modelProperties);

                Holder existingObject = this.items.get(newObject);

                if (existingObject == null) {
                    existingObject = newObject;
                    existingObject.rawCount = row.getRowCount();
                    this.items.put(existingObject, existingObject);
                } else {
                    existingObject.rawCount += row.getRowCount();
                }


                if (level < modelProperties.numberOfDimension + 1) {

                    level += 1;
                    existingObject.addFactTableRow(row, pivot, numberOfDimension, modelProperties, level);
                }
            }
        } catch (DimensionException e) {

            e.printStackTrace();
            // After this error the rest of the row's path below this level is not added.
            Log.d("Error::", String.format("Level %d; pivot: %s", level, pivot.toString()));
        }
    }

    public void addSumObjectForFactTableRow(FactTable row, BIModelProperties modelProperties, int level) { // empty by default
    } public Holder createNewObject(int dimensionItemID, int dimensionLevel, Holder parent, BIModelProperties modelProperties) {
        // The level, not the pivot's dimension index, becomes dimensionIDLevel. A child is parked
        // when its level is in parkedDimensions.
        Holder ret = new Holder(); ret.dimensionItemID = dimensionItemID; ret.dimensionIDLevel = dimensionLevel; ret.parent = parent; ret.isParked = modelProperties.parkedDimensions.contains(dimensionLevel);
        return ret;
    }
    public Boolean hasActiveChiled() {

        // A leaf counts as active. A node with children is active only while at least one child is
        // unfiltered; for example, two filtered children give false.
        if (this.items.size() == 0) {

            return true;

        } else {

            for (Map.Entry<Holder, Holder> entry : this.items.entrySet()) {

                Holder item = entry.getValue();
                if ((item.getFiltered()) == false) {
                    return true;
                }
            }
        }
        return false;
    } public Boolean hasParkedChild() {
        // Looks only at the first child. createNewObject gives all children one level, and sets
        // isParked from that level.
        return this.items.size() == 0? false : this.items.values().iterator().next().isParked;
    } public Holder getTopMostParent() {
        return this.parent != null ? this.parent.getTopMostParent() : this;
    }
    public Boolean isHierarchyFiltered() {
        // True when any ancestor is filtered. The node's own flag is not checked.
        return this.parent != null ? this.parent.getFiltered() ? true : this.parent.isHierarchyFiltered() : false;
    } public String description() {
        return String.format(Locale.getDefault()," (dID : %d, dItemID : %d) ", this.dimensionIDLevel, this.dimensionItemID);
    }

    @Override public boolean equals(Object obj) {
        // The parent and the filter state are ignored, so the same item under different parents is
        // equal. FilterObject relies on this to group every occurrence of an item.
        return this == obj || (obj instanceof Holder && Holder.class.cast(obj).dimensionIDLevel == this.dimensionIDLevel && Holder.class.cast(obj).dimensionItemID == this.dimensionItemID);
    }

    @Override public int hashCode() {
        // For example, level 1 and item 5 give 97 * 1538 + 5 = 149191. Equal holders share level
        // and item, so they hash alike.
        return (97 * (this.dimensionIDLevel + 1537) + this.dimensionItemID);
    }

    @Override public Object clone(){
        try {
            // The copy shares its items map and its parent with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Cloning error");
        }
    } public Object deepClone(){
        try {
            Holder clone = (Holder) super.clone();
            // The copied map still holds the same children. The parent is cloned when present,
            // and stays null for the root.
            clone.items = (HashMap<Holder, Holder>) this.items.clone(); clone.parent = this.parent != null ? (Holder) this.parent.clone() : null; clone.isOpen = this.isOpen; clone.dimensionIDLevel = this.dimensionIDLevel; clone.dimensionItemID = this.dimensionItemID; clone.filtered = this.filtered; clone.isParked = this.isParked;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error("Deep copy error");
        }
    }

}
