/*
 * Hosts the main screen and routes cube selections to a detail view. onCreate fixes the
 * orientation. Only in single-pane mode does it check whether onboarding must run and place the
 * list fragment in fragment_container, tracked on a hand-kept fragment stack. openCubeDetails
 * fills the detail fragment that the two-pane layout already holds. In single-pane mode it instead
 * adds or reuses a DetailFragment above the list by hiding and showing stack entries. Back presses
 * go to a registered listener when one is set.
 */
package si.elrarix.biview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.util.Stack;

import si.elrarix.biview.adapter.MainPagerAdapter;
import si.elrarix.biview.interfaces.OnBackPressedListener;
import si.elrarix.biview.ui.ScreenOrientation;
import si.elrarix.biview.utils.Config;

public class MainActivity extends FragmentActivity implements MainPagerAdapter.OpenCubeDetailsInterface {

    public static String LoginCompletedNotification = "LOGIN";
    public static String HelloIsCompletedNotificationm = "si.elrarix.BIView.Hello";
    public static String LogOutCompletedNotification = "LOGOUT";
    /**
     * Both are created only in single-pane mode; in two-pane mode they stay null, and only the
     * single-pane branch of openCubeDetails touches them.
     */
    public FragmentManager mFragmentManager;
    public Stack<Fragment> mFragmentStack;
    private static final int DETAILS_ACTIVITY_REQUEST_CODE = 1;
    private static final int DETAILS_ACTIVITY_REQUEST_PHONE = 2;
    private OnBackPressedListener mOnBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation is chosen from the tablet flag that Application fills in its own onCreate,
        // and is applied before the activity's views are created.
        ScreenOrientation.setScreenOrientation(this, Application.isDeviceTablet);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fragment);

        if (!getResources().getBoolean(R.bool.twoPaneMode)) {

            checkOnBoarding();

            mFragmentStack = new Stack<>();
            // Create a new Fragment to be placed in the activity layout
            MainFragment listFragment = new MainFragment();

            // Add the fragment to the 'fragment_container' FrameLayout
            mFragmentManager = getFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, listFragment, "MAIN_FRAGMENT");
            mFragmentStack.push(listFragment);
            ft.commit();

        }
    }

    /**
     * Shows onboarding when the saved onboarding version is 0, meaning it was never saved, or
     * differs from the installed version code. For example, a saved 21000002 with an installed
     * 21000003 launches it again. If the package lookup fails, versionCode stays 0 and any nonzero
     * saved value also triggers it.
     */
    private void checkOnBoarding() {
        //check if program is started for the first time or if program was updated, in that case re-run onboarding
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        int versionCode = 0;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        if (preferences.getInt(Config.ON_BOARDING_VERSION, 0) == 0 || (preferences.getInt(Config.ON_BOARDING_VERSION, 0) != versionCode)) {
            Intent onBoardingIntent = new Intent(this, OnBoardingActivity.class);
            startActivity(onBoardingIntent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // A registered listener replaces the default back handling entirely; the default runs only
        // while no listener is set.
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openCubeDetails(long cubeId, long serverCubeId, boolean dataLoadFlag, long serverId) {
        // In two-pane mode the detail fragment is part of the layout, so its data is reloaded in
        // place without any transaction.
        if (getResources().getBoolean(R.bool.twoPaneMode)) {
            DetailFragment fragment = (DetailFragment) getFragmentManager()
                    .findFragmentById(R.id.detailFragment);
            fragment.loadDetails(cubeId, serverCubeId, dataLoadFlag, serverId, false);
        } else {

            // check if Detail Fragment is last in stack, means we already show it and update it's data
            if (mFragmentStack.size() == 2) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();

                // firstly hide main fragment
                mFragmentStack.firstElement().onPause();
                // The direct onPause and onResume calls stand in for lifecycle callbacks, since
                // hide and show change only visibility.
                ft.hide(mFragmentStack.firstElement());

                // show last fragment
                mFragmentStack.lastElement().onResume();
                ft.show(mFragmentStack.lastElement());

                // The class check below guards the cast; if the top fragment were of another class
                // it would only be shown, with no reload.
                ft.commit();

                // reset Details fragment and reload data
                if (mFragmentStack.lastElement().getClass().equals(DetailFragment.class)) {
                    ((DetailFragment) mFragmentStack.lastElement()).setData(null);
                    ((DetailFragment) mFragmentStack.lastElement()).loadDetails(cubeId, serverCubeId, dataLoadFlag, serverId, false);
                }

            } else {
                // Any other stack size, normally 1 with just the list, adds a fresh detail
                // fragment and pushes it, so the stack grows to 2 and the next call takes the
                // reuse branch.
                FragmentTransaction ft = mFragmentManager.beginTransaction();

                // firstly create new fragment Detail
                DetailFragment newFragment = new DetailFragment();

                ft.add(R.id.fragment_container, newFragment, "DETAIL_FRAGMENT");

                // hide the current top fragment
                mFragmentStack.lastElement().onPause();
                ft.hide(mFragmentStack.lastElement());

                //add it to the stack
                mFragmentStack.push(newFragment);

                // The new fragment's loadDetails gets true as its last argument, while the reuse
                // and two-pane paths pass false.
                ft.commit();

                // pass it the data
                newFragment.loadDetails(cubeId, serverCubeId, dataLoadFlag, serverId, true);
            }
        }
    }

    /**
     * Passing null restores the default back behaviour in onBackPressed.
     */
    public void setmOnBackPressedListener(OnBackPressedListener mOnBackPressedListener) {
        this.mOnBackPressedListener = mOnBackPressedListener;
    }

}
