/*
 * Runs the aging-photo screen. launch, start and buildIntent build the intent that opens it,
 * carrying KEY_ACTION and age_f000. The screen uses an ImageUploadPresenter and places an
 * AgingCameraFragment in content_frame, which becomes that presenter's upload view. When the
 * presenter calls showReport, the screen opens AgingResultActivity and finishes. An
 * AgingBannerManager is loaded in initAds and is tried on back press; when its ad closes, the
 * manager is torn down and the screen finishes.
 */
package com.nordelor.keyboard.store.aging;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerManager;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.store.aging.capture.ImageSourcePresenter;
import com.nordelor.keyboard.store.aging.capture.ImageUploadPresenter;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.aging.view.ReportView;
import com.nordelor.keyboard.store.faceapi.entity.OldReportDTO;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

public class AgingActivity extends PredictBaseActivity
    implements ImageSourcePresenter.OnImageReadyListener, ReportView {

  /**
   * Shown and hidden by showLoading and hideLoading; AgingActivity_ViewBinding assigns it.
   */
  @BindView(R.id.aging_loading_view)
  FrameLayout mFlLoading;

  private AgingBannerManager bannerController;
  /**
   * Kept in a field so onAdClosed and onDestroy can remove the same instance that initAds
   * registered.
   */
  private AdLifeCycle adListener;

  @Override
  protected void initViews() {

  }

  /**
   * initFragment, showReport and onImageReady cast presenter to ImageUploadPresenter, so this must
   * keep returning that type.
   */
  @Override
  protected BasePresenter createBasePresenter() {
    return createPresenter();
  }

  public static void launch(Context context, String age_f000) {
    // For "1", startActivities stacks MainActivity under the aging screen, so leaving it lands on
    // the main screen. Any other value, including null, goes through start with no screen beneath.
    if ("1".equals(age_f000)) {
      Intent aging = buildIntent(context, 2, age_f000);
      // the main screen is started beneath the aging screen
      context.startActivities(new Intent[] {
          MainActivity.createIntent(context, 2, 0), aging});
    } else {
      start(context, 2, age_f000);
    }
  }

  public static void start(Context context, int actionType, String age_f000) {
    Intent intent = buildIntent(context, actionType, age_f000);
    context.startActivity(intent);
  }

  @NonNull
  public static Intent buildIntent(Context context, int actionType, String age_f000) {
    Intent intent = new Intent(context, AgingActivity.class);
    intent.putExtra("KEY_ACTION", actionType);
    intent.putExtra("age_f000", age_f000);
    // NEW_TASK lets launch and start be called with a non-activity context such as the application
    // context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aging_activity;
  }

  protected ImageUploadPresenter createPresenter() {
    return new ImageUploadPresenter(this, actionType);
  }

  @Override
  protected void initAds() {
    // Closing the ad is what ends the screen: the manager is detached and destroyed, then finish
    // runs. The null check skips teardown when the manager is already cleared.
    adListener = new AdLoadListener() {
      @Override
      public void onAdClosed(AdConfiguration adConfiguration, AdSource adSource) {
        if (bannerController != null) {
          bannerController.removeListener(adListener);
          bannerController.destroy();
          bannerController = null;
        }
        finish();
      }
    };
    // The listener is added before loadAd so that any close after the load reaches onAdClosed.
    bannerController = new AgingBannerManager(this);
    bannerController.prepareModule();
    bannerController.addListener(adListener);
    bannerController.loadAd(this);
  }

  @Override
  protected void initFragment() {
    // commitAllowingStateLoss avoids an exception if state has already been saved. The fragment is
    // then set as the presenter's upload view, so upload results are sent to it.
    AgingCameraFragment agingCameraFragment = new AgingCameraFragment(getActionType());
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, agingCameraFragment, "AgingCameraFragment")
        .commitAllowingStateLoss();
    ((ImageUploadPresenter) presenter).setUploadView(agingCameraFragment);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

  }

  @Override
  public void showReport(OldReportDTO oldReportDTO, String imagePath, int oldAge) {
    OldReportData oldData = new OldReportData();
    oldData.setSourcePath(imagePath);
    oldData.setReport(oldReportDTO);
    // The report type is read from the presenter before finish. The result screen is started with
    // the application context, and finishing removes this screen from the back stack.
    int reportType = ((ImageUploadPresenter) presenter).getReportType();
    startActivity(AgingResultActivity.createIntent(CoolKeyboardApplication.getAppContext(), oldData, reportType, false));
    finish();
  }

  @Override
  public void showLoading() {
    mFlLoading.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoading() {
    mFlLoading.setVisibility(View.GONE);
  }

  @Override
  public void handleBack() {
    if (bannerController != null) {
      // If tryShow returns true, the back press is consumed and the screen stays open until
      // onAdClosed finishes it. Otherwise normal back handling runs.
      boolean isHandled = bannerController.tryShow(this);
      if (isHandled) {
        return;
      }
    }
    super.handleBack();
  }

  @Override
  protected void onDestroy() {
    // The listener is removed before destroy so no ad callback reaches a destroyed activity.
    if (bannerController != null) {
      bannerController.removeListener(adListener);
      bannerController.destroy();
      bannerController = null;
    }
    super.onDestroy();
  }

  @Override
  public void onImageReady(String path, int ageGuess) {
    ((ImageUploadPresenter) presenter).onImageReady(path, ageGuess);
  }
}
