/*
 * Shows the onboarding pages in a ViewPager with a circle indicator and one button whose label
 * reads skip or done depending on the page. Pressing the button on any page saves the installed
 * version code under Config.ON_BOARDING_VERSION and closes the screen. MainActivity compares that
 * saved value with the installed version to decide whether to show onboarding again. The page
 * listener added in onCreate is removed in onDestroy.
 */
package si.elrarix.biview;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import si.elrarix.biview.adapter.OnBoardingPagerAdapter;
import si.elrarix.biview.ui.ScreenOrientation;
import si.elrarix.biview.utils.Config;

public class OnBoardingActivity extends FragmentActivity {

    private ViewPager mPager;
    private Button mButton;
    private CirclePageIndicator mIndicator;
    private OnBoardingPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed from the tablet flag before the views are created.
        ScreenOrientation.setScreenOrientation(this, Application.isDeviceTablet);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mButton = (Button) findViewById(R.id.button);

        mButton.setText(getResources().getString(R.string.boarding_button_skip));
        mButton.setOnClickListener(buttonClickListener);

        // Assumes the button's background from the layout is a GradientDrawable, otherwise the
        // cast throws; its fill is then set to the theme colour.
        final GradientDrawable drawable = (GradientDrawable) mButton.getBackground();

        drawable.setColor(getResources().getColor(R.color.themeColor));

        mPager.addOnPageChangeListener(pageChangeListener);

        mAdapter = new OnBoardingPagerAdapter(this);
        mPager.setAdapter(mAdapter);
        // setViewPager needs a pager that already has its adapter, so it must follow setAdapter.
        mIndicator.setViewPager(mPager);
    }

    @Override
    protected void onDestroy() {
        mPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            int versionCode = 0;
            try {
                info = manager.getPackageInfo(
                        getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            // apply writes in the background. If the package lookup failed, 0 is saved, which
            // MainActivity reads as never shown, so onboarding appears again on the next start.
            preferences.edit().putInt(Config.ON_BOARDING_VERSION, versionCode).apply();

            finish();

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only index 2, the third page, gets the done label; every other index, including any
            // later page, shows skip.
            if (position == 2) {
                mButton.setText(getResources().getString(R.string.boarding_button_done));
            } else {
                mButton.setText(getResources().getString(R.string.boarding_button_skip));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
