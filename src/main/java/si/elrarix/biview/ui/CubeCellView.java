/*
 * Row view for one cube that shows a source-type icon, title, download date and widget count, with
 * a menu behind the row. setData fills the row and keeps the server, cube and cube item that a
 * later tap uses to open the detail screen. SwipeListener drags the row right in two stages. The
 * first stage reveals the menu and the second reaches half the row width, where release starts a
 * refresh through the menu listener. A quick tap without movement opens the cube instead.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import si.elrarix.biview.DetailFragment;
import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ExpandableCategoryAdapter;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.table.DBOCubeItem;
import si.elrarix.biview.enums.SourceType;
import si.elrarix.biview.utils.Utils;

public class CubeCellView extends LinearLayout {
    private Context mContext;
    private ExpandableCategoryAdapter.CubeMenuInterface mMenuListener;
    private CubeCellInteface mClickedListener;
    /**
     * setData reads positions 0 to 4, so this array needs at least five entries. Only the listener
     * constructor sets it.
     */
    private Drawable[] mPreloadedImages;
    private TextView mDate, mWidget;
    private ImageView mImage;
    private AutoResizeTextView mTitle;
    private ConstraintLayout mCubeView, mCubeMenu;
    private FrameLayout mRoot;
    private Cube mCube;
    private DBOCubeItem mCubeItem;
    private Server mServer;

    public CubeCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Initialize();
    }

    public CubeCellView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        Initialize();
    }

    public CubeCellView(@NonNull Context context, ExpandableCategoryAdapter.CubeMenuInterface menuListener, CubeCellInteface clickedListener, Drawable[] preloadedImages) {
        super(context);
        mContext = context;
        mMenuListener = menuListener;
        mClickedListener = clickedListener;
        mPreloadedImages = preloadedImages;
        Initialize();
    }

    /**
     * Inflates the cell layout into a frame that fills the width and wraps its height, keeps
     * references to its parts, and adds the frame as a child.
     */
    private void Initialize() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = (FrameLayout) mInflater.inflate(R.layout.expandable_item_fragment_cube, null);
        mTitle = (AutoResizeTextView) mRoot.findViewById(R.id.expandable_listview_item_title);
        mImage = (ImageView) mRoot.findViewById(R.id.type);
        mDate = (TextView) mRoot.findViewById(R.id.expandable_listview_item_date);
        mWidget = (TextView) mRoot.findViewById(R.id.expandable_listview_item_widget);
        mCubeView = (ConstraintLayout) mRoot.findViewById(R.id.cube_container);
        mCubeMenu = (ConstraintLayout) mRoot.findViewById(R.id.cube_menu);
        mRoot.setLayoutParams(params);
        this.addView(mRoot);
    }

    public Cube getCube() {
        return mCube;
    }

    public DBOCubeItem getCubeItem() {
        return mCubeItem;
    }

    public void setData(final Server server, Cube cube, DBOCubeItem cubeItem, SourceType type, String cubeTitle, Date downloadDate, Date updateDate, int widgetCount) {
        mCube = cube;
        mCubeItem = cubeItem;
        mServer = server;
        // XLS, CSV, DROPBOX and JIRA use positions 0 to 3. DATABASE and any other type share
        // position 4.
        switch (type) {
            case XLS:
                mImage.setImageDrawable(mPreloadedImages[0]);
                break;
            case CSV:
                mImage.setImageDrawable(mPreloadedImages[1]);
                break;
            case DROPBOX:
                mImage.setImageDrawable(mPreloadedImages[2]);
                break;
            case JIRA:
                mImage.setImageDrawable(mPreloadedImages[3]);
                break;
            case DATABASE:
                mImage.setImageDrawable(mPreloadedImages[4]);
                break;
            default:
                mImage.setImageDrawable(mPreloadedImages[4]);
                break;
        }
        mTitle.setText(cubeTitle);
        // Without a download date the date line is set to GONE, not left blank. With one it is
        // formatted by the default DateFormat instance.
        if (downloadDate != null) {
            mDate.setText(DateFormat.getInstance().format(downloadDate));
            mDate.setVisibility(VISIBLE);
        } else {
            mDate.setVisibility(GONE);
        }
        // Builds the widgets label, a colon and the count, for example label: 3.
        mWidget.setText(String.format("%s: %d", mContext.getResources().getString(R.string.widgets), widgetCount));
        // Clears any margins on the cube container so the row sits flush.
        ViewGroup.MarginLayoutParams cubeParams = (ViewGroup.MarginLayoutParams) mCubeView.getLayoutParams();
        if (cubeParams != null) {
            cubeParams.setMargins(0, 0, 0, 0);
            mCubeView.setLayoutParams(cubeParams);
        }
        mTitle.resizeText();
        // Moves the menu left by its own width, so its right edge sits at x = 0.
        mCubeMenu.setX(-mCubeMenu.getWidth());
    }

    private void startRefresh() {
        mMenuListener.onRefreshStart();
    }

    public void setRootBackground(Drawable drawable) {
        mRoot.setBackground(drawable);
    }

    public interface CubeCellInteface {
        void cellClicked(boolean isMenuShown);
    }

    private final class SwipeListener implements OnTouchListener {
        /**
         * dX and dY hold the offset from the finger's raw position to the view at press, so a drag
         * keeps that offset. downRawX and downRawY keep the press point for the direction test.
         */
        float dX, dY, newX, halfScreen, downRawX, downRawY;
        int newMenuWidth;
        long timePressed;
        /**
         * moved marks any drag. movedToMenu and movedToHalfScreen latch once a stage reaches its
         * limit. moveDirectionRight records whether the last move went right or stayed in place.
         */
        boolean moved = false, movedToMenu = false, movedToHalfScreen = false, moveDirectionRight = false;
        int menuWidth;

        {
            menuWidth = Utils.dpToPx(100);
        }

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Records half the row width, the offsets and the press time, which ACTION_UP uses
                // to tell a tap from a drag.
                halfScreen = view.getWidth() / 2;
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                timePressed =System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                newX = event.getRawX() + dX;
                moveDirectionRight = newX >= view.getX();
                // A negative target means a drag left past x = 0; it is not handled and returns
                // false.
                if (newX >= 0) {
                    // The test compares the finger movement since press; the horizontal
                    // movement must be over a quarter of the vertical one.
                    if ((Math.abs(event.getRawX() - downRawX) * 4) > Math.abs(event.getRawY() - downRawY)) {
                        // Once the drag counts as horizontal the parent may no longer intercept,
                        // so a scrolling list cannot take over the gesture.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // First stage, allowed up to 50 px past the menu width. The row follows
                        // the finger, clamped at the menu width, and the menu moves with it so its
                        // right edge meets the row. With a 300 px menu, x = 320 clamps to 300,
                        // sets movedToMenu and puts the menu at x = 0.
                        if (newX <= mCubeMenu.getWidth() + 50 && !movedToMenu) {
                            moved = true;
                            if (newX > mCubeMenu.getWidth()) {
                                newX = mCubeMenu.getWidth();
                                movedToMenu = true;
                            } else
                                movedToMenu = false;
                            view.animate()
                                    .x(newX)
                                    .setDuration(0)
                                    .start();

                            mCubeMenu.animate()
                                    .x(newX - mCubeMenu.getWidth())
                                    .setDuration(0)
                                    .start();
                        } else if (newX > mCubeMenu.getWidth() && newX <= halfScreen + 50 && !movedToHalfScreen) {
                            // Second stage, up to 50 px past half the row width. The row is
                            // clamped at halfScreen and the menu is resized to the row's x. With a
                            // 1000 px row, x = 520 clamps to 500 and sets movedToHalfScreen.
                            moved = true;
                            if (newX >= halfScreen) {
                                newX = halfScreen;
                                movedToHalfScreen = true;
                            } else
                                movedToHalfScreen = false;
                            view.animate()
                                    .x(newX)
                                    .setDuration(0)
                                    .start();
                            newMenuWidth = (int) newX;
                            animateMenu(mCubeMenu, newMenuWidth);
                        }
                    }
                } else
                    return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release within 200 ms of the press counts as a tap. A short drag snaps back
                // and restores the menu width, while a tap without movement opens the cube and
                // returns false.
                if((System.currentTimeMillis()-timePressed) < 200){
                    if(moved){
                        animateMenu(mCubeMenu,menuWidth);
                        closeSlide(view);
                    }else{
                        openCube(mServer,mCube,mCubeItem);
                        return false;
                    }
                }else {
                    // A longer press is settled by the last move. Moving left closes the row.
                    // Reaching half width restores the menu, closes the row and starts a refresh.
                    // Reaching the menu leaves the row open at menuWidth. Any other drag closes
                    // the row and jumps the menu to -menuWidth.
                    if (!moveDirectionRight) {
                        closeSlide(view);
                    } else if (movedToHalfScreen) {
                        animateMenu(mCubeMenu, menuWidth);
                        closeSlide(view);
                        startRefresh();
                    } else if (movedToMenu) {
                        view.animate()
                                .x(menuWidth)
                                .setDuration(300)
                                .start();
                        animateMenu(mCubeMenu, menuWidth);
                    } else if (moved && !movedToMenu) {
                        closeSlide(view);
                        mCubeMenu.animate()
                                .x(-menuWidth)
                                .setDuration(0)
                                .start();
                    }
                }

            } else
                return false;

            return true;
        }

        /**
         * Slides the row back to x = 0 over 500 ms only when it is shifted right, but always
         * clears the three stage flags. moveDirectionRight is left as it is.
         */
        private void closeSlide(View view) {
            if (view.getX() > 0) {
                view.animate()
                        .x(0)
                        .setDuration(500)
                        .start();
            }
            moved = false;
            movedToMenu = false;
            movedToHalfScreen = false;
        }

        private void animateMenu(View view, int width) {
            ResizeWidthAnimation resize = new ResizeWidthAnimation(view, width);
            resize.setDuration(300);
            view.startAnimation(resize);
        }

        private void openCube(Server server,Cube mCube,DBOCubeItem mCubeItem) {
            // Does nothing without a server. The loaded flag is true only when the cube item
            // exists and has fact table metadata.
            if (server != null) {
                Intent intent = new Intent(mContext, DetailFragment.class);
                intent.putExtra("EX_CUB_ID", mCube.getCubeID());
                intent.putExtra("EX_SRV_CUB_ID", mCube.getCubeServerId());
                intent.putExtra("EX_CUB_LOADED", (mCubeItem == null || mCubeItem.getFactTableMeta() == null ? false : true));
                intent.putExtra("EX_SRV_ID", mServer.getId());
                ContextCompat.startActivity(mContext, intent, null);
            }
        }
    }
}
