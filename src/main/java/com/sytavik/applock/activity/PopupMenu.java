/*
 * Builds a popup of icon-and-title actions and places it beside an anchor view. Actions gathered
 * by addAction are turned into new item views on every show. The content is then measured and
 * lined up with the anchor's left edge, its right edge or its centre. It goes above or below the
 * anchor, on whichever side has more screen room. If that side is too short, the scroll area's
 * height is capped, and the next show clears the cap first. The animation mode then picks the
 * window's enter and exit style, with auto mode choosing by where the anchor's centre falls across
 * the screen.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.popup.ActionItem;
import com.sytavik.applock.popup.PopupBase;

import java.util.ArrayList;

/**
 * Popup that shows a list of actions as icon and text.
 */
public class PopupMenu extends PopupBase {
    private final View contentView;
    private ScrollView scroller;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Receives the item views that populateActions rebuilds before each show.
     */
    private ViewGroup trackContainer; // 容器

    // 动画样式 ，默认自动调整
    protected static final int MODE_LEFT = 1; // 从左到右
    protected static final int MODE_RIGHT = 2; // 从右到左
    protected static final int MODE_CENTER = 3; // 从中间到边
    protected static final int MODE_REFLECT = 4; // 反射
    /**
     * Default set by the constructor; chooses left, centre or right animations from the anchor's
     * horizontal position.
     */
    protected static final int MODE_AUTO = 5;

    /**
     * A value outside 1 to 5 matches no case in applyAnimationStyle, so the window's animation
     * style is left as it was.
     */
    private int animationMode;

    /**
     * Never cleared: every added action appears on each later show, and adding the same action
     * twice lists it twice.
     */
    private ArrayList<ActionItem> actions = new ArrayList<>();

    public PopupMenu(View anchor) {
        super(anchor);

        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so show gives it explicit wrap-content layout params before
        // measuring.
        contentView = inflater.inflate(R.layout.applock_quickaction2_popup, null);

        setContentView(contentView); // 重新设置内容View

        trackContainer = (ViewGroup) contentView.findViewById(R.id.quickaction2_tracks);
        scroller = (ScrollView) contentView.findViewById(R.id.quickaction2_scroller);

        animationMode = MODE_AUTO;
    }

    /**
     * 设置动画模式
     */
    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addAction(ActionItem action) {
        actions.add(action);
    }

    public void show() {
        // A popup already on screen is dismissed so it can be rebuilt and placed again from
        // scratch.
        if (isShowing()) {
            dismiss();
        }
        preShow();

        int xPos, yPos;

        final int[] location = new int[2];
        anchor.getLocationOnScreen(location); // 获取点击View的位置

        // 获取点击的矩形位置
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // 准备动作
        populateActions();
        // A height cut to fit an earlier show is reset, so the content is measured whole.
        scroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView.getMeasuredHeight(); // 测量的高度
        int rootWidth = contentView.getMeasuredWidth(); // 测量的宽度

        int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 屏幕的宽度
        int screenHeight = windowManager.getDefaultDisplay().getHeight(); // 屏幕的高度

        // 为悬浮窗设置显示的x坐标
        if (anchorRect.left + rootWidth > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            // An anchor wider than the popup gets the popup centred under it; otherwise the two
            // left edges line up.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes above only when strictly more room lies above; a tie places it below.
        boolean onTop = dyTop > dyBottom;

        // Pixel gap from the top of the screen, used when the popup above the anchor must be
        // shortened.
        int showBtmPadding = 15; // 上面的空间不够时使用的y坐标

        // 显示在上部
        if (onTop) {
            scroller.setBackgroundResource(R.drawable.applock_shape_quickaction_bg);

            // 上面的空间不够时
            if (rootHeight > anchorRect.top) {
                // E.g. popup 800 tall, anchor top 500 and height 60: yPos becomes 15 and the
                // scroller is capped at 500 - 60 = 440.
                yPos = showBtmPadding;
                // This height holds until the next show resets it.
                scroller.getLayoutParams().height = anchorRect.top - anchor.getHeight();
            } else {
                // The popup's bottom edge meets the anchor's top edge.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            scroller.setBackgroundResource(R.drawable.applock_shape_quickaction_bg);

            // Below the anchor, the popup starts at its bottom edge, and the cap makes it end at
            // the screen's bottom.
            yPos = anchorRect.bottom;

            // 下面的空间不够时
            if (rootHeight > dyBottom) {
                scroller.getLayoutParams().height = dyBottom;
            }
        }

        // 设置动画模式
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * 设置动画样式
     */
    private void applyAnimationStyle(int screenWidth, int anchorX, boolean onTop) {
        // For each mode, onTop picks the PopUpMenu style and otherwise the PopDownMenu style.
        switch (animationMode) {
            case MODE_REFLECT: // 反射

                window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect));

                break;
            case MODE_LEFT: // Left to right
                window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left));
                break;
            case MODE_RIGHT: // Right to left

                window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right));
                break;

            case MODE_CENTER: // Center

                window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center));
                break;

            case MODE_AUTO: // Auto calculate the animation

                // Quarter-screen split, e.g. width 1080: a centre up to 270 is left, 271 to 809 is
                // centre, and 810 or more is right.
                if (anchorX <= screenWidth / 4) { // Left side

                    window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left));

                } else if (anchorX > screenWidth / 4 && anchorX < screenWidth / 4 * 3) { // Center

                    window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center));

                } else { // Right side

                    window.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right));
                }

                break;
        }

    }

    /**
     * Populate the action list to the dialog
     */
    private void populateActions() {
        View view;
        String title;
        Drawable icon;
        View.OnClickListener listener;

        // Clears the views from the last show so repeated shows do not stack duplicate items.
        trackContainer.removeAllViews(); // 删除所有的试图

        // 添加动作
        for (int i = 0; i < actions.size(); i++) {
            title = actions.get(i).getTitle();
            icon = actions.get(i).getIcon();
            listener = actions.get(i).getClickListener();

            view = createActionView(title, icon, listener);
            trackContainer.addView(view);
        }

    }

    /**
     * 获取动作试图
     *
     * @return View
     */
    private View createActionView(String title, Drawable icon, View.OnClickListener listener) {
        // A null icon hides the image, a null title leaves the layout's text, and a null listener
        // leaves the item with no click handler.
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.applock_quickaction2_item, null);

        ImageView img = (ImageView) container.findViewById(R.id.quickaction2_icon);
        TextView text = (TextView) container.findViewById(R.id.quickaction2_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        }

        if (listener != null) {
            container.setOnClickListener(listener);
        }

        return container;
    }

}
