/*
 * Handles the back action in order of priority. An expanded sliding panel is collapsed first.
 * Otherwise, on MainActivity, a two-fragment stack is unwound to its first fragment. In every
 * other MainActivity case the task is sent to the background. When the activity is not exactly
 * MainActivity and the panel is not expanded, back does nothing.
 */
package si.elrarix.biview.classes;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import si.elrarix.biview.MainActivity;
import si.elrarix.biview.MainFragment;
import si.elrarix.biview.interfaces.OnBackPressedListener;

public class BaseBackPressedListener implements OnBackPressedListener
{
    private final Activity mActivity;
    private final SlidingUpPanelLayout mSlidingPaneLayout;

    public BaseBackPressedListener(Activity activity, SlidingUpPanelLayout slideLayout)
    {
        mActivity= activity;
        mSlidingPaneLayout = slideLayout;
    }

    @Override
    public void doBack() {
        // Collapsing the panel consumes the back press, so no fragment or task change happens on
        // the same press.
        if(mSlidingPaneLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
        {
            mSlidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else if (mActivity.getClass().equals(MainActivity.class))
        {
            MainActivity mainActivity = (MainActivity) mActivity;
            android.app.FragmentManager fragmentManager = mainActivity.getFragmentManager();
            // With exactly two fragments, the top one is paused and hidden and the bottom one
            // resumed and shown in a single transaction. The whole back stack is then popped. The
            // onPause and onResume calls are made directly on the fragments, alongside the hide
            // and show.
            if(mainActivity.mFragmentStack != null && mainActivity.mFragmentStack.size() == 2)
            {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                mainActivity.mFragmentStack.lastElement().onPause();
                ft.hide(mainActivity.mFragmentStack.lastElement());

                mainActivity.mFragmentStack.firstElement().onResume();
                ft.show(mainActivity.mFragmentStack.firstElement());
                ft.commit();
                mActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // After unwinding, if the fragment tagged MAIN_FRAGMENT reports itself visible,
                // the task is also moved to the back.
                MainFragment myFragment = (MainFragment)fragmentManager.findFragmentByTag("MAIN_FRAGMENT");

                if (myFragment != null && myFragment.isVisible())
                {
                    mActivity.moveTaskToBack(true);
                }
            }
            else
            {
                mActivity.moveTaskToBack(true);
            }
        }

    }
}
