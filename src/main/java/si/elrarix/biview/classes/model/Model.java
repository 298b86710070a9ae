/*
 * Loads one cube's fact table and cube metadata through Database and derives model properties from
 * them: dimension count, measurement count and pivot order with parked dimensions. From these it
 * builds a sort object, a per-dimension item name dictionary and a root DimensionHolder, then a
 * FilterObject and a BIVisualObject of table cells and graph items. User actions such as sorting,
 * opening cells, drilling, filtering and pivoting change that state, rebuild the visual table and
 * graphs, and tell BINotifications to reload the view. Many of these actions are queued on a
 * single worker thread; their "MainThread" counterparts do the same work on the caller's thread.
 * drillDownStockArray is a stack with primaryHolder at the bottom, and several lookups offset a
 * dimension index by the stack depth.
 */
package si.elrarix.biview.classes.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.Dimension.DimensionSort;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BISortObject.BISortObjectType;
import si.elrarix.biview.classes.model.BIVisualHeaderObject.BIHeaderElement;
import si.elrarix.biview.enums.BICellElementType;
import si.elrarix.biview.utils.Utils;

public class Model {

	/**
	 * Key for every Database lookup. Only the cube-ID constructors set it, so a model made with
	 * the Context constructor has it null.
	 */
	Number cubeID;
	
	/**
	 * Root of the holder tree, replaced on every createDataModelWithPivot_newThread call and
	 * always kept as the first element of drillDownStockArray.
	 */
	public DimensionHolder primaryHolder;
	
	private Dimension [] dimensions;

	/**
	 * Only read and written through the two accessors below; no method of this class changes it.
	 */
	private boolean isWorking = false;
	
	public boolean isWorking() {
		return isWorking;
	}

	public void setWorking(boolean isWorking) {
		this.isWorking = isWorking;
	}

	public Handler resultHandler;
	
	/**
	 * A single worker thread, so queued sorts, drills, filter rebuilds and pivots run one at a
	 * time in the order they were submitted and never overlap one another.
	 */
	private final ExecutorService mExService = Executors.newSingleThreadExecutor();
	
	/**
	 * Defaults to the application instance. Only the Context constructor replaces it, so both
	 * cube-ID constructors use the application for strings and notifications.
	 */
	public Context context = Application.getInstance();
	
	public BISortObject sortObject;
	
	/**
	 * Drill stack. Index 0 is primaryHolder, and each drill-in pushes the opened holder, so its
	 * size is the current drill level, starting at 1.
	 */
	public ArrayList<Holder> drillDownStockArray;
	
	public FilterObject filterObject;
	
	/**
	 * Fact rows from Database, handed unchanged to the DimensionHolder constructor on every
	 * rebuild.
	 */
	public FactTable[] factTable;
	
	public CubeItem cubeItem;

	/**
	 * Fetched again on each rebuild and passed to every calculateGraphsItems call, so the graphs
	 * keep the cube's fixed chart dimensions.
	 */
	public ArrayList<Integer> allFixedDimensionsForCharts;
	
	/**
	 * Stores the context and loads nothing, so cubeItem, modelProperties and visualeObject stay
	 * null until something assigns them.
	 */
	public Model (Context context)
	{	
		this.context = context;
		 
	}
	
	/**
	 * Runs the whole load, including database reads and the data model build, on the calling
	 * thread before the constructor returns.
	 */
	public Model(Number cubeID)
	{
		this.cubeID = cubeID;
		createPrimaryHolder();
	}
	
	/**
	 * Same synchronous load as the one-argument constructor, with the handler stored before
	 * loading starts.
	 */
	public Model(Number cubeID, Handler handler)
	{
		
		this.cubeID = cubeID;

		this.resultHandler = handler;
		createPrimaryHolder();
		 
	}
	
	/**
	 * Needs a built data model, because visualeObject is dereferenced with no null check.
	 */
	@Override
	public String toString() 
	{
		return visualeObject.toString();
	}

	/**
	 * Replaces a null array with an empty one, so callers never receive null.
	 */
	public Dimension[] getDimensions() {
		if (dimensions == null)
			dimensions = new Dimension[0];
		
		return dimensions;
	}

	public void setDimensions(Dimension[] dimensions) {
		this.dimensions = dimensions;
	}

	/**
	 * Same lazy empty-array rule as getDimensions.
	 */
	public Measurement[] getMeasurements() {
		if (measurements == null)
			measurements = new Measurement[0];
		
		return measurements;
	}

	public void setMeasurements(Measurement[] measurements) {
		this.measurements = measurements;
	}

	private Measurement[] measurements;
	
	/**
	 * When drilled in (size above 1) it returns the top of the stack. At level 1 the only element
	 * is primaryHolder, so both branches give the same holder there.
	 */
	public Holder getCurrentHolder()
	{
		return drillDownStockArray.size() > 1 ? drillDownStockArray.get(drillDownStockArray.size()-1) : primaryHolder;
	}
	
	
	// Dictionaries	
	HashMap<Integer, HashMap<Integer, BIDimensionItemsSortDescriptor>> dimensionsItemsNamesDic;
	
	public BIModelProperties modelProperties;
	
	public BIVisualObject visualeObject;
	
	// getters and setters
	public HashMap<Integer, HashMap<Integer, BIDimensionItemsSortDescriptor>> dimensionsItemsNamesDic() {
		// Created lazily, so the dictionary exists even before populateDimensionItemsNamesDic has
		// run.
		if (dimensionsItemsNamesDic == null) {
			dimensionsItemsNamesDic = new HashMap<Integer, HashMap<Integer,BIDimensionItemsSortDescriptor>>();
		}

		return dimensionsItemsNamesDic;
	}
	
	/**
	 * Despite the callee's name, nothing here hands work to the executor; the load runs in the
	 * caller's thread.
	 */
	public void createPrimaryHolder() {
		createPrimaryHolder_newThread();
	}
	
