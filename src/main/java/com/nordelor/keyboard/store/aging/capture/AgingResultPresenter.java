/*
 * Drives the aging result screen. It holds the 60- and 80-year aging reports for one source photo,
 * fetches a missing one through an AgingRequest on the AgingModel, and pushes images, errors and
 * loading states to the AgingView. bindReportData must run before any report request, since
 * requests read the source path from reportData. requestAge60/80 fetch an age only after its
 * unlock flag is set, and that happens when the rewarded video built in loadRewardAd finishes.
 * targetAge records the age the user is viewing, and async results are shown only while it still
 * matches.
 */
package com.nordelor.keyboard.store.aging.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerVideoAd;
import com.nordelor.keyboard.store.aging.AgingResultActivity;
import com.nordelor.keyboard.store.aging.model.AgingModel;
import com.nordelor.keyboard.store.aging.model.AgingRequest;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.aging.model.callback.AgingResultCallback;
import com.nordelor.keyboard.store.aging.view.AgingView;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.sylario.coolkeyboard.base.mvp.BaseModel;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.lezhuan.luckykeyboard.R;

import java.io.File;

public class AgingResultPresenter extends BasePresenter {

    /**
     * Cached results per age, where null means not fetched yet. Each is mirrored into reportData
     * when fetched or bound, so requestReport can answer from the cache.
     */
    private OldReportDTO report60, report80;

    private OldReportData reportData;

    private int ageType;

    /**
     * The age the user currently has selected: 60 or 80 after requestAge60/80, and 0 after
     * shareResult. A late response for another age is stored but not displayed.
     */
    private int targetAge;

    private boolean shared60;
    private boolean shared80;

    /**
     * Set to true only when the rewarded video finishes for that age; until then requestAge60/80
     * fetch nothing.
     */
    private boolean adUnlocked60;
    private boolean adUnlocked80;

    private AgingBannerVideoAd rewardVideoAd;

    public boolean isAdUnlocked60() {
        return adUnlocked60;
    }

    public boolean isAdUnlocked80() {
        return adUnlocked80;
    }

    @Override
    protected BaseModel createModel() {
        return newModel();
    }

    protected AgingModel newModel() {
        return new AgingModel(CoolKeyboardApplication.getAppContext());
    }

    public void setAgeType(int ageType) {
        this.ageType = ageType;
    }


    /**
     * Does nothing until reportData is bound. The path prefers the local source path and, when
     * that is empty, falls back to the 60 report's thumbnail and then the 80 one. It stays empty
     * or null if neither report exists. The target age is reset to 0, so refreshShareState treats
     * the source image as selected.
     */
    public void shareResult() {
        if (null != reportData) {
            String sourcePath = reportData.getSourcePath();
            if (TextUtils.isEmpty(sourcePath)) {
                if (reportData.getReport60() != null) {
                    sourcePath = reportData.getReport60().getThumbnailUrl();
                } else if (reportData.getReport80() != null) {
                    sourcePath = reportData.getReport80().getThumbnailUrl();
                }
            }
            setTargetAge(0);
            if (((AgingView) getView()).isFaceDetected()) {
                ((AgingView) getView()).showLoadingDialog();
            }
            ((AgingView) getView()).showProgress(sourcePath, 0);
        }
    }

    public void requestAge60() {
        // targetAge is set before the unlock check, so even a locked tap stops a pending response
        // for the other age from being displayed.
        targetAge = 60;

        if (isAdUnlocked60()) {
            if (((AgingView) getView()).isFaceDetected()) {
                ((AgingView) getView()).showLoadingDialog();
            }
            ((AgingView) getView()).showLoading();
            requestReport(60);
        } else {
            ((AgingView) getView()).dismissLoadingDialog();
        }
    }

    public void requestAge80() {
        targetAge = 80;

        if (isAdUnlocked80()) {
            if (((AgingView) getView()).isFaceDetected()) {
                ((AgingView) getView()).showLoadingDialog();
            }
            ((AgingView) getView()).showLoading();
            requestReport(80);
        } else {
            ((AgingView) getView()).dismissLoadingDialog();
        }

    }

    public int getTargetAge() {
        return targetAge;
    }

