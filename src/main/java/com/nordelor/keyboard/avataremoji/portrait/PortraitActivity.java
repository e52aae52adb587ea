/*
 * Lets the user adjust a portrait part by part and then generate the custom emoji set from it.
 * onCreate binds views and reads the intent extras, then requests the PortraitInfo for the gender.
 * Its callback overlays famous-avatar or face-recognition values, builds the pager and tabs, and
 * registers this activity so that any later change marks the page as edited. Saving starts a
 * generation loader, uploads the recognition data and may show a video ad; whichever of the loader
 * and the ad finishes last opens the personal page and finishes. Back presses are blocked while
 * generating, and otherwise pass through an exit dialog after edits and then an exit ad.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.http.HttpCallback;
import com.base.http.HttpExecutor;
import com.base.http.HttpRequests;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.base.http.task.HttpTask;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.avatar.AvatarAdManager;
import com.nordelor.keyboard.avataremoji.PortraitCategories;
import com.nordelor.keyboard.avataremoji.data.AvatarDataCallback;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.loader.AvatarEmojiGenerateLoader;
import com.nordelor.keyboard.avataremoji.portrait.adapter.FragmentTabAdapter;
import com.nordelor.keyboard.avataremoji.recognize.AvatarCameraActivity;
import com.nordelor.keyboard.avataremoji.recognize.DeviceIdProvider;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.preferences.PreferenceBaseActivity;
import com.nordelor.keyboard.shop.sticker.AlertDialogFragment;
import com.nordelor.keyboard.shop.sticker.BaseDialogFragment;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;
import com.nordelor.keyboard.store.faceapi.signature.SignatureUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脸部编辑页
 * <p/>
 * 1. 初始化数据
 * 2. 切换Tab显示具体的脸部细节设置
 * 3. 创建表情Task.通知其他页面刷新数据
 */
public class PortraitActivity extends PreferenceBaseActivity implements LoaderManager.LoaderCallbacks<Boolean>, View.OnClickListener, PortraitInfo.OnChangeListener {
    /**
     * The view is picked by the intent gender, which bindViews reads itself because it runs
     * before initPortrait sets the gender field.
     */
    PortraitView2 portraitView;

    /**
     * Null until loadPortraitInfo calls back; the save tap and uploadFaceData do nothing while it
     * is null.
     */
    PortraitInfo portraitInfo;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    AlertDialogFragment exitDialog;
    /**
     * Set by onChanged on any edit once the listener is registered; it makes back open the exit
     * dialog instead of leaving.
     */
    private boolean exitDialogPending;

    private FragmentTabAdapter pagerAdapter;
    /**
     * Set by showLoading when generation starts; from then on onBackPressed does nothing.
     */
    private boolean loading;
    /**
     * Together with loadFinished, this coordinates the save flow: adShowing is true between a
     * shown save ad and its close, and loadFinished records that generation ended while the ad was
     * up.
     */
    private boolean adShowing;
    private boolean loadFinished;
    View portraitBackground;
    /**
     * A value of 1 selects the famous-avatar branch in fillPortraitInfo; start() never sets this
     * extra, so launches through it give 0.
     */
    int startAction;
    /**
     * Passed through to the camera screen; it defaults to 2 when absent.
     */
    int entrance;
    /**
     * Consumed in onResume to show the recognition error dialog once.
     */
    boolean recognizeFailed;
    FamousAvatar famousAvatar;
    /**
     * Face-recognition output from the camera flow. When it is null, both the overlay in
     * fillPortraitInfo and the upload are skipped.
     */
    private Bundle recognizeResult;

    /**
     * Overwritten in initPortrait before any click can read it, with "boy" when the intent gives
     * no gender.
     */
    private String gender = "girl";

    AvatarDataSource avatarDataStore = new AvatarDataSource();
    Handler handler = new Handler();

    public static void start(Context context, String gender, int entrance) {
        start(context, gender, entrance, null, false);
    }

    /**
     * Stores the extras that handleIntent and initPortrait read; the short overload passes no
     * recognition bundle and no failure.
     */
    public static void start(Context context, String gender, int entrance, Bundle bundle, boolean recognizeFailed) {
        Intent intent = new Intent(context, PortraitActivity.class);
        intent.putExtra("gender", gender);
        intent.putExtra("ENTRANCE", entrance);
        intent.putExtra("recognize_result", bundle);
        intent.putExtra("recognize_fail", recognizeFailed);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);

