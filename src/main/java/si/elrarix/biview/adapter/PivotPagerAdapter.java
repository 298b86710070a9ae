/*
 * Shows one page per PivotHolder dimension, each a checkbox reflecting the dimension's title and
 * its enabled and checked state. A click sends the page position to FilterChangeInterface. When
 * setDimensions replaces the array, getItemPosition re-binds pages that still fit and drops the
 * rest. setCheckBoxForPosition writes a checked state both to a page's checkbox and back into its
 * holder.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.PivotHolder;

public class PivotPagerAdapter extends PagerAdapter {
    private PivotHolder[] mDimensions;

    private Context mContext;

    private FilterChangeInterface mFilterChangeListener;
    /**
     * Collects every checkbox created by instantiateItem; it is emptied whenever the dimensions
     * are replaced.
     */
    private ArrayList<CheckBox> mCheckBox;

    public PivotPagerAdapter(Context context, FilterChangeInterface filterChangeListener) {
        mContext = context;
        mFilterChangeListener = filterChangeListener;
        mCheckBox = new ArrayList<>();
    }

    /**
     * Replacing the array triggers notifyDataSetChanged, which makes the pager call
     * getItemPosition for each live page.
     */
    public void setDimensions(PivotHolder[] dimensions) {
        if (mCheckBox != null) {
            mCheckBox.clear();
        }

        mDimensions = dimensions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array yields zero pages.
        return mDimensions != null ? mDimensions.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.checkbox_page, null);

        CheckBox checkBox = view.findViewById(R.id.pivot_checkbox);
        checkBox.setEnabled(mDimensions[position].enabled);
        checkBox.setChecked(mDimensions[position].checked);
        checkBox.setText(mDimensions[position].title);
        checkBox.setOnClickListener(onCheckBoxClick);
        // The position tag is what the click listener forwards to FilterChangeInterface.
        checkBox.setTag(position);
        mCheckBox.add(checkBox);

        view.setTag(position);
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        View layout = (View) object;
        CheckBox checkBox = layout.findViewById(R.id.pivot_checkbox);

        int position = (int) layout.getTag();
        // Pages past the new length are destroyed; for example, when the array shrinks from 4 to
        // 2, pages tagged 2 and 3 return POSITION_NONE.
        if (position >= getCount()) {
            return POSITION_NONE;
        }
        // Pages that still fit are re-bound in place to the current holder at their tagged
        // position.
        setCheckbox(checkBox, position);

        return position;
    }

    View.OnClickListener onCheckBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;

            checkBox.setChecked(checkBox.isChecked());
            // Only the tag position is forwarded; the holder's checked field is not changed here,
            // and setCheckBoxForPosition is what writes it.
            mFilterChangeListener.onCheckboxClick((Integer)v.getTag());
        }
    };

    private void setCheckbox(CheckBox checkBox, int position) {
        if (position < mDimensions.length) {
            checkBox.setChecked(mDimensions[position].checked);
            checkBox.setText(mDimensions[position].title);
            checkBox.setEnabled(mDimensions[position].enabled);

            // A disabled dimension loses its click listener, so it sends no callbacks.
            if (mDimensions[position].enabled) {
                checkBox.setOnClickListener(onCheckBoxClick);
            } else {
                checkBox.setOnClickListener(null);

            }
        }
    }

    /**
     * A null view is ignored, and position must be a valid index into the current dimensions.
     */
    public void setCheckBoxForPosition(View view, int position, boolean check) {
        if (view != null) {
            CheckBox checkBox = view.findViewById(R.id.pivot_checkbox);
            checkBox.setChecked(check);
            // The holder is updated from the checkbox after setting it, so the two always agree.
            mDimensions[position].checked = checkBox.isChecked();
        }
    }

    public interface FilterChangeInterface {
        void onCheckboxClick(int position);
    }
}
