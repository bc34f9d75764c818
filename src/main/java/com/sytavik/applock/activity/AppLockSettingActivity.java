/*
 * Drives the app lock settings screen. It covers the image or number lock choice, the wrong-entry
 * photo switch and its attempt count, the left time option, and device admin protection. It also
 * covers language, plus links to the about and more settings pages. State lives in Prefs under
 * keys such as lock_method, is_open_camara, input_psw_erro_count, protect and input_language.
 * onResume copies those values into the check boxes, and click handlers write them back. Results
 * from the setup screens and the system admin prompt arrive through onActivityResult. A native
 * banner ad is loaded into adContainer from onCreate.
 */
package com.sytavik.applock.activity;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.dialog.ErrorCountDialog;
import com.sytavik.applock.dialog.LanguageDialog;
import com.sytavik.applock.dialog.LeftTimeDialog;
import com.sytavik.applock.receiver.AdminReceiver;
import com.sytavik.applock.util.ActionBarHelper;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.LocaleUtils;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.ScreenUtil;
import com.sytavik.applock.util.ToastUtil2;

import java.util.Locale;

public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout imgLockLayout;
    private RelativeLayout numLockLayout;
    private RelativeLayout protectLayout;
    private CheckBox leftTimeCheck;
    private RelativeLayout leftTimeLayout;
    private CheckBox imgLockCheck;
    private CheckBox numLockCheck;
    private CheckBox protectCheck;
    /**
     * Together with adminComponent, used to check, request and remove device admin rights for
     * AdminReceiver.
     */
    private DevicePolicyManager adminManager;
    private ComponentName adminComponent;
    /**
     * Request code for the system admin prompt, matched in onActivityResult.
     */
    public static final int REQUEST_DEVICE_ADMIN = 111;
    private RelativeLayout languageLayout;

    private TextView languageText;
    /**
     * These psErro views make up the wrong-entry section, and updatePsErroUi recolors and enables
     * them together.
     */
    private RelativeLayout psErroLockLayout;
    private LinearLayout aboutLayout;
    private TextView psErroCount;
    private CheckBox psErroCheck;
    private TextView psErroTitle;
    private TextView psErroCountTitle;
    private RelativeLayout psErroCountLayout;
    /**
     * Holds the native banner and stays hidden until showContentAd or showInstallAd fills it.
     */
    private RelativeLayout adContainer;
    private AdView adView;
    private TextView leftTimeText;
    private LinearLayout moreSettingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_setting);
        ActionBarHelper.setBannerTitle(this, getString(R.string.applock_setting));
        // The admin component and manager are set up here, before any click or result handler uses
        // them.
        adminComponent = new ComponentName(this, AdminReceiver.class);
        adminManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adContainer = (RelativeLayout) findViewById(R.id.ad_single_layout);
        loadAd();
    }

    /**
     * A cached ad in AdManager.setBannerAd is shown at once. Otherwise a native ad is requested
     * for setBannerAdUnitId and shown when the callback delivers it.
     */
    private void loadAd() {
        if (AdManager.setBannerAd != null) {
            showAd(AdManager.setBannerAd);
        } else {
            AdManager.loadNativeAd(getApplicationContext(), new AdManager.AdCallback() {
                @Override
                public void onAdReady(Object ad) {
                    showAd(ad);
                }
            }, AdManager.setBannerAdUnitId, true, true);
        }

    }

    /**
     * Only the two native ad formats are handled. Any other object is ignored, and the container
     * stays hidden.
     */
    private void showAd(Object ad) {
        if (ad instanceof NativeAppInstallAd) {
            showInstallAd((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            showContentAd((NativeContentAd) ad);
        }
    }

    private void showContentAd(NativeContentAd ad) {
        NativeContentAdView adDetailView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.ad_content_banner, null);
        AdManager.populateContentAd(ad, adDetailView);
        // The container is cleared first so a newly shown ad replaces an earlier one instead of
        // stacking under it.
        adContainer.removeAllViews();
        adContainer.addView(adDetailView);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void showInstallAd(NativeAppInstallAd ad) {
        NativeAppInstallAdView adDetailView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.ad_app_install_banner, null);
        AdManager.populateAppInstallAd(ad, adDetailView);
        // Same replace-then-show order as the content ad path.
        adContainer.removeAllViews();
        adContainer.addView(adDetailView);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are checked before the request code. 1000 with isSuccess true means a
        // number code was saved, so lock_method becomes 1. 2000 sets it back to 0 for the image
        // lock. A null data intent falls through to the device admin check.
        if (resultCode == 1000 && data != null) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                ToastUtil2.showToast(context, getString(R.string.applock_number_ps_set_success));
                Prefs.putInt(context, "lock_method", 1);
                imgLockCheck.setChecked(false);
                numLockCheck.setChecked(true);
            }
        } else if (resultCode == 2000 && data != null) {
            Prefs.putInt(context, "lock_method", 0);
            imgLockCheck.setChecked(true);
            numLockCheck.setChecked(false);
        } else if (requestCode == REQUEST_DEVICE_ADMIN) {
            // RESULT_OK from the system prompt turns protection on. Any other result turns it off
            // and shows a failure toast.
            if (resultCode == RESULT_OK) {
                protectCheck.setChecked(true);
                Prefs.putBoolean(context, "protect", true);
            } else {
                protectCheck.setChecked(false);
                Prefs.putBoolean(context, "protect", false);
                ToastUtil2.showToast(context, getString(R.string.protect_openfailed_tips));
            }
        }
        // Runs after every result. If admin rights are active, the protect box and preference are
        // set true whatever the branch above did.
        if (adminManager != null && adminManager.isAdminActive(adminComponent)) {
            protectCheck.setChecked(true);
            Prefs.putBoolean(context, "protect", true);
        }

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initViews() {
        // The isErroPhoto extra hides the top wrong-entry photo section; without it the section is
        // shown.
        if (getIntent().getBooleanExtra("isErroPhoto", false)) {
            findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.VISIBLE);
        }

        languageText = (TextView) findViewById(R.id.tv_ps_language);
        languageLayout = (RelativeLayout) findViewById(R.id.rl_setting_language);
        imgLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_img_lock);
        numLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_num_lock);
        psErroLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_lock);
        psErroCountLayout = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_count_lock);
        protectLayout = (RelativeLayout) findViewById(R.id.rl_setting_protect);
        leftTimeLayout = (RelativeLayout) findViewById(R.id.rl_setting_left_time);

        leftTimeCheck = (CheckBox) findViewById(R.id.cb_left_time_checked);
        protectCheck = (CheckBox) findViewById(R.id.cb_protect_checked);
        imgLockCheck = (CheckBox) findViewById(R.id.cb_img_lock_checked);
        numLockCheck = (CheckBox) findViewById(R.id.cb_number_lock_checked);

        aboutLayout = (LinearLayout) findViewById(R.id.about);
        moreSettingLayout = (LinearLayout) findViewById(R.id.moreSetting);
        moreSettingLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        imgLockCheck.setOnClickListener(this);
        numLockCheck.setOnClickListener(this);
        imgLockLayout.setOnClickListener(this);
        numLockLayout.setOnClickListener(this);
        protectLayout.setOnClickListener(this);
        protectCheck.setOnClickListener(this);
        leftTimeLayout.setOnClickListener(this);
        leftTimeCheck.setOnClickListener(this);

        boolean isOpenProtect = Prefs.getBoolean(context, "protect", false);
        protectCheck.setChecked(isOpenProtect);

        psErroCheck = (CheckBox) findViewById(R.id.cb_ps_erro_checked);
        psErroCountTitle = (TextView) findViewById(R.id.tv_setting_open_ps_erro_count_title);
        psErroTitle = (TextView) findViewById(R.id.tv_setting_open_ps_erro_title);
        psErroCount = (TextView) findViewById(R.id.tv_ps_erro_count);
        leftTimeText = (TextView) findViewById(R.id.tv_left_time);
        // The language label is chosen in this order: a stored input_language string, then Arabic
        // when the device language code is ar, otherwise English.
        String inputLanguage = Prefs.getString(context, "input_language", "");
        if (!TextUtils.isEmpty(inputLanguage)) {
            languageText.setText(inputLanguage);
        } else if (ScreenUtil.getLanguage(context).equals("ar")) {
            languageText.setText(R.string.applock_setting_language_ar);
        } else {
            languageText.setText(R.string.applock_setting_language_english);
        }
        // The default is 2, which has its own string. Any other count, such as 3, is formatted
        // into applock_erro_count.
        int count = Prefs.getInt(context, "input_psw_erro_count", 2);
        if (count == 2) {
            psErroCount.setText(getString(R.string.applock_two_times));
        } else {
            psErroCount.setText(getString(R.string.applock_erro_count, count));
        }

    }

    /**
     * When on, the count row is painted in the primary color and takes clicks. When off, only the
     * title stays primary, while the count title and value turn gray and the row is disabled.
     */
    private void updatePsErroUi(boolean isOpenErro) {
        if (isOpenErro) {
            psErroCountTitle.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            psErroTitle.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            psErroCount.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            psErroCountLayout.setEnabled(true);
            psErroCountLayout.setOnClickListener(this);
        } else {
            psErroTitle.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            psErroCountTitle.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));
            psErroCount.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));
            psErroCountLayout.setEnabled(false);
        }
    }

    /**
     * Reloads preferences each time the screen returns, so changes made in setup screens or
     * dialogs appear. lock_method 0 checks the image lock box, and any other value checks the
     * number lock box.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isOpenPsErro = Prefs.getBoolean(context, "is_open_camara");
        psErroCheck.setChecked(isOpenPsErro);
        updatePsErroUi(isOpenPsErro);
        psErroLockLayout.setOnClickListener(this);
        psErroCheck.setOnClickListener(this);
        if (Prefs.getInt(context, "lock_method") == 0) {
            imgLockCheck.setChecked(true);
            numLockCheck.setChecked(false);
        } else {
            imgLockCheck.setChecked(false);
            numLockCheck.setChecked(true);
        }
        refreshLeftTime();
    }

    /**
     * When app_lock_left_time_is_open is set, shows the stored label, falling back to the 3 minute
     * string, and checks the box. Otherwise it hides the label and unchecks the box.
     */
    public void refreshLeftTime() {
        if (Prefs.getBoolean(context, "app_lock_left_time_is_open", false)) {
            leftTimeText.setText(Prefs.getString(context, "app_lock_left_time_str",
                    context.getString(R.string.applock_left_time_3m)));
            leftTimeText.setVisibility(View.VISIBLE);
            leftTimeCheck.setChecked(true);
        } else {
            leftTimeText.setVisibility(View.GONE);
            leftTimeCheck.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Prefs.getInt(context, "lock_method");
        switch (v.getId()) {
            // Each row and its check box open the same setup screen in modify mode. The outcome
            // comes back through onActivityResult, which tests result codes 1000 and 2000 rather
            // than these request codes.
            case R.id.rl_setting_img_lock:
            case R.id.cb_img_lock_checked:
                intent = new Intent(context, SetupImgActivity.class);
                intent.putExtra("isModify", true);
                startActivityForResult(intent, 200);
                break;
            case R.id.rl_setting_num_lock:
            case R.id.cb_number_lock_checked:
                intent = new Intent(context, SetupNumberPsActivity.class);
                intent.putExtra("isModify", true);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_setting_language:
                final LanguageDialog dialog = new LanguageDialog(context);
                dialog.setListener(new LoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @SuppressLint("StringFormatMatches")
                    @Override
                    public void onLoadProgress(int progress) {
                        String storedLanguage = Prefs.getString(context, "input_language", "");
                        String languageTitleAr = getString(R.string.applock_setting_language_ar);
                        String languageTitleEng = getString(R.string.applock_setting_language_english);
                        String newLanguage = "";
                        // progress 1 picks English, and any other value picks Arabic. The locale
                        // is applied before the label is compared.
                        if (progress == 1) {
                            newLanguage = languageTitleEng;
                            LocaleUtils.setLocale(context, Locale.ENGLISH);
                        } else {
                            newLanguage = languageTitleAr;
                            Locale locale = new Locale("AR", "ar", "");
                            LocaleUtils.setLocale(context, locale);
                        }

                        // shownLanguage is captured before the label is overwritten, so the check
                        // below sees the old label.
                        String shownLanguage = languageText.getText().toString();
                        languageText.setText(newLanguage);
                        // The screen closes only when the choice differs from both the stored and
                        // the shown label. For example, with nothing stored and English shown,
                        // picking English changes nothing. Picking Arabic stores it, returns
                        // result 900 with action finish to the caller, and closes.
                        if (!storedLanguage.equals(newLanguage) && !shownLanguage.equals(newLanguage)) {
                            Prefs.putString(context, "input_language", newLanguage);

                            Intent intent = new Intent();
                            intent.setAction("finish");
                            AppLockSettingActivity.this.setResult(900, intent);
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.rl_setting_ps_erro_count_lock:
                final ErrorCountDialog errorCountDialog = new ErrorCountDialog(context);
                errorCountDialog.setListener(new LoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @SuppressLint("StringFormatMatches")
                    @Override
                    public void onLoadProgress(int progress) {
                        // The chosen count is stored as given and shown with the same
                        // two-versus-other rule as initViews, followed by a confirmation toast.
                        Prefs.putInt(context, "input_psw_erro_count", progress);
                        if (progress == 2) {
                            psErroCount.setText(getString(R.string.applock_two_times));
                        } else {
                            psErroCount.setText(getString(R.string.applock_erro_count, progress));
                        }
                        ToastUtil2.showToast(context, getString(R.string.applock_start_reveal_intruders_success_tips));
                    }
                });

                errorCountDialog.show();
                break;
            case R.id.rl_setting_left_time:
            case R.id.cb_left_time_checked:
                LeftTimeDialog leftTimeDialog = new LeftTimeDialog(context, R.style.appLockDialog);
                // LeftTimeDialog reports back through onLoadStart, which reloads the label and
                // check box from preferences. Only that callback does work here.
                leftTimeDialog.setListener(new LoadCallback() {
                    @Override
                    public void onLoadStart() {
                        refreshLeftTime();
                    }

                    @Override
                    public void onLoadProgress(int progress) {

                    }
                });

                leftTimeDialog.show();
                break;
            case R.id.rl_setting_ps_erro_lock:
            case R.id.cb_ps_erro_checked:
                // Flips is_open_camara, then updates the box and the count row to the new value.
                boolean isOpenPsErro = Prefs.getBoolean(context, "is_open_camara");
                Prefs.putBoolean(context, "is_open_camara", !isOpenPsErro);
                psErroCheck.setChecked(!isOpenPsErro);
                updatePsErroUi(!isOpenPsErro);
                break;
            case R.id.rl_setting_protect:
            case R.id.cb_protect_checked:
                Prefs.getBoolean(context, "protect", false);

                // The live DevicePolicyManager state decides the action, not the stored protect
                // flag. If admin is inactive, the system prompt starts. If it is active, admin
                // rights are removed at once and the flag is cleared.
                if (!adminManager.isAdminActive(adminComponent)) {
                    requestDeviceAdmin();
                } else {
                    adminManager.removeActiveAdmin(adminComponent);
                    Prefs.putBoolean(context, "protect", false);
                    protectCheck.setChecked(false);
                    ToastUtil2.showToast(context, getString(R.string.protect_shutdown_tips));
                }
                break;
            case R.id.about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.moreSetting:
                startActivity(new Intent(context, SettingsMoreActivity.class));
                break;

        }
    }

    /**
     * 请求开启应用锁保护
     */
    private void requestDeviceAdmin() {
        // The system prompt shows request_protect_summary as its explanation. The user's answer
        // returns to onActivityResult under REQUEST_DEVICE_ADMIN.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.request_protect_summary));
        startActivityForResult(intent, REQUEST_DEVICE_ADMIN);

    }
}
