/*
 * setPages copies the data into items, builds one dot per item and installs a new adapter, whose
 * instantiateItem asks the holder creator for a fresh holder for each page. The page-change
 * listener keeps the dot alphas in step with the shown page. Auto-paging is one Runnable on one
 * Handler: start and a touch release post it after delayedTime, and each run reposts itself while
 * playing is set. Every post first removes the pending run, so at most one is queued. Touch down,
 * detach and pause all drop the pending run, but only pause clears playing.
 */
package com.sytavik.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytavik.ads.banner.holder.MZHolderCreator;
import com.sytavik.ads.banner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner: one page per item, made by the holder creator, on a CustomViewPager. Between
 * start() and pause() it moves to the next page every setDelayedTime ms (after the last page it
 * goes back to the first), and not while a finger is on it. Optional indicator dots sit at the
 * bottom. Without an exact height it takes the height of its tallest page.
 */
public class MZBannerView<T> extends RelativeLayout {

    /**
     * Gets the clicked page view and the index of the item that page was built for; the index is
     * fixed when the page is instantiated.
     */
    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private final CustomViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the looper of the thread that constructs the view, so advance always runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * The banner's own list, filled from the data given to setPages; the adapter reads it for the
     * count and for binding.
     */
    private final List<T> items = new ArrayList<T>();
    private MZHolderCreator holderCreator;
    private BannerPageClickListener pageClickListener;
    /**
     * Milliseconds between pages; it is read at each post, so a new value applies from the next
     * scheduling.
     */
    private int delayedTime = 3000;
    /**
     * Set between start and pause; advance and the touch release reschedule only while it is true.
     */
    private boolean playing;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 items nothing moves and the chain ends without reposting, so only a
            // later start() can begin it again.
            if (playing && items.size() > 1) {
                // The modulo wraps the last page to the first: with 3 items, page 2 gives (2 + 1)
                // % 3 = 0, and the pager animates back to page 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
                // Reposting from inside run keeps the cycle going; pause, a touch or detaching
                // removes it.
                handler.postDelayed(this, delayedTime);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CustomViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The indicator is added after the pager, so the dots draw on top of the pages.
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);

        // Registered once here, so it survives every setAdapter call in setPages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Extra listeners are added alongside the indicator listener, not in its place.
     */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * Applies from the next post; a run that is already pending keeps its old delay.
     */
    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows one page per item; the creator's holders build and fill the page views.
     */
    public void setPages(List<T> data, MZHolderCreator creator) {
        // Items are replaced before the new adapter is set, because the adapter reads items
        // whenever the pager asks for a count or a page.
        items.clear();
        items.addAll(data);
        holderCreator = creator;
        viewPager.setAdapter(new BannerAdapter());

        // The dots are rebuilt from scratch so their count always equals the item count.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // Marks the dot of whatever page the pager reports as current after the adapter change.
        updateIndicator(viewPager.getCurrentItem());
    }

    /**
     * Starts moving through the pages every delayed time.
     */
    public void start() {
        playing = true;
        // Removing first keeps a repeated start() from queuing a second run, which would make the
        // pages move twice as often.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, delayedTime);
    }

    /**
     * Stops the automatic paging.
     */
    public void pause() {
        playing = false;
        handler.removeCallbacks(advance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Holding the banner holds the paging; it goes on from the release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down cancels the pending step but leaves playing set, so the release
                // can start it again.
                handler.removeCallbacks(advance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts like an up, so a gesture taken over by a parent does not leave
                // the paging stopped; each release waits a full delay.
                if (playing) {
                    handler.removeCallbacks(advance);
                    handler.postDelayed(advance, delayedTime);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending run so nothing steps a detached view; playing is left as it is, and
        // only start() or a touch release posts again.
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the pager its width, which the page measurement below needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        // A ViewPager fills all the height it may have; take the tallest page's height instead.
        int pageWidthSpec = MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // Each page the pager currently holds is measured at the pager's exact width and
            // unbounded height; pages not yet instantiated do not count.
            page.measure(pageWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, page.getMeasuredHeight());
        }
        // Pages of 120 and 180 px give an exact height of 180; with no pages, or only zero-height
        // ones, the first measurement stands.
        if (height > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Shown dot at full alpha, the others at 0.4; a selected index beyond the dots leaves
            // them all dimmed.
            indicatorLayout.getChildAt(i).setAlpha(i == selected ? 1f : 0.4f);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 1.5 gives 6 * 1.5 + 0.5 = 9.5, cast to 9.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds a fresh holder and view for each page the pager instantiates; nothing is reused, and
     * destroyItem only removes the view.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // The creator is stored untyped; the cast holds only when its holders accept this
            // banner's item type.
            MZViewHolder<T> holder = holderCreator.createViewHolder();
            View page = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, items.get(position));
            // position is captured here; new data arrives only through setPages, which installs a
            // new adapter, so the pages are rebuilt then.
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(view, position);
                    }
                }
            });
            // The pager expects instantiateItem to add the view to the container itself.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
