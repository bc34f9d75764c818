/*
 * Shows a dialog about leftover files of an item whose name, file list, size and count arrive as
 * intent extras, with an ad banner below it. The dialog fades and grows in once it has been laid
 * out. Confirming deletes the listed files and animates the dialog out, after which
 * DismissAnimationListener opens CleanResultActivity with flag "junk" and a summary text. The
 * close icons and the back key animate it out and finish instead. messageHandler carries the
 * banner setup and the timers for the cleaning lock and the auto-dismiss.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.banner.MZBannerView;
import com.sytavik.ads.banner.holder.MZHolderCreator;
import com.sytavik.ads.banner.holder.MZViewHolder;
import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.FileDeleter;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.SizeFormatter;
import com.sytavik.applock.util.TextHighlighter;
import com.sytavik.applock.view.AdjustImageView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClearRemainFileActivity extends BaseActivity implements View.OnClickListener{

	private View closeDialogView;
	private Button confirmButton;

	private View rootView;
	private View dialogView;
	
	//结果
	private View resultView;
	private TextView resultText;
	/**
	 * Value of the "size" extra, 0 when missing. A positive value picks the messages that show the
	 * formatted size; zero or less picks the messages that show only the name.
	 */
	private long totalSize;
	/**
	 * Read from the "flleSize" extra and shown only in the size-bearing result text.
	 */
	private int fileCount;

	/**
	 * Entries handed to FileDeleter on confirm; null when the extra is absent, in which case
	 * nothing is deleted.
	 */
	private ArrayList<String> files;

	private ImageView popCloseButton;
	private String itemName;

	private LinearLayout adContainer1;
	private LinearLayout adContainer2;

	private MZBannerView bannerView;
	private RelativeLayout adSingleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_junkfile_remain);
		EventTracker.trackEvent(context,
				EventTracker.JUNKFILE_REMAIN,
				EventTracker.SHOW, "卸载残留提醒");
	}

	@Override
	public void initViews() {
		TextView messageText = (TextView)findViewById(R.id.tv_message);
		closeDialogView = findViewById(R.id.iv_close_dialog);
		confirmButton = (Button)findViewById(R.id.btn_right);

		closeDialogView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		files = this.getIntent().getStringArrayListExtra("files");
		totalSize = this.getIntent().getLongExtra("size", 0);
		fileCount = this.getIntent().getIntExtra("flleSize", 0);
		itemName = this.getIntent().getStringExtra("name");

		if(totalSize > 0){
			String text = context.getString(R.string.junk_file_found, itemName, SizeFormatter.format(totalSize));
			// Both highlight strings are built the same way as the message arguments, so they
			// match the text exactly and are colored blue.
			String[] highlights = { itemName, SizeFormatter.format(totalSize) };
			messageText.setText(TextHighlighter.highlight(context.getResources().getColor(R.color.blue_text), text, highlights));
		}else{
			String text = context.getString(R.string.junkfile_remain_message, itemName);
			messageText.setText(TextHighlighter.highlight(context.getResources().getColor(R.color.blue_text), text, itemName));
		}
			confirmButton.setText(R.string.dialog_btn_ok);
		
		dialogView = findViewById(R.id.ll_dialog);
		rootView = findViewById(R.id.root_layout);

		// Waits for the first layout so the fade and grow animations start on a measured dialog.
		// Removing the listener on that first call keeps later layout passes from replaying them.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists only from Jelly Bean; older versions use the
				// earlier removeGlobalOnLayoutListener.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
					dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else {
					dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in));
				dialogView.setVisibility(View.VISIBLE);
				dialogView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom));
			}
		});
		
		// Must run before anything can call dismissDialog, which reads resultView.
		findResultViews();
		initAd();
		}
	
	

	public void initAd() {
		adSingleLayout = (RelativeLayout) findViewById(R.id.ad_single_layout);
		loadBanner();
	}
	
	/**
	 * Reads the "banner" ads held by MyApplication without loading any config first; when there
	 * are none, nothing is posted and no banner appears. Code 4 makes showBanners run on a later
	 * turn of messageHandler.
	 */
	private void loadBanner(){
		ArrayList<AdConfigItem> adItems = MyApplication.getInstance().getAds("banner");
 		if(adItems != null && adItems.size()>0){
 			Message msg = new Message();
 			msg.what = 4;
 	 		msg.obj = adItems;
 	 		messageHandler.sendMessage(msg);
 		}
 	}
	
	private void showBanners(final ArrayList<AdConfigItem> items){
 		// Same ordering as CleanResultActivity: highest chance first, sorted in place so banner
 		// positions index the sorted list.
 		Collections.sort(items, new Comparator() {
 			@Override
			public int compare(Object o1, Object o2) {
 				return compareItems((AdConfigItem)o1, (AdConfigItem)o2);
 			}
 			public int compareItems(AdConfigItem m1, AdConfigItem m2) {
 				return Integer.valueOf(m2.getChance()).compareTo(Integer.valueOf(m1.getChance()));
 			}
 		});
 		// The banner is created in code rather than found in the layout, and is attached to
 		// adSingleLayout once started.
 		bannerView = new MZBannerView<AdConfigItem>(this);
 		 
		bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
			 @Override
			 public void onPageClick(View view, int position) {				//单击事件
			 	final AdConfigItem item = items.get(position);
				// Clicks are reported under JUNKFILE_REMAIN with the "_deletetip" suffix. Unlike
				// CleanResultActivity, opening the link does not close this screen.
				EventTracker.trackEvent(context,EventTracker.JUNKFILE_REMAIN, EventTracker.CLICK , item.getAdName()+ "_deletetip");
				if(!TextUtils.isEmpty(item.getOfferUrl())){
		        	LinkOpener.open(context, item.offerUrl);
		        }
			 }
			 });

		 bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				 
				}

				@Override
				public void onPageSelected(int position) {
					 
					AdConfigItem item = items.get(position);
					EventTracker.trackEvent(context, EventTracker.JUNKFILE_REMAIN, EventTracker.SHOW , item.getAdName()+"_deletetip");
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		 // Reports the first page's impression at setup; later pages are reported by
		 // onPageSelected.
		 if(items != null && items.get(0) != null){
			 EventTracker.trackEvent(context, EventTracker.JUNKFILE_REMAIN, EventTracker.SHOW , items.get(0).getAdName()+"_deletetip");
		 }
		 bannerView.setDelayedTime(5000);
		 bannerView.setIndicatorVisible(false);
		 bannerView.setPages(items, new MZHolderCreator() {
		 @Override
				public MZViewHolder createViewHolder() {
			 		return newHolder();
				}
		 public RemainFileAdViewHolder newHolder(){
			 return new RemainFileAdViewHolder();
		 	}
		 });
		 
		bannerView.start();		//轮播
		adSingleLayout.addView(bannerView);
		adSingleLayout.setVisibility(View.VISIBLE);
 	}
	
	private void findResultViews() {
		
		adContainer1 = (LinearLayout) findViewById(R.id.ll_ad_container_1);
		adContainer2 = (LinearLayout) findViewById(R.id.ll_ad_container_2);
		popCloseButton = (ImageView)findViewById(R.id.iv_pop_close);
		popCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(true);
			}
		});
		resultView = findViewById(R.id.rl_result);
		
		resultText = (TextView)findViewById(R.id.tv_clear_result);
	}
	
	/**
	 * Sets the cleaning lock, which code 0 clears after 250 ms. It then scales the result view in
	 * from nothing to full size around its center in 200 ms and schedules code 1 to dismiss and
	 * finish after 6000 ms.
	 */
	private void showResult() {
		cleaning = true;
		messageHandler.sendEmptyMessageDelayed(0, 250);
		onResultShown();
		// Same size test as initViews: a positive size shows the file count and formatted size;
		// otherwise only the item name is shown.
		if(totalSize > 0){
			resultText.setText(context.getString(R.string.junkfile_clean_result, ""+fileCount, SizeFormatter.format(totalSize)));
		}else{
			resultText.setText(context.getString(R.string.junkfile_clean_result_2, itemName));
		}
		resultView.setVisibility(View.VISIBLE);
		
		ScaleAnimation animation =
                new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(200);
        resultView.startAnimation(animation);
        // Dropping any pending code 1 first leaves a single auto-dismiss timer queued.
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, 6000);
	}
	
	public void onResultShown() {
		
	}
	

	private ImageView shineImage;
	private AdjustImageView2 shineSource;
	private TextView titleText;
	private ImageView iconImage;
	private TextView subtitleText;
	private TextView detailText;
	private View divider;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout thirdLayout;
	/**
	 * Runs on the thread that built the activity. Code 0 clears the cleaning lock, code 1
	 * dismisses with close set and so finishes, and code 4 builds the banner from the list in obj.
	 */
	Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:{
                	cleaning = false;
                	break;
                }
                case 1:
                	dismissDialog(true);
                	break;
                case 4:
                	showBanners((ArrayList<AdConfigItem>)msg.obj);
                    break;
            }
        }
    };
	
	private boolean animating;
	private boolean shineDone;
	
	/**
	 * Gives shineImage shineSource's adjusted height, then slides it horizontally across that
	 * width.
	 */
	private void startShineAnimation() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shineSource.getLayoutParams();
		int width = shineSource.getAdjustedWidth();
		int height = shineSource.getAdjustedHeight();
		lp.height = height;
		shineImage.setLayoutParams(lp);
		
		// Integer arithmetic before the float conversion. For width = 600: start = -300 - 120 = -420,
		// end = 120 + 480 - 300 = 300.
		float start = width  * (-1) / 2 - 120;
		float end = 120 + (width - 120) + width * (-1) / 2;
		final TranslateAnimation translate = new TranslateAnimation(
				start, end,
				0, 0);
		// The first pass waits 250 ms and lasts 500 ms; a repeat count of 3 gives four passes in
		// all.
		translate.setStartOffset(250);
		translate.setDuration(500);
		translate.setRepeatCount(3);

		shineImage.setVisibility(View.VISIBLE);
		shineImage.startAnimation(translate);
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				translate.setStartOffset(2500);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden after the last pass so it is not left showing at its layout position.
				shineImage.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!cleaning && !dismissed) {
                	dismissDialog(true);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/**
	 * True from showResult until code 0 arrives 250 ms later; while it is set, back is ignored.
	 */
	private boolean cleaning;
	/**
	 * Set only by dismissals with close true, the ones that finish the activity.
	 */
	private boolean dismissed;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right: {
			
			// A null or empty list skips deletion, but the event is still reported and the dialog
			// still moves on to the result screen.
			if(files != null && files.size() > 0){
				FileDeleter.delete(files);
			}
			EventTracker.trackEvent(context,
					EventTracker.JUNKFILE_REMAIN,
					EventTracker.CLICK, "卸载残留");
			// close false makes the dismiss animation end by opening CleanResultActivity instead
			// of just finishing. The button is disabled so a second tap cannot delete again during
			// the animation.
			dismissDialog(false);
			confirmButton.setEnabled(false);
			break;
		}
		case R.id.iv_close_dialog: {
			dismissDialog(true);
			EventTracker.trackEvent(context,
					EventTracker.JUNKFILE_REMAIN,
					EventTracker.CLICK, "取消");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Animates out whichever of the dialog or the result view is visible, checking the dialog
	 * first. DismissAnimationListener then finishes or opens the result screen when the animation
	 * ends. If neither view is visible, nothing happens and the activity stays open.
	 */
	private void dismissDialog(boolean close) {
		if (close)
			dismissed = true;
		
		if (dialogView.getVisibility() == View.VISIBLE) {
			// Hiding the view before animating makes a repeated call skip this branch.
			dialogView.setVisibility(View.INVISIBLE);
			Animation dismissAnimation = AnimationUtils.loadAnimation(context, R.anim.shrink_from_bottom);
			
            dismissAnimation.setAnimationListener(new DismissAnimationListener(close));
            dialogView.startAnimation(dismissAnimation);
            rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out));
			
		} else if (resultView.getVisibility() == View.VISIBLE) {
			resultView.setVisibility(View.GONE);
			
			// Shrinks the result view to nothing around its center in 150 ms, the reverse of the
			// scale in showResult.
			ScaleAnimation animation =
	                new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

	        animation.setInterpolator(new LinearInterpolator());
	        animation.setAnimationListener(new DismissAnimationListener(close));
	        animation.setFillAfter(true);
	        animation.setDuration(150);
	        resultView.startAnimation(animation);
	        
			rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out));
		}
		
	}
	/**
	 * Acts when a dismiss animation ends. With close set, it finishes with no transition.
	 * Otherwise it opens CleanResultActivity in a new task with flag "junk" and a result text
	 * built as in showResult, then finishes; CleanResultActivity gives "junk" its default event
	 * label.
	 */
	private class DismissAnimationListener implements Animation.AnimationListener {
        private boolean close;

        public DismissAnimationListener(boolean close) {
            this.close = close;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(close){
            	finish();
            	overridePendingTransition(-1, -1);
            }else{
            	Intent intent = new Intent(context, CleanResultActivity.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.putExtra("flag","junk");
        		if(totalSize > 0){
        			intent.putExtra("result", context.getString(R.string.junkfile_clean_result, "" + fileCount, SizeFormatter.format(totalSize)));
        		}else{
        			intent.putExtra("result", getString(R.string.junkfile_clean_result_2, itemName));
        		}
        		
        		context.startActivity(intent);
            	finish();
            }
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 卸载残留广告holder
	 *
	 */
	public static class RemainFileAdViewHolder implements MZViewHolder<AdConfigItem> {
		private ImageView image;

		private ImageView icon;

		private LinearLayout appInfo;
		private Button installButton;
		private TextView appName;
		private TextView appDesc;
 		/**
 		 * Keeps the child views in fields for onBind on the same holder, so onBind relies on this
 		 * having run first.
 		 */
 		@Override
		public View createView(Context context) {
			// 返回item的布局
			View view = LayoutInflater.from(context).inflate(
					R.layout.remote_banner_item, null);
			image = (ImageView) view.findViewById(R.id.remote_item_image);
			icon = (ImageView) view.findViewById(R.id.item_custom_app_icon);
			appInfo = (LinearLayout) view.findViewById(R.id.appInfo);
			installButton = (Button)view.findViewById(R.id.appinstall);
			appName = (TextView) view.findViewById(R.id.item_custom_app_name);
			appDesc = (TextView) view.findViewById(R.id.item_custom_app_desc);
 			return view;
		}

		/**
		 * Picks one of two page forms. With no image URL, the image is hidden and the app row
		 * shows the icon, name and description, plus the install button when button text is
		 * non-empty. With an image, only the image shows and the row and button are hidden.
		 */
		@Override
		public void onBind(Context context, int position, AdConfigItem data) {
			if(TextUtils.isEmpty(data.getImg())){
				image.setVisibility(View.GONE);
				appInfo.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(data.getBtnText())){
					installButton.setVisibility(View.VISIBLE);
					installButton.setText(data.getBtnText());
				}
				ImageLoader.load(context, icon, data.getIcon());
				appName.setText(data.getAppName());
				appDesc.setText(data.getDesc());
			}else{
				ImageLoader.load(context, image, data.getImg());
				image.setVisibility(View.VISIBLE);
				appInfo.setVisibility(View.GONE);
				installButton.setVisibility(View.GONE);
			}
 		}
	}
}
