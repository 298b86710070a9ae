/*
 * Card that shows the stored details of one cube. The constructor inflates the info layout into
 * this vertical layout, applies the custom font and sets a white border. setCube then loads the
 * cube by id from the database. It fills in the title, the download and update dates, the
 * description and a type icon.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeDetails;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.enums.DashViewType;
import si.elrarix.biview.utils.FontUtils;
import si.elrarix.biview.utils.Utils;

/*
* custom view component CubeInfo
* */
public class CubeInfo extends LinearLayout {


    public CubeInfo(Context context) {
        this(context, null);
    }

    public CubeInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with attach set to true puts the layout's views inside this view, so the
        // findViewById calls in setCube find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_cube_info, this, true);
        FontUtils.setCustomFont(this, context.getAssets());
        this.setBackgroundResource(R.drawable.border_white);
    }

    /*
    *   set model data to components.
    *   get Cube by cube ID
    *
    * */
    public void setCube(Long Id) {
        Cube cube = null;
        // Opens a database session and queries the cube table for rows whose id equals the
        // argument.
        DAOSession daoSession = DatabaseHelper.getSession(getContext(), true);
        DAOCube mDaoCube = daoSession.getCubeDao();
        QueryBuilder<Cube> q = mDaoCube.queryBuilder();
        q.where(DAOCube.Properties.Id.eq(Id));
        List<Cube> cubes = q.list();
        // The card is filled only when exactly one row matches. With no match or several matches,
        // every field keeps what it showed before.
        if (cubes.size() == 1) {
            cube = cubes.get(0);
        }
        if (cube != null) {
            // The blue colour resource tints both the progress_info background and the title text.
            int primaryColor = this.getResources().getColor(R.color.blue);
            findViewById(R.id.progress_info).setBackgroundColor(primaryColor);
            ((TextView) findViewById(R.id.text)).setText(cube.getTitle());
            ((TextView) findViewById(R.id.text)).setTextColor(primaryColor);
            // One Calendar is reused for both dates. Each date is loaded into it and then split by
            // Utils into day, month and year text.
            Calendar calendar = Calendar.getInstance();
            // A missing download or update date blanks its three fields.
            if (cube.getDownlodedDate() != null) {
                calendar.setTimeInMillis(cube.getDownlodedDate().getTime());
                ((TextView) findViewById(R.id.downloaded_day)).setText(Utils.getDay(calendar));
                ((TextView) findViewById(R.id.downloaded_month)).setText(Utils.getMonth(calendar, getContext()));
                ((TextView) findViewById(R.id.downloaded_year)).setText(Utils.getYear(calendar));
            }else{
                ((TextView) findViewById(R.id.downloaded_day)).setText("");
                ((TextView) findViewById(R.id.downloaded_month)).setText("");
                ((TextView) findViewById(R.id.downloaded_year)).setText("");
            }
            if (cube.getUpdateDate() != null) {
                calendar.setTimeInMillis(cube.getUpdateDate().getTime());
                ((TextView) findViewById(R.id.uploaded_day)).setText(Utils.getDay(calendar));
                ((TextView) findViewById(R.id.uploaded_month)).setText(Utils.getMonth(calendar, getContext()));
                ((TextView) findViewById(R.id.uploaded_year)).setText(Utils.getYear(calendar));
            }else{
                ((TextView) findViewById(R.id.uploaded_day)).setText("");
                ((TextView) findViewById(R.id.uploaded_month)).setText("");
                ((TextView) findViewById(R.id.uploaded_year)).setText("");
            }
            // The description is empty when the cube has no details or no description text.
            CubeDetails details = cube.getCubeDetails();
            ((TextView) findViewById(R.id.info_description)).setText(details != null && details.getDescriptionText() != null ? details.getDescriptionText() : "");
            // The stored number is mapped through DashViewType.fromInt. TABLE and PIVOTTABLE share
            // the pivot icon and CHART gets the chart icon. TEXT, MULTIDASHVIEW and any other type
            // get the mix icon.
            DashViewType type = DashViewType.fromInt(cube.getType().intValue());
            switch (type) {
                case TABLE:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.pivot_circle);
                    break;
                case PIVOTTABLE:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.pivot_circle);
                    break;
                case TEXT:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.mix_circle);
                    break;
                case CHART:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.chart_circle);
                    break;
                case MULTIDASHVIEW:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.mix_circle);
                    break;
                default:
                    ((ImageView) findViewById(R.id.cube_type)).setImageResource(R.drawable.mix_circle);
                    break;
            }
        }
    }


}