	/**
	 * Loads the fact table and cube items and builds the data model from them.
	 */
	private void createPrimaryHolder_newThread() {
		
		// The steps below depend on their order. modelProperties must exist before
		// createSortObject reads its pivot. The name dictionary and the sort object must exist
		// before the visual object is built at the end.
		BINotifications.getInstance().notifyProgressUpdateWithPercent(context, BINotifications.StartOfProcess, context.getString(R.string.progress_model_load_data_cube));
				
		// Download fact table
		factTable = Database.getFactTableItems(cubeID);
		
		// Download dimension and measurements
		cubeItem = Database.getCubeItem(cubeID);
		if ( cubeItem != null ) {
						
			// Reset measurement sorted for new table build
			cubeItem.resetMeasurementSorted();
			
		}
		
		// update progress
		BINotifications.getInstance().notifyProgressUpdateWithPercent(context, BINotifications.FactTableLoadValue, Application.getInstance().getString(R.string.progress_model_preparing_data_model));
		
		// generate properties for model
		createModelProperties();
		
		// create sort object
		createSortObject();
		
		// create smaller hash for dimensions names
		populateDimensionItemsNamesDic(cubeItem);
						
		// create data model with that properties
		createDataModelWithPivot_newThread();
	}
	
	/**
	 * Rebuilds everything that depends on the pivot: root holder, drill stack, filters, visual
	 * table and graphs. The initial load and pivotWithPivotArray both call it.
	 */
	public void createDataModelWithPivot_newThread() {
		// create primary data structure
		primaryHolder = new DimensionHolder(context, modelProperties, factTable);
		// The root starts open, matching drillInOnCell, which opens each holder it pushes.
		primaryHolder.isOpen = true;
		
		// create drill down stock
		if ( drillDownStockArray != null ) {
			// Earlier drill levels are discarded, so after any rebuild drillDownLevel() is 1 and
			// getCurrentHolder() returns the new root.
			drillDownStockArray.clear();
		}
		else {
			drillDownStockArray = new ArrayList<Holder>();
		}
		drillDownStockArray.add(primaryHolder);
		
		// keep previously set filters
		HashMap<Holder, Holder> previousFilters = null;
		if (filterObject != null ) {
			// The clone is taken before filterObject is replaced, so the single filters set before
			// a pivot carry over into the new filter object. On the first load filterObject is
			// null and previousFilters stays null.
			previousFilters = Utils.getCloner().deepClone(filterObject.singleFiltersSet());
		}
		filterObject = null;
		filterObject = new FilterObject();
		
		// create filter object
		filterObject.createFilterObject(primaryHolder, cubeItem);
		// The new filter object must first be built from the new root and cube before the saved
		// filters can be applied to it.
		filterObject.applySingleFilterOnHolders(previousFilters, true);
		
		// Must be read before calculateGraphsItems below, which receives it.
		allFixedDimensionsForCharts = Database.getAllGraphsFixDimensions(cubeID);
		
		// create visual object
		visualeObject = new BIVisualObject(primaryHolder, cubeItem, this);
		// The table is built with the current sortObject first, and the graph items are then
		// calculated from the same sort state.
		visualeObject.createVisualTableOfCells(sortObject);
		visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
		
		// Runs after the visual object exists; the slider ranges come from the freshly built root
		// holder.
		filterObject.calculateAbsoluteMinMaxValues(primaryHolder);
		
		// Sent last, so listeners see a fully assigned model.
		BINotifications.getInstance().notifyModelIsCompletedCreating(this);
	}
	
	/**
	 * Derives dimension count, measurement count, parked dimensions and pivot order from cubeItem.
	 * Example: 4 dimensions with parked IDs [2] gives pivot [0, 1, 3] before addParkedDimension
	 * runs, with numberOfDimension 4.
	 */
	public void createModelProperties() {
		
		// get number of dimension
		HashMap <Integer, Dimension> dimensionHashMap = cubeItem.getDimensions();
		int numberOfDimensions = dimensionHashMap.size();
		
		// get number of measurements
		int numberOfMeasurements = 0;
		// With no fact table meta the measurement count stays 0.
		if ( cubeItem.getFactTableMeta() != null ) {
			numberOfMeasurements = cubeItem.getFactTableMeta().getMetaMeasurementRow().size();
		}
		
		BIModelProperties properties = new BIModelProperties();
		
		HashMap <Integer, Dimension> parkDimension = cubeItem.getParkDimension(); 
		ArrayList<Integer> parkDimensionIds = new ArrayList<Integer>();
		for (Dimension dim : parkDimension.values()) {
			parkDimensionIds.add(dim.getDimID().intValue());
		}
		properties.parkedDimensions = parkDimensionIds;
		
		properties.pivot = new ArrayList<>();
		// The loop index is compared with parked dimension IDs, and pivot entries are later passed
		// to getDimensionWhitID, so each position value also serves as a dimension ID.
		for (int i = 0; i < numberOfDimensions; i++) {
			if (!parkDimensionIds.contains(i))
				properties.pivot.add(i);
		}
		
		// Called after the non-parked positions are filled in, so it works on the finished pivot
		// list.
		properties.addParkedDimension();
		
		properties.numberOfDimension = numberOfDimensions;
		properties.numberOfMeasurements = numberOfMeasurements;
		
		modelProperties = properties;
	}
	
	public Holder getCurrentHolderObject() {
		return getCurrentHolder();
	}
	
	/**
	 * Maps the dimension ID to its position through Database, then indexes the filter hierarchy by
	 * that position rather than by the ID.
	 */
	public HashMap<Holder, ArrayList<Holder>> getDimensionsHoldersForDimensionId(Number dimensionsId) {
		Number dimId = Database.getPositionOfDimensionByDimensionId(cubeID, dimensionsId);
		return filterObject.dimensionHoldersHiearchy().get(dimId.intValue());
	}
	
