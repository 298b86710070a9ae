/*
 * Keeps, per dimension ID, a name-sorted list of the DimensionItems shown, plus a counter per
 * Holder at each dimension level. fillDimensionMap seeds the lists and createIndexMap seeds the
 * counters. Both must run before the add and subtract methods, which read these maps without null
 * checks. When a holder's flag changes, the counters of its descendants rise or fall recursively.
 * An item joins its list when its counter goes from 0 to 1 and leaves when it returns to 0.
 */
package si.elrarix.biview.classes.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.BISortObject.BISortObjectType;

public class DimensionItemsForDimension {
	public HashMap<Integer, ArrayList<DimensionItem>> map = new HashMap<Integer, ArrayList<DimensionItem>>();
	/**
	 * Dimension level ID to each holder's counter, which decides when the holder's item is listed.
	 */
	HashMap<Number, HashMap<Holder, Number>> indexMap = new HashMap<Number, HashMap<Holder, Number>>();

	private HashMap<Integer, ArrayList<DimensionItem>> map() { 
		if(this.map == null)
			this.map = new HashMap<Integer, ArrayList<DimensionItem>>(); 
		return this.map;
	}

	private HashMap<Number, HashMap<Holder, Number>> indexMap() { 
		if(this.indexMap == null)
			this.indexMap = new HashMap<Number, HashMap<Holder, Number>>(); 
		return this.indexMap;
	}
	
	public DimensionItemsForDimension() {}
	
	/**
	 * The first argument is the key (dimension ID), and the list replaces any stored one.
	 */
	public void setObject(Integer anObject, ArrayList<DimensionItem> aKey){
		this.map().put(anObject, aKey);
	}
	
	public ArrayList<DimensionItem> objectForKey(Integer aKey){
		return this.map().get(aKey);
	}
	
	/**
	 * Stores, under each dimension's getDimID, an ascending sorted copy of all its items.
	 */
	public void fillDimensionMap (HashMap<Integer, Dimension> aMap){
		for (final Dimension dim : aMap.values()) {
            ArrayList<DimensionItem> dimItemsArray = getSortedDimensionsItems(dim.getDimensionItems(), BISortObjectType.BISortObjectTypeAsc);
            setObject(dim.getDimID().intValue(), dimItemsArray);
		}
	}
	
	/**
	 * Runs only when the new flag is true. It skips a root holder and any holder with a
	 * UI-filtered ancestor below the root, leaving that subtree's counters unchanged.
	 */
	public void addIndexFromHolde(Holder aHolder, CubeItem aCubeItem, boolean aNewFilteredValue, FilterObject aFilterObj){
		if (!aNewFilteredValue) return;
		if (aHolder.parent == null) return;
		if(this.isHolderHierarchyUIFiltered(aHolder, aFilterObj)) return; 
	    this.addFromIndexMapForHolde(aHolder, aCubeItem, aFilterObj);
	}

	/**
	 * Each child's counter rises by one, and reaching 1 adds its item. The walk goes deeper unless
	 * the child is in the single-filter set, so a UI-filtered branch is counted at its top but not
	 * below it.
	 */
	public void addFromIndexMapForHolde(Holder aHolder, CubeItem aCubeItem, FilterObject aFilterObj){
		if(aHolder.items == null) return;
		for (Holder child : aHolder.items.values()) {
              HashMap<Holder , Number> childIndexMap = indexMap().get(child.dimensionIDLevel);
               Number index = childIndexMap.get(child);
               index = Integer.valueOf(index.intValue() + 1);
               childIndexMap.put(child, index);
               this.indexMap().put(child.dimensionIDLevel, childIndexMap);
               if(index.intValue() == 1) this.addDimensionRepresentedByHolde(child, aCubeItem);
               if(!this.isHolderUIFiltered(child, aFilterObj)){
            	  this.addFromIndexMapForHolde(child, aCubeItem, aFilterObj);
               }
    	}
	}

	
	/**
	 * Empties the old list object and stores a newly sorted list holding the added item, so a
	 * reference to the old list sees it empty. The key comes from the item's own dimension, and
	 * that list must already exist.
	 */
	public void addDimensionRepresentedByHolde(Holder aHolder, CubeItem aCubeItem){
		DimensionItem childItem = aCubeItem.getDimensionItemWhitDimensionID(aHolder.dimensionIDLevel, aHolder.dimensionItemID);
		if(childItem == null) return; 
		ArrayList<DimensionItem> mapArray = this.objectForKey(childItem.getDimension().getDimID().intValue());
		ArrayList<DimensionItem> mutable_mapArray = new ArrayList<DimensionItem>();
		mutable_mapArray.addAll(mapArray);
		mutable_mapArray.add(childItem);
		mapArray.clear();
		mapArray = this.getSortedDimensionsItems(mutable_mapArray, BISortObjectType.BISortObjectTypeAsc);
		this.setObject(childItem.getDimension().getDimID().intValue(), mapArray);	
	}

	
	/**
	 * Mirror of addIndexFromHolde, acting only when the new flag is false.
	 */
	public void substractIndexFromHolde(Holder aHolder, boolean aNewFilteredValue, FilterObject aFilterObj){
		if (aNewFilteredValue) return;
		if (aHolder.parent == null) return;
		if(this.isHolderHierarchyUIFiltered(aHolder, aFilterObj)) return; 
	    this.substractFromIndexMapForHolde(aHolder, aFilterObj);
	}
	
