/*
 * Builds a two-dimensional table of display cells from the model's current holder tree, and
 * derives graph series and KPI figures from the same cube data. createVisualTableOfCells is the
 * entry point: it walks dimension holders recursively into body rows, pads every row to a common
 * width, builds the stacked measurement header rows and puts them on top, then hands the
 * dimension-column count to the header object. Walking the tree, it tracks the widest row and the
 * widest measurement block in shared fields. Later queries (column info, total cells, graphs) read
 * those fields and numberOfRowsForMeasurementHeader, so they need a completed build first. Sibling
 * order comes from sortItemSet in both the body and the header walk.
 */
package si.elrarix.biview.classes.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.enums.BICellElementType;
import si.elrarix.biview.enums.MeasurementAgregateType;

public class BIVisualObject  
{
	
	public Model model;
	public CubeItem cubeItem;

	/**
	 * Reference tree whose sumDictionary supplies the open and filtered flags that decide which
	 * measurement columns appear for every dimension row.
	 */
	public DimensionHolder primaryHolder;
	public BIVisualHeaderObject headers;
	public HashMap<Integer, BIGraphObject> graphObjects;
	/**
	 * Header rows come first, then body rows in tree order; numberOfRowsForMeasurementHeader is
	 * the index of the first body row.
	 */
	public ArrayList<ArrayList<BICellElement>> visualeTableOfCells;
	
	/**
	 * Target length for header rows while they are built; reset for each header build and shared
	 * across all measurements, so their header cells line up side by side in the same level rows.
	 */
	private Integer maxNumberOfMeasurementElementForTopArray;
	
	public HashMap<Integer,Integer> measurementPositionDictionary;
	/**
	 * Length of the longest body row seen during the walk, dimension and measurement cells
	 * together.
	 */
	public Integer maxVisibleColumns;
	/**
	 * Largest number of measurement cells that one body row received.
	 */
	public Integer maxVisibleMeasurementColumns;
	/**
	 * Set only by createVisualTableOfCells; the column queries below unbox it, so they need a
	 * prior build.
	 */
	public Integer numberOfRowsForMeasurementHeader;


	public BIVisualObject(DimensionHolder dimensionHolder,CubeItem cubeItemObj,Model modelObj)
	{
		this.model = modelObj;
		this.primaryHolder = dimensionHolder;
		this.cubeItem = cubeItemObj;
	}
	
	/**
	 * Lazy accessor; code that reads the public field directly instead may still see null before
	 * the first build.
	 */
	public ArrayList<ArrayList<BICellElement>> visualeTableOfCells()
	{
		if(visualeTableOfCells==null)
		{
			visualeTableOfCells =  new ArrayList<ArrayList<BICellElement>>();
		}
		return visualeTableOfCells;
	}
	
	public BIVisualHeaderObject headers()
	{
		if(headers==null)
		{
			headers = new BIVisualHeaderObject();
		}
		return headers;
	}
	
	public HashMap<Integer,BIGraphObject> graphObjects()
	{
		if(graphObjects==null)
		{
			graphObjects = new HashMap<Integer, BIGraphObject>();
		}
		return graphObjects;
	}
	
	/**
	 * Dropping headers makes headers() create a fresh object for the new build; the cell table
	 * itself is replaced by createVisualTableOfCells anyway.
	 */
	public void rebuildVisualTableOfCells(BISortObject sortObject)
	{
		this.headers = null;
		this.measurementPositionDictionary = null;
		this.createVisualTableOfCells(sortObject);
	}
	
	public void createVisualTableOfCells(BISortObject sortObject)
	{
		// Reset so the widths measured during this walk are not mixed with the previous build's
		// widths.
		this.maxVisibleColumns = 0;
		this.maxVisibleMeasurementColumns = 0;
		HashMap<String, Object> map = this.createDictionaryArray();
		// The walk appends finished rows to the "pA" list of the dictionary, so that list is the
		// body of the table.
		this.visualeTableOfCells = (ArrayList<ArrayList<BICellElement>>)arrayOfCellsForHolder(this.model.getCurrentHolderObject(), map,sortObject,true).get("pA");
		// Body rows are padded before the header is built, because building the header resets only
		// the header counter and not these two widths.
		this.fixNumberOfColumnToValue(this.maxVisibleColumns,this.maxVisibleMeasurementColumns,visualeTableOfCells());
		
		// Header rows get the same padding, so their measurement cells sit above the body's
		// measurement columns.
		ArrayList<ArrayList<BICellElement>> headerArray = this.createTopVisualTableOfCellsForHolder(this.model.getCurrentHolderObject(),sortObject);
		
		this.fixNumberOfColumnToValue(this.maxVisibleColumns,this.maxVisibleMeasurementColumns, headerArray);
		this.numberOfRowsForMeasurementHeader = headerArray.size();
		// Inserting at index 0 puts all header rows above the body rows.
		this.visualeTableOfCells().addAll(0, headerArray);
		
		// The difference N − m is the number of dimension columns to the left of the measurement
		// block.
		this.headers().calculateHeaderElements(this.cubeItem,(DimensionHolder) this.model.getCurrentHolderObject(),this.maxVisibleColumns - this.maxVisibleMeasurementColumns);
	}
	
