/*
 * An ExpandableListView holding a CubeCellView callback, cubeCellInteface, that stores the last
 * click state reported to it in mIsCellClicked. Both constructors run the same init method.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableCategoryListView extends ExpandableListView {
	CubeCellView.CubeCellInteface mClickedListener;
	private boolean mIsCellClicked;

	public ExpandableCategoryListView(Context context) {
		super(context);
		initExpandableCategoryListView();
	}

	public ExpandableCategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initExpandableCategoryListView();
	}


	void initExpandableCategoryListView() {
		getContext();
	}

	CubeCellView.CubeCellInteface cubeCellInteface = new CubeCellView.CubeCellInteface() {
		@Override
		public void cellClicked(boolean isCellClicked) {
			mIsCellClicked = isCellClicked;				
		}
	};

}
