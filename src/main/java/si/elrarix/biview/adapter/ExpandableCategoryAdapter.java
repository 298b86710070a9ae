/*
 * Feeds an ExpandableListView with one group per category of a DataHolder and one child per
 * occupied cube slot in that category's pages. setData detaches the listeners of the previous
 * holder, stores the new one and calls ParseData, which rebuilds the header list and the
 * title-keyed child map of CubeHolder snapshots. getChildView pairs each snapshot with the live
 * Cube found by getCube, which walks the slots in the same order, and with its database record,
 * then binds them into a CubeCellView and highlights the child named by mSelectedIdx. setData does
 * not call notifyDataSetChanged itself, and every group view forces its group expanded when drawn.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubePage;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.table.DBOCubeItem;
import si.elrarix.biview.enums.DashViewType;
import si.elrarix.biview.enums.SourceType;
import si.elrarix.biview.interfaces.ExpandableListViewListener;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.ui.CubeCellView;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.Utils;

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter {

    /**
     * setData sets both holders to the same object; only originalDataHolder is used to detach
     * listeners, while ParseData and getCube read dataHolder.
     */
    DataHolder originalDataHolder;
    DataHolder dataHolder;

    /**
     * Filled once in the constructor and shared by every CubeCellView this adapter creates.
     */
    private Drawable[] mPreloadedImages;
    private Server mServer;
    private CubeMenuInterface mCubeMenuListener;
    private CubeCellView.CubeCellInteface mClickedListener;
    /**
     * Highlighted cell as {groupPosition, childPosition}; null means no cell is highlighted.
     */
    private int[] mSelectedIdx;
    private ExpandableListViewListener expandableListener;

    private Context _context;

    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, List<CubeHolder>> _listDataChild;

    private ArrayList<CubeHolder> cubeHoldersArray;

    private AutoResizeTextView mTransitionTextView;
    private boolean mCloseTransition = false;

    /**
     * Creates the list on first call and returns the same instance afterwards.
     */
    private ArrayList<CubeHolder> cubeHoldersArray() {
        if (cubeHoldersArray == null)
            cubeHoldersArray = new ArrayList<CubeHolder>();

        return cubeHoldersArray;
    }

    /**
     * Handed unchanged to each new CubeCellView.
     */
    public interface CubeMenuInterface {
        public void onRefreshStart();
        public void onRefreshStop();
    }

    /**
     * Display values copied from a Cube when ParseData runs, so later changes to the cube are not
     * seen until ParseData runs again.
     */
    private class CubeHolder {
        String title;
        Date downloadedDate;
        Date updatedDate;
        DashViewType type;
        SourceType sourceType;
        int widgets;

        private CubeHolder(String title, Date downloadedDate,
                           Date updatedDate, DashViewType type, SourceType sourceType, int widgets) {
            this.title = title;
            this.downloadedDate = downloadedDate;
            this.updatedDate = updatedDate;
            this.type = type;
            this.sourceType = sourceType;
            this.widgets = widgets;
        }
    }

    public ExpandableCategoryAdapter(Context context,
                                     List<String> listDataHeader, HashMap<String, List<CubeHolder>> listChildData,
                                     Server server, CubeMenuInterface cubeMenuListener, CubeCellView.CubeCellInteface clickedListener) {
        _context = context;
        _listDataHeader = listDataHeader;
        _listDataChild = listChildData;

        originalDataHolder = null;
        dataHolder = null;

        mServer = server;
        mCubeMenuListener = cubeMenuListener;
        mClickedListener = clickedListener;

        // Index order is xls, csv, dropbox, jira, database, and CubeCellView receives the array in
        // that order.
        mPreloadedImages = new Drawable[5];

        mPreloadedImages[0] = context.getResources().getDrawable(R.drawable.sourcetype_xls);
        mPreloadedImages[1] = context.getResources().getDrawable(R.drawable.sourcetype_csv);
        mPreloadedImages[2] = context.getResources().getDrawable(R.drawable.sourcetype_dropbox);
        mPreloadedImages[3] = context.getResources().getDrawable(R.drawable.sourcetype_jira);
        mPreloadedImages[4] = context.getResources().getDrawable(R.drawable.sourcetype_database);
    }

    /**
     * The lists are cleared in place first, so a caller still holding them also sees them empty;
     * passing null leaves both lists empty and getGroupCount at zero.
     */
    public void setData(DataHolder data) {
        if(_listDataHeader != null)
            _listDataHeader.clear();

        if(_listDataChild != null)
            _listDataChild.clear();

        //clear the previous listeners
        if(originalDataHolder != null) {
            // Detaching here means the replaced holder keeps no listeners after the switch.
            originalDataHolder.setOnCubeListener(null);
            originalDataHolder.setOnCategoryListener(null);
        }

        originalDataHolder = data;
        dataHolder = data;

        ParseData();
    }

    public void ParseData() {

        // With no data the existing collections are cleared rather than replaced, and a null
        // header list stays null, which getGroupCount treats as zero groups.
        if(dataHolder == null || dataHolder.listSize() <= 0) {
            if(_listDataHeader != null)
                _listDataHeader.clear();

            if(_listDataChild != null)
                _listDataChild.clear();
        } else {

            // Fresh collections replace the old ones, so lists passed to the constructor are no
            // longer referenced after the first non-empty parse.
            _listDataHeader = new ArrayList<>();
            _listDataChild = new HashMap<>();

            for(int i = 0; i < dataHolder.listSize(); i++) {
                CubeCategory category = dataHolder.getCategory(i);
                _listDataHeader.add(category.getTitle());

                ArrayList<CubeHolder> childArray = new ArrayList<>();

                for(int j = 0; j < category.size(); j++) {
                    CubePage cb = category.getCubePage(j);
                    // The bound is inclusive: a page whose last cube index is 3 is probed at slots
                    // 0 to 3, and only non-null slots become children, so cubes at 0 and 2 give
                    // two children.
                    for(int k = 0; k <= cb.getLastCubeIndex(); k++) {

                        Cube cube = cb.getCube(CubePage.Position.fromIndex(k));
                        if(cube != null) {
                            childArray.add(new CubeHolder(
                                    cube.getTitle(),
                                    cube.getDownlodedDate(),
                                    cube.getUpdateDate(),
                                    DashViewType.fromInt(cube.getType()),
                                    SourceType.fromInt(cube.getSourceType()),
                                    cube.getPanelCount()));
                        }
                    }
                }

                // Children are keyed by title, so two categories with the same title both end up
                // showing the list stored last.
                _listDataChild.put(category.getTitle(), childArray);
            }
        }
    }

    /**
     * Maps a flat child position to a cube by walking pages and slots in the same order as
     * ParseData, skipping empty slots.
     */
    public Cube getCube(int groupPosition, int childPosition) {
        CubeCategory category = dataHolder.getCategory(groupPosition);
        int count = 0;
        for (int j = 0; j < category.size(); j++) {
            CubePage cb = category.getCubePage(j);
            for (int k = 0; k <= cb.getLastCubeIndex(); k++) {
                Cube cube = cb.getCube(CubePage.Position.fromIndex(k));
                // count advances only for non-null cubes because the && short-circuits; with slots
                // [A, null, B] and childPosition 1, A leaves count at 1, the null is skipped, and
                // B matches. A position past the last cube returns null.
                if (cube != null && count++ == childPosition)
                    return cube;
            }
        }
        return null;
    }

    public DBOCubeItem getCubeItem(Long cubeId) {
        // Looks up the stored record for the cube's id through DatabaseUtils.
        return DatabaseUtils.getCubeItem(cubeId);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group through its title, so the child list is whatever the map holds under
        // that title.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CubeHolder child = (CubeHolder) getChild(groupPosition, childPosition);

        // The snapshot comes from the last ParseData while the cube comes from walking dataHolder
        // now, so both agree only while the holder's pages are unchanged since that parse; a null
        // cube here stops the bind at getId.
        final Cube cube = getCube(groupPosition, childPosition);
        final DBOCubeItem cubeItem = getCubeItem(cube.getId());

        // New cells get full width and wrapped height; recycled cells are only re-bound through
        // setData.
        if (convertView == null) {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            CubeCellView ccv = new CubeCellView(_context, mCubeMenuListener, mClickedListener, mPreloadedImages);

            ccv.setData(mServer, cube, cubeItem, child.sourceType, child.title, child.downloadedDate, child.updatedDate, child.widgets);
            ccv.setLayoutParams(params);
            convertView = ccv;
        } else {
            ((CubeCellView)convertView).setData(mServer, cube, cubeItem, child.sourceType, child.title, child.downloadedDate, child.updatedDate, child.widgets);
        }

        ((CubeCellView)convertView).setRootBackground(_context.getResources().getDrawable(R.drawable.list_selector));
        // The default background is applied just before this on every bind, so a recycled cell
        // that was highlighted before loses it unless it is still the selected pair.
        if (mSelectedIdx != null && groupPosition == mSelectedIdx[0] && childPosition == mSelectedIdx[1])
            ((CubeCellView)convertView).setRootBackground(_context.getResources().getDrawable(R.drawable.list_selector_detail));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null header list gives zero groups.
        return this._listDataHeader != null ? this._listDataHeader.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they shift when categories change.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_listview_group, null);
            // The minimum height is in pixels, not dp.
            convertView.setMinimumHeight(80);
        }

        AutoResizeTextView lblListHeader = (AutoResizeTextView) convertView
                .findViewById(R.id.expandable_listview_group_title);

        // The layout's text size is capped by the text_group dimension so long titles shrink
        // instead of overflowing.
        lblListHeader.setMaxTextSize(_context.getResources().getDimension(
                R.dimen.text_group));
        lblListHeader.setText(headerTitle);

        ExpandableListView expandableListView = (ExpandableListView)parent;
        // Expanding on every bind keeps all groups open, so a collapsed group reopens the next
        // time its header is drawn; the parent must be an ExpandableListView.
        expandableListView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Animates the view's left margin to 100 dp; the view's layout params must be
     * MarginLayoutParams or the cast fails.
     */
    public void openUtilityView(ViewGroup view) {
        TransitionManager.beginDelayedTransition(view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(Utils.dpToPx(100),0,0,0);
        view.setLayoutParams(params);
    }

    /**
     * Animates all margins back to zero, undoing openUtilityView.
     */
    public void closeUtilityView(ViewGroup view) {
        TransitionManager.beginDelayedTransition(view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(0,0,0,0);
        view.setLayoutParams(params);
    }

    /**
     * Only cells bound after this call use the new server.
     */
    public void setServer(Server server) {
        mServer = server;
    }

    public void setSelectedIdx(int[] idx) {
        // Keeps the caller's array itself, so later calls to the two-argument overload write into
        // that same array; null removes the highlight.
        mSelectedIdx = idx;
    }

    public void setSelectedIdx(int groupPosition, int childPosition) {
        // The array is created once and then overwritten in place; neither overload refreshes
        // views, so the highlight shows on the next bind.
        if (mSelectedIdx == null)
            mSelectedIdx = new int[]{groupPosition, childPosition};

        mSelectedIdx[0] = groupPosition;
        mSelectedIdx[1] = childPosition;
    }
}
