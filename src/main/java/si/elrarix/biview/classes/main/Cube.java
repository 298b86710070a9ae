/*
 * Cube record that can also drive one of four item tiles in a page layout. initCubeView binds the
 * tile's child views, registers this object for click and long click and fills the tile through
 * updateCubeView, which shows the title, the download and update dates split into day, month and
 * year, and an icon chosen by type; removeCubeView detaches the listeners and drops every view
 * reference. Clicks go to the LoadCubeListener, a long click starts a drag carrying this cube, and
 * the progress methods animate a download. Identity rests on category id plus id, and insertCube
 * and savePosition write category-to-cube link rows only while some view is bound.
 */
package si.elrarix.biview.classes.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOCategoryToCube;
import si.elrarix.biview.database.table.DBOCategoryToCube;
import si.elrarix.biview.database.table.DBOCube;
import si.elrarix.biview.enums.DashViewType;
import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.utils.Utils;

public class Cube extends DBOCube implements View.OnClickListener, View.OnLongClickListener {

    private TextView vDayDownloaded;
    private TextView vDayUploaded;
    private TextView vMonthDownloaded;
    private TextView vMonthUploaded;
    private TextView vTitle;
    private LoadCubeListener listener;
    private ProgressBar vProgress;
    private ImageView vType;
    private TextView vYearDownloaded;
    private TextView vYearUploaded;
    private View vView;
    private ImageButton vInfo;
    /**
     * Set by setInvisibleCube and consumed by setInvisible, which hides the tile once and then
     * clears it.
     */
    boolean invisible = false;

    public Cube() {
        super();
    }

    public Cube(Long id, Long cubeDetails_id, Long cubeCategory_id, Number cubeID, Number billable, Date downlodedDate, Number position, String title, Number type,
            Date updateDate, Long server_id, Long cubeServerId, Number sourceType, Number panelCount) {
        super(id, cubeDetails_id, cubeCategory_id, cubeID, billable, downlodedDate, position, title, type, updateDate, server_id, cubeServerId, sourceType, panelCount);
    }

    /**
     * Generate the Cube with sub view at the layout at the specific position
     * 
     * @param root
     *            the {@link View} root from who we will search the sub views
     * @param pos
     *            the position it should occupied: first, second, third or forth
     */
    public void initCubeView(View root, CubePage.Position pos) {
        // A null root leaves the current bindings untouched; otherwise vView is cleared first, so
        // a slot that is absent from root leaves the cube without a tile.
        if (root != null) {
            vView = null;

            // FIRST, SECOND and THIRD map to item1, item2 and item3, and any other value falls
            // back to item4.
            switch (pos) {
            case FIRST:
                vView = root.findViewById(R.id.item1);
                break;

            case SECOND:
                vView = root.findViewById(R.id.item2);
                break;

            case THIRD:
                vView = root.findViewById(R.id.item3);
                break;

            default:
                vView = root.findViewById(R.id.item4);
                break;
            }

            if (vView != null) {
                vView.setVisibility(View.VISIBLE);
                vProgress = (ProgressBar) vView.findViewById(R.id.progress);
                vTitle = (TextView) vView.findViewById(R.id.text);
                vInfo = (ImageButton) vView.findViewById(R.id.info);
                vDayDownloaded = (TextView) vView.findViewById(R.id.downloaded_day);
                vMonthDownloaded = (TextView) vView.findViewById(R.id.downloaded_month);
                vYearDownloaded = (TextView) vView.findViewById(R.id.downloaded_year);
                vDayUploaded = (TextView) vView.findViewById(R.id.uploaded_day);
                vMonthUploaded = (TextView) vView.findViewById(R.id.uploaded_month);
                vYearUploaded = (TextView) vView.findViewById(R.id.uploaded_year);
                vType = (ImageView) vView.findViewById(R.id.type);

                // Registering on both the tile and the info button lets onClick tell them apart by
                // view id.
                vView.setOnLongClickListener(this);
                vView.setOnClickListener(this);
                vInfo.setOnClickListener(this);
                // Fills the freshly bound views from this cube's own stored title and type.
                updateCubeView(getTitle(), getType().intValue());
            }
        }
    }

