/*
 * Builds and positions a popup window whose content sits beside an arrow pointing at an anchor
 * view. The constructor inflates an arrow layout chosen by direction, puts the caller's content
 * view into its popup_content frame, and measures the pane at its natural size. show() then
 * combines that stored size with the anchor's on-screen position and the four edge limits passed
 * to the constructor. From these it decides where the window goes and how far the arrow image is
 * shifted so it still points at the anchor's centre. show() returns the PopupWindow so the caller
 * can dismiss it later.
 */
package sg.com.velnelio.mystorage.android.cloud.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import sg.com.velnelio.mystorage.android.R;

public class PopupArrowWindow {
    private static final String TAG = "PopupArrowWindow";

    /**
     * These direction values are compared in the constructor to choose a layout and in show() to
     * choose a placement branch.
     */
    public static final int LEFT_ARROW = 1;
    public static final int RIGHT_ARROW = 2;
    public static final int UP_ARROW = 3;
    public static final int DOWN_ARROW = 4;

    protected static final int ANIM_GROW_FROM_LEFT = 1;
    protected static final int ANIM_GROW_FROM_RIGHT = 2;
    protected static final int ANIM_GROW_FROM_CENTER = 3;

    // arrow direction, one of LEFT_ARROW, RIGHT_ARROW, UP_ARROW or DOWN_ARROW
    private int mDirection;

    // reference to the popup content view that will be placed in the popup window
    private View mContentView;

    private Activity mContext;
    private View mAnchorView;

    private LayoutInflater mLayoutInflater;
    private View mPopupPaneView;

    /**
     * These are limits in screen coordinates. show() compares the popup's computed span against
     * them, using anchor positions from getLocationOnScreen, which are in the same space.
     */
    private int mTopEdge;
    private int mLeftEdge;
    private int mRightEdge;
    private int mBottomEdge;

    /**
     * The measured size of the whole pane, arrow included, is filled in once by the constructor
     * and used by show() for its placement arithmetic.
     */
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;

    /**
     * Constructs a PopupWindow that diplays an arrow
     * @param context: activity context
     * @param contentView: the view that will be displayed as the content of the popup
     * @param anchorView: the view on which the popup window will create an anchor point
     * @param arrowDirection: the direction the arrow should be pointing in, one of {@link #LEFT_ARROW}, {@link #RIGHT_ARROW}, {@link #UP_ARROW} or {@link #DOWN_ARROW}
     */
    public PopupArrowWindow(Activity context, View contentView, View anchorView, int arrowDirection,
                            int leftEdge, int topEdge, int rightEdge, int bottomEdge) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    
        mContentView = contentView;
        mAnchorView = anchorView;
        mDirection = arrowDirection;
        mTopEdge = topEdge;
        mLeftEdge = leftEdge;
        mRightEdge = rightEdge;
        mBottomEdge = bottomEdge;
    
        // The inflated layout must contain a popup_content frame and an arrow image, because both
        // are looked up by id below and in show().
        switch (mDirection) {
            case LEFT_ARROW:
                break;
            case RIGHT_ARROW:
                mPopupPaneView = mLayoutInflater.inflate(R.layout.popup_window_right_arrow, null);
                break;
            case UP_ARROW:
                mPopupPaneView = mLayoutInflater.inflate(R.layout.popup_window_up_arrow, null);
                break;
            case DOWN_ARROW:
                mPopupPaneView = mLayoutInflater.inflate(R.layout.popup_window_down_arrow, null);
                break;
        }
    
        FrameLayout frameLayoutContent = mPopupPaneView.findViewById(R.id.popup_content);
    
        // The content view becomes a child of the pane here, so it must not already have a parent;
        // ViewGroup.addView throws if it does.
        frameLayoutContent.addView(mContentView);
    
    
        // Need to call measure on the popup window so we have access to the measuread width and height
        final int measureSpecWidthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int measureSpecHeightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the pane take whatever size its content asks for, so the stored
        // width and height don't depend on the screen or any window.
        mPopupPaneView.measure(measureSpecWidthMode, measureSpecHeightMode);
    