	/**
	 * "pA" holds finished rows and "tA" the prefix of dimension cells carried down the recursion;
	 * both start empty.
	 */
	@NonNull
	private HashMap<String, Object> createDictionaryArray() 
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<BICellElement> tArray = new ArrayList<BICellElement>();
		ArrayList<ArrayList<BICellElement>> rpArray = new ArrayList<ArrayList<BICellElement>>();
		map.put("pA", rpArray);
		map.put("tA", tArray);
		return map;
	}
	
	/**
	 * Aligns every row so its measurement cells begin at column N − m, where N is
	 * maxVisibleColumns and m is maxVisibleMeasurementColumns, by inserting hidden filler cells
	 * just before the measurement block. Rows are assumed to end in their m measurement cells.
	 */
	@SuppressWarnings("unchecked")
	private void fixNumberOfColumnToValue(Integer numberOfColumn, Integer numberOfMeasurementColumn, ArrayList<ArrayList<BICellElement>> array) 
	{	
		ArrayList<BICellElement> row;
		Integer rowLength;
		for (int j = 0,L = array.size(); j < L; j++) 
		{
			row = array.get(j);
			rowLength = row.size();
			// The loop bounds are fixed before any insert, and each insert shifts the measurement
			// cells right by one. Example: N=5, m=2 and a row of length 3 give i=1 and i=2. The
			// first filler copies row[0], the second copies the first filler, and the row reaches
			// length 5.
			for (int i = rowLength - numberOfMeasurementColumn,nL = numberOfColumn - numberOfMeasurementColumn; i < nL; i++) 
			{
				// Each filler is derived from the cell to its left and takes the first cell's
				// parentChoice, so color and level continue from the dimension path.
				if(i>0 && i < row.size())
				{
					BICellElement previousElement = row.get(i-1);
					BICellElement firstElement = row.get(0);
					row.add(i, createEmptyBICellElementWithPreviousBICellElement(previousElement,firstElement.parentChoice));
				}
				// If a row's length equals m, the start is 0, so fillers are prepended, the first
				// one derived from the row's current first cell.
				if(i==0)
				{
					row.add(i, createEmptyBICellElementWithPreviousBICellElement(row.get(0),row.get(0).parentChoice));
				}
				float process = BINotifications.VisualModelObjectRepairRowsValue - BINotifications.VisualModelObjectCreatedValue / array.size() * i;
				// Progress is only reported when the model has a result handler; the message text
				// comes from model.context.
				if(model.resultHandler!=null)
				{
					BINotifications.getInstance().notifyProgressUpdateWithPercent(model.context,process,model.context.getString(R.string.progress_model_reparing_visual_object));
				}
			}
		}		
	}
	
	/**
	 * Depth-first walk over the holder tree. Each open holder with children yields one row set per
	 * child and then a totals row; a closed or childless holder yields one row made of the prefix
	 * plus its measurement cells. The returned dictionary is the same object that was passed in.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> arrayOfCellsForHolder(Holder holder,HashMap<String, Object> arraysDictionary,BISortObject sortObject,boolean calculateGraphData)
	{
		// previousArray collects finished rows for the whole walk; tempArray is the chain of
		// dimension cells for the ancestors of this holder.
		ArrayList<ArrayList<BICellElement>> previousArray = (ArrayList<ArrayList<BICellElement>>)arraysDictionary.get("pA");
		ArrayList<BICellElement> tempArray = (ArrayList<BICellElement>)arraysDictionary.get("tA");
		// A filtered holder adds no rows, and so neither do its descendants.
		if(holder.getFiltered() || holder.isHierarchyFiltered()){return arraysDictionary;}
		
		// has items
		if(holder.isOpen && holder.items.size()>0)
		{
			if(previousArray==null)
			{
				previousArray = new ArrayList<ArrayList<BICellElement>>();
			}
			if(tempArray==null)
			{
				tempArray = new ArrayList<BICellElement>();
			}
			
			
			// Counts the non-filtered siblings handled so far; its parity alternates row colors,
			// and zero marks the first visible sibling.
			Integer colorChoice = 0;
			ArrayList<BICellElement> itemArray;
			// A null result here would only come from an empty item map, which the size check
			// above rules out.
			Holder[] array = sortItemSet(holder.items,sortObject);
			for (int i = 0,L = array.length; i < L; i++) 
			{
				Holder item = array[i];
				// Only the first visible sibling keeps its ancestors' labels visible. Later
				// siblings get hidden copies, so a parent name shows once above its group.
				// Example: children A, B of X give rows "X A" and "(X) B", with the bracketed cell
				// hidden.
				itemArray = prepareItemArrayFromArray(tempArray,colorChoice);
				// The child's own dimension cell is appended after the copied prefix, and that
				// cell becomes the prefix passed to the child's recursion.
				createCellElementFromItem(item,itemArray,BICellElementType.BICellElementTypeDimension,colorChoice%2,null,null);
				
				//rekurzija
				HashMap<String, Object> dic = new HashMap<String, Object>();
				// A fresh dictionary shares the same finished-row list but carries the child's own
				// prefix, so sibling prefixes never mix.
				dic.put("pA", previousArray);
				dic.put("tA", itemArray);
				
				@SuppressWarnings("unused")
				ArrayList<BICellElement> returnArray = (ArrayList<BICellElement>) arrayOfCellsForHolder(item,dic,sortObject,false).get("tA");
				
				// A filtered child added nothing, so it does not advance the color or the
				// first-sibling state.
				if(!item.getFiltered())
				{
					colorChoice++;
				}
				// Progress covers only the top-level loop, scaled by the index among L siblings.
				float process = BINotifications.VisualModelObjectCreatedValue / L * i;
				if(model.resultHandler!=null)
				{
					BINotifications.getInstance().notifyProgressUpdateWithPercent(model.context,process,model.context.getString(R.string.progress_model_creating_visual_object));
				}
				
			}
			
			// Index 1 hides all copied ancestor labels on the totals row.
			ArrayList<BICellElement> totalArray = prepareItemArrayFromArray(tempArray,1);
			createCellElementFromItem(holder,totalArray,BICellElementType.BICellElementTypeTotals,1,null,null);
			// The totals row for this holder is appended after all rows of its children.
			addDataToFinalArray(previousArray,totalArray,holder,true);
		}
		else
		{
			// Leaf or collapsed holder: the carried prefix becomes a row as it is, plus this
			// holder's measurement cells.
			addDataToFinalArray(previousArray,tempArray,holder,false);
		}
		return arraysDictionary;
	}
	
	/**
	 * Appends measurement cells to the given row, updates both width maxima, then stores a copy of
	 * the row in the result.
	 */
	private void addDataToFinalArray(ArrayList<ArrayList<BICellElement>> finalArray,ArrayList<BICellElement> array,Holder holder,boolean isTotal)
	{
		// The length before appending is kept so the number of measurement cells just added can be
		// measured.
		Integer currentArrayLength = array.size();
		addMeasurementCellsInHolder(holder,array,isTotal);
		if(this.maxVisibleMeasurementColumns < array.size() - currentArrayLength)
		{
			this.maxVisibleMeasurementColumns = array.size() - currentArrayLength;
		}
		if(this.maxVisibleColumns < array.size())
		{
			this.maxVisibleColumns = array.size();
		}
		// Storing a new list keeps later changes to the working row out of the stored row; the
		// cells themselves are shared, not cloned.
		ArrayList<BICellElement> tmpArray = new ArrayList<BICellElement>();
		tmpArray.addAll(array);
		finalArray.add(tmpArray);
	}
	
	/**
	 * Adds one column group per measurement, in the cube's sorted measurement order. Only a holder
	 * of exact class DimensionHolder gets measurement cells.
	 */
	private void addMeasurementCellsInHolder(Holder holder,ArrayList<BICellElement> array,boolean isTotal)
	{
		if(holder.getClass() != DimensionHolder.class){return;}
		DimensionHolder dHolder = (DimensionHolder)holder;
		Measurement measurement;
		for (int i = 0,L = cubeItem.measurementSorted().size(); i < L; i++) 
		{
			measurement = cubeItem.measurementSorted().get(i);
			// Maps the measurement ID to its fact-table position, which keys sumDictionary in both
			// this holder and the primary holder.
			Integer position = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurement.getMeasurID());
			Holder currentHolder = dHolder.sumDictionary.get(position);
			// The primary holder's entry at the same position decides visibility and expansion for
			// this column group.
			Holder primaryHolder = this.primaryHolder.sumDictionary.get(position);
			
			navigateIntoAndAddCellForMeasurementHolder(currentHolder, primaryHolder, array, isTotal,dHolder,measurement);
		}
	}
	
	
	/**
	 * Walks this holder's measurement tree in step with the primary tree and adds cells
	 * depth-first. An open primary node first adds its children's columns and then its own cell
	 * after them. A closed node adds a single cell. A null or filtered primary node adds nothing.
	 */
	private ArrayList<BICellElement> navigateIntoAndAddCellForMeasurementHolder(Holder currentHolder,Holder pHolder,ArrayList<BICellElement> array,boolean isTotal,DimensionHolder dHolder,Measurement measurement)
	{
		if(pHolder!=null && !pHolder.getFiltered())
		{
			if(pHolder.isOpen){
				Holder holderItem;
				Holder pHolderItems;
				for (Map.Entry<Holder, Holder> entry :currentHolder.items.entrySet()) {
					holderItem = entry.getValue();
					// Children are matched by map key lookup with the current child as the key, so
					// the two trees must hold equal holders.
					pHolderItems = pHolder.items.get(holderItem);
					// Copying the primary node's filter flag lets filtering on the reference tree
					// hide the same sub-columns here.
					holderItem.isFiltered(pHolderItems.getFiltered());
					
					navigateIntoAndAddCellForMeasurementHolder( holderItem, pHolderItems,  array,  isTotal, dHolder, measurement);
				}
				BICellElementType type;
				if(isTotal)
				{
					type = BICellElementType.BICellElementTypeMeasurementTotals;
				}
				else
				{
					type = BICellElementType.BICellElementTypeMeasurement;
				}
				// Passing no dimension holder means createCellElementFromItem sets type, holder
				// and measurement for this cell but computes no value or percent.
				createCellElementFromItem(currentHolder,array,type,-1,null,measurement);	
			}
			else
			{
				BICellElementType type2;
				if(isTotal)
				{
					type2 = BICellElementType.BICellElementTypeMeasurementTotals;
				}
				else
				{
					type2 = BICellElementType.BICellElementTypeMeasurement;
				}
				// With the dimension holder given, the cell gets its aggregate value, percent and
				// average percent.
				createCellElementFromItem(currentHolder,array,type2,-1,dHolder,measurement);
			}
		}
		return array;
	}
	
	
	/**
	 * Shallow copies of the prefix cells. A cell whose clone fails is printed and left out, which
	 * shortens the copy.
	 */
	private ArrayList<BICellElement> prepareItemArrayFromArray(ArrayList<BICellElement> array,Integer index)
	{
		ArrayList<BICellElement> new_array = new ArrayList<BICellElement>();
		for (int i = 0, L = array.size(); i < L; i++) {
			BICellElement cellElement = array.get(i);
			try {
				BICellElement new_element = (BICellElement) cellElement.clone();
				new_array.add(new_element);
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		// A nonzero index hides every copied label; zero keeps them visible for the first visible
		// sibling.
		if(index!=0)
		{
			// all items are hide
			for(int i = 0,l = new_array.size();i<l;i++)
			{
				BICellElement cellElement = new_array.get(i);
				cellElement.hideValue = true;
			}
		}
		return new_array;
	}

	/**
	 * Builds exactly one cell and always appends it to array, even when no branch below applies
	 * and the cell keeps its defaults.
	 */
	private void createCellElementFromItem(Holder holder,ArrayList<BICellElement> array,BICellElementType cellType,Integer colorChoice,DimensionHolder dHolder,Measurement measurement)
	{
		BICellElement cellElement = new BICellElement();
		
		if(cellType == BICellElementType.BICellElementTypeDimension)
		{
			BICellElement parent = null;
			BICellElement firstObject = null;
			int level = 0;
			int parentColorIndex = 0;
			// For a top-level cell, parentChoice is 2 − colorChoice, so parity 0 gives 2 and
			// parity 1 gives 1. Deeper cells inherit the first cell's parentChoice instead.
			int originalColor = 2-colorChoice;
			
			if(array.size()>0)
			{
				// The last cell so far is the direct parent in the dimension path, and the first
				// cell holds the root color choice.
				parent = array.get(array.size()-1);
				firstObject = array.get(0);
			}
			
			if(parent!=null)
			{
				level = parent.level + 1;
				parentColorIndex = parent.colorIndex;
			}
			else
			{
				level = 0;
			}
			
			if(firstObject!=null)
			{
				originalColor = firstObject.parentChoice;
			}	
			
			cellElement.parentChoice = originalColor;
			cellElement.colorChoice = colorChoice;
			
			cellElement.level = level;
			// The color comes from the parent's index, the depth, the root choice and this
			// sibling's parity.
			cellElement.colorIndex = ColorHelper.getInstance().getColorIndexForDimensionParent(parentColorIndex,level,originalColor,colorChoice);
			cellElement.holder = holder;
			
			String dimensionItemName = model.getDimensionItemNameForDimensionId(holder.dimensionIDLevel,holder.dimensionItemID);
			
			cellElement.type = BICellElementType.BICellElementTypeDimension;
			if (dimensionItemName!=null) 
			{
				cellElement.value = dimensionItemName;
				cellElement.sortValue = dimensionItemName;
				cellElement.dimensionItemId = holder.dimensionItemID;
			}
			else
			{
				// A missing name gives a blank label, a null sort value and item id 0.
				cellElement.value = "";
				cellElement.sortValue = null;
				cellElement.dimensionItemId = 0;
			}
			
		}
		// Measurement cells need an exact MeasurementHolder; anything else leaves the cell mostly
		// at defaults.
		if( ( cellType ==  BICellElementType.BICellElementTypeMeasurement || cellType ==  BICellElementType.BICellElementTypeMeasurementTotals ) && holder!=null && holder.getClass() == MeasurementHolder.class )
		{
			MeasurementHolder mHolder = (MeasurementHolder)holder;
			
			// runingSum is the cell's own amount, and sum is the fallback divisor for the percent.
			float mValue = mHolder.runingSum;
			float tValue = mHolder.sum;
			
			cellElement.type = cellType;
			cellElement.holder = holder;
			// True unless the measurement's total type is the ordinal of MeasurementTotalTypeNone.
			cellElement.shouldShowTotal = (measurement.getTotal()!=Measurement.MeasurementTotalType.MeasurementTotalTypeNone.ordinal()) ? true :false;
			cellElement.measurement = measurement;
			if(dHolder!=null)
			{
				// Finds the same measurement position in the parent dimension, so percent means
				// share of the parent's value.
				DimensionHolder parent = (DimensionHolder)dHolder.parent;
				MeasurementHolder parentM = getParentHolderFromHolder(mHolder, parent);
				if(parentM!=null && parentM.sum != 0)
				{
					// Example: running sum 25 and a parent sum of 100 give percent 0.25.
					cellElement.percent = mValue/parentM.sum;
				}
				else
				{
					// With no usable parent sum, the divisor is the holder's own sum; float
					// division by 0 gives NaN or infinity, not an exception.
					cellElement.percent = mValue/tValue;
				}
				if(parent!=null && parent.items.size()!=0)
				{
					// Equal-share reference: a parent with 4 children gives 0.25.
					cellElement.averagePercent = 1f/parent.items.size();
				}
				
				// The formatted string is for display, while the raw Long is kept for sorting.
				Long agregateValue = BIValuesCalculator.getAgregateValueForMeasurement(measurement, mHolder, dHolder, cubeItem);
				cellElement.value = BIValueFormatter.maskMeasurementFloatValue(agregateValue, measurement);
				cellElement.sortValue = agregateValue;
			}
		}
		
		if(cellType == BICellElementType.BICellElementTypeTotals)
		{
			cellElement.type = BICellElementType.BICellElementTypeTotals;
			cellElement.value = Application.getInstance().getResources().getString(R.string.total);
			// −10 in colorIndex and dimensionItemId marks a totals cell; fillers derived from it
			// keep −10.
			cellElement.colorIndex = -10;
			cellElement.dimensionItemId = -10;
			cellElement.sortValue = model.getDimensionItemNameForDimensionId(holder.dimensionIDLevel,holder.dimensionItemID);
		}
		array.add(cellElement);
	}
	
	/**
	 * Resolves the counterpart of a measurement holder inside another dimension holder. It walks
	 * up to the root measurement holder, looks that up by mID in dHolder.sumDictionary, then
	 * descends again by key lookup in each level's items. It returns null when dHolder or its
	 * sumDictionary is missing.
	 */
	private MeasurementHolder getParentHolderFromHolder(MeasurementHolder child,DimensionHolder dHolder)
	{
		MeasurementHolder newMHolder = null;
		if(child!=null && child.parent!=null)
		{
			MeasurementHolder newMHolder1 = getParentHolderFromHolder((MeasurementHolder)child.parent, dHolder);
			newMHolder = (MeasurementHolder) newMHolder1.items.get(child);
		}
		else
		{
			if(dHolder!=null && dHolder.sumDictionary!=null)
			{
				if(child!=null)
				{
					newMHolder = dHolder.sumDictionary.get(child.mID);
				}
			}
		}
		return newMHolder;
	}
	
	public BICellElement createEmptyBICellElementWithPreviousBICellElement(BICellElement element,Integer originalColor)
	{
		BICellElement return_element = new BICellElement();
		return_element.type = element.type;
		return_element.level = element.level + 1;
		// A negative index, which totals cells have, is kept as −10 rather than recomputed.
		if(element.colorIndex < 0)
		{
			return_element.colorIndex = -10;	
		}
		else
		{
			return_element.colorIndex = ColorHelper.getInstance().getColorIndexForDimensionParent(element.colorIndex,return_element.level,originalColor,1);
		}
		
		return_element.colorChoice = 1;
		return_element.parentChoice = element.parentChoice;
		return_element.holder = null;
		
		// The filler points at whichever child the item map's iterator yields first, or at null if
		// there is none.
		if(element.holder!=null && element.holder.items.size()>0)
		{
			return_element.holder = element.holder.items.values().iterator().next();
		}
		
		// Fillers are placeholders and show no text.
		return_element.hideValue = true;
		return return_element;
	}
	
	/**
	 * Hidden copy of a header cell with the same level, colors and holder, used to widen a parent
	 * header over its children.
	 */
	public BICellElement createEmptyBICellElementForTopArrayWithPreviousBICellElement(BICellElement element)
	{
		BICellElement return_element = new BICellElement();
		return_element.type = BICellElementType.BICellElementTypeDimension;
		return_element.level = element.level;
		return_element.colorIndex = element.colorIndex;
		return_element.colorChoice = element.colorChoice;
		
		return_element.parentChoice = element.parentChoice;
		return_element.holder = element.holder;
		
		return_element.hideValue = true;
		return return_element;
	}
	
	
	/**
	 * Builds the stacked header rows, one row per depth, for every measurement's holder tree in
	 * sorted order, all into one shared list. It returns an empty list for a holder that is not
	 * exactly a DimensionHolder.
	 */
	public ArrayList<ArrayList<BICellElement> >  createTopVisualTableOfCellsForHolder(Holder holder,BISortObject sortObject)
	{
		ArrayList<ArrayList<BICellElement> > array = new ArrayList<ArrayList<BICellElement> >();	
		// Reset here so widths from an earlier build do not pad the new header.
		maxNumberOfMeasurementElementForTopArray = 0;
		if(holder.getClass() != DimensionHolder.class){return array;}
		
		DimensionHolder dHolder = (DimensionHolder)holder;
		Measurement measurement;
		MeasurementHolder mHolder;
		for (int i = 0,L = cubeItem.measurementSorted().size(); i < L; i++) 
		{
			measurement = cubeItem.measurementSorted().get(i);
			Integer position = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurement.getMeasurID());
			mHolder = dHolder.sumDictionary.get(position);
			if(mHolder!=null && mHolder.getClass()==MeasurementHolder.class)
			{
				// Each measurement starts at depth 0, so its cells continue the same level rows to
				// the right of the previous measurement's cells.
				createTopVisualTableOfCellsForHolder(mHolder, sortObject, 0, array,measurement);
			}
		}
		return array;
	}
	
	/**
	 * Recursive header walk: each child that is exactly a Holder gets a cell in the row for its
	 * depth, then its own children go one row lower, and a totals cell closes the group.
	 */
	public ArrayList<ArrayList<BICellElement> >  createTopVisualTableOfCellsForHolder(Holder holder,BISortObject sortObject,Integer level,ArrayList<ArrayList<BICellElement> > array,Measurement measurement)
	{
		ArrayList<BICellElement> levelArray;
		if(array==null)
		{
			array = new ArrayList<ArrayList<BICellElement> >();
		}
		Holder[] itemArray = sortItemSet(holder.items,sortObject);
		// A closed or childless holder adds no header cells.
		if(itemArray!=null && itemArray.length>0 && holder.isOpen){
		

			Integer colorChoice = 0;
			for (int i = 0,L = itemArray.length; i < L; i++) 
			{
				Holder item =  itemArray[i];
				// Only plain Holder children get header cells; subclass instances among the items
				// are skipped.
				if(item.getClass() == Holder.class)
				{
					//create array for correct level
					if(array.size()>level)
					{
						// The row for this depth already exists when a sibling or an earlier
						// measurement created it.
						levelArray = array.get(level);	
					}
					else
					{
						levelArray = new ArrayList<>();
						array.add(levelArray);
					}
					createCellElementFromItem(item,levelArray,BICellElementType.BICellElementTypeDimension,colorChoice%2,null,measurement);
					// The longest header row sets the width that evenAllRowNumbers pads every row
					// to.
					if(levelArray.size()> maxNumberOfMeasurementElementForTopArray)
					{
						maxNumberOfMeasurementElementForTopArray = levelArray.size();
					}
					
					//fix number of elements in every array
					evenAllRowNumbers(array);
					
					//navigate into child items
					createTopVisualTableOfCellsForHolder(item, sortObject, level+1, array,measurement);
					
					// Counted only for children that got a cell, so header colors alternate like
					// the body's.
					colorChoice++;
				}
			}
			levelArray = new ArrayList<>();
			if(array.size()>level)
			{							
				levelArray = array.get(level);	
			}
			
			//create total cell element
			createCellElementFromItem(holder, levelArray, BICellElementType.BICellElementTypeTotals, 1, null,null);
			// Example: A at depth 0 with children a1 and a2 gives depth 1 as a1, a2, Total, and
			// depth 0 is padded to A plus two hidden copies; the outer Total then makes depth 0
			// four long, and depth 1 gets a hidden copy of Total.
			if(levelArray.size()> maxNumberOfMeasurementElementForTopArray)
			{
				maxNumberOfMeasurementElementForTopArray = levelArray.size();
			}
			
			//fix number of elements in every array
			evenAllRowNumbers(array);
		}
		return array;
	}
	
	/**
	 * Pads every header row to maxNumberOfMeasurementElementForTopArray with hidden copies of its
	 * last cell, so a parent header spans the columns of its children.
	 */
	private void evenAllRowNumbers(ArrayList<ArrayList<BICellElement>> array)
	{
		Integer delta;
		BICellElement previousElement;
		for(int j = 0,L=array.size();j<L;j++)
		{
			ArrayList<BICellElement> _levelArray_ = array.get(j);
			// Only rows of exact class ArrayList are padded.
			if(_levelArray_.getClass()==ArrayList.class)
			{
				// A row already at or above the target length gets a delta of 0 or less and is
				// left alone.
				delta = maxNumberOfMeasurementElementForTopArray - _levelArray_.size();
				for(int i =0 ; i<delta; i++)
				{
					previousElement = _levelArray_.get(_levelArray_.size()-1);
					_levelArray_.add(createEmptyBICellElementForTopArrayWithPreviousBICellElement(previousElement));
				}
			}
		}
	}
	
	/**
	 * Result of a column query: a holder or fact-table ID, whether the column is a measurement,
	 * and an error code where 0 means success.
	 */
	public static class BIVisualObjectCoulmnInfo
	{
		public int holderID;
		public boolean isMeasurement;
		public int error;
		
		public BIVisualObjectCoulmnInfo(int _holderId,boolean _isMeasurement,int _error)
		{
			this.holderID = _holderId;
			this.isMeasurement = _isMeasurement;
			this.error = _error;
		}
	}
	
	/**
	 * Classifies a column by looking at the first body row, right below the header rows. Code 101
	 * means no body row or a column out of range, and code 102 means reading the dimension holder
	 * failed.
	 */
	public BIVisualObjectCoulmnInfo getInformationAboutColumn(int column)
	{

		BIVisualObjectCoulmnInfo info =  new BIVisualObjectCoulmnInfo(0, false, 0) ;
		if(visualeTableOfCells().size()<=numberOfRowsForMeasurementHeader)
		{
			info.error = 101;
		}
		else 
		{
			ArrayList<BICellElement> row = visualeTableOfCells().get(numberOfRowsForMeasurementHeader);
			if(column>=row.size())
			{
				info.error = 101;
			}
			else
			{
				BICellElement element = row.get(column);
				// Only the exact Measurement type counts; measurement totals cells fall to the
				// dimension branch.
				if(element.type == BICellElementType.BICellElementTypeMeasurement)
				{
					Measurement measurement = element.measurement;
					// A calculated measurement reports its first source ID in place of its own ID.
					if(measurement.getCalculationSource()!=null && measurement.getCalculationSource().size()>0)
					{
						info.holderID = measurement.getCalculationSource().get(0);
					}
					else
					{
						info.holderID = measurement.getMeasurID();
					}
					// The chosen ID is then converted to its fact-table position.
					info.holderID = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(info.holderID);
					info.isMeasurement= true;
					info.error = 0;
				}
				else
				{
					// A filler cell can have a null holder; reading it then throws and is reported
					// as 102.
					try
					{
						Holder holder = element.holder;
						info.isMeasurement = false;
						info.holderID = holder.dimensionIDLevel;
						info.error = 0;
					}
					catch (Exception e) 
					{
						info.error = 102;
						e.printStackTrace();
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Same lookup as getInformationAboutColumn, returning the column's Measurement, or null for
	 * dimension columns, an out-of-range column or a table without body rows.
	 */
	public Measurement getInformationMeasurementAboutColumn(int column)
	{
		if(visualeTableOfCells().size()<=numberOfRowsForMeasurementHeader)
		{
			return null;
		}
		else 
		{
			ArrayList<BICellElement> row = visualeTableOfCells().get(numberOfRowsForMeasurementHeader);
			if(column>=row.size())
			{
				return null;
			}
			else
			{
				BICellElement element = row.get(column);
				if(element.type == BICellElementType.BICellElementTypeMeasurement)
				{
					return element.measurement;
				}
			}
		}
		return null;
	}
	

	/**
	 * Returns the last row, which is the root's totals row when the current holder is open with
	 * items; an empty table throws.
	 */
	public ArrayList<BICellElement> getTotalRow()
	{
		ArrayList<BICellElement> array = visualeTableOfCells().get(visualeTableOfCells().size()-1);
		return array;
	}
	
	/**
	 * measurementIndex is 1-based within the measurement block at the end of the totals row.
	 * Example: row size 7 and m=3 give index 7 − 3 + 1 − 1 = 4 for measurement 1. Anything outside
	 * 1..m yields null.
	 */
	public BICellElement getTotalCellForMeasurementIndex(Integer measurementIndex)
	{
		ArrayList<BICellElement> row = getTotalRow();
		Integer index;
		BICellElement element;
		if(measurementIndex>0 && measurementIndex <= maxVisibleMeasurementColumns)
		{
			index = row.size() - maxVisibleMeasurementColumns + measurementIndex -1;
			element = row.get(index);
		}
		else
		{
			element = null;
		}
		return element;
	}
	
	/**
	 * Bounds-checked access with x as the column and y as the row; any coordinate outside the
	 * table gives null.
	 */
	public BICellElement getCellElementForCoordinateX(Integer x,Integer y)
	{
		BICellElement element = null;
		if(visualeTableOfCells().size()>y && y>=0)
		{
			ArrayList<BICellElement> row = visualeTableOfCells().get(y);
			if(row.size()>x && x >=0)
			{
				element = row.get(x);
			}
		}
		return element;
	}
		
	
	/**
	 * Returns the values of the item map as an array, sorted by measurement value or by the sort
	 * entry for their dimension level, or in map order when no sort applies. An empty map returns
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public Holder[] sortItemSet(HashMap<Holder, Holder> set,BISortObject sortObject)
	{
		Holder[] result = null;
		
		Holder anyHolder;
		// One value stands in for all siblings, whose dimension level is assumed to be the same.
		if(set.size() > 0)
		{
			anyHolder = set.values().iterator().next();
		}
		else
		{
			anyHolder = null;
		}
		
		if(anyHolder!=null)
		{
			if(sortObject.isMeasurementSort)
			{
				final BISortObject.BISortObjectType type = sortObject.measurementSortType;
				result = new Holder[set.values().size()];
				set.values().toArray(result);
				
				// Only pairs of exact DimensionHolders are compared; any other pair counts as
				// equal.
				Arrays.sort(result, new Comparator<Holder>() {
			        @Override
			        public int compare(Holder obj1, Holder obj2) 
			        {
			        	BISortObject.BISortObjectType result = BISortObject.BISortObjectType.BISortObjectTypeNone;	
			        	
			        	if(obj1.getClass().equals(DimensionHolder.class) && 
			        			obj2.getClass().equals(DimensionHolder.class))
			        	{
			        		
			        		DimensionHolder h1 = (DimensionHolder)obj1;
			        		DimensionHolder h2 = (DimensionHolder)obj2;
					
			        		Long v1 = BIValuesCalculator.getAgregateValueForMeasurement(sortObject.measurement,sortObject.measurementID,h1,cubeItem);
			        		Long v2 = BIValuesCalculator.getAgregateValueForMeasurement(sortObject.measurement,sortObject.measurementID,h2,cubeItem);
					
			        		try 
			        		{
						
			        			// A larger first value gives Des, which maps to −1 and so sorts
			        			// first; v1 = 9 and v2 = 4 put item 1 ahead.
			        			if(v1 > v2)
			        			{
			        				result = BISortObject.BISortObjectType.BISortObjectTypeDes;
			        			}
			        			else if(v1 < v2)
			        			{
			        				result = BISortObject.BISortObjectType.BISortObjectTypeAsc;
			        			}
			        			else
			        			{
			        					result = BISortObject.BISortObjectType.BISortObjectTypeNone;
			        			}
			        			
			        			// For any sort type except Des, the result is flipped, so smaller
			        			// values come first.
			        			if(type != BISortObject.BISortObjectType.BISortObjectTypeDes && result != BISortObject.BISortObjectType.BISortObjectTypeNone)
			        			{
			        				if(result ==BISortObject.BISortObjectType.BISortObjectTypeAsc)
			        				{
			        					result = BISortObject.BISortObjectType.BISortObjectTypeDes;
			        				}
			        				else
			        				{
			        					result = BISortObject.BISortObjectType.BISortObjectTypeAsc;
			        				}
			        			}
					
			        		}
			        		catch (Exception e) 
			        		{
			        			e.printStackTrace();
			        		}
			        	}
			        	
			           		// Asc maps to 1 and Des to −1; None, including a comparison that threw
			           		// before assigning, maps to 0.
			           		int nRet = 0;
			           		switch (result) 
			           		{
			           			case BISortObjectTypeAsc:
			           			{
			           				nRet = 1;
			           				break;
			               		}
			           			case BISortObjectTypeDes:
			           			{
			           				nRet = -1;
			           				break;
			           			} 
			           			default:
			           				break;
			           		}
			           		return nRet;
			        	}
			    	 });
				return result;
			}
			else
			{
				// A level without a sort entry skips sorting, and the unsorted array is built at
				// the end.
				if(sortObject.sortDictionary().get(anyHolder.dimensionIDLevel)!=null)
				{								
					// The sort dictionary stores the ordinal of a BISortObjectType.
					final BISortObject.BISortObjectType type = BISortObject.BISortObjectType.values()[sortObject.sortDictionary().get(anyHolder.dimensionIDLevel).intValue()];
					result = new Holder[set.values().size()];
					set.values().toArray(result);
				
					Arrays.sort(result, new Comparator<Holder>() {
			        @Override
			        public int compare(Holder obj1, Holder obj2) 
			        {
			        	BISortObject.BISortObjectType result = BISortObject.BISortObjectType.BISortObjectTypeNone;	
			        	
			        	if(obj1.getClass()==DimensionHolder.class && 
			        			obj2.getClass()==DimensionHolder.class)
			        	{
			        		DimensionHolder h1 = (DimensionHolder)obj1;
			        		DimensionHolder h2 = (DimensionHolder)obj2;
					
				        		// None means the model's natural item index order, smallest index
				        		// first.
				        		if(type == BISortObject.BISortObjectType.BISortObjectTypeNone)
				        		{
				        			Number naturalSort1 = model.getDimensionItemNaturalSortIndexForDimensionId(h1.dimensionIDLevel,h1.dimensionItemID);
				        			Number naturalSort2 = model.getDimensionItemNaturalSortIndexForDimensionId(h2.dimensionIDLevel,h2.dimensionItemID);
						
				        			if(naturalSort1.intValue()> naturalSort2.intValue())
				        			{
				        				result =  BISortObject.BISortObjectType.BISortObjectTypeAsc;
				        			}
				        			else if(naturalSort1.intValue()< naturalSort2.intValue()) 
				        			{
				        				result =  BISortObject.BISortObjectType.BISortObjectTypeDes;
				        			}
				        			else
				        			{
				        				result = BISortObject.BISortObjectType.BISortObjectTypeNone;
				        			}
				        		}
				        		else
				        		{
				        			// Any other type compares item names with BIValueFormatter and
				        			// inverts the comparison for Asc.
				        			String  name1 = model.getDimensionItemNameForDimensionId(h1.dimensionIDLevel,h1.dimensionItemID);
				        			String   name2 = model.getDimensionItemNameForDimensionId(h2.dimensionIDLevel,h2.dimensionItemID);
						
				        			int sort =  BIValueFormatter.getSortResultOfString(name1,name2);
						
				        			if(type == BISortObject.BISortObjectType.BISortObjectTypeAsc)
				        			{
				        				result = BISortObject.BISortObjectType.fromBoolean(- sort);
				        			}
				        			else
				        			{
				        				result = BISortObject.BISortObjectType.fromBoolean(sort);
				        			}
				        		}
				        		switch (result) 
				        		{
				        			case BISortObjectTypeAsc:
				        				return 1;
				        			case BISortObjectTypeDes:
				        				return -1;
				        			case BISortObjectTypeNone:
				        				return 0;
				        			default:
				        				break;
				        		}
			        		}
			        		return result.ordinal();
			        	}
			        });
					return result;
				}
			}
		}
		// Fallback when no sort applies: values in the map's iteration order.
		if(set.values().size()>0)
		{
			result = new Holder[set.values().size()];
			set.values().toArray(result);
		}
		return result;
	}
	
	/**
	 * Reads the running sum of one measurement ID for a dimension holder through its fact-table
	 * position.
	 */
	public long getRuningValueForMeasurement(int measurementId,DimensionHolder dHolder)
	{
		Integer position = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurementId);
		MeasurementHolder currentHolder = dHolder.sumDictionary.get(position);
		return currentHolder.runingSum;
	}
	
	/**
	 * Derives a ratio from the measurement's calculation sources. Two sources give a1/a2, for
	 * example 6/3 = 2.0. Four sources give (a1·a4)/(a2·a3), for example 10·4/(2·5) = 4.0. A zero
	 * divisor or any other source count returns 0.
	 */
	public float getRatioValueForMeasurement(Measurement measurement,DimensionHolder dHolder)
	{
		float value = 0;		
		if(measurement.getCalculationSource()==null){return value;}
		if(measurement.getCalculationSource().size()==2)
		{
			long a1 = getRuningValueForMeasurement(measurement.getCalculationSource().get(0),dHolder);
			long a2 = getRuningValueForMeasurement(measurement.getCalculationSource().get(1),dHolder);
			if(a2!=0)
			{
				value = (float)a1/(float)a2;
			}
		}
		if(measurement.getCalculationSource().size()==4)
		{	
			long a1 = getRuningValueForMeasurement(measurement.getCalculationSource().get(0),dHolder);
			long a2 = getRuningValueForMeasurement(measurement.getCalculationSource().get(1),dHolder);
			long a3 = getRuningValueForMeasurement(measurement.getCalculationSource().get(2),dHolder);
			long a4 = getRuningValueForMeasurement(measurement.getCalculationSource().get(3),dHolder);
			// The zero check multiplies the longs before converting to float.
			if(a2*a3!=0)
			{
				value = ((float)a1 * (float)a4)/((float)a2*(float)a3);
			}
		}
		return value;
	}
	
	/**
	 * One graph point per visible child of the current holder, in the order sortItemSet gives.
	 * measurementIndex is the fact-table position, not the sorted index.
	 */
	public BIVisualGraphElement[] getGraphDataForMeasurement(Integer measurementIndex,BISortObject sortObject,Measurement measurement)
	{
		ArrayList<BIVisualGraphElement> allGraphsElements = new ArrayList<>();
		
		Holder holder =  model.getCurrentHolderObject();
		// A filtered or closed current holder, or one without children, gives an empty array.
		if(!holder.getFiltered() && holder.isOpen)
		{
			if(holder.items.size()>0)
			{
				DimensionHolder item;
				Holder[] array = sortItemSet(holder.items,sortObject);
				for (int i = 0,L = array.length; i < L; i++) 
				{
					// The cast assumes every child of the current holder is a DimensionHolder.
					item = (DimensionHolder)array[i];
				
					if(!item.getFiltered())
					{
						BIVisualGraphElement graphElement = new BIVisualGraphElement();
						graphElement.name = model.getDimensionItemNameForDimensionId(item.dimensionIDLevel,item.dimensionItemID);
						Long value = BIValuesCalculator.getAgregateValueForMeasurement(measurement,measurementIndex,item,cubeItem);
						graphElement.value = value;
						graphElement.realValue = BIDecimalPlacesCalculator.convertLongLongValueToRealNumber(value).floatValue();
						graphElement.valueFormatted = BIValueFormatter.getStringWithFormatMask(measurement.getFormatMask(),value);
						graphElement.measurementID = measurementIndex;
						
						// For the three percent aggregate types the values are already percents,
						// so showPercent is false.
						graphElement.showPercent = (measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypePercentInParent
								&& measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypeAveragePercent
								&& measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypePercentInTotal);
						
						
						allGraphsElements.add(graphElement);
					}
				}
			}
		}
		return allGraphsElements.toArray(new BIVisualGraphElement[allGraphsElements.size()]);
	}
	
	/**
	 * One graph point per distinct item of the given dimension, with the value aggregated over
	 * every place that item occurs in the tree.
	 */
	public BIVisualGraphElement[] getGraphDataForMeasurement(Integer measurementIndex,Integer dimensionId,BISortObject sortObject,Measurement measurement)
	{
		ArrayList<BIVisualGraphElement> allGraphsElements = new ArrayList<>();
		
		HashMap<Holder, ArrayList<Holder>> allDimensionsHolders = model.getDimensionsHoldersForDimensionId(dimensionId);
		if(allDimensionsHolders!=null)
		{
			Holder concreteDimensionHolder;
			for(Map.Entry<Holder, ArrayList<Holder>> entry : allDimensionsHolders.entrySet())
			{
				concreteDimensionHolder = entry.getKey();
				BIVisualGraphElement graphElement = new BIVisualGraphElement();
				String name = model.getDimensionItemNameForDimensionId(concreteDimensionHolder.dimensionIDLevel,concreteDimensionHolder.dimensionItemID);
				graphElement.name = name;
				ArrayList<Holder> allOccurrenceOfDimensionHolder = entry.getValue();
				long value = BIValuesCalculator.getAgregateValueForMeasurement(measurement, measurementIndex, allOccurrenceOfDimensionHolder, cubeItem);
				graphElement.value = value;
				graphElement.realValue = BIDecimalPlacesCalculator.convertLongLongValueToRealNumber(value);
				graphElement.valueFormatted = BIValueFormatter.getStringWithFormatMask(measurement.getFormatMask(),value);
				graphElement.measurementID = measurementIndex;
				graphElement.showPercent = (measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypePercentInParent
						&& measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypeAveragePercent
						&& measurement.getAgregateType()!=MeasurementAgregateType.MeasurementAgregateTypePercentInTotal);
				allGraphsElements.add(graphElement);
			}
		}
		return allGraphsElements.toArray(new BIVisualGraphElement[allGraphsElements.size()]);
	}
	
	
	/**
	 * For the percent aggregate types the total is a fixed 100 scaled by DECIMAL_POINT_MULTIPLIER,
	 * the same fixed-point form as the other values; otherwise it is the aggregate over the
	 * current holder.
	 */
	public long  getGraphTotalValueForMeasurement(Integer measurementIndex,Measurement measurement)
	{
		long value;
		if(measurement.getAgregateType()==MeasurementAgregateType.MeasurementAgregateTypePercentInParent
				|| measurement.getAgregateType()==MeasurementAgregateType.MeasurementAgregateTypeAveragePercent
				|| measurement.getAgregateType()==MeasurementAgregateType.MeasurementAgregateTypePercentInTotal)
		{
			value = 100 * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER; 
		}
		else
		{
			DimensionHolder holder =  (DimensionHolder) model.getCurrentHolderObject();
			value = BIValuesCalculator.getAgregateValueForMeasurement(measurement, measurementIndex, holder, cubeItem);
		}
		return value;
	}
	
	/**
	 * Plain sum of the point values, used as the total when points come from a fixed dimension.
	 */
	private long getGraphTotalValueForItems(BIVisualGraphElement[] graphItems)
	{
		long result = 0;
		for (BIVisualGraphElement item : graphItems) 
		{
			result += item.value;
		}
		return result;
	}
	
	/**
	 * Builds the graph for one sorted measurement index and stores it under that index. An index
	 * past the measurement list still stores an empty graph object.
	 */
	public void calculateGraphsItemsForMeasurementID(Integer measurementID,BISortObject sortObject)
	{
		BIGraphObject returnObject = new BIGraphObject();
		if(measurementID<cubeItem.measurementSorted().size())
		{	
			Measurement measurement = cubeItem.measurementSorted().get(measurementID);
			Integer factTablePosition = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurement.getMeasurID());
			returnObject.grapItems = getGraphDataForMeasurement(factTablePosition,sortObject,measurement);
			returnObject.average = 0;
			returnObject.minimum = 0;
			returnObject.maximum = 0;
			
			if(returnObject.grapItems!=null)
			{
				CalculateMinMaxAvg minmaxavg = new CalculateMinMaxAvg(returnObject.grapItems);
				
				returnObject.average  =  minmaxavg.avg;
				returnObject.minimum  =  minmaxavg.min;
				returnObject.maximum  =  minmaxavg.max;
			}
			
			returnObject.total  =  getGraphTotalValueForMeasurement(factTablePosition,measurement);
			returnObject.totalString = BIValueFormatter.maskMeasurementFloatValue(returnObject.total,measurement);
		}
		// The key is the plain sorted measurement index.
		graphObjects().put(measurementID, returnObject);
	}
	
	/**
	 * Variant grouped by a fixed dimension; its total is the sum of the returned points, not the
	 * cube aggregate.
	 */
	public void calculateGraphsItemsForMeasurementID(Integer measurementID,Integer dimensionID,BISortObject sortObject)
	{
		BIGraphObject returnObject = new BIGraphObject();
		if(measurementID<cubeItem.measurementSorted().size())
		{	
			Measurement measurement = cubeItem.measurementSorted().get(measurementID);
			Integer factTablePosition = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurement.getMeasurID());
			returnObject.grapItems = getGraphDataForMeasurement(factTablePosition,dimensionID,sortObject,measurement);
			returnObject.average = 0;
			returnObject.minimum = 0;
			returnObject.maximum = 0;
			
			if(returnObject.grapItems!=null)
			{
				CalculateMinMaxAvg minmaxavg = new CalculateMinMaxAvg(returnObject.grapItems);
				
				returnObject.average  =  minmaxavg.avg;
				returnObject.minimum  =  minmaxavg.min;
				returnObject.maximum  =  minmaxavg.max;
			}
			
			returnObject.total  =  getGraphTotalValueForItems(returnObject.grapItems);
			returnObject.totalString = BIValueFormatter.maskMeasurementFloatValue(returnObject.total,measurement);
		}
		// Key example: measurement 2 with dimension 3 is stored under 2 + 4·10 = 42.
		graphObjects().put(measurementID +(dimensionID+1)*10, returnObject);
	}
	
	/**
	 * Rebuilds all graphs from scratch. maxVisibleMeasurementColumns is unboxed here, so
	 * createVisualTableOfCells must have run first.
	 */
	public void calculateGraphsItems(BISortObject sortObject,ArrayList<Integer> fixDimensions)
	{
		graphObjects().clear();
		for (int i = 0 ; i < maxVisibleMeasurementColumns; i++) 
		{
			calculateGraphsItemsForMeasurementID(i,sortObject);
		}
		
		// One extra graph for every measurement and fixed dimension pair.
		for (int i = 0 ; i < maxVisibleMeasurementColumns; i++) 
		{
			for (Integer fixDimId: fixDimensions) 
			{
				calculateGraphsItemsForMeasurementID(i,fixDimId,sortObject);
			}
		}
	}
	
	/**
	 * KPI for one measurement over the current holder: the aggregate by the given type, its
	 * difference from base, and for min and max the name of the item that gives that value.
	 */
	public BIKPIObject getKPIForMeasurement(Integer measurementId,int agregateType,String formatMask,long base)
	{
		Measurement m = cubeItem.getMeasurementWhitID(measurementId);
		Integer mID = cubeItem.getFactTableMeta().getMetaMeasurementRow().get(measurementId);
		
		MeasurementAgregateType aggregate = MeasurementAgregateType.fromInt(agregateType);
		Long rawValue = BIValuesCalculator.getAgregateValueForAgregateType(aggregate, null, mID, (DimensionHolder) model.getCurrentHolderObject(), cubeItem);
		// Zero counts as positive, so a delta of 0 also gets the "+" sign; raw 120 and base 100
		// give "+" before the formatted 20.
		boolean isPositive = (rawValue-base)>=0;
		String delta = BIValueFormatter.getStringWithFormatMask(formatMask, rawValue-base);
		if(isPositive)
		{
			delta = String.format("+%s", delta);
		}
		String itemName = getAgregateItemNameForAgregateType(aggregate,mID,(DimensionHolder)model.getCurrentHolderObject(),cubeItem);
		
		// An unknown measurement ID leaves the title empty.
		String s =  m==null ? "": m.getName();
		return new BIKPIObject(BIValueFormatter.getStringWithFormatMask(formatMask,rawValue),rawValue, delta, s, isPositive,mID,itemName);
	}
	
	/**
	 * Only the Min and Max types yield a name; every other type returns null.
	 */
	public String getAgregateItemNameForAgregateType(MeasurementAgregateType agregateType,Integer mID,DimensionHolder dHolder,CubeItem cubeItem)
	{
		String result = null;
		DimensionHolder itemHolder;
		switch (agregateType) 
		{
			case MeasurementAgregateTypeMin:
				itemHolder = dHolder.minItemForMID(mID);
				if(itemHolder!=null)
				{
					result =  model.getDimensionItemNameForDimensionId(itemHolder.dimensionIDLevel,itemHolder.dimensionItemID);
					break;
				}
			case MeasurementAgregateTypeMax:
				itemHolder = dHolder.maxItemForMID(mID);
				if(itemHolder!=null)
				{
					result =  model.getDimensionItemNameForDimensionId(itemHolder.dimensionIDLevel,itemHolder.dimensionItemID);
					break;
				}
			default:
				break;
		}
		return result;
	}
	
	
	/**
	 * Minimum, maximum, sum and average of the point values in one pass.
	 */
	private class CalculateMinMaxAvg
	{
		/**
		 * −1 marks a minimum that is not set yet; an empty list keeps min −1 and max 0, and avg
		 * becomes 0.0/0.0, which is NaN.
		 */
		public double min = -1f;
		public double max = 0f;
		public double avg = 0f;
		public long sum = 0;
		
		CalculateMinMaxAvg(BIVisualGraphElement[] list)
		{
			for (int i = 0,L = list.length; i < L; i++) 
			{
				BIVisualGraphElement element = list[i];
				long num = element.value;
				sum +=num;
				if(min==-1f)
				{
					min = num;
				}
				// Example: values 5, 2, 8 give min 2, max 8, sum 15 and avg 5.0.
				if(i==0 || num>max)
				{
					max = num;
				}
				if(num<min)
				{
					min = num;
				}
			}	
			avg = (double)sum/ (double)list.length;
		}
	}
	
	
	/**
	 * Text dump of the whole table, one line per row, with each cell cut or padded to a fixed
	 * width.
	 */
	@Override
	public String toString() 
	{
		String  string = "\r\r";
		for (ArrayList<BICellElement> rows : visualeTableOfCells()) 
		{
			for (BICellElement cells : rows) 
			{
				// pad each cell to a fixed width of 20 characters
				String element = cells.description().concat("                    ").substring(0, 20);
				string = string.concat(element);
			}
			string = string.concat("\r");
		}
		string = string.concat("\r\r");
		return string;
	}
}
