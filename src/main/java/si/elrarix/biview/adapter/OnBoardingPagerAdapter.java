/*
 * Supplies three fixed onboarding pages, each inflated from the same layout and filled with an
 * image, title and body text chosen by its position. Each page stores its position as a tag, and
 * getItemPosition returns that tag, so pages keep their places when the pager re-checks them.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import si.elrarix.biview.R;

public class OnBoardingPagerAdapter extends PagerAdapter {

    private Context mContext;

    public OnBoardingPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Three pages, matching switch cases 0 to 2; any other position would leave the layout's
        // defaults in place.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        ConstraintLayout view = (ConstraintLayout) inflater.inflate(R.layout.on_boarding_page, null);

        ImageView iv = view.findViewById(R.id.boarding_image);
        TextView titleTV = view.findViewById(R.id.boarding_title);
        TextView bodyTV = view.findViewById(R.id.boarding_text);

        switch (position) {
            case 0: {
                iv.setImageResource(R.drawable.cloud_image);
                titleTV.setText(mContext.getString(R.string.boarding_title_one));
                bodyTV.setText(mContext.getString(R.string.boarding_text_one));

                break;
            }
            case 1: {
                iv.setImageResource(R.drawable.drillin_image);
                titleTV.setText(mContext.getString(R.string.boarding_title_two));
                bodyTV.setText(mContext.getString(R.string.boarding_text_two));

                break;
            }
            case 2: {
                iv.setImageResource(R.drawable.pivot_image);
                titleTV.setText(mContext.getString(R.string.boarding_title_three));
                bodyTV.setText(mContext.getString(R.string.boarding_text_three));

                break;
            }
        }

        // The tag is read back by getItemPosition, and returning the stored position tells the
        // pager the page is unchanged.
        view.setTag(position);

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        View layout = (View) object;

        return (int) layout.getTag();
    }
}
