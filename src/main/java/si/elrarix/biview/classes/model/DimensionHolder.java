/*
 * Aggregates fact-table rows into a tree of dimension nodes. Each node holds per-measure
 * MeasurementHolder totals keyed by measure ID, plus a raw row count. The building constructor
 * feeds every row through the inherited addFactTableRow, then derives rawCount from the children.
 * setFiltered pushes a node's totals and count up the parent chain, removing or restoring them.
 * The query methods read runingSum values and scale results by M =
 * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER.
 */
package si.elrarix.biview.classes.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import si.elrarix.biview.classes.details.FactTable;

public class DimensionHolder extends si.elrarix.biview.classes.model.Holder implements Serializable {
	static final int PERCENTAGE_MULTIPLIER=100;
	/**
	 * Measure ID to this node's totals for that measure; filled by addSumObjectForFactTableRow and
	 * read by the queries below.
	 */
	public HashMap<Integer, MeasurementHolder> sumDictionary;
	public HashMap<Integer, MeasurementHolder> averageDictionary;
	
	public DimensionHolder() {
		this.sumDictionary = new HashMap<Integer, si.elrarix.biview.classes.model.MeasurementHolder>();
		this.averageDictionary = new HashMap<Integer, si.elrarix.biview.classes.model.MeasurementHolder>();
	}
	
	/**
	 * Each row enters at level 0 with the model's pivot. calculateAverageDictionary runs only
	 * after all rows are in, because it reads the children's finished rawCount values.
	 */
	public DimensionHolder(Context aMngObjContext, si.elrarix.biview.classes.model.BIModelProperties aModelProps, FactTable[] facts) {
	    if (this.sumDictionary == null)this.sumDictionary = new HashMap<Integer, si.elrarix.biview.classes.model.MeasurementHolder>();
	    if (this.averageDictionary == null) this.averageDictionary = new HashMap<Integer, si.elrarix.biview.classes.model.MeasurementHolder>();
	    else {
	    	this.averageDictionary.clear();
	    	this.averageDictionary = null;
	    }	    
	    float i = 0; 
        float count = facts.length;
        for (final FactTable value : facts) {
        	this.addFactTableRow(value, aModelProps.pivot, aModelProps.numberOfDimension, aModelProps, 0);
			i+=1;
       	}
        this.calculateAverageDictionary();
	}
	
	/**
	 * A holder is created whenever the map has no more than i entries, so keys must only ever be
	 * added in ascending order 0, 1, 2. With three measures, the first row creates all three
	 * holders and later rows reuse them. Each holder is given numberOfDimensionsInMeasurements,
	 * not the dimension count.
	 */
	public void  addSumObjectForFactTableRow(si.elrarix.biview.classes.details.FactTable aRow, BIModelProperties aModelProps, int currentLevel){
		for (int i = 0; i < aModelProps.numberOfMeasurements; i++) {
            MeasurementHolder mHolder = null;
            if (this.sumDictionary.size() <= i) {
                mHolder = new MeasurementHolder();
                mHolder.mID = i;
                this.sumDictionary.put(i, mHolder);
            }
            else {
                mHolder = this.sumDictionary.get(i);
            }
            mHolder.addFactTableRow(aRow, aModelProps.pivot, aModelProps.numberOfDimensionsInMeasurements, aModelProps, 0);
        }
	}
	
	/**
	 * The level index is mapped through the pivot list to a dimension ID, and the child is parked
	 * when that ID is in parkedDimensions.
	 */
	public Holder createNewObject(int anItemID, int anIDLevel, si.elrarix.biview.classes.model.Holder aParent, BIModelProperties aModelProps) {
	    DimensionHolder newDimHold = new DimensionHolder();
	    newDimHold.dimensionItemID = anItemID;
	    newDimHold.dimensionIDLevel = aModelProps.pivot.get(anIDLevel);
	    newDimHold.parent = aParent;
	    newDimHold.isParked = aModelProps.parkedDimensions.contains(newDimHold.dimensionIDLevel);
	    return newDimHold;
	}
	