	/**
	 * Populate internal dic for manipulating with dimension items names
	 * @param cubeItem cube whose dimensions are read
	 */
	public void populateDimensionItemsNamesDic(CubeItem cubeItem) {
		
		int numberOfDimensions = cubeItem.getDimensions().size();
		
		// go over all dimension
		for (Map.Entry<Integer, Dimension> dimensionEntry : cubeItem.getDimensions().entrySet()) {
			
			// get dimension from current entry
			Dimension dimension = dimensionEntry.getValue();
			
			// create new temp dic for new dimension
			HashMap<Integer, BIDimensionItemsSortDescriptor> dimensionDic = new HashMap<Integer, BIDimensionItemsSortDescriptor>();
			
			// Inner map: dimension item ID to its name and natural sort index. If two items share
			// an ID, put keeps the later one.
			int count1 = dimension.getDimensionItems().size();
			for ( int j = 0; j < count1; j++ ) {
				DimensionItem dimensionItem = dimension.getDimensionItems().get(j);
				BIDimensionItemsSortDescriptor descriptor = new BIDimensionItemsSortDescriptor();
				descriptor.dimensionItemName = dimensionItem.getName();
				descriptor.dimensionItemSortIndex = dimensionItem.getSortIndex();
				
				dimensionDic.put(dimensionItem.getDimItemId(), descriptor);
			}
				
			// add this dic to internal dimension items dic
			dimensionsItemsNamesDic().put(dimension.getDimID().intValue(), dimensionDic);
		} 
	}
	
	public String getDimensionItemNameForDimensionId(int dimensionId, int dimensionItemId) {
		return nameOfDimensionItemForDimensionId(dimensionId, dimensionItemId);
	}
	
	Number getDimensionItemNaturalSortIndexForDimensionId(int dimensionId, int dimensionItemId) {
		return naturalSortIndexOfDimensionItemForDimensionId(dimensionId, dimensionItemId);
	}
	
	/**
	 * Dimension columns are whatever visible columns are not measurements, floored at 0. Example:
	 * 7 columns with 3 measurement columns gives 4, and 2 columns with 3 measurement columns gives
	 * 0.
	 */
	public Integer getNumberOfVisibleDimensions() {
		Integer numberOfVisibleDimension = visualeObject.maxVisibleColumns.intValue() - visualeObject.maxVisibleMeasurementColumns.intValue();
		if ( numberOfVisibleDimension < 0) {
			numberOfVisibleDimension = 0;
		}
		
		return numberOfVisibleDimension;
	}
	
	public Integer getNumberOfMeasurements() {
		// Counts visible measurement columns from the visual object, floored at 0.
		Integer numberOfVisibleMeasurement = visualeObject.maxVisibleMeasurementColumns;
		if ( numberOfVisibleMeasurement < 0) {
			numberOfVisibleMeasurement = 0;
		}
		
		return numberOfVisibleMeasurement;
	}
	
	public Integer getNumberOfRealMeasurements() {
		// Counts every measurement in the fact table meta, whether visible or not, unlike
		// getNumberOfMeasurements.
		Integer numberOfVisibleMeasurement = cubeItem.getFactTableMeta().getMetaMeasurementRow().size();
		if ( numberOfVisibleMeasurement < 0) {
			numberOfVisibleMeasurement = 0;
		}
		
		return numberOfVisibleMeasurement;
	}
	
	public Integer getNumberOfDimensions() {
		Integer numberOfDimension = modelProperties.numberOfDimension;
		if ( numberOfDimension < 0 ) {
			numberOfDimension = 0;
		}
		return numberOfDimension;
	}
	
	/**
	 * Number of pivoted dimensions
	 */
	public Integer getNumberOfPivotDimensions() {
		// Counts only pivot dimensions that are not parked, as reported by modelProperties.
		Integer numberOfDimension = modelProperties.numberOfNotParkedDimensions();
		if ( numberOfDimension < 0 ) {
			numberOfDimension = 0;
		}
		return numberOfDimension;
	}
	
	/**
	 * Equals 1 at the top level and grows by one per drill-in.
	 */
	public Integer drillDownLevel()
	{
		return drillDownStockArray.size();
	}
	
	public Integer numberOfRows()
	{
		return visualeObject.visualeTableOfCells().size();
	}
	
	/**
	 * Looks the measurement up by its ID.
	 */
	public String formatMaskForMeasurement(int measurementId) {
		
		Measurement m = cubeItem.getMeasurementWhitID(measurementId);
		return m.getFormatMask();
	}
	
	/**
	 * Indexes measurementSorted with the argument instead of looking it up by ID, so graphs pass
	 * the sorted position.
	 */
	public String formatMaskInGraphForMeasurement(int measurementId) {
		Measurement m = cubeItem.measurementSorted.get(measurementId);
		return m.getFormatMask();
	}
	
	/**
	 * Only the pair (0, 0) is guarded: a failed lookup there yields an empty string. For any other
	 * pair, a missing dimension or item makes HashMap.get return null, and dereferencing it throws
	 * a NullPointerException.
	 */
	public String nameOfDimensionItemForDimensionId(int dimensionId, int dimensionItemId)
	{
		String s;
		if ( dimensionId == 0 && dimensionItemId == 0 ) {
			s = "";
			try {
				s = dimensionsItemsNamesDic().get(dimensionId).get(dimensionItemId).dimensionItemName;
			}
			catch (Exception e) {
				
			}
		}
		else {
			s = dimensionsItemsNamesDic().get(dimensionId).get(dimensionItemId).dimensionItemName;
		}
		
		return s;
	}
	
	private Number naturalSortIndexOfDimensionItemForDimensionId(int dimensionId, int dimensionItemId) {
		// Has no fallback, so an unknown dimension or item ID throws just as in
		// nameOfDimensionItemForDimensionId.
		return dimensionsItemsNamesDic().get(dimensionId).get(dimensionItemId).dimensionItemSortIndex;
	}
	
	private ArrayList<ArrayList<BICellElement>> getVisualArray()
	{
		return visualeObject.visualeTableOfCells();
	}
	
	public BISortObject getSortObject() {
		return sortObject;
	}
	
