/*
 * Checks each ad placement against a local A/B server. setUp clears the static self-typed fields
 * of the listed managers by reflection, starts the server and builds a host activity. Most tests
 * first request an A/B config with the switches they need, then load through the placement's
 * manager, wait until AdManager holds an ad under the placement's key, show it and act on its
 * view. recorder appends lifecycle callbacks to the shared events list, which each test compares
 * in order. waitFor and explicit looper idling drive the asynchronous steps.
 */
package com.nordelor.keyboard.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderAds;
import com.nordelor.keyboard.abtest.AbTestConstants;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.abtest.server.AbTestServer;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerManager;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.draw.LookDrawFeedAdManager;
import com.nordelor.keyboard.ad.exit_ad.ExitAdDialog;
import com.nordelor.keyboard.ad.coin_double_banner.CoinDoubleBannerAd;
import com.cs.bd.ad.AdSdkApi;
import com.nordelor.keyboard.ad.adsdk.result.DrawFeedAdSource;
import com.nordelor.keyboard.ad.fullscreenvideo.ThemeFullScreenVideoAdMgr;
import com.nordelor.keyboard.ad.reward.RewardVideoAdManager;
import com.nordelor.keyboard.ad.store.StoreInterstitialAdManager;
import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.ad.themebanner.ThemeBannerAdMgr;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;
import com.sylario.coolkeyboard.base.rx.RxBus;
import com.lezhuan.luckykeyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;