        // bindViews runs first because the background and portraitView must exist when
        // initPortrait and its data callback fill them.
        bindViews();

        handleIntent(getIntent());

        initPortrait();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Re-reads the extras and overlays the new famous or recognition values on the portrait
        // already loaded. The gender and portraitView stay those chosen in onCreate, since those
        // come from getIntent().
        handleIntent(intent);
        fillPortraitInfo(portraitInfo);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        startAction = intent.getIntExtra("start_action", 0);
        famousAvatar = intent.getParcelableExtra("famous_avatar");
        recognizeResult = intent.getBundleExtra("recognize_result");
        entrance = intent.getIntExtra("ENTRANCE", 2);
        recognizeFailed = intent.getBooleanExtra("recognize_fail", false);
    }

    private void bindViews() {
        PortraitViewHolder holder = (PortraitViewHolder) findViewById(R.id.avater_holder);
        String intentGender = getIntent().getStringExtra("gender");
        portraitView = (PortraitView2) holder.getPortraitView(TextUtils.isEmpty(intentGender) ? "boy" : intentGender);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        View resetContainer = findViewById(R.id.reset_container);
        resetContainer.setVisibility(View.VISIBLE);
        resetContainer.setOnClickListener(this);
        ImageView reset = (ImageView) findViewById(R.id.reset);
        // The reset slot shows a camera icon and opens the camera flow.
        reset.setImageResource(R.drawable.avatar_camera);

        portraitBackground = findViewById(R.id.rePortrait);

        View save = findViewById(R.id.save_container);
        save.setOnClickListener(this);

        View backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    private void initPortrait() {
        gender = getIntent().getStringExtra("gender");
        DebugLog.log("AvatarEmoji_Edit", "编辑页拿到性别为：" + (TextUtils.isEmpty(gender) ? "拿到性别为空，默认显示性别男的背景" : gender));
        if (TextUtils.isEmpty(gender)) {
            gender = "boy";
        }
        if ("boy".equals(gender)) {
            portraitBackground.setBackgroundResource(R.drawable.avatar_edit_bg_male);
        } else {
            portraitBackground.setBackgroundResource(R.drawable.avatar_edit_bg_female);
        }
        // Order in the callback matters. Values are filled before setupPager, so the first fill
        // finds pagerAdapter null and leaves tab building to setupTabs here. The listener is
        // registered last, so changes from this initial fill cannot reach onChanged.
        avatarDataStore.loadPortraitInfo(gender, new AvatarDataCallback<PortraitInfo>() {
            @Override
            public void onResult(PortraitInfo info) {
                fillPortraitInfo(info);

                portraitView.setPortraitInfo(info);

                if (famousAvatar != null) {
                    portraitView.applyFamousAvatar();
                }

                portraitInfo = info;
                setupPager(info);
                setupTabs();

                portraitInfo.registerListener(PortraitActivity.this);
            }
        });

        // Requested during setup so an ad can be ready by the time the user saves or backs out.
        preloadAd();
    }

    /**
     * 提前加载广告
     */
    private void preloadAd() {
        AvatarAdManager.getInstance().loadVideo();
    }

    public PortraitInfo getPortraitInfo() {
        return portraitInfo;
    }

    private void setupPager(PortraitInfo portraitInfo) {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), portraitInfo);
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every part fragment alive instead of
        // recreating it when it is swiped away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tab icons come from the category map's values in its iteration order; the loop uses
        // getTabAt(i) directly, so it relies on the pager giving a tab for each of them.
        List<Integer> catrs = new ArrayList<>(PortraitCategories.portraitParts.values());
        for (int i = 0, categorySize = catrs.size(); i < categorySize; ++i) {
            View customView = LayoutInflater.from(this).inflate(R.layout.emoji_tabitem, null);
            ImageView iv = (ImageView) customView.findViewById(R.id.imProtrait);
            iv.setImageResource(catrs.get(i));
            if (i == 0) {
                // The first icon is marked selected by hand, to match the pager's initial page.
                customView.setSelected(true);
            }
            tabLayout.getTabAt(i).setCustomView(customView);
        }
    }

    private void fillPortraitInfo(PortraitInfo info) {
        // Branch 1 needs famousAvatar to be non-null and writes the gender, the famous id and the
        // face colour.
        if (startAction == 1) {
            info.put("gender", famousAvatar.getGender());
            info.put("famous", famousAvatar.getFamous());
            info.put("facecolor", famousAvatar.getFaceColor());
        } else {
            // Without a recognition result there is nothing to overlay, so the info keeps its
            // loaded values.
            if (recognizeResult == null) {
                return;
            }
            info.put("face", recognizeResult.getString("face"));
            info.put("facecolor", recognizeResult.getString("facecolor"));
            info.put("eyes", recognizeResult.getString("eyes"));
            info.put("eyebrow", recognizeResult.getString("eyebrow"));
            info.put("eyecolor", recognizeResult.getString("eyecolor"));
            info.put("hair", recognizeResult.getString("hair"));
            info.put("haircolor", recognizeResult.getString("haircolor"));
            // Null on the first call from the load callback. On later calls the pages and their
            // tab icons are rebuilt so they show the recognised values.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                setupTabs();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.save_container:
                // Ignored until the portrait data has loaded.
                if (portraitInfo == null) {
                    break;
                }
                DebugLog.log("AvatarEmoji_Edit", "开始生成自定义表情");
                showLoading();
                // restartLoader with id 0 discards any earlier generation and runs a new one from
                // the current info.
                getSupportLoaderManager().restartLoader(0, null, PortraitActivity.this);

                uploadFaceData();

                // The later of two events navigates. If generation ends while the ad is up,
                // onLoadFinished only sets loadFinished and this close callback opens the personal
                // page. If the ad closes first, adShowing turns false and onLoadFinished navigates
                // itself. When no ad shows, showVideo returns false and onLoadFinished navigates
                // directly.
                adShowing = AvatarAdManager.getInstance().showVideo(this, new AvatarAdManager.CloseCallback() {
                    @Override
                    public void onClosed() {
                        DebugLog.log("AvatarEmoji_Edit", "广告关闭");
                        adShowing = false;

                        if (loadFinished) {
                            DebugLog.log("AvatarEmoji_Edit", "广告关闭已加载完成表情, 跳转主页");
                            // Uses the same page arguments as onLoadFinished, so both routes land
                            // on the same page.
                            PersonalActivity.Companion.startAtPage(PortraitActivity.this, 1, 2);
                            finish();
                        } else {
                            DebugLog.log("AvatarEmoji_Edit", "广告关闭仍在加载表情");
                        }
                    }
                });
                if (adShowing) {
                    DebugLog.log("AvatarEmoji_Edit", "开始展示广告");
                }
                break;
            case R.id.reset_container:
                // Retakes the face with the current gender and entrance.
                AvatarCameraActivity.start(PortraitActivity.this, gender, entrance);
                break;
        }
    }

    private void showLoading() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void onBackPressed() {
        // Order: back is blocked while generating, then the exit dialog shows if anything was
        // edited, then an exit ad is tried, and only after that does the normal back behaviour
        // run.
        if (loading) {
            return;
        }

        if (showExitDialog()) {
            return;
        }

        if (tryShowExitAd()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before posting so that a later return to the page does not show the dialog
        // again; the dialog appears after 1.5 s and any failure to show it is ignored.
        if (recognizeFailed) {
            recognizeFailed = false;
            DebugLog.log("AvatarEmoji_Edit", "显示解析错误弹窗");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RecognizeErrorDialog.newInstance().show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                    }
                }
            }, 1500L);
        }
    }

    @Override
    protected void onDestroy() {
        if (portraitInfo != null) {
            // Removes this activity as a listener so the info object no longer calls back into it.
            portraitInfo.unregisterListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        adShowing = false;
        loadFinished = false;
        // Clears the ad close callback so a late close cannot finish or navigate from a destroyed
        // activity.
        AvatarAdManager.getInstance().clearCloseCallback();
        super.onDestroy();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        DebugLog.log("AvatarEmoji_Edit", "onCreateLoader");
        // Only reached from the save tap, which checks portraitInfo first; famousAvatar may still
        // be null here.
        return new AvatarEmojiGenerateLoader(getApplicationContext(), portraitInfo.copyInfo(), famousAvatar);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean resultSuccess) {
        DebugLog.log("AvatarEmoji_Edit", "onLoadFinished");

        // Sent whether or not resultSuccess is true, so receivers of action_avatar_change are told
        // before this page closes.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_avatar_change"));

        if (!adShowing) {
            DebugLog.log("AvatarEmoji_Edit", "加载完成表情, 未在展示广告，跳转主页");
            PersonalActivity.Companion.startAtPage(this, 1, 2);
            finish();
        } else {
            DebugLog.log("AvatarEmoji_Edit", "加载完成表情, 正在展示广告，延迟跳转主页");
            loadFinished = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        DebugLog.log("AvatarEmoji_Edit", "onLoaderReset");
        // Resets the loader when the manager discards it.
        loader.reset();
    }

    private boolean showExitDialog() {
        // With nothing edited there is no dialog, and the back press goes on to the exit-ad step.
        if (!exitDialogPending) {
            return false;
        }

        DebugLog.log("AvatarEmoji_Edit", "显示退出提示弹窗");

        // Built once and reused. Confirm leaves through the exit ad when one shows, whose close
        // callback then finishes, or else finishes at once; cancel only dismisses.
        if (exitDialog == null) {
            exitDialog = AlertDialogFragment.newInstance3(getString(R.string.avatar_exit_edit_title), getString(R.string.avatar_exit_edit_detail), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tryShowExitAd()) {
                        finish();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            exitDialog.setOkText(getString(R.string.avatar_exit_edit_confirm));
        }

        // A failed show is ignored, but the method still returns true, so that back press is
        // consumed either way.
        try {
            exitDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        } catch (Throwable e) {
        }

        return true;
    }

    @Override
    public void onChanged(PortraitInfo info, String key, String newValue, String oldValue) {
        // Any key change counts as an edit, whatever its old and new values.
        exitDialogPending = true;
    }

    private boolean tryShowExitAd() {
        // True only when an ad is shown; the activity then finishes when the ad closes rather than
        // immediately.
        return AvatarAdManager.getInstance().showVideo(this, new AvatarAdManager.CloseCallback() {
            @Override
            public void onClosed() {
                finish();
            }
        });
    }

    /**
     * 上传人脸识别参数
     */
    private void uploadFaceData() {
        // Runs only for portraits that came from face recognition, and only once the data has
        // loaded.
        if (recognizeResult == null || portraitInfo == null) {
            return;
        }
        String signature;

        JSONObject portraitJson = new JSONObject();
        // Copies every key of the portrait into JSON; a JSONException stops the copy and leaves
        // only the keys put so far.
        try {
            Set<String> keySet = portraitInfo.keySet();
            for (String key : keySet) {
                portraitJson.put(key, portraitInfo.get(key));
            }
        } catch (JSONException e) {
        }

        try {
            // The signature is computed over the UTF-8 JSON text; any failure sends an empty
            // content value instead of aborting.
            signature = SignatureUtils.encode(portraitJson.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            signature = "";
        }

        String device_id = DeviceIdProvider.encryptedDeviceInfo(CoolKeyboardApplication.getAppContext());
        // The base URL is read from the face API preferences under face_collect_url, with a
        // built-in fallback. The request carries the device id, a millisecond timestamp and the
        // image name from the recognition bundle, along with the signature.
        HttpRequest request = HttpRequests.newBuilder().baseUrl(getSharedPreferences(FaceApiClient.PREFS, MODE_PRIVATE).getString("face_collect_url", "https://vision.example")).path("/api/public/v1/research/face_analysis/collect")
                .addHeader(true, "Authorization", "YOUR_AUTHORIZATION_TOKEN")
                .addHeader("X-Encrypt-Device", "1")
                .addParam("api_key", "YOUR_API_KEY")
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParam("device", device_id)
                .addParam("bucket", "vision-service-static")
                .addParam("image", recognizeResult.getString("image_name", ""))
                .addParam("content", signature)
                .build();

        // Sent without waiting: both callbacks are empty, so the outcome does not affect the save
        // flow.
        HttpExecutor.getInstance().execute(
                new HttpTask(request, new HttpCallback<HttpResponse>() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(HttpResponse data) {
                    }
                }));
    }

    /**
     * Error dialog shown after a failed recognition; both buttons only dismiss it, leaving the
     * user on the editor.
     */
    public static class RecognizeErrorDialog extends BaseDialogFragment implements View.OnClickListener {

        public static RecognizeErrorDialog newInstance() {
            return new RecognizeErrorDialog();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_recognize_error, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            view.findViewById(R.id.close).setOnClickListener(this);
            view.findViewById(R.id.confirm).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.confirm:
                    dismiss();
                    break;
            }
        }
    }
}