    /**
     * Set the listeners of the sub views to null
     */
    public void removeCubeView() {
        if (vView != null) {
            vView.setOnLongClickListener(null);
            vView.setOnClickListener(null);
        }

        if (vInfo != null) {
            vInfo.setOnClickListener(null);
        }

        // With every reference dropped, later updateCubeView and setProgress calls do nothing
        // until the next initCubeView.
        vView = null;
        vInfo = null;
        vType = null;
        vProgress = null;
        vYearUploaded = null;
        vYearDownloaded = null;
        vTitle = null;
        vMonthUploaded = null;
        vMonthDownloaded = null;
        vDayUploaded = null;
        vDayDownloaded = null;
    }

    /**
     * Set the {@link LoadCubeListener} to this object
     * 
     * @param listener
     *            the {@link LoadCubeListener} listener
     */
    public void setOnCubeListener(LoadCubeListener listener) {
        this.listener = listener;
    }

    /**
     * Set this object basic data from the given {@link Cube} object
     * 
     * @param cube
     *            the cube from witch to get the data
     */
    public void updateData(Cube cube) {
        // Copies ten stored fields; server ids, source type and panel count keep their values, and
        // a null cube changes nothing.
        if (cube != null) {
            this.setId(cube.getId());
            this.setCubeID(cube.getCubeID());
            this.setCubeDetails_Id(cube.getCubeDetails_Id());
            this.setCubeCategory_id(cube.getCubeCategory_id());
            this.setBillable(cube.getBillable());
            this.setDownlodedDate(cube.getDownlodedDate());
            this.setPosition(cube.getPosition());
            this.setTitle(cube.getTitle());
            this.setType(cube.getType());
            this.setUpdateDate(cube.getUpdateDate());
        }
    }

    /**
     * Set {@link CubeCategory} id and type to this object
     * 
     * @param category
     *            the category to set
     */
    public void updateCategory(CubeCategory category) {
        // The cube takes the category's type as its own, and that type decides the icon on the
        // next view refresh.
        if (category != null) {
            this.setCubeCategory_id(category.getId());
            this.setType(category.getType());
        }
    }

    /**
     * Refresh the values of the view of this object
     * 
     * @see #updateCubeView(String, int)
     */
    public void updateCubeView() {
        updateCubeView(this);
    }

    /**
     * Mark this object view to be made invisible
     */
    public void setInvisibleCube() {
        invisible = true;
    }