/**
 * The ad placements under the A/B switches of the config the app requests: each loads a placeholder
 * ad of the ad SDK stand-ins, shows it, and its events (and a reward) reach the code when the user
 * acts on it; with the switch off nothing is requested.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    private AbTestServer server;
    private Activity activity;
    /**
     * Lifecycle events in arrival order, filled by recorder and compared as a list string such as
     * [start, shown, clicked].
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only static fields whose type is the class itself are nulled, so instances held by these
        // managers from an earlier test do not carry over.
        for (Class<?> singleton : new Class<?>[]{AbTestManager.class, AdManager.class, ThemeBannerAdMgr.class,
                ThemeFullScreenVideoAdMgr.class, StoreInterstitialAdManager.class, FlowAdManager.class, LookDrawFeedAdManager.class,
                CoinDoubleBannerAd.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = new AbTestServer();
        server.start();
        // A plain Activity, taken through its lifecycle, hosts the ads' views and dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serves the given experiments, stores the server's url in the A/B setting and requests the
     * scene config. It then waits until a request has arrived and the manager holds a value for
     * other_ad_switch, so every config passed here must set that key or the wait times out.
     */
    private void requestAbConfig(String experiments) {
        server.setConfig("{\"experiments\":" + experiments + "}");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AbTestConstants.KEY_SERVER_URL, server.getUrl()).commit();
        AbTestManager.getInstance(context).request(AbTestConstants.SCENE_ID);
        waitFor(() -> !server.getRequests().isEmpty()
                && AbTestManager.getInstance(context).getValue(846, "other_ad_switch") != null);
    }

    /**
     * Idles the main looper by 10 ms and sleeps 10 ms per round until the condition holds, and
     * throws once 10 s of wall time have passed.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Appends one word per overridden callback, so a missing or extra callback changes the
     * compared list string.
     */
    private AdLoadListener recorder() {
        return new AdLoadListener() {
            @Override
            public void onAdLoadStart(int type, String key, AdConfiguration config) {
                events.add("start");
            }

            @Override
            public void onAdShown(AdConfiguration config, AdSource ad) {
                events.add("shown");
            }

            @Override
            public void onAdClicked(AdConfiguration config, AdSource ad) {
                events.add("clicked");
            }

            @Override
            public void onAdClosed(AdConfiguration config, AdSource ad) {
                events.add("closed");
            }
        };
    }

    /**
     * Clicks the view tagged as the close control in the newest dialog, then drains the looper so
     * the close callbacks run before the assertions.
     */
    private static void closeLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(PlaceholderAds.CLOSE_TAG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsShowsAndReportsItsClick() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        ThemeBannerAdMgr manager = ThemeBannerAdMgr.getInstance();
        // The same key is used for the listener and for the ad lookup below.
        AdManager.getInstance().addLifecycleListener(1013, recorder());
        manager.loadAd(activity);
        waitFor(() -> AdManager.getInstance().getAd(1013) != null);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // showBanner must report that it placed the loaded ad; idling lets the view be added
        // before it is read.
        assertTrue(manager.showBanner(container, null));
        shadowOf(Looper.getMainLooper()).idle();
        View ad = container.getChildAt(0);
        assertEquals("Ad", ((TextView) ad).getText().toString());
        ad.performClick();

        assertEquals("[start, shown, clicked]", events.toString());
    }

    @Test
    public void rewardVideoPaysItsRewardWhenTheUserClosesIt() {
        // net_profit_switch is turned on besides other_ad_switch; the reward arrives as a
        // NetProfitEvent posted on the RxBus.
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\",\"net_profit_switch\":\"1\"}}");
        final List<Integer> rewards = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toObservable(NetProfitEvent.class)
                .subscribe(event -> rewards.add(event.getType()));
        // Minimal screen that only supplies the activity the video is shown over.
        MoneyView moneyView = new MoneyView() {
            @Override public void showLoading() { }
            @Override public void refresh() { }
            @Override public Activity getActivity2() { return activity; }
        };
        // The 5 passed here must come back as the event's type.
        RewardVideoAdManager.getInstance().requestRewardVideo(moneyView, 5);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        closeLatestDialog();
        waitFor(() -> !rewards.isEmpty());
        subscription.dispose();

        assertEquals(5, (int) rewards.get(0));
    }

    @Test
    public void fullScreenVideoShowsOverTheActivityAndReportsItsClose() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        ThemeFullScreenVideoAdMgr manager = ThemeFullScreenVideoAdMgr.getInstance();
        AdManager.getInstance().addLifecycleListener(1012, recorder());
        manager.loadAd();
        waitFor(() -> AdManager.getInstance().getAd(1012) != null);

        // Shows the loaded video over the activity; its close then yields the closed event after
        // shown.
        assertTrue(manager.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();
        closeLatestDialog();

        assertEquals("[start, shown, closed]", events.toString());
    }

    @Test
    public void storeInterstitialLoadsThroughItsOwnLoaderAndShows() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        StoreInterstitialAdManager manager = StoreInterstitialAdManager.getInstance();
        AdManager.getInstance().addLifecycleListener(1003, recorder());
        // Loaded through the store's own loadAd3 and then looked up under key 1003.
        manager.loadAd3(activity);
        waitFor(() -> AdManager.getInstance().getAd(1003) != null);

        assertTrue(manager.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        closeLatestDialog();

        // The close mark dismisses the dialog, yet no closed event is recorded for this placement.
        assertFalse(dialog.isShowing());
        assertEquals("[start, shown]", events.toString());
    }

    @Test
    public void themeListFlowAdShowsReportsItsClickAndClosesFromItsCloseMark() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        FlowAdManager manager = FlowAdManager.getInstance();
        AdManager.getInstance().addLifecycleListener(1006, recorder());
        manager.loadAd();
        waitFor(() -> AdManager.getInstance().getAd(1006) != null);

        final List<Integer> closed = new ArrayList<>();
        // The 3 passed to getAdView comes back through the close callback once the close mark is
        // clicked.
        View row = manager.getAdView(null, 3, 0, closed::add);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ((ViewGroup) row.findViewById(R.id.ad_container)).performClick();
        row.findViewById(R.id.ad_control_close_view).findViewById(R.id.ad_close_view).performClick();

        assertEquals("[start, shown, clicked]", events.toString());
        assertEquals("[3]", closed.toString());
    }

    @Test
    public void lookDrawFeedLoadsThroughItsOwnLoaderAndReportsItsClick() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        // The recorder goes straight to loadAd2; the draw feed reports start and clicked but no
        // shown event.
        LookDrawFeedAdManager.getInstance().loadAd2(recorder());
        waitFor(() -> AdManager.getInstance().getAd(1036) != null);

        DrawFeedAdSource ad = (DrawFeedAdSource) AdManager.getInstance().getAd(1036);
        ad.getDrawFeedAd().getAdView().performClick();

        assertEquals("[start, clicked]", events.toString());
    }

    @Test
    public void coinDialogBannerClosesFromItsCloseMarkSizedByTheAbRatio() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\",\"net_profit_switch\":\"1\",\"toggle_info_flow\":\"50\"}}");
        // The module is configured as a native ad of the given source before loading.
        AdSdkApi.setModuleConfig(8558, AdSdkApi.SOURCE_TOUTIAO, AdSdkApi.TYPE_NATIVE);
        CoinDoubleBannerAd banner = CoinDoubleBannerAd.getInstance();
        AdManager.getInstance().addLifecycleListener(1027, recorder());
        banner.loadAd(activity);
        waitFor(() -> AdManager.getInstance().getAd(1027) != null);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        assertTrue(banner.showAd(container, null));
        shadowOf(Looper.getMainLooper()).idle();
        View close = container.findViewById(R.id.coin_double_ad_close_view);
        assertEquals("Ad", ((TextView) container.findViewById(R.id.coin_double_ad_tv_title)).getText().toString());
        close.findViewById(R.id.ad_close_view).performClick();

        // Closing leaves no children in the container and records closed without shown.
        assertEquals("[start, closed]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void agingBannerShowsWhenTheUserLeavesTheScreenAndItsCloseReachesTheScreen() {
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"1\"}}");
        // Constructed per activity, then init, addListener and load are called in that order
        // before the ad is awaited under key 1008.
        AgingBannerManager manager = new AgingBannerManager(activity);
        manager.init();
        manager.addListener(recorder());
        manager.load(activity);
        waitFor(() -> AdManager.getInstance().getAd(1008) != null);

        assertTrue(manager.tryShow(activity));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content holds the ad, whose first child is its text
        // view.
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
        // A back press dismisses the dialog and produces the closed event.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("[start, shown, closed]", events.toString());
    }

    @Test
    public void exitDialogConfirmFinishesTheScreen() {
        // Instantiated as an empty anonymous subclass; no A/B config is requested for this test.
        Dialog dialog = new ExitAdDialog(activity) { };
        dialog.show();
        dialog.findViewById(R.id.confirm).performClick();

        assertFalse(dialog.isShowing());
        // Confirm both dismisses the dialog and finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheSwitchOffNothingIsRequested() {
        // With other_ad_switch at 0 the load produces no start event, no ad is held under 1013,
        // and showBanner returns false.
        requestAbConfig("{\"846\":{\"other_ad_switch\":\"0\"}}");
        ThemeBannerAdMgr manager = ThemeBannerAdMgr.getInstance();
        AdManager.getInstance().addLifecycleListener(1013, recorder());
        manager.loadAd(activity);
        // A single idle replaces waitFor, since no ad is expected to arrive.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.isEmpty());
        assertEquals(null, AdManager.getInstance().getAd(1013));
        assertFalse(manager.showBanner(new FrameLayout(activity), null));
    }
}