	/**
	 * Lowers each counter step for step with the add walk; reaching 0 drops the item from its
	 * list.
	 */
	public void substractFromIndexMapForHolde(Holder aHolder, FilterObject aFilterObj){
		if(aHolder.items == null) return;
		if(aHolder.items.size() <= 0) return;
		for (Holder child : aHolder.items.values()) {
               HashMap<Holder, Number> childIndexMap = indexMap().get(child.dimensionIDLevel);
               Number index = childIndexMap.get(child);
               index = Integer.valueOf(index.intValue() - 1);
               childIndexMap.put(child, index);
               this.indexMap().put(child.dimensionIDLevel, childIndexMap);
               if(index.intValue() == 0) this.removeDimensionRepresentedByHolde(child);
               if(!this.isHolderUIFiltered(child, aFilterObj)){
                this.substractFromIndexMapForHolde(child, aFilterObj);               
               }
    	}
	}

		
	/**
	 * Drops every item with the holder's item ID. Unlike the add path, it refills the same list
	 * object, so existing references stay current.
	 */
	public void removeDimensionRepresentedByHolde(Holder aHolder){
		final ArrayList<DimensionItem> mapArray = this.objectForKey (aHolder.dimensionIDLevel);
		ArrayList<DimensionItem> mutable_mapArray = new ArrayList<DimensionItem>();
		mutable_mapArray.addAll(mapArray);
		ArrayList<DimensionItem> discardedItems = new ArrayList<DimensionItem>();
		for (DimensionItem item : mapArray){
        	if(item.getDimItemId().intValue() == aHolder.dimensionItemID) discardedItems.add(item);
		}
        mutable_mapArray.removeAll(discardedItems);
        mapArray.clear();
        mapArray.addAll(mutable_mapArray);
        setObject(aHolder.dimensionIDLevel, mapArray);
	}


	/**
	 * Each holder's counter starts at the size of its list in the filter's hierarchy.
	 */
	public void createIndexMap(FilterObject aFilter) {	
		for (Number dimensionIDKey : aFilter.dimensionHoldersHiearchy().keySet()) {
			HashMap<Holder , Number> dimensionIndexesDic =new HashMap<Holder , Number>();
			HashMap<Holder, ArrayList<Holder>> holderDic = (HashMap) aFilter.dimensionHoldersHiearchy().get(dimensionIDKey);
			for (Holder holder : holderDic.keySet()) {
				ArrayList<Holder> array = holderDic.get(holder);
				dimensionIndexesDic.put( holder, array.size());
			}   
			this.indexMap().put(dimensionIDKey, dimensionIndexesDic);  
		}
	}

	/**
	 * containsValue scans the values, so this is linear in the number of single filters.
	 */
	private boolean isHolderUIFiltered(Holder aHolder, FilterObject aFilterObj){
    	return aFilterObj.singleFiltersSet().containsValue(aHolder);
	}

	/**
	 * Tests ancestors strictly below the root: for root → A → B → C, C checks B and then A, never
	 * the root.
	 */
	private boolean isHolderHierarchyUIFiltered(Holder aHolder, FilterObject aFilterObj){
        if(aHolder.parent == null || aHolder.parent.parent == null) return false;
		if(this.isHolderUIFiltered(aHolder.parent, aFilterObj)) return true;
        return this.isHolderHierarchyUIFiltered(aHolder.parent, aFilterObj);  
	}

	/**
	 * Sorts a copy. Null names sort before all others, and the sign is flipped for Asc before being mapped
	 * to -1/0/1. Items whose class is not exactly DimensionItem get the ordinal of None.
	 * Collections.sort is stable, so equal items keep their input order.
	 */
	private ArrayList<DimensionItem> getSortedDimensionsItems (List<DimensionItem> set, final BISortObjectType aType){
		ArrayList<DimensionItem> array = new ArrayList<DimensionItem>();
	    array.addAll(set);
	    Collections.sort(array,new Comparator<DimensionItem>() {
			@Override
			public int compare(DimensionItem obj1, DimensionItem obj2) {
				int result = BISortObject.BISortObjectType.BISortObjectTypeNone.ordinal();
				if ((obj1.getClass().equals(DimensionItem.class)) && (obj2.getClass().equals(DimensionItem.class))) {
					// A null name against "x" gives 0 - 1 = -1.
					if ((obj1.getName() == null) || (obj2.getName() == null)) return (obj1.getName() == null ? 0 : 1) - (obj2.getName() == null ? 0 : 1);
					int sort = BIValueFormatter.getSortResultOfString(obj1.getName(), obj2.getName());
					if(aType == BISortObjectType.BISortObjectTypeAsc) sort = -sort;
					BISortObjectType sortType = BISortObject.BISortObjectType.fromBoolean(sort);
					result = sortType.ordinal();
					// Map the sort type to a comparator result
					switch (sortType) {
						case BISortObjectTypeNone:
							return 0;
						case BISortObjectTypeDes:
							return -1;
						case BISortObjectTypeAsc:
							return 1;
						default:
							break;
					}
				}
				return result;
			}
		});
	    return array;
	}
}