	/**
	 * Reuses an existing sortObject rather than replacing it. For each position from 0 to
	 * numberOfDimension - 1 it registers the dimension's stored default sort as a row
	 * (non-measurement) sort, so pivot must hold at least numberOfDimension entries.
	 */
	public void createSortObject()
	{
		if ( sortObject == null ) {
			sortObject = new BISortObject();
		}
		
		int dimensionId;
		Dimension dim;
		for (int i=0; i<modelProperties.numberOfDimension; i++)
		{
			// get id of dimension in position
			dimensionId = modelProperties.pivot.get(i).intValue();
			
			// get dimension in position
			dim = cubeItem.getDimensionWhitID(dimensionId);
			// add sort object to sort object hiearchy
			sortObject.addSortOnRow(dim.getDimID().intValue(), false, parsSortTypeFromNumber(dim.getSort()));
		}
		
	}
	
	/**
	 * Maps a stored sort number by enum ordinal. NameA or DateA gives ascending, NameD or DateD
	 * gives descending, and anything else gives none. Because Number.equals compares against an
	 * Integer, a Long with the same value matches nothing and yields none.
	 */
	private BISortObjectType parsSortTypeFromNumber(Number number)
	{	
		
		if (number.equals(Integer.valueOf(DimensionSort.DimensionSortNameA.ordinal())) ||
			number.equals(Integer.valueOf(DimensionSort.DimensionSortDateA.ordinal())) ) {
			return BISortObjectType.BISortObjectTypeAsc;
		}
		else
		{
			if (number.equals(Integer.valueOf(DimensionSort.DimensionSortNameD.ordinal())) ||
				number.equals(Integer.valueOf(DimensionSort.DimensionSortDateD.ordinal())) ) {
				return BISortObjectType.BISortObjectTypeDes;
			}
			else
			{
				return BISortObjectType.BISortObjectTypeNone;
			}
		}
	};
	
