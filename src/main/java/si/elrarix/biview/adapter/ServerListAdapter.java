/*
 * Lists servers by name in rows with four styles: selected for editing (orange dot), selected
 * (blue dot), and alternating even and odd rows. Two selection indices, each -1 when nothing is
 * selected, choose the style through getItemViewType. Row styling is applied only when a row is
 * first inflated. This works because the list recycles views only within the same view type.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.utils.FontUtils;

public class ServerListAdapter extends BaseAdapter {

    private static final int ITEM_TYPE_EVEN = 0;
    private static final int ITEM_TYPE_ODD = 1;
    private static final int ITEM_TYPE_SELECTED = 2;
    private static final int ITEM_TYPE_SELECTED_EDIT = 3;

    private Server[] data;
    private Context context;
    /**
     * -1 means no selected row; the same rule holds for selectedEditPosition.
     */
    private int selectedPosition;
    private int selectedEditPosition;

    public ServerListAdapter(Context context) {
        this.context = context;
        this.data = null;
        this.selectedEditPosition = -1;
        this.selectedPosition = -1;
    }

    public void setData(Server[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The edit selection takes precedence over the plain selection, which takes precedence
        // over row parity. For example, row 3 with no selection is type 1 (odd), row 3 when
        // selected is type 2, and a row matching both selections is type 3.
        return position == selectedEditPosition ? ITEM_TYPE_SELECTED_EDIT
                : position == selectedPosition ? ITEM_TYPE_SELECTED
                : position % 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants so the list keeps a separate recycle pool for
        // each style.
        return 4;
    }

    @Override
    public Server getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the server id, not the row position.
        return data[position].getId();
    }

    public void setSelected(int position) {
        // Notification is skipped only when both the old and new values are -1.
        if (selectedPosition > -1 || position > -1) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setSelectedEdit(int position) {
        if (selectedEditPosition > -1 || position > -1) {
            selectedEditPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = null;
        if (convertView == null) {
            view = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_server,
                    parent, false);

            // The custom font is applied once, when the row is created.
            FontUtils.setCustomFont(view, context.getAssets());

            int itemViewtype = getItemViewType(position);

            // Styling runs only for freshly inflated rows; a recycled convertView comes from the
            // pool for the same type, so it is already styled.
            switch (itemViewtype) {
                case ITEM_TYPE_ODD: {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.small_circle_none, 0, 0, 0);
                    view.setBackgroundResource(R.drawable.server_item_odd);
                    break;
                }
                case ITEM_TYPE_EVEN: {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.small_circle_none, 0, 0, 0);
                    break;
                }
                case ITEM_TYPE_SELECTED: {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.small_circle_blue, 0, 0, 0);
                    break;
                }
                case ITEM_TYPE_SELECTED_EDIT: {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.small_circle_orange, 0, 0, 0);
                    break;
                }
            }
        } else {
            view = (CheckedTextView) convertView;
        }

        // Text is re-bound on every call, because recycled rows may hold another server's name.
        view.setText(data[position].getName());
        return view;
    }
}