	/**
	 * Acts only when the flag actually changes, so repeating the same value never subtracts or
	 * restores twice.
	 */
	public void setFiltered(Boolean aBool) {
		if (this.filtered != aBool.booleanValue()) {
			this.filtered = aBool.booleanValue();
			this.filterParentHolder(this.sumDictionary, aBool);
			this.recalculateAverageDictionaryAferFilter(aBool, this.rawCount);
		}
	}
	
	/**
	 * A filtered ancestor is still updated, but the climb stops there. For root → A(filtered) → B
	 * → C, filtering C updates B and A, not the root.
	 */
	public void filterParentHolder(HashMap<Integer, MeasurementHolder> aSbstractDic, boolean aBool) {
		if(this.parent == null) return;
		if (!this.parent.getClass().equals(DimensionHolder.class)) return;
		DimensionHolder dParent = (DimensionHolder)this.parent;
		dParent.substractSumDictionaryWithDic(aSbstractDic, aBool);
		if (dParent.getFiltered() == false) {
			dParent.filterParentHolder(aSbstractDic, aBool);
		}
	}

	/**
	 * Pairs each of this node's measure IDs with the same ID in the given dictionary; an absent ID
	 * passes null.
	 */
	public void substractSumDictionaryWithDic(HashMap<Integer, MeasurementHolder> aSbstractingDic, boolean aBool) {
		Iterator iterator = this.sumDictionary.entrySet().iterator();        
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry)iterator.next();
            Integer mID = (Integer)mEntry.getKey();
            MeasurementHolder selHolder = this.sumDictionary.get(mID);
            MeasurementHolder subsHolder = aSbstractingDic.get(mID);
            selHolder.substractAllChildremFromHolder(subsHolder, aBool);
        }
	}
	
	/**
	 * Adds the sum field; runingSumOfAllMeasurements adds runingSum, which is what the per-measure
	 * queries use.
	 */
	public long sumOfAllMeasurements() {
		long valueSum = 0;
		Iterator iterator = this.sumDictionary.entrySet().iterator();        
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry)iterator.next();
            Integer mID = (Integer)mEntry.getKey();
            MeasurementHolder currentHolder = this.sumDictionary.get(mID);
            valueSum += currentHolder.sum;
        }
        return valueSum;
	}
	
    public long runingSumOfAllMeasurements() {
		
		long valueSum = 0;
		Iterator iterator = this.sumDictionary.entrySet().iterator();        
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry)iterator.next();
            Integer mID = (Integer)mEntry.getKey();
            MeasurementHolder currentHolder = this.sumDictionary.get(mID);
            valueSum += currentHolder.runingSum;
        }
        return valueSum;
	}
	
    /**
     * Only one level deep: it sums the children's rawCount, leaves 0 with no children, and casts
     * every child to DimensionHolder.
     */
    public void calculateAverageDictionary() {
		this.rawCount = (long)0;
        
        if (this.items.size()>0) {
        	Iterator<Entry<Holder, Holder>> iterator = this.items.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Holder, Holder> value = iterator.next();
            	DimensionHolder child = (DimensionHolder)value.getValue();
                this.rawCount += child.rawCount;
            }
        }
		return;
	}
	
	/**
	 * true subtracts rCount from each ancestor and false adds it back. The climb ends after the
	 * first filtered ancestor, or at a parent that is not exactly DimensionHolder.
	 */
	private void recalculateAverageDictionaryAferFilter(boolean aBool, long rCount) {
		if (this.parent == null) return;
        if (!this.parent.getClass().equals(DimensionHolder.class)) return;
		DimensionHolder dParent = (DimensionHolder)this.parent;
		if (aBool) {
			dParent.rawCount -= rCount;
		}	
		else {
           dParent.rawCount += rCount;
		}
		if(dParent.filtered == false) {
			dParent.recalculateAverageDictionaryAferFilter(aBool, rCount);
		}
		return;	
	}
	
	public Long valueForMID(Integer aMeasureID){
		long returnValue = 0;
		if(aMeasureID != null) {
			MeasurementHolder mHolder = this.sumDictionary.get(aMeasureID);
			if (mHolder != null) returnValue = mHolder.runingSum;
		}
		return returnValue;
	}
	
	/**
	 * With runingSum 25 against the parent's 200, the result is 25*M*100/200 = 12.5*M, truncated
	 * by the long cast. A root node, unknown ID or zero parent total gives 100*M.
	 */
	public Long percentInParentForMID(Integer aMID){
		long retValue = (long)BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100;
		if (aMID != null) {
			MeasurementHolder mHolder = this.sumDictionary.get(aMID);
			if (this.parent == null || mHolder == null) return retValue;
			MeasurementHolder parentM = ((DimensionHolder)this.parent).getMeasurementHolderByMeasurementHolder(mHolder);
			if(parentM.runingSum != 0) {
				retValue = (long)(((float)mHolder.runingSum)*BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100.0F/(float)(parentM.runingSum));
			}
			return retValue;	
		}
		return retValue;
	}
	
	/**
	 * Same scaling, but measured against the top-most ancestor's matching holder.
	 */
	public Long percentInTotalForMID(Integer aMID){
		long retValue = (long)BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100;
		if (this.parent == null || aMID == null) return retValue;
		DimensionHolder topMostParent = (DimensionHolder)this.parent.getTopMostParent();
		MeasurementHolder mHolder = this.sumDictionary.get(aMID);
		if(mHolder != null){
			MeasurementHolder topMostParentM = topMostParent.getMeasurementHolderByMeasurementHolder(mHolder);
			if(topMostParentM.runingSum != 0) {
				retValue = (long)(((float)mHolder.runingSum)*BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100.0F/(float)(topMostParentM.runingSum));
			}	
		}	 
		return retValue;	
	}
	
	/**
	 * Compares one measure with all measures on this node: runingSum values of 30 and 70 give
	 * 30*M*100/100 = 30*M.
	 */
	public Long horizonalPercentForMID(Integer aMID){
		long retValue = BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100L;
		if (aMID == null) return retValue;
		MeasurementHolder mHolder = this.sumDictionary.get(aMID);
		if (mHolder == null) return retValue;
		long runingSumOfMeauserements = this.runingSumOfAllMeasurements();
		if (runingSumOfMeauserements == 0) return retValue;
		retValue = (long)(((float)mHolder.runingSum)*BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100.0F/(float)runingSumOfMeauserements);
		return retValue;	
	}
	
	/**
	 * Integer division truncates: a value of 10 over rawCount 4 gives 2.
	 */
	public Long averageForMID(Integer aMID){
		if (this.rawCount == 0) return (long)0;
		return this.valueForMID(aMID)/this.rawCount;
	}
	
	/**
	 * Averages of 3 here and 12 at the top give M*3*100/12 = 25*M. A parent is needed, because it
	 * is dereferenced.
	 */
	public Long averagePercentForMID(Integer aMID){
		DimensionHolder topMostParent = (DimensionHolder)this.parent.getTopMostParent();
		long average = this.averageForMID(aMID);
		long topAverage = topMostParent.averageForMID(aMID);
		long afterPercent = 0;
		if (topAverage != 0) afterPercent = (BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*average*100L)/topAverage;
		return afterPercent;
	}
	
	/**
	 * The measures come only from aCalculationSource; the result is scaled by M*100, less 10000.
	 */
	public Long deviationForMID(Integer aMID, ArrayList<Integer> aCalculationSource){
		long ratioAfter = this.getRatioValueForCalculationSource(aCalculationSource, BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER*100)-10000L;
		return ratioAfter;
	}
	
	public Long ratioForMID(Integer aMID, ArrayList<Integer> aCalculationSource){
		long ratioAfter = this.getRatioValueForCalculationSource(aCalculationSource, BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER);
		return ratioAfter;
	}
	
	/**
	 * The count is scaled by M so that averageParentForMID can divide an M-scaled value by it.
	 */
	public long count() {
        return (long)(this.runningItems().size() * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER);
    }
	
	public List<Holder> runningItems() {
		List<Holder> set  = new ArrayList<Holder>(); 
		Iterator<Entry<Holder, Holder>> iterator = this.items.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Holder, Holder> entry = iterator.next();
			Holder value = entry.getValue();
			if(value.getFiltered() == false)set.add(value);
		}
	   return set;	
	}

	/**
	 * runingSum*M/(n*M): 90 over 3 unfiltered children gives 30. The result is 0 when every child
	 * is filtered.
	 */
	public Long averageParentForMID(Integer aMID){
		if(aMID == null) return (long)0;
		MeasurementHolder mHolder = this.sumDictionary.get(aMID);
		if(mHolder == null || this.count() <= 0) return (long)0;
		return mHolder.runingSum*BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER/this.count();
	}
	
	/**
	 * Only unfiltered children that are exactly DimensionHolder count. Long.MAX_VALUE comes back
	 * when none qualifies.
	 */
	public Long minValueForMID(Integer aMID) {
		long retValue = Long.MAX_VALUE;
		if (aMID == null) return retValue;
		Collection values = this.items.values();
		Iterator iterator = null;
		iterator = values.iterator();
		while (iterator.hasNext()) {
			Holder value = (Holder)iterator.next();
			if ((value.getFiltered() == false) && (value.getClass().equals(DimensionHolder.class))) {
				DimensionHolder subDimHold = (DimensionHolder)value;
				MeasurementHolder mHolder = subDimHold.sumDictionary.get(aMID);
				if ((mHolder != null) && (mHolder.runingSum < retValue)) {
					retValue = mHolder.runingSum;
				}	
			}	
		}    
		return retValue;
	}
	
	/**
	 * The strict < keeps the first child met in iteration order on ties; null means no child
	 * qualified.
	 */
	public DimensionHolder minItemForMID(Integer aMID) {
		long retValue = Long.MAX_VALUE;
		DimensionHolder dimHold = null;
		if (aMID == null) return dimHold;
		Collection values = this.items.values();
		Iterator iterator = null;
		iterator = values.iterator();
		while (iterator.hasNext()) {
			Holder value = (Holder)iterator.next();
			if ((value.getFiltered() == false) && (value.getClass().equals(DimensionHolder.class))) {
				DimensionHolder subDimHold = (DimensionHolder)value;
				MeasurementHolder mHolder = subDimHold.sumDictionary.get(aMID);
				if ((mHolder != null) && (mHolder.runingSum < retValue)) {
					retValue = mHolder.runingSum;
					dimHold = (DimensionHolder)value;
				}	
			}	
		}    
		return dimHold;
	}
	
	
	public DimensionHolder maxItemForMID(Integer aMID) {
		long retValue = Long.MIN_VALUE;
		DimensionHolder dimHold = null;
		if (aMID == null) return dimHold;
		Collection values = this.items.values();
		Iterator iterator = null;
		iterator = values.iterator();
		while (iterator.hasNext()) {
			Holder value = (Holder)iterator.next();
			if ((value.getFiltered() == false) && (value.getClass().equals(DimensionHolder.class))) {
				DimensionHolder subDimHold = (DimensionHolder)value;
				MeasurementHolder mHolder = subDimHold.sumDictionary.get(aMID);
				if ((mHolder != null) && (mHolder.runingSum > retValue)) {
					retValue = mHolder.runingSum;
					dimHold = (DimensionHolder)value;
				}	
			}	
		}    
		return dimHold;
	}
	
	/**
	 * Long.MIN_VALUE comes back when no child qualifies.
	 */
	public Long maxValueForMID(Integer aMID) {
		long retValue = Long.MIN_VALUE;
		if (aMID == null) return retValue;
		Collection values = this.items.values();
		Iterator iterator = null;
		iterator = values.iterator();
		while (iterator.hasNext()) {
			Holder value = (Holder)iterator.next();
			if ((value.getFiltered() == false) && (value.getClass().equals(DimensionHolder.class))) {
				DimensionHolder subDimHold = (DimensionHolder)value;
				MeasurementHolder mHolder = subDimHold.sumDictionary.get(aMID);
				if ((mHolder != null) && (mHolder.runingSum > retValue)) {
					retValue = mHolder.runingSum;
				}	
			}	
		}    
		return retValue;
	}
	
	/**
	 * Two IDs give a1*m/a2; four give a1*a4*m/(a2*a3). Any other size or a zero divisor gives 0.
	 * For example, 30 and 60 with m = 100 give 50.
	 */
	public long getRatioValueForCalculationSource(ArrayList<Integer> aCalculationSource, long aMultiplier) {	
        long returnValue = 0;
        if (aCalculationSource == null)
            return returnValue;
        if (aCalculationSource.size() == 2) {
            long a1 = this.getRuningValueForMeasurement(aCalculationSource.get(0));
            long a2 = this.getRuningValueForMeasurement(aCalculationSource.get(1));
            if (a2 != 0) returnValue = a1*aMultiplier / a2;
        }
        if (aCalculationSource.size() == 4) {
            long a1 = this.getRuningValueForMeasurement(aCalculationSource.get(0));
            long a2 = this.getRuningValueForMeasurement(aCalculationSource.get(1));
            long a3 = this.getRuningValueForMeasurement(aCalculationSource.get(2));
            long a4 = this.getRuningValueForMeasurement(aCalculationSource.get(3));
            if(a2*a3!=0) returnValue = (a1*a4*aMultiplier) / (a2*a3);    
        }
        return returnValue;
    }
	
	public Long getRuningValueForMeasurement(Integer aMeasureID){
		long valueForMeasurement = (long)0;
		if(aMeasureID != null){
			MeasurementHolder currentHolder = this.sumDictionary.get(aMeasureID);
			if(currentHolder != null) valueForMeasurement = currentHolder.runingSum;
		}
		return valueForMeasurement;
	}

	/**
	 * Recurses up aHolder's parents to its top measure, found here by mID. It then walks back
	 * down, using each original holder as the key into the counterpart's items.
	 */
	public MeasurementHolder getMeasurementHolderByMeasurementHolder(MeasurementHolder aHolder) {
	    MeasurementHolder holder;
	    if (aHolder == null) {
	        holder = null;
	    }
	    else if (aHolder.parent != null) {
	        MeasurementHolder newMHolder = getMeasurementHolderByMeasurementHolder((MeasurementHolder)aHolder.parent);
	        holder = (MeasurementHolder)newMHolder.items.get(aHolder);
	    }
	    else {
	        holder = sumDictionary.get(aHolder.mID);
	    }
	    return holder;
	}
	
	/**
	 * Keeps the keys and stores the deepClone of each value.
	 */
	private static HashMap<Integer, MeasurementHolder> hashMapDeepCopy(HashMap<Integer, MeasurementHolder> aSource) {
	    HashMap<Integer, MeasurementHolder> copy = new HashMap<Integer, MeasurementHolder>();
	    for (Map.Entry<Integer, MeasurementHolder> entry : aSource.entrySet()) {
	        MeasurementHolder holderCopy = (MeasurementHolder) entry.getValue().deepClone();
	        copy.put(entry.getKey(), holderCopy);
	    }
	    return copy;
	}
}