	/**
	 * Queued on the worker thread, so the caller returns at once and the sort runs after any
	 * earlier queued work.
	 */
	public void sortInColumn(final Integer column, final BISortObjectType direction){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				sortInMainThredInColumn(column, direction);
			}
			
		};
		mExService.execute(runnable);
	}
	
	public void sortInMainThredInColumn(Integer column, BISortObjectType direction) {
		
		// An error value of 1 or more means the column could not be resolved. Then nothing is
		// changed or rebuilt, and no reload is sent.
		BIVisualObject.BIVisualObjectCoulmnInfo info = visualeObject.getInformationAboutColumn(column);
		if ( info.error < 1 ) {
			sortObject.measurement = visualeObject.getInformationMeasurementAboutColumn(column);
			// Records the explicit direction for the column's holder, or for its measurement when
			// the column holds one, then rebuilds the table and graphs from the updated sort
			// state.
			sortObject.addSortOnRow(info.holderID, info.isMeasurement, direction);

			// create visual object
			visualeObject.rebuildVisualTableOfCells(sortObject);
			visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
			
			BINotifications.getInstance().notifyReloadView(context);
		}
	}
	
	public void sortInColumn(final Integer column){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				sortInMainThredInColumn(column);
			}
		};
		mExService.execute(runnable);
	}
	
	/**
	 * Differs from the direction variant in two ways: setSortForRow chooses the direction itself,
	 * and the reload notification is sent even when the column lookup reports an error.
	 */
	public void sortInMainThredInColumn(Integer column) {
		
		BIVisualObject.BIVisualObjectCoulmnInfo info = visualeObject.getInformationAboutColumn(column);
		if ( info.error < 1 ) {
			sortObject.measurement = visualeObject.getInformationMeasurementAboutColumn(column);
			sortObject.setSortForRow(info.holderID, info.isMeasurement);

			// create visual object
			visualeObject.rebuildVisualTableOfCells(sortObject);
			visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
		}
		BINotifications.getInstance().notifyReloadView(context);
	}
	
	/**
	 * Only updates sortObject and notifies. The visual table is not rebuilt here, so the new sort
	 * shows only after a later rebuild.
	 */
	public void sortDimensionID(int dimensionID, boolean isMeasurement)
	{
		sortObject.setSortForRow(dimensionID, isMeasurement);
		BINotifications.getInstance().notifyReloadView(context);
	}
	
	public Integer numberOfColumns()
	{
		return visualeObject.headers().headersTable().size();
	}
	
	/**
	 * An index at or beyond the header count returns null instead of throwing.
	 */
	public BICellElementType typeOfColumnAtIndex(Integer columnIndex)
	{
		BIHeaderElement h;
		BICellElementType type = null;
		if ( columnIndex < visualeObject.headers().headersTable().size() ) {
			h = visualeObject.headers().headersTable().get(columnIndex);
			type = h.type;
		}
		return type;
	}
	
	public String nameOfColumnAtIndex(Integer columnIndex)
	{
		BIHeaderElement h;
		String name = null;
		if ( columnIndex.intValue() < visualeObject.headers().headersTable().size() ) {
			h = visualeObject.headers().headersTable().get(columnIndex);
			name = h.name;
		}
		return name;
	}
	
	/**
	 * Indexes the measurement headers only, so position 0 is the first measurement column, not the
	 * first column of the table.
	 */
	public String nameOFMeauserementColumnAtIndex(Integer meauserementIndex) {
		BIHeaderElement h;
		String name = null;
		if ( meauserementIndex < visualeObject.headers().measurementHeaderElements().size() ) {
			h = visualeObject.headers().measurementHeaderElements().get(meauserementIndex);
			name = h.name;
		}
		return name;
	}
	
	public BICellElement getCellForCoordinateX(Integer x, Integer y)
	{
		return visualeObject.getCellElementForCoordinateX(x, y);
	}
	
	/**
	 * Returns null when there is no total cell or when that cell is marked not to show its total.
	 */
	public String getiPhoneTotalStringForMeauserement(Integer measurementIndex) {
		
		BICellElement totalCell;
		
		totalCell = visualeObject.getTotalCellForMeasurementIndex(measurementIndex);
		return ((totalCell != null && totalCell.shouldShowTotal) ? totalCell.value : null);
		
	}
	
	/**
	 * Only dimension cells whose holder has no parked child can be opened or closed. The table is
	 * rebuilt, but graph items are not recalculated.
	 */
	public void openDimensionWithBICellElement(BICellElement cell, boolean open)
	{
		if ( cell.type == BICellElementType.BICellElementTypeDimension && !cell.holder.hasParkedChild() ) {
			cell.holder.isOpen = open;
			visualeObject.rebuildVisualTableOfCells(sortObject);
			BINotifications.getInstance().notifyReloadAndRedrawView(context);
		}
	}
	
	public void openDimensionWithCoordinateX(Integer x, Integer y, boolean open)
	{
		openDimensionWithBICellElement(getCellForCoordinateX(x, y), open);
	}
	
	/**
	 * Toggles the holder's current open state.
	 */
	public void tapOnDimensionCell(BICellElement cell)
	{
		if (cell.type == BICellElementType.BICellElementTypeDimension) {
			openDimensionWithBICellElement(cell, !cell.holder.isOpen);
		}
	}
	
	/**
	 * Queued on the worker thread; the cell is resolved there, after any earlier queued work.
	 */
	public void tapOnDimensionCellAtCoordinateX(final Integer x, final Integer y)
	{
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				tapOnDimensionCellOnMainThreadAtCoordinateX(x, y);
			}
		};
		mExService.execute(runnable);
	}
	
	public void tapOnDimensionCellOnMainThreadAtCoordinateX(Integer x, Integer y)
	{
		tapOnDimensionCell(getCellForCoordinateX(x, y));
	}
	
	/**
	 * Synchronized with drillOutInMainThread, so a push and a pop on the same model do not
	 * interleave. Drilling needs a dimension cell whose holder has items and no parked child.
	 * Example: at level 1 a successful drill makes the level 2, and getCurrentHolder returns this
	 * cell's holder.
	 */
	public synchronized void drillInOnCell(BICellElement cell) {
		if (cell.type == BICellElementType.BICellElementTypeDimension &&
			cell.holder.items.size() > 0 &&
			!cell.holder.hasParkedChild()) {

			Holder nextHolder = cell.holder;
			nextHolder.isOpen = true;
			drillDownStockArray.add(nextHolder);
			
			visualeObject.rebuildVisualTableOfCells(sortObject);
			visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
			
			Log.d("ADAPTER ERROR", "FINISHED DRILLING IN ON CELL");
			
			BINotifications.getInstance().notifyReloadAndRedrawView(context);
		}
	}
	
	public void drillInOnCoordinatesX(final Integer x, final Integer y)
	{
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				drillInInMainThreadOnCoordinatesX(x, y);
			}
		};
		mExService.execute(runnable);
	}
	
	public void drillInInMainThreadOnCoordinatesX(Integer x, Integer y)
	{
		drillInOnCell(getCellForCoordinateX(x, y));
	}
	
	/**
	 * Queued, so a drill-out submitted after a queued drill-in pops the holder that drill-in
	 * pushed.
	 */
	public void drillOut()
	{
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				drillOutInMainThread();
			}
		};
		mExService.execute(runnable);
	}
	
	public synchronized void drillOutInMainThread()
	{
		// The size guard keeps primaryHolder on the stack, so drilling out at level 1 does nothing
		// and sends no notification.
		if (drillDownStockArray.size() > 1) {
			// get current holder
			Holder nextHolder = drillDownStockArray.get(drillDownStockArray.size()-1);
			// The popped holder is closed before removal, undoing the isOpen set by drillInOnCell.
			nextHolder.isOpen = false;
		
			// remove last object
			drillDownStockArray.remove(drillDownStockArray.size()-1);
						
			// finish with work
			visualeObject.rebuildVisualTableOfCells(sortObject);
			visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
			BINotifications.getInstance().notifyReloadAndRedrawView(context);
		}
	}
	
	public String nameOfParentDimension()
	{
		String name = null;
		// At drill level L (2 or more) the parent is the dimension at pivot position L - 2.
		// Example: pivot [3, 0, 1] at level 2 gives dimension 3. At level 1, or when L - 2 falls
		// outside pivot, it returns null.
		if (drillDownStockArray.size() > 1 && drillDownLevel() - 2 < modelProperties.pivot.size() && (drillDownLevel() - 2) > -1) {
					
			 Dimension dimension = cubeItem.getDimensionWhitID(modelProperties.pivot.get(drillDownLevel() - 2).intValue());
			 name = dimension.getName();
		}
		return name;
	}
	
	/**
	 * Lists pivot dimensions in pivot order, skipping parked ones, pairing each name with its
	 * dimension ID for a pivot editor.
	 */
	public ArrayList<BIPivotHelperObject> arrayOfPivotHelpers ()
	{
		ArrayList<BIPivotHelperObject> array = new ArrayList<BIPivotHelperObject>();
		String dimensionName;
		Integer dimenisonIndex;
		for (int i = 0; i < modelProperties.numberOfDimension; i++)
		{
			if ( !modelProperties.parkedDimensions.contains(modelProperties.pivot.get(i)) ) {
				
				dimensionName = cubeItem.getDimensionNameWhitID(modelProperties.pivot.get(i).intValue());
				dimenisonIndex = modelProperties.pivot.get(i);
				
				BIPivotHelperObject helperObject = new BIPivotHelperObject(dimensionName, dimenisonIndex);
				array.add(helperObject);
			}
		}
		return array;
	}
	
	/**
	 * Runs on the worker thread. It copies the given order into a new pivot list, lets
	 * addParkedDimension adjust it, and rebuilds the whole data model. That resets the drill stack
	 * to level 1 and carries over the single filters.
	 */
	public void pivotWithPivotArray(final ArrayList<Integer> pivotArray)
	{
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				modelProperties.pivot = new ArrayList<>();
				modelProperties.pivot.addAll(pivotArray);
				modelProperties.addParkedDimension();
				
				createDataModelWithPivot_newThread();
				
				BINotifications.getInstance().notifyReloadView(context);
			}
		};
		mExService.execute(runnable);
		
	}
	
	public Integer numberOfDimensionItemsForDimensionIndex(Integer dimensionIndex)
	{
		// Uses dimensionIndex directly as the key, with no pivot or drill offset; a missing list
		// counts as 0.
		ArrayList<DimensionItem> dimensionItems = filterObject.uiDimensionsItemsForDimension().objectForKey(dimensionIndex);
		return (dimensionItems == null ? 0 : dimensionItems.size());
	}
	
	public Integer numberOfFilterDimensionItemsForDimensionPage(Integer dimensionIndex) {
		
		Integer numberOf = 0;
		
		// Treats the index as a pivot position; any position beyond the pivot gives 0.
		if ( dimensionIndex < modelProperties.pivot.size() )
		{
			Integer integerIndex = modelProperties.pivot.get(dimensionIndex).intValue();
			ArrayList<DimensionItem> dimensionItems = filterObject.uiDimensionsItemsForDimension().objectForKey(integerIndex);
			numberOf = (dimensionItems == null ? 0 : dimensionItems.size());
		}
		
		return numberOf;

	}
	
	public Integer numberOfFilterDimensionItemsForDimensionIndex(Integer dimensionIndex)
	{
		// Offsets by drill depth, so index 0 maps to the dimension one pivot position past the
		// current level. Example: at level 2, index 0 reads pivot[1], and at level 1 it reads
		// pivot[0].
		int dimensionID = dimensionIndex + drillDownStockArray.size() - 1;
		
		Integer number = 0;
		if( dimensionID < modelProperties.pivot.size() ) {
			ArrayList<DimensionItem> dimensionItems = filterObject.uiDimensionsItemsForDimension().objectForKey(modelProperties.pivot.get(dimensionID).intValue());
			number = (dimensionItems == null ? 0 : dimensionItems.size());
		}
		
		return number;
	}
	
	public String nameOfDimensionItemForRowIndex(Integer index, Integer dimensionIndex)
	{
		String name = null;
		
		// Same drill-relative offset as numberOfFilterDimensionItemsForDimensionIndex. It returns
		// null when the offset position is outside pivot or the row is beyond the item list.
		int dimensionID = dimensionIndex + drillDownStockArray.size() - 1;
		if( dimensionID < modelProperties.pivot.size() ) {
			
			ArrayList<DimensionItem> dimItemsArray = filterObject.uiDimensionsItemsForDimension().objectForKey(modelProperties.pivot.get(dimensionIndex + drillDownStockArray.size() - 1).intValue());
			if (dimItemsArray != null && dimItemsArray.size() > index ) {
				name = dimItemsArray.get(index).getName();
			}
		}
		
		return name;
	}
	
	/**
	 * The filter toggle runs at once on the caller's thread; only the rebuild and redraw are
	 * queued. Java matches int arguments to the (int, int) overload, which reads its second
	 * argument as a pivot position instead of a drill-relative index.
	 */
	public void selectDimensionItemAtRowIndex(Integer index, Integer dimensionIndex) {
		DimensionItem item = getDimensionItemWithRowIndex(index, dimensionIndex);
		
		if ( item != null ) {
						
			boolean isFiltered = filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			
			applaySingleFilterWithDimensionItem(item, !isFiltered);
						
		}
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				visualeObject.rebuildVisualTableOfCells(sortObject);
				visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
				BINotifications.getInstance().notifyReloadAndRedrawView(context);
			}
		};
		mExService.execute(runnable);

	}
	
	/**
	 * Same toggle as above, but the rebuild and redraw happen on the caller's thread before
	 * returning.
	 */
	public void selectDimensionItemInMainThreadAtRowIndex(Integer index, Integer dimensionIndex) {
		DimensionItem item = getDimensionItemWithRowIndex(index, dimensionIndex);
		if ( item != null ) {

			boolean isFiltered = filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			applaySingleFilterWithDimensionItem(item, !isFiltered);
		}
		
		visualeObject.rebuildVisualTableOfCells(sortObject);
		visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
		BINotifications.getInstance().notifyReloadAndRedrawView(context);
	}
	
	/**
	 * Page-based overload: the second argument is used as a pivot position with no drill offset.
	 */
	public void selectDimensionItemAtRowIndex(int index, int pageIndex) {
		DimensionItem item = getDimensionItemWithRowIndex(index, pageIndex);
		if ( item != null ) {
			
			boolean isFiltered = filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			applaySingleFilterWithDimensionItem(item, !isFiltered);
						
		}
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				visualeObject.rebuildVisualTableOfCells(sortObject);
				visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
				BINotifications.getInstance().notifyReloadAndRedrawView(context);
			}
		};
		mExService.execute(runnable);
	}
	
	/**
	 * Rebuilds the table and graphs but, unlike the Integer overload, sends no reload
	 * notification.
	 */
	public void selectDimensionItemInMainThreadAtRowIndex(int index, int pageIndex) {
		DimensionItem item = getDimensionItemWithRowIndex(index, pageIndex);
		if ( item != null ) {
			
			boolean isFiltered = filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			applaySingleFilterWithDimensionItem(item, !isFiltered);
		}
		
		visualeObject.rebuildVisualTableOfCells(sortObject);
		visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
	}
	
	/**
	 * Flips the filter state of the whole dimension at once, then queues the rebuild and redraw.
	 */
	public void selectFilterOnDimension(final Integer index) {
		boolean isFiltered = isFilterSetForDimension(index);
		filterObject.applySingleFilterOnDimension(index, !isFiltered);
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				visualeObject.rebuildVisualTableOfCells(sortObject);
				visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
				BINotifications.getInstance().notifyReloadAndRedrawView(context);
			}

		};
		mExService.execute(runnable);
	}
	
	/**
	 * Same flip as selectFilterOnDimension, rebuilt on the caller's thread with no notification.
	 */
	public void selectFilterOnDimensionInMainThread(final Integer index) {
		boolean isFiltered = isFilterSetForDimension(index);
		filterObject.applySingleFilterOnDimension(index, !isFiltered);

		visualeObject.rebuildVisualTableOfCells(sortObject);
		visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
	}

	public boolean isDimensionItemFilteredAtRowIndex(Integer index, Integer dimensionIndex)
	{

		// The range check on dimensionIndex ignores the drill offset. The count call returns 0
		// when the offset position falls outside pivot, so the index test fails, and
		// getDimensionItemWithRowIndex below never reads past pivot.
		if (dimensionIndex >= 0 && 
			dimensionIndex < modelProperties.pivot.size() && 
			index >=0 &&  
			index < numberOfFilterDimensionItemsForDimensionIndex(dimensionIndex)) {
			
			DimensionItem item = getDimensionItemWithRowIndex(index, dimensionIndex);
			if ( item != null ) {
				return filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			}
		}
		
		return false;
	}
	
	public boolean isDimensionItemFilteredAtRowIndex(int index, int pageIndex)
	{
		
		// Every bound here uses the same absolute pivot position that the page overload of
		// getDimensionItemWithRowIndex reads.
		if (pageIndex >= 0 && 
			pageIndex < modelProperties.pivot.size() && 
			index >=0 &&  
			index < numberOfFilterDimensionItemsForDimensionPage(pageIndex)) {
			
			DimensionItem item = getDimensionItemWithRowIndex(index, pageIndex);
			if ( item != null ) {
				return filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
			}
		}
		
		return false;
	}
	
	/**
	 * A null item counts as not filtered.
	 */
	public boolean isDimensionItemFiltered(DimensionItem item) {
		if ( item != null ) {
			return filterObject.isFilterOnWithDimensionItemID(item.getDimItemId(), item.getDimension().getDimID().intValue());
		}
		else {
			return false;
		}
	}
	
	public DimensionItem getDimensionItemWithRowIndex(Integer index, Integer dimensionIndex) {
		// There is no pivot bounds check: dimensionIndex + drillDownLevel() - 1 must be below
		// pivot.size(), or pivot.get throws. Only the row index is guarded.
		ArrayList<DimensionItem> dimItemsArray = filterObject.uiDimensionsItemsForDimension().objectForKey(modelProperties.pivot.get(dimensionIndex + drillDownStockArray.size() - 1).intValue());
		return ( ( dimItemsArray != null && dimItemsArray.size() > index ) ? dimItemsArray.get(index) : null );
	}
	
	public DimensionItem getDimensionItemWithRowIndex(int index, int pageIndex) {
		// pageIndex must be a valid pivot position; only the row index is guarded.
		ArrayList<DimensionItem> dimItemsArray = filterObject.uiDimensionsItemsForDimension().objectForKey(modelProperties.pivot.get(pageIndex).intValue());
		return ( ( dimItemsArray != null && dimItemsArray.size() > index ) ? dimItemsArray.get(index) : null );
	}
	
	/**
	 * Drill-relative like nameOfDimensionItemForRowIndex; null when the offset position is outside
	 * pivot.
	 */
	public String nameOfDimensionAtDimensionIndex(Integer dimensionIndex)
	{
		int dimensionID = dimensionIndex + drillDownStockArray.size() - 1;
		String name = null;
		
		if ( dimensionID < modelProperties.pivot.size() ) {
			Dimension dimension = cubeItem.getDimensionWhitID(modelProperties.pivot.get(dimensionIndex + drillDownStockArray.size() - 1).intValue());
			name = dimension.getName(); 
		}
			
		return name;
	}
	
	/**
	 * Absolute pivot position, with no drill offset.
	 */
	public String nameOfDimensionAtIndex(Integer dimensionIndex) {
		
		String name = null;
		
		if ( dimensionIndex < modelProperties.pivot.size() ) {
			Dimension dimension = cubeItem.getDimensionWhitID(modelProperties.pivot.get(dimensionIndex).intValue());
			name = dimension.getName(); 
		}
			
		return name;
	}
	
	public boolean isFilterSet()
	{
		return(filterObject.isFilterSet());
	}
	
	public boolean isFilterSetForDimension(Integer dimensionID)
	{
		return(filterObject.isFilterSetForDimension(dimensionID));
	}
	
	/**
	 * Marks the item itself so the list shows its state, then forwards the filter by dimension ID
	 * and item ID.
	 */
	public  void applaySingleFilterWithDimensionItem(DimensionItem dimensionItem, boolean on)
	{
		// set visual 
		dimensionItem.isFiltered = on;
		
		applaySingleFilterWithDimensionID(dimensionItem.getDimension().getDimID().intValue(), dimensionItem.getDimItemId(), on);
	}
	
	public void applaySingleFilterWithDimensionID(Integer dimensionID, Integer dimensionItemID, boolean on)
	{
		// create dummy holder for filter
		Holder holder = new Holder();
		holder.dimensionIDLevel = dimensionID;
		holder.dimensionItemID = dimensionItemID;
		
		applaySingleFilterOnHolder(holder, on);
	}
	
	public void applaySingleFilterOnHolder(Holder holder, boolean on)
	{
		// apply filter on holder
		filterObject.applaySingleFilterOnHolder(holder, on);
	}
	
	public void applySingleFilterOnHolders(HashMap<Holder, Holder> holders, boolean on) {
		
		filterObject.applySingleFilterOnHolders(holders, on);
		
	}
	
	private void applySingleFilterOnHoldersTest(HashMap<Holder, Holder> holders, boolean on) {
		
		filterObject.applySingleFilterOnHolders(holders, on);		
		visualeObject.rebuildVisualTableOfCells(sortObject);
		
	}
	
	/**
	 * Float overload: takes slider fractions and queues the conversion and the filter change on
	 * the worker thread.
	 */
	public void applayRangeFilterForDimensionID(final Integer dimensionID, final Integer measurementID, final float min, final float max)
	{
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				applayRangeFilterInMainThreadForDimensionID(dimensionID, measurementID, min, max);
			}
		};
		mExService.execute(runnable);
	}
	
	/**
	 * When isMinMax is true the range filter for the measurement is removed; otherwise it is
	 * stored. Either way the dimension's range filters are reapplied and the view is rebuilt and
	 * redrawn on the caller's thread.
	 */
	public void applayRangeFilterForDimensionID(Integer dimensionID, Integer measurementID, long min, long max, boolean isMinMax)
	{
		
		if ( !isMinMax ) {
			filterObject.addRangeFilterForDimension(dimensionID, measurementID, min, max);
		}
		else {
			filterObject.removeRangeFilterForDimension(dimensionID, measurementID);
		}
		
		
		filterObject.applayRangeFilterForDimension(dimensionID);
		visualeObject.rebuildVisualTableOfCells(sortObject);
		visualeObject.calculateGraphsItems(sortObject, allFixedDimensionsForCharts);
		BINotifications.getInstance().notifyReloadAndRedrawView(context);
	}
	
	public void applayRangeFilterInMainThreadForDimensionID(Integer dimensionID, Integer measurementID, float min, float max)
	{
		// A slider covering the full span from 0 to 1 means "no range", so the filter is removed
		// instead of being stored as a bound.
		boolean z = ((min == 0) && (max == 1));
		BIFilterMinMaxReturnObject minMax = filterObject.getMinAndMaxFromPercentageForDimension(dimensionID, measurementID, min, max);
		// filterObject converts the fractions to absolute bounds. Its minValue and maxValue must
		// hold Long objects, or the casts throw ClassCastException.
		applayRangeFilterForDimensionID(dimensionID, measurementID, ((Long)minMax.minValue).longValue(), ((Long)minMax.maxValue).longValue(), z);
	}
	
	public BIFilterMinMaxReturnObject getMinMaxObjectForDimensionID(Integer dimensionID, Integer measurementID)
	{
		return(filterObject.getMinandMaxForDimension(dimensionID, measurementID));
	}
	
	public BIFilterMinMaxReturnObject sliderPositionOnDimensionIndex(Integer dimensionIndex, Integer measurementIndex)
	{
		// Returns the current filter bounds as slider fractions, the reverse of
		// getMinMaxForSliderPositionOnDimensionIndex.
		return(filterObject.getMinAndMaxPercentageForDimension(dimensionIndex, measurementIndex));
	}
	
	public BIFilterMinMaxReturnObject getMinMaxForSliderPositionOnDimensionIndex(Integer dimensionIndex, Integer measurementIndex, float min, float max)
	{
		return(filterObject.getMinAndMaxFromPercentageForDimension(dimensionIndex, measurementIndex, min, max));
	}
	
	public BIFilterMinMaxReturnObject getAbsoluteMinandMaxForDimension(Integer dimensionID, Integer measurementID)
	{
		return(filterObject.getAbsoluteMinandMaxForDimension(dimensionID, measurementID));
	}
	
	public boolean isFilerDefinedForDimensionId(Integer dimensionID, Integer measurementID)
	{
		return(filterObject.isRangeFilterOnWithDimensionID(dimensionID, measurementID));
	}
	
	
	public BIGraphObject getGraphsItemsForMeasurementID(Integer measurementID, Number dimensionID)
	{

		if (dimensionID != null )
		{
			// Graph objects are keyed by measurementID + (dimensionID + 1) * 10. Example:
			// measurement 2 with dimension 0 gives 12, with dimension 3 gives 42, and with no
			// dimension gives 2.
			return(visualeObject.graphObjects.get(measurementID+(dimensionID.intValue()+1)*10));
		}
		else
		{
			return(visualeObject.graphObjects.get(measurementID));	
		}
		
	}
	
	/**
	 * Passes -1 so the comparator sorts in descending order and the head holds the largest values.
	 */
	public BIGraphObject getGraphsItemsForMeasurementIDTop(Integer measurementID, Number dimensionID, Integer top){
		return getGraphsItemsForMeasurementID(measurementID, dimensionID, top, -1);
	}
	
	/**
	 * Passes 1 so the comparator keeps ascending order and the head holds the smallest values.
	 */
	public BIGraphObject getGraphsItemsForMeasurementIDLow(Integer measurementID, Number dimensionID, Integer lower){
		return getGraphsItemsForMeasurementID(measurementID, dimensionID, lower, 1);
	}
	
	/**
	 * Returns at most top items, using isTop to choose the end. Example: values [5, 9, 1, 7] with
	 * top 2 give [9, 7] for Top and [1, 5] for Low.
	 */
	public BIGraphObject getGraphsItemsForMeasurementID(Integer measurementID, Number dimensionID, final Integer top, final int isTop){
		
		BIGraphObject graph = getGraphsItemsForMeasurementID(measurementID, dimensionID);
		
		// With no more items than requested, the stored graph object itself is returned untrimmed.
		// Otherwise the trimmed array is assigned to the object from deepClone, not to the one
		// kept in graphObjects.
		if ( graph.grapItems.length > top )
		{
			graph = (BIGraphObject) graph.deepClone();
			
			ArrayList<BIVisualGraphElement> sortedItems = new ArrayList<BIVisualGraphElement>(Arrays.asList(graph.grapItems()));
			
			Collections.sort(sortedItems, new Comparator<BIVisualGraphElement>(){

				@Override
				public int compare(BIVisualGraphElement obj1, BIVisualGraphElement obj2) {
					int result = 0;
					// Nulls and elements whose class is not exactly BIVisualGraphElement compare
					// as equal to everything, so the sort leaves them unordered relative to the
					// rest.
					if ( obj1 != null && obj2 != null ) {
						if ( obj1.getClass().equals(BIVisualGraphElement.class) 
								&& obj2.getClass().equals(BIVisualGraphElement.class)) {
							result = 0;
							
							// Values are compared through longValue, so two values with the same
							// whole part tie.
							if (obj1.value.longValue() > obj2.value.longValue()) {
								result = 1;
							}
							if (obj1.value.longValue() < obj2.value.longValue()) {
								result = -1;
							}
							result = result * isTop;
						}
					}
					return result;
				}
			});
			
			// The clone gets a new array of just the sorted head. For example, with 10 items and
			// top 3, it holds the 3 items that sort first.
			graph.grapItems = sortedItems.subList(0, top).toArray(new BIVisualGraphElement[top]);
		}
		
		return graph;
	}
	
	/**
	 * Delegates to the visual object, passing the aggregate type, format mask and base through
	 * unchanged.
	 */
	public BIKPIObject getKPIForMeasurement(Integer measurementId, int agregateType, String formatMask, long base) {
		return visualeObject.getKPIForMeasurement(measurementId, agregateType, formatMask, base);
	}

}