    public void setTargetAge(int targetAge) {
        this.targetAge = targetAge;
    }

    /**
     * Returns the cached report when there is one, so a network request happens only while that
     * age has no stored result. Ages other than 60 and 80 never hit the cache, and their results
     * are not stored. bindReportData must come first, because reportData.getSourcePath() is read
     * here.
     */
    public void requestReport(final int age) {
        if (age == 60) {
            if (report60 != null) {
                ((AgingView) getView()).showProgress(report60.getImageUrl(), age);
                return;
            }
        } else if (age == 80) {
            if (report80 != null) {
                ((AgingView) getView()).showProgress(report80.getImageUrl(), age);
                return;
            }
        }

        final AgingRequest request = new AgingRequest();
        request.setAge(age);
        request.setGender(ageType);
        request.setModel((AgingModel) getModel());
        request.setImagePath(reportData.getSourcePath());
        request.setCallback(new AgingResultCallback<OldReportDTO>() {
            @Override
            public void onStart() {
                ((AgingView) getView()).showLoading();
            }

            @Override
            public void onSuccess(OldReportDTO data) {
                // A null result is ignored silently, with no cache update and no view call.
                if (data != null) {
                    if (age == 60) {
                        // Storing into reportData as well keeps the bound data object complete,
                        // and later calls for this age return from the cache.
                        report60 = data;
                        reportData.setReport60(report60);
                    } else if (age == 80) {
                        report80 = data;
                        reportData.setReport80(report80);
                    }
                    //用户选择的与当前请求的age一致，才展示
                    if (age == targetAge) {
                        ((AgingView) getView()).showProgress(data.getImageUrl(), age);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                //用户选择的与当前请求的age一致，才展示
                if (age == targetAge) {
                    if (e instanceof NoNetworkException) {
                        ((AgingView) getView()).showError("nonet");
                    } else {
                        ((AgingView) getView()).showError("fail");
                    }
                }
            }
        });
        request.execute();
        addRequest(request);
    }

    /**
     * Seeds the cache from reports already inside the data. For example, a 60 report produced by
     * the upload step is shown later without a new request.
     */
    public void bindReportData(OldReportData reportData, int gender) {
        this.reportData = reportData;
        report60 = this.reportData.getReport60();
        report80 = this.reportData.getReport80();
        setAgeType(gender);
    }

    /**
     * 根据选择的年龄，返回对应年龄结果的URI
     */
    public String getSelectedImageUri() {
        // getGender returns the id of the checked age button, which is compared against the three
        // radio ids below.
        int selectViewId = ((AgingView) getView()).getGender();

        //根据radiobtn的id，返回对应的URI
        if (selectViewId == R.id.aging_btn_age_source) {
            // The source is a local file path, so it becomes a file URI string, while the aged
            // images are already URLs.
            File file = new File(reportData.getSourcePath());
            return Uri.fromFile(file).toString();
        } else if (selectViewId == R.id.aging_btn_age_60) {
            if (report60 != null) {
                return report60.getImageUrl();
            }
        } else if (selectViewId == R.id.aging_btn_age_80) {
            if (report80 != null) {
                return report80.getImageUrl();
            }
        }

        return null;
    }


    private boolean age60Saved;
    private boolean age80Saved;
    private boolean tipShown;

    /**
     * 返回没有执行退出动作
     */
    public boolean showSavePicTip(final Activity activity) {
        // Returns true only when it shows the dialog, meaning the caller should not exit yet. No
        // tip appears once both ages are saved. At most one tip is shown per presenter, because
        // tipShown is set after showing.
        if (age60Saved && age80Saved) {
            return false;
        }
        if (tipShown) {
            return false;
        }
        Resources res = activity.getResources();
        String tips = res.getString(R.string.aging_save_pic_tip);
        // With one age saved, the message names the other. With neither saved, the generic text is
        // used.
        if (age60Saved && !age80Saved) {
            tips = res.getString(R.string.aging_save_pic_tip60);
        }else if (age80Saved && !age60Saved) {
            tips = res.getString(R.string.aging_save_pic_tip80);
        }
        new AlertDialog.Builder(activity)
                .setMessage(tips)
                .setPositiveButton(res.getString(R.string.aging_save_pic_tip_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeats the back action. Since tipShown is already true, a fresh call to
                        // this method returns false, so the exit can go ahead.
                        activity.onBackPressed();
                    }
                })
                .setNegativeButton(res.getString(R.string.aging_save_pic_tip_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
        tipShown = true;
        return true;
    }

    public void setAge80Saved(boolean age80Saved) {
        this.age80Saved = age80Saved;
    }

    public void setAge60Saved(boolean age60Saved) {
        this.age60Saved = age60Saved;
    }


    public void onAgeShared(int age) {
        if (age == 60) {
            shared60 = true;
        } else if (age == 80) {
            shared80 = true;
        }

        refreshShareState();
    }

    /**
     * Passes the shared flag of the selected age to setLoading. For any other target, such as 0
     * after shareResult, it passes true.
     */
    public void refreshShareState() {
        int age = getTargetAge();
        if (age == 60) {
            ((AgingView) getView()).setLoading(shared60);
        } else if (age == 80) {
            ((AgingView) getView()).setLoading(shared80);
        } else {
            ((AgingView) getView()).setLoading(true);
        }
    }

    private AdLifeCycle adListener;

    private static void hideAdOnUi(Activity activity) {
        if (activity instanceof AgingResultActivity) {
            ((AgingResultActivity) activity).hideAd();
        }
    }

    private static void showAdOnUi(Activity activity) {
        if (activity instanceof AgingResultActivity) {
            ((AgingResultActivity) activity).showAd();
        }
    }

    private static void refreshAdOnUi(Activity activity) {
        if (activity instanceof AgingResultActivity) {
            ((AgingResultActivity) activity).showAd();
        }
    }

    /**
     * The ad and its listener are built only on the first call; later calls only attach the ad to
     * the given activity. The listener keeps the activity from that first call.
     */
    public void loadRewardAd(final Activity activity) {
        if (null == rewardVideoAd) {
            rewardVideoAd = new AgingBannerVideoAd(activity);
            rewardVideoAd.load();

            adListener = new AdLoadListener() {
                @Override
                public void onAdLoadStart(int code, String reason, AdConfiguration config) {
                    // Each callback checks isFinishing and posts its work with runOnUiThread, so
                    // the view is touched on the UI thread and not while the activity is
                    // finishing.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            hideAdOnUi(activity);
                        });
                    }
                }

                @Override
                public void onAdLoaded(int code, AdSource config, boolean hasAd, AdConfiguration adconfig) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            showAdOnUi(activity);
                        });
                    }
                }

                @Override
                public void onAdLoadFailed(int code, String reason, AdConfiguration config) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            refreshAdOnUi(activity);
                        });
                    }
                }

                @Override
                public void onAdPlayFinished(AdConfiguration config, AdSource src) {
                    // 广告播放完毕

                    rewardVideoAd.close();

                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            onRewardVideoFinished();
                        });
                    }
                }

                // Unlocks the age whose button is checked when playback ends and requests it. The
                // image is shown only if targetAge already equals that age. If neither age button
                // is checked, nothing is unlocked.
                private void onRewardVideoFinished() {
                    ((AgingView) getView()).showLoadingDialog();
                    int selectViewId = ((AgingView) getView()).getGender();
                    if (selectViewId == R.id.aging_btn_age_60) {
                        LogUtils2.log("Aging", "激励视频播放完毕，解锁并请求60岁的变老结果");
                        adUnlocked60 = true;
                        requestReport(60);
                    } else if (selectViewId == R.id.aging_btn_age_80) {
                        LogUtils2.log("Aging", "激励视频播放完毕，解锁并请求80岁的变老结果");
                        adUnlocked80 = true;
                        requestReport(80);
                    }
                }
            };
            rewardVideoAd.setListener(adListener);
        }
        rewardVideoAd.attach(activity);
    }


    /**
     * The listener is removed before the ad is destroyed, so no late ad callback reaches this
     * presenter after the reports and reportData are cleared.
     */
    @Override
    public void destroy() {
        super.destroy();
        report60 = null;
        report80 = null;
        reportData = null;

        if (rewardVideoAd != null) {
            rewardVideoAd.removeListener(adListener);
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
        adListener = null;
    }
}
