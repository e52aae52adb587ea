/*
 * Hosts AgingDisplayFragment for one aging report and runs an ad manager alongside it.
 * createIntent packs the report and image type into a bundle that initView hands unchanged to the
 * fragment as its arguments. initData creates an AgingBannerManager, registers a listener that
 * finishes the activity when an ad closes, and starts loading. The back key first lets the manager
 * try to show an ad, and onDestroy detaches and destroys the manager.
 */
package com.nordelor.keyboard.store.aging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerManager;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.sylario.coolkeyboard.base.base.BaseActivity;
import com.lezhuan.luckykeyboard.R;

public class AgingResultActivity extends BaseActivity {

    @NonNull
    public static Intent createIntent(Context context, OldReportData data, int type, boolean showNotice) {
        Intent intent = new Intent(context, AgingResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("AGING_REPORT", data);
        bundle.putInt("IMAGE_TYPE", type);
        intent.putExtra("KEY_DATA", bundle);
        return intent;
    }

    private AgingBannerManager presenter;
    private AdLifeCycle resultListener;
    private AgingDisplayFragment displayFragment;
    @BindView(R.id.aging_loading_view)
    FrameLayout mFlLoading;
    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;

    @Override
    protected void initView() {
        // Looking up by tag first means a recreated activity reuses the fragment the
        // FragmentManager restored, instead of adding a second one to content_frame.
        displayFragment = (AgingDisplayFragment) getSupportFragmentManager()
                .findFragmentByTag("AgingDisplayFragment");
        if (displayFragment == null) {
            displayFragment = new AgingDisplayFragment();
            displayFragment.setArguments(getIntent().getBundleExtra("KEY_DATA"));
            try {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, displayFragment, "AgingDisplayFragment")
                        .commit();
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void initData() {
        // Whenever the manager reports an ad closed, this screen finishes.
        resultListener = new AdLoadListener() {
            @Override
            public void onAdClosed(AdConfiguration config, AdSource source) {
                AgingResultActivity.this.finish();
            }
        };
        presenter = new AgingBannerManager(this);
        presenter.init();
        presenter.addListener(resultListener);
        // Loading starts last, after init and after the close listener is registered.
        presenter.load(this);
    }

    /** The banner slot is hidden while the reward video loads, and shown again once it has loaded or failed. */
    public void hideAd() {
        mAdContainer.setVisibility(View.GONE);
    }

    public void showAd() {
        mAdContainer.setVisibility(View.VISIBLE);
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
    protected int getLayoutId() {
        return R.layout.aging_result_activity;
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void onDestroy() {
        // The listener is removed before destroy, and the field is nulled so a later back press
        // skips the ad check.
        if (presenter != null) {
            presenter.removeListener(resultListener);
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }


    @Override
    public void handleBackPressed() {
        // When tryShow returns true the press is consumed and the activity stays open; otherwise,
        // or once the manager is gone, normal back handling runs.
        if (presenter != null && presenter.tryShow(this)) {
            return;
        }
        super.handleBackPressed();
    }
}
