/*
 * Shows a list of images full screen in a swipeable pager, starting at the index passed in the
 * launching intent, and keeps a one-based "n/total" title in step with the page on screen.
 * initViews reads the shared photo list from the application object, decodes every image up front
 * into its own ImageView and hands those views to the inner adapter, which only attaches and
 * detaches them. onPageSelected then rewrites the title whenever the page changes; pager positions
 * and array indices match one to one.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.mode.AppEntryStore;
import com.sytavik.applock.util.ActionBarHelper;
import com.sytavik.applock.util.BitmapUtil;

import java.util.ArrayList;

/**
 *
 * 展示全屏的图片界面
 *
 */
public class ShowPhotoActivity extends BaseActivity implements OnPageChangeListener {

	/**
	 * Shared list held by the application object; only each entry's path is read here.
	 */
	private ArrayList<AppEntryStore> photos;
    /**
     * One prebuilt view per photo at the same index as in photos; the adapter reuses these instead
     * of creating views.
     */
    private ImageView[] pageViews;
    private ViewPager viewPager;
    private int currentIndex, photoCount;
    /*** 缩略图的宽度 */
    private int thumbWidth;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_activity_shwophoto);
	}
	
	@Override
	public void initViews() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Images are sampled toward a third of the screen width, e.g. a 1080 px wide screen gives
        // a target of 360.
        thumbWidth = screenWidth/3;
        
		Intent intent = this.getIntent();
		photos = MyApplication.getInstance().getAppGroups();
		// Falls back to the first photo when the extra is absent.
		currentIndex = intent.getIntExtra("currentIndex",0);
		photoCount=photos.size();
		// Evaluated left to right, so the addition happens before the string join: index 2 of 5
		// photos gives "3/5".
		ActionBarHelper.setBannerTitle(this, currentIndex+1 + "/" + photoCount);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
        // 将图片装载到数组中
        pageViews = new ImageView[photos.size()];
        // Every bitmap is decoded here, before the pager is shown, so scrolling later needs no
        // decoding.
        for (int i = 0; i < pageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            pageViews[i] = imageView;
            
            String imagePath = photos.get(i).path;
            Bitmap thumbnail = BitmapUtil.decodeSampledFile(imagePath, thumbWidth);
            if(thumbnail==null){//缩略图获取失败，则使用decodeFile方法获取
            	thumbnail=BitmapFactory.decodeFile(imagePath);
            }
            imageView.setImageBitmap(thumbnail);
        }
        
        // 设置适配器
        viewPager.setAdapter(new MyAdapter());
        // 设置监听，翻页时更新标题
        viewPager.setOnPageChangeListener(this);
        // 设置ViewPager的默认项
        viewPager.setCurrentItem(currentIndex);
	}
	
	// 图片页面适配器
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count equals the number of prebuilt views, one per photo.
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so an identity check is enough.
            return view == object;
        }

        /**
         * Only detaches the view; it stays in pageViews and can be attached again when the page
         * returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews[position]);
        }

        // 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews[position % pageViews.length], 0);
            // Since getCount equals the array length, position is always below it and the modulo
            // leaves it unchanged.
            return pageViews[position % pageViews.length];
        }
    }

	/**
	 * Required by the listener interface; scroll state needs no handling.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		// ViewPager positions are zero-based, so one is added to match the title set in initViews.
		ActionBarHelper.setBannerTitle(this, position+1 + "/" + photoCount);
	}
}
