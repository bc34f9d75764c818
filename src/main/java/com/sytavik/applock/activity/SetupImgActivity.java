/*
 * Runs the pattern-lock setup as a small step machine held in step and pattern. onCreate and
 * onResume choose the starting step: checking the current pattern when isModify is set and
 * "lock_key" is stored, otherwise drawing a new one. onPatternDetected moves between steps, and
 * updateStepUi redraws the view for each step. A confirmed pattern is either saved straight to
 * "lock_key" when modifying, or handed to SetupEmailActivity, whose 10000 result ends this screen
 * with 1010.
 */
package com.sytavik.applock.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.ActionBarHelper;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.ToastUtil2;
import com.sytavik.applock.view.LockPatternView;
import com.sytavik.applock.view.LockPatternView.Cell;
import com.sytavik.applock.view.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupImgActivity extends BaseActivity implements OnPatternListener {

	private static final String TAG = "SetupImgActivity";
	private static final int STEP_VERIFY = 0;// 校验原密码，密码正确，转到 step 1
	private static final int STEP_DRAW_FIRST = 1;// 设置阶段，第一次绘制密码，转到step 2
	private static final int STEP_DRAW_SECOND = 2;// 提示再次绘制密码，转到 step 3
	private static final int STEP_CONFIRM = 3;// 第二次绘制
	private static final int STEP_DONE = 4;// 完成输入，验证通过，转到email确认
	private LockPatternView lockPatternView;
	/**
	 * The first drawn pattern of the current attempt. It is null until a first draw is accepted,
	 * and is cleared again whenever STEP_DRAW_FIRST is shown.
	 */
	private List<Cell> pattern;
	private boolean isModify;
	private boolean patternMatched = false;// 标记两次密码是否一致
	private int step;
	private TextView tipsText;
	private ImageView progressStep1, progressStep2, progressStep3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    isModify = getIntent().getBooleanExtra("isModify", false);
		setContentView(R.layout.applock_activity_lock_setup);
		findViewById(R.id.banner_layout).setVisibility(View.GONE);
		ActionBarHelper.setBannerTitleRes(this, R.string.applock_setup_lock_title);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		lockPatternView.setIsUnLock(false);
		tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);
		if (isModify && !TextUtils.isEmpty(Prefs.getString(context, "lock_key"))) {
			step = STEP_VERIFY;
		} else {
			step = STEP_DRAW_FIRST;
		}
		updateStepUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate choice on every resume, so returning here, for example after
		// leaving SetupEmailActivity without finishing, restarts from the check or the first draw.
		// On first launch updateStepUi therefore runs twice.
		if (isModify && !TextUtils.isEmpty(Prefs.getString(context, "lock_key"))) {
			step = STEP_VERIFY;
		} else {
			step = STEP_DRAW_FIRST;
		}
		updateStepUi();
	}

	@Override
	public void initViews() {
		progressStep1 = (ImageView) findViewById(R.id.iv_progress_setup1);
		progressStep2 = (ImageView) findViewById(R.id.iv_progress_setup2);
		progressStep3 = (ImageView) findViewById(R.id.iv_progress_setup3);
		if (isModify) {
			findViewById(R.id.view_modify).setVisibility(View.GONE);
			findViewById(R.id.ll_modify).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result SetupEmailActivity sets after storing a new pattern, code 10000 with
		// setSuccess true, closes this screen. Any other return is left to onResume.
		if (resultCode == 10000) {
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("setSuccess", false);
				if (isSuccess) {
					// On Lollipop and later without usage-stats access, the guide screen is opened
					// 500 ms later, while this activity reports 1010 and finishes at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							&& !isUsageStatsGranted()) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								startActivity(new Intent(context,YinDaoOpenTopActivity.class));
							}
						}, 500);
					}
					setResult(1010, new Intent());

					finish();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean isUsageStatsGranted() {
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
			AppOpsManager appOpsManager = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					android.os.Process.myUid(), getPackageName());
			return  (mode == AppOpsManager.MODE_ALLOWED);
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * <输入密码进度提示>
	 */
	private void updateProgress(int progress) {
		if (progress == 1) {
			progressStep1.setImageResource(R.drawable.applock_step_checked_01);
			progressStep2.setImageResource(R.drawable.applock_step_default_02);
			progressStep3.setImageResource(R.drawable.applock_step_default_03);
		} else if (progress == 2) {
			progressStep1.setImageResource(R.drawable.applock_step_checked_01);
			progressStep2.setImageResource(R.drawable.applock_step_checked_02);
			progressStep3.setImageResource(R.drawable.applock_step_default_03);
		} else if (progress == 3) {
			progressStep1.setImageResource(R.drawable.applock_step_checked_01);
			progressStep2.setImageResource(R.drawable.applock_step_checked_02);
			progressStep3.setImageResource(R.drawable.applock_step_default_03);
		}
	}

	private void updateStepUi() {
		// The tip colour is reset first so that the red error colour set in onPatternDetected does
		// not carry into the next step.
		tipsText.setTextColor(context.getResources().getColor(R.color.applock_white));
		switch (step) {
			case STEP_VERIFY:
				lockPatternView.clearPattern();
				tipsText.setText(R.string.applock_set_app_img_unlock_tips_last);
				lockPatternView.enableInput();
				break;
			case STEP_DRAW_FIRST:
				pattern = null;
				patternMatched = false;
				lockPatternView.clearPattern();
				tipsText.setText(R.string.applock_set_app_img_unlock_tips);
				lockPatternView.enableInput();
				updateProgress(1);
				break;
			// This step is passed through at once. After the "draw again" tip is set, step becomes
			// STEP_CONFIRM and the recursive call clears the grid and enables input, so step is
			// never left at STEP_DRAW_SECOND; the tip text survives the recursion.
			case STEP_DRAW_SECOND:
				lockPatternView
						.disableInput();
				tipsText.setText(getString(R.string.applock_again_draw_app_img_unlock_tips));
				step = STEP_CONFIRM;
				updateStepUi();
				updateProgress(2);
				break;
			case STEP_CONFIRM:
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
				break;
			case STEP_DONE:
				lockPatternView
						.clearPattern();
				// patternMatched is set true just before step becomes STEP_DONE. The pattern
				// string is then sent to SetupEmailActivity as lock_key, and that screen stores it
				// once it accepts an address.
				if (patternMatched) {
					updateProgress(2);
					lockPatternView
							.disableInput();
					Intent intent = new Intent(context, SetupEmailActivity.class);
					intent.putExtra("lock_key",
							LockPatternView
									.patternToString(pattern));
					intent.putExtra("isemail", true);
					startActivityForResult(intent, 1000);

				} else {
					lockPatternView
							.setDisplayMode(com.sytavik.applock.view.LockPatternView.DisplayMode.Wrong);
					lockPatternView
							.enableInput();
				}
				break;
		}
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<Cell> cells) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<Cell> cells) {
		Log.d(TAG, "onPatternDetected");
		// 如果图案少于三个点，提示
		if (cells.size() < 3) {
			tipsText.setTextColor(context.getResources().getColor(
					R.color.applock_erro_pw_tips_color));
			tipsText.setText(R.string.applock_lockpattern_recording_incorrect_too_short);
			lockPatternView.setDisplayMode(com.sytavik.applock.view.LockPatternView.DisplayMode.Wrong);
			// After 500 ms the grid is cleared and the current step is redrawn. At STEP_CONFIRM
			// the first pattern is kept, so only the confirmation has to be drawn again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lockPatternView.clearPattern();
					lockPatternView.enableInput();
					updateStepUi();
					patternMatched = false;
				}
			}, 500);
			return;
		}
		// 如果从密码进来的，进行校验旧密码
		if (this.pattern == null && step == STEP_VERIFY) {
			String lockKey = Prefs.getString(context, "lock_key");
			if (!LockPatternView.patternToString(cells).equals(lockKey)) {
				lockPatternView.setDisplayMode(com.sytavik.applock.view.LockPatternView.DisplayMode.Wrong);
				tipsText.setText(R.string.applock_lock_pw_tow_diff_tips);
				tipsText.setTextColor(context.getResources().getColor(
						R.color.applock_erro_pw_tips_color));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lockPatternView.clearPattern();
						lockPatternView.enableInput();
						step = STEP_VERIFY;
						updateStepUi();
					}
				}, 500);
			} else {
				step = STEP_DRAW_FIRST;
				updateStepUi();
			}
		} else if (this.pattern == null) {
			// A copy is kept so that the first pattern does not share the list object passed in by
			// the view.
			this.pattern = new ArrayList<Cell>(cells);
			Log.d(TAG, "choosePattern size = " + this.pattern.size());
			step = STEP_DRAW_SECOND;
			updateStepUi();
		} else {
			Log.d(TAG, "choosePattern size = " + this.pattern.size());
			Log.d(TAG, "pattern size = " + cells.size());
			// List.equals compares the two lists element by element in position order, so drawings
			// of different lengths never match.
			if (this.pattern.equals(cells)) {
				Log.d(TAG, "pattern size = " + cells.size());
				patternMatched = true;
				// Modify mode saves the new pattern directly and returns 2000 without asking for
				// an email. First setup goes on to STEP_DONE instead.
				if (isModify) {
					ToastUtil2.showToast(context, getString(R.string.applock_lost_psw_reset_success));
					Prefs.putString(context, "lock_key", LockPatternView
							.patternToString(this.pattern));
					setResult(2000, new Intent());
					finish();
				} else {
					step = STEP_DONE;
					updateStepUi();
				}
			} else {
				lockPatternView.setDisplayMode(com.sytavik.applock.view.LockPatternView.DisplayMode.Wrong);
				tipsText.setText(R.string.applock_lock_pw_tow_diff_tips);
				tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
				// A mismatched confirmation returns to STEP_DRAW_FIRST, which clears pattern, so
				// both drawings must be made again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lockPatternView.clearPattern();
						lockPatternView.enableInput();
						step = STEP_DRAW_FIRST;
						updateStepUi();
						patternMatched = false;
					}
				}, 500);
			}
		}
	}
}