    /**
     * Set the sub {@link View} INVISIBLE if it was marked
     * 
     * @see Cube#setInvisibleCube()
     */
    public void setInvisible() {
        // The flag is cleared before hiding, so each setInvisibleCube call hides the tile at most
        // once.
        if (invisible) {
            invisible = false;
            vView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refresh the values of the view of this object with the params from the
     * given cube
     * 
     * @param cube
     *            the object with the parameters
     * @see #updateCubeView(String, int)
     */
    public void updateCubeView(Cube cube) {
        // Only the title comes from the given cube; dates and the type icon are still read from
        // this object.
        if (cube != null) {
            this.updateCubeView(cube.getTitle(), cube.getType().intValue());
        }
    }

    /**
     * Refresh the values of the view of this object with the params set
     * 
     * @param name
     *            the new name to set
     * @param catType
     *            the category type
     */
    public void updateCubeView(String name, int catType) {
        if (vView != null) {
            // Title colour and progress drawable are the same orange for every cube.
            int color = vView.getResources().getColor(R.color.orange);
            Drawable colorProgress = vView.getResources().getDrawable(R.drawable.progress_orange);
            Calendar calendar = Calendar.getInstance();

            if (vTitle != null) {
                vTitle.setText(name == null ? "" : name);
                vTitle.setTextColor(color);
            }

            if ((vDayDownloaded != null) && (vMonthDownloaded != null) && (vYearDownloaded != null)) {
                // A missing date, or one at or before time 0, shows N/A with an empty month and
                // year instead of a real date.
                if ((this.getDownlodedDate() != null) && (this.getDownlodedDate().getTime() > 0)) {
                    calendar.setTimeInMillis(this.getDownlodedDate().getTime());
                    vDayDownloaded.setText(Utils.getDay(calendar));
                    vMonthDownloaded.setText(Utils.getMonth(calendar, vDayDownloaded.getContext()));
                    vYearDownloaded.setText(Utils.getYear(calendar));
                } else {
                    vDayDownloaded.setText("N/A");
                    vMonthDownloaded.setText("");
                    vYearDownloaded.setText("");
                }
            }

            if ((vDayUploaded != null) && (vMonthUploaded != null) && (vYearUploaded != null)) {
                if ((this.getUpdateDate() != null) && (this.getUpdateDate().getTime() > 0)) {
                    // The same Calendar used for the download date is reset here from the update
                    // time, so the earlier value does not carry over.
                    calendar.setTimeInMillis(this.getUpdateDate().getTime());
                    vDayUploaded.setText(Utils.getDay(calendar));
                    vMonthUploaded.setText(Utils.getMonth(calendar, vDayUploaded.getContext()));
                    vYearUploaded.setText(Utils.getYear(calendar));
                } else {
                    vDayUploaded.setText("N/A");
                    vMonthUploaded.setText("");
                    vYearUploaded.setText("");
                }
            }

            if (vProgress != null) {
                vProgress.setProgressDrawable(colorProgress);
            }

            if (vType != null) {
                // The icon follows this cube's stored type: TEXT and CHART share the chart circle,
                // and every other type gets the mixed circle.
                DashViewType type = DashViewType.fromInt(this.getType().intValue());

                switch (type) {
                case TEXT:
                case CHART:
                    vType.setImageResource(R.drawable.chart_circle);
                    break;

                default:
                    vType.setImageResource(R.drawable.mix_circle);
                    break;
                }
            }
        }
    }

    /**
     * Runs the listener to copy this cube
     */
    public void notifyCubeCopy() {
        // Does nothing when no listener has been set.
        if (listener != null) {
            listener.onCubeCopyListener();
        }
    }

    /**
     * Start the download animation. Will set the progress to 0 and hide the
     * type image
     * 
     * @param name
     *            not used
     */
    public void startProgress(String name) {
        // Hides the type icon while the bar runs from 0 against a fixed maximum of 100, so
        // setProgress values are read against 100.
        vType.setVisibility(View.INVISIBLE);
        vProgress.setMax(100);
        vProgress.setProgress(0);
    }

    /**
     * Set the progress of the cube download animation
     * 
     * @param progress
     *            the new progress value
     * @param add
     *            not used
     */
    public void setProgress(int progress, String add) {
        // Ignored when the tile is not bound.
        if (vProgress != null) {
            vProgress.setProgress(progress);
        }
    }

    /**
     * End the download animation. Will set the progress to 0 and show the type
     * image
     * 
     */
    public void endProgress() {
        // Brings the icon back and resets the bar to 0, undoing startProgress.
        vType.setVisibility(View.VISIBLE);
        vProgress.setProgress(0);
    }

    /**
     * Get the view of this object
     * 
     */
    public View getView() {
        return vView;
    }

    /**
     * Get the hashcode of this object. It is calculated from the current values
     * of the {@link Cube#getCubeCategory_id()} and {@link Cube#getId()}
     * 
     * @see Cube#getCubeCategory_id()
     * @see Cube#getId()
     */
    @Override
    public int hashCode() {
        // Mixes each id the way Long.hashCode does; e.g. category id 2 and id 5 give 31 * (31 + 2)
        // + 5 = 1028. It uses the same two values as equals, so the two stay consistent.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (this.getCubeCategory_id() ^ (this.getCubeCategory_id() >>> 32));
        result = prime * result + (int) (this.getId() ^ (this.getId() >>> 32));
        return result;
    }

    /**
     * Check is the objects are the same. It is calculated from the current
     * values of the {@link Cube#getCubeCategory_id()} and {@link Cube#getId()}
     * 
     * @see Cube#getCubeCategory_id()
     * @see Cube#getId()
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;

        if (this == obj) {
            equal = true;
        } else if (obj == null) {
            equal = false;
        } else if (!(obj instanceof Cube)) {
            equal = false;
        } else {
            Cube other = (Cube) obj;

            // Objects.equals treats two null ids as equal, so two cubes whose ids are both null
            // and whose category ids match compare equal.
            if (!Objects.equals(this.getCubeCategory_id(), other.getCubeCategory_id()) || !Objects.equals(this.getId(), other.getId())) {
                equal = false;
            }
        }

        return equal;
    }

    @Override
    public String toString() {
        // Locale.US fixes the digits, and the id is padded to three characters, e.g. id 7 with
        // title Sales gives "  7: Sales".
        return String.format(Locale.US, "%3d: %s", this.getId(), this.getTitle() != null ? this.getTitle() : "null");
    }

    @SuppressLint("DefaultLocale")
    public boolean filter(String filter) {
        String regex;

        if ((getTitle() != null) && (filter != null)) {
            // Each space becomes .* .*, so the words may have other text around them but must stay
            // in order with a space between them; e.g. "sa q1" becomes .*sa.* .*q1.* and matches
            // "Sales for Q1".
            regex = StringUtils.replace(filter, " ", ".* .*");
            regex = ".*" + regex + ".*";

            try {
                // Both sides are lowercased, so matching ignores case; any other regex characters
                // in the filter keep their regex meaning.
                if (getTitle().toLowerCase().matches(regex.toLowerCase())) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                // A filter that is not a valid pattern, such as one with an unclosed bracket,
                // matches nothing instead of throwing.
                return false;
            }
        }

        return false;
    }

    public void insertCube() {
        // The row is written only while some view of this cube is bound; the fallback chain just
        // picks the first non-null one.
        View view = vView != null ? vView : (vTitle != null ? vTitle : (vProgress != null ? vProgress : null));

        if (view != null) {
            DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
            DAOCategoryToCube daoCategoryToCube = daoSession.getCategoryToCubeDao();
            // The null first argument leaves the link row id to the database; category id, cube
            // id, server id and position come from this cube.
            DBOCategoryToCube ctc = new DBOCategoryToCube(null, this.getCubeCategory_id(), this.getId(), this.getServer_id(), this.getPosition());
            // Runs on the calling thread, unlike savePosition.
            daoCategoryToCube.insert(ctc);
        }
    }

    public void savePosition() {
        View view = vView != null ? vView : (vTitle != null ? vTitle : (vProgress != null ? vProgress : null));

        if (view != null) {
            // The database work runs on a new background thread, and getId and getPosition are
            // read when the thread runs, not when savePosition was called.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
                    DAOCategoryToCube daoCategoryToCube = daoSession.getCategoryToCubeDao();
                    // Matches on cube id only, so every category link of this cube gets the same
                    // position.
                    List<DBOCategoryToCube> listCtC = daoCategoryToCube.queryBuilder().where(DAOCategoryToCube.Properties.CubeId.eq(getId())).list();

                    for (DBOCategoryToCube item : listCtC) {
                        item.setPosition(getPosition().floatValue());
                    }

                    // Skips the transaction when no link rows exist.
                    if (listCtC.size() > 0) {
                        daoCategoryToCube.updateInTx(listCtC);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The info button has its own id; clicks on the tile itself land in the default
            // branch.
            switch (v.getId()) {
            case R.id.info:
                listener.onCubeInfoClickListener(this);
                break;

            default:
                listener.onCubeClickListener(this);
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The cube is passed as local state, so a drop target can fetch it through
        // DragEvent.getLocalState(); returning true consumes the long click so no click follows.
        v.startDrag(null, new View.DragShadowBuilder(v), this, 0);
        return true;
    }

    /**
     * Copies the same ten fields as updateData into a new cube that has no views or listener
     * bound.
     */
    public Cube copyCube() {
        Cube cube = new Cube();

        cube.setId(this.getId());
        cube.setCubeID(this.getCubeID());
        cube.setCubeDetails_Id(this.getCubeDetails_Id());
        cube.setCubeCategory_id(this.getCubeCategory_id());
        cube.setBillable(this.getBillable());
        cube.setDownlodedDate(this.getDownlodedDate());
        cube.setPosition(this.getPosition());
        cube.setTitle(this.getTitle());
        cube.setType(this.getType());
        cube.setUpdateDate(this.getUpdateDate());

        return cube;
    }

    /**
     * Orders cubes by ascending position and places nulls after all cubes.
     */
    public static class PositionComparator implements Comparator<Cube> {

        @Override
        public int compare(Cube lhs, Cube rhs) {
            // Starts at 0 when lhs is null, which holds if rhs is null too, and at -1 otherwise,
            // which puts a non-null lhs before a null rhs.
            int result = lhs == null ? 0 : -1;

            if (rhs != null) {
                if (lhs == null) {
                    result = 1;
                } else {
                    // E.g. lhs at 2 and rhs at 5 give test 3, so the result is -1 and lhs sorts
                    // first.
                    double test = rhs.getPosition().floatValue() - lhs.getPosition().floatValue();

                    if (test < 0) {
                        result = 1;
                    } else if (test > 0) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            }

            return result;
        }
    }

}