        mPopupWindowWidth = mPopupPaneView.getMeasuredWidth();
        mPopupWindowHeight = mPopupPaneView.getMeasuredHeight();
    }

    /**
     * Displays the popup window with arrow anchored to the given achor view
     */
    public PopupWindow show() {
        Resources res = mContext.getResources();
        // The window wraps the already-measured pane. Being focusable and outside-touchable, with
        // a background drawable set, lets a touch outside the popup or the back key close it.
        PopupWindow popupWindow = new PopupWindow(mPopupPaneView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.transparent));

        popupWindow.update();

        // These are the anchor's screen coordinates, the same space as the edge limits and the x/y
        // values given to showAtLocation below.
        int[] anchorCoordinate = new int[2];
        mAnchorView.getLocationOnScreen(anchorCoordinate);

        int anchorHeight = mAnchorView.getHeight();
        int anchorWidth = mAnchorView.getWidth();

        // getDimension converts the dimension resources to pixels, and the cast drops any
        // fraction.
        int arrowHeight = (int) res.getDimension(R.dimen.popup_arrow_height);
        int arrowWidth = (int) res.getDimension(R.dimen.popup_arrow_width);

        // The one_dp dimension in pixels, truncated to a whole number, serves below as a small
        // horizontal offset for the up and down arrow placements.
        float onePxInDp = (int) res.getDimension(R.dimen.one_dp);

        // The up-arrow fit test assumes the popup's left edge lines up with the anchor's left
        // edge. For example, an anchor at x=300 and a popup 200 wide give a span of 300..500.
        int popupWindowLeft = anchorCoordinate[0];
        int popupWindowRight = anchorCoordinate[0] + mPopupWindowWidth;

        ImageView ivArrow = mPopupPaneView.findViewById(R.id.arrow);
        // One params object is used by whichever branch runs. Its margin slides the arrow along
        // the pane so the tip stays level with the anchor's centre.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);

        switch (mDirection) {
            case LEFT_ARROW: {
                break;
            }
            case RIGHT_ARROW: {
                popupWindow.setAnimationStyle(R.style.AnimationsRightToLeft);

                // The popup is first centred vertically on the anchor's middle. For example, an
                // anchor at y=400 with height 100 and a popup 300 high gives a top of 300 and a
                // bottom of 600.
                int tempY = anchorCoordinate[1] + anchorHeight / 2 - mPopupWindowHeight / 2;
                int popupWindowTop = tempY;
                int popupWindowBottom = anchorCoordinate[1] + anchorHeight / 2 + mPopupWindowHeight / 2;

                // Because the top case is tested first, a popup taller than the whole band between
                // mTopEdge and mBottomEdge is pinned to the top.
                if (popupWindowTop >= mTopEdge && popupWindowBottom <= mBottomEdge) {
                    param.topMargin = mPopupWindowHeight / 2 - arrowHeight / 2;
                    ivArrow.setLayoutParams(param);

                    // With Gravity.RIGHT the x offset is measured from the right side of the
                    // screen, so the anchor's width is used as the gap on that side.
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT, mAnchorView.getWidth(), tempY);
                } else if (popupWindowTop < mTopEdge) {
                    // The pane is pinned to mTopEdge, so the arrow moves down by the anchor's
                    // distance from that edge plus the centring term. For example, anchor y 50,
                    // mTopEdge 20, anchor height 40 and arrow 20 give 30 + 10 = 40.
                    param.topMargin = (anchorCoordinate[1] - mTopEdge) + ((anchorHeight - arrowHeight) / 2);
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT, mAnchorView.getWidth(), mTopEdge);
                } else if (popupWindowBottom > mBottomEdge) {
                    // The pane's top becomes mBottomEdge minus its height, and the arrow margin is
                    // the anchor's offset from that top plus the centring term. For example,
                    // mBottomEdge 1000, popup 300, anchor y 900, anchor height 60 and arrow 20
                    // give 200 + 20 = 220.
                    param.topMargin = (anchorCoordinate[1] - (mBottomEdge - mPopupWindowHeight)) + ((anchorHeight - arrowHeight) / 2);
                    ivArrow.setLayoutParams(param);
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT, mAnchorView.getWidth(), mBottomEdge - mPopupWindowHeight);
                }

                break;
            }
            case UP_ARROW: {
                popupWindow.setAnimationStyle(R.style.AnimationsTopToBottom);

                // When the popup fits, the arrow is centred on the anchor and showAsDropDown puts
                // the popup just below the anchor.
                if (popupWindowLeft >= mLeftEdge && popupWindowRight <= mRightEdge) {
                    // In this case the pane starts at the anchor's left, so half the anchor width
                    // minus half the arrow width puts the tip under the anchor's centre. For
                    // example, an anchor 120 wide and an arrow 20 wide give a margin of 50.
                    param.leftMargin = anchorWidth / 2 - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAsDropDown(mAnchorView);
                } else if (popupWindowLeft < mLeftEdge) {
                    // The pane is placed at x equal to the one_dp value, so the margin is the
                    // anchor's centre measured from the screen's left. For example, anchor x 10,
                    // width 60 and arrow 20 give 10 + 30 - 10 = 30.
                    param.leftMargin = anchorCoordinate[0] + (anchorWidth / 2) - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            (int) onePxInDp, anchorCoordinate[1] + anchorHeight);
                } else if (popupWindowRight > mRightEdge) {
                    // The pane goes against the right side, so the margin is the pane width less
                    // the distance from the anchor's centre to mRightEdge, less half the arrow.
                    // For example, width 200, mRightEdge 1080, centre 1000 and arrow 20 give 200 -
                    // 80 - 10 = 110.
                    param.leftMargin =
                            (mPopupWindowWidth - (mRightEdge - (anchorCoordinate[0] + anchorWidth / 2)))
                                    - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.RIGHT,
                            (int) onePxInDp, anchorCoordinate[1] + anchorHeight);
                } else {
                    popupWindow.showAsDropDown(mAnchorView);
                }

                break;
            }
            case DOWN_ARROW: {
                popupWindow.setAnimationStyle(R.style.AnimationsBottomToTop);

                // Unlike the up-arrow test, this fit test uses a span centred on the anchor's
                // middle. For example, anchor x 500, width 80 and popup 300 give 390..690.
                int centredLeft = (anchorCoordinate[0] + anchorWidth / 2) - mPopupWindowWidth / 2;
                int centredRight = centredLeft + mPopupWindowWidth;

                if (centredLeft >= mLeftEdge && centredRight <= mRightEdge) {
                    param.leftMargin = mPopupWindowWidth / 2 - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    // Center the popup horizontally over the anchor
                    int dx = (anchorCoordinate[0] + anchorWidth / 2) - mPopupWindowWidth / 2;
                    // Here y is the anchor's top minus the popup height, so the pane's bottom,
                    // where the down arrow sits, meets the top of the anchor.
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, dx,
                            anchorCoordinate[1] - mPopupWindowHeight);
                } else if (centredLeft < mLeftEdge) {
                    // halfRange is computed with int division before it becomes a float. It is
                    // negative whenever the popup is wider than the anchor, and then the one_dp
                    // value is used both as the x position and as the amount subtracted from the
                    // arrow margin. For example, anchor 80 and popup 300 give -110.
                    float halfRange = (anchorWidth - mPopupWindowWidth) / 2;

                    float minusVal = halfRange > onePxInDp ? halfRange : onePxInDp;
                    param.leftMargin = (anchorCoordinate[0] + anchorWidth / 2) - arrowWidth / 2 -
                            (int)minusVal;
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            (int) minusVal,
                            anchorCoordinate[1] - mPopupWindowHeight);
                } else if (centredRight > mRightEdge) {
                    param.leftMargin =
                            (mPopupWindowWidth - (mRightEdge - (anchorCoordinate[0] + anchorWidth / 2)))
                                    - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    // The pane's right edge is aligned to mRightEdge, and the arrow margin uses
                    // the same formula as the up-arrow right case.
                    int dx = mRightEdge - mPopupWindowWidth;
                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT, dx,
                            anchorCoordinate[1] - mPopupWindowHeight);
                } else {
                    param.leftMargin = mPopupWindowWidth / 2 - arrowWidth / 2;
                    ivArrow.setLayoutParams(param);

                    popupWindow.showAtLocation(mAnchorView, Gravity.TOP | Gravity.LEFT,
                            anchorCoordinate[0], anchorCoordinate[1] - mPopupWindowHeight);
                }

                break;
            }
        }

        return popupWindow;
    }
}
