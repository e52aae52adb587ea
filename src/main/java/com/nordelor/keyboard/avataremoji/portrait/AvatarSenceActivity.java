/*
 * Shows the user's generated avatar and a grid of their custom emoji, and routes to editing,
 * resetting or previewing them. onCreate binds views, then reads the stored avatar name and gender
 * to pick the background and the grid's directory, then records the entrance from the intent.
 * onNewIntent repeats those reads when the activity is reused. A preloaded video ad can interrupt
 * the first back press, and a banner ad is shown while the page is resumed; a local receiver hides
 * the banner's container when that ad is closed. The entrance value is passed on to both
 * activities this page opens.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordelor.keyboard.ad.avatar.AvatarAdManager;
import com.nordelor.keyboard.ad.setting_banner.SettingBannerAdManager;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.AvatarPaths;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.avataremoji.scene.AvatarSceneHelper;
import com.nordelor.keyboard.base.BaseAppCompatActivity;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.shop.sticker.AlertDialogFragment;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.facekeyboard.AvatarEmojiAdapter;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自定义表情展示页
 */
public class AvatarSenceActivity extends
        BaseAppCompatActivity implements View.OnClickListener, AvatarEmojiAdapter.OnEmojiClickListener {

    private View backLayout;
    private TextView titleName;
    private AlertDialogFragment resetDialog;
    private View resetContainer;
    private ImageView saveIcon;
    private View saveContainer;
    private GridView gridView;
    private ImageView avatarImage;
    private AvatarEmojiAdapter avatarAdapter;
    private ScrollView rootScrollView;
    private FrameLayout bannerAdContainer;

    /**
     * Entry point read from the intent extra; it defaults to 2 when the extra is absent and is
     * passed on to the edit and selection screens.
     */
    private int entrance;
    /**
     * Main-looper handler for the delayed guide dialog; onDestroy drops its callbacks so the
     * dialog cannot be posted after the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true only once a back-press video ad has actually been shown, so the ad interrupts
     * at most one back press and the next press leaves normally.
     */
    private AtomicBoolean backPressHandled = new AtomicBoolean(false);

    /**
     * Stored gender, with "boy" used when none is stored; it picks the background and is handed to
     * the edit screen.
     */
    private String gender;

    /**
     * Registered in onResume and unregistered in onPause, so a close broadcast is acted on only
     * while the page is in the foreground; on that action it empties and hides the banner
     * container.
     */
    private BroadcastReceiver bannerAdClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_setting_banner_ad_closed".equals(intent.getAction())) {
                bannerAdContainer.removeAllViews();
                bannerAdContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The entrance int is stored under the same extra key that handleIntent reads back.
     */
    public static void start(Context context, int entrance) {
        Intent intent = new Intent(context, AvatarSenceActivity.class);
        intent.putExtra("ENTRANCE", entrance);
        context.startActivity(intent);
    }

    private View portraitBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_sence);
        // Views must be bound first: initData writes into portraitBackground, gridView and
        // rootScrollView, and bindClickListeners uses the containers found here.
        initViews();
        initData();
        bindClickListeners();
        handleIntent(getIntent());
        // Preloads the video ad so that onBackPressed may have one ready to show.
        AvatarAdManager.getInstance().loadVideo();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives 2; the log treats 1 as one entry and every other value as the
        // other.
        entrance = intent.getIntExtra("ENTRANCE", 2);
        DebugLog.log("AvatarEmoji_Scene", "自定义表情展示页入口为：" + (entrance == 1 ? "键盘区" : "设置页"));
        AvatarSceneHelper.onEnter();
    }

    private void initViews() {
        rootScrollView = (ScrollView) findViewById(R.id.root_view);

        backLayout = findViewById(R.id.back_layout);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.avatar_scene_title);
        resetContainer = findViewById(R.id.reset_container);
        resetContainer.setVisibility(View.VISIBLE);
        saveIcon = (ImageView) findViewById(R.id.save);
        saveIcon.setImageResource(R.drawable.avatar_edit);
        saveContainer = findViewById(R.id.save_container);
        bannerAdContainer = (FrameLayout) findViewById(R.id.setting_banner_ad_container);

        // A non-empty famous id hides the edit button; otherwise the button keeps the visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(AvatarDataSource.getFamousId())) {
            DebugLog.log("AvatarEmoji_Scene", "当前选择名人素材，不显示编辑按钮");
            saveContainer.setVisibility(View.GONE);
        }
        gridView = (GridView) findViewById(R.id.gridview);
        avatarImage = (ImageView) findViewById(R.id.avater);

        // The bitmap is null when no PNG can be decoded for the stored name, and
        // setImageBitmap(null) then leaves the view empty.
        avatarImage.setImageBitmap(loadAvatarBitmap());
        // 缩放头像以填满标题栏下方的父布局
        avatarImage.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the heights are measured. Example: a parent of 1200 px, a
                // title bar of 150 px and an image of 700 px give scale (1200 - 150) / 700 = 1.5,
                // and translateY = -700 * (1.5 - 1) / 2 = -175 px, which shifts the scaled image
                // up by half its added height.
                float avatarHeight = avatarImage.getHeight();
                float avatarScale = (((ViewGroup) avatarImage.getParent()).getHeight() - getResources()
                        .getDimensionPixelSize(R.dimen.preference_pagetitle_height)) / avatarHeight;
                avatarImage.setScaleX(avatarScale);
                avatarImage.setScaleY(avatarScale);
                float translateY0 = -avatarHeight * ((avatarScale - 1) / 2);
                avatarImage.setTranslationY(translateY0);
            }
        });

        portraitBackground = findViewById(R.id.rePortrait);

        // Only posts a delayed task, so it can run before the data is loaded.
        showFirstEnterTip();
    }

    private void initData() {
        // The same stored name is used by loadAvatarBitmap, so the grid directory and the large
        // image refer to one avatar.
        String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();

        gender = AvatarDataSource.getGender();
        if (TextUtils.isEmpty(gender)) {
            gender = "boy";
        }
        DebugLog.log("AvatarEmoji_Scene", "当前选中的性别为：" + gender);
        if ("boy".equals(gender)) {
            portraitBackground.setBackgroundResource(R.drawable.avatar_edit_bg_male);
        } else {
            portraitBackground.setBackgroundResource(R.drawable.avatar_edit_bg_female);
        }

        // This stays null when no avatar name is stored, and the adapter then receives no
        // directory.
        String directory = null;
        if (!TextUtils.isEmpty(avatarName)) {
            directory = new File(AvatarPaths.AVATAR_DIR, avatarName).getAbsolutePath();
        }
        avatarAdapter = new AvatarEmojiAdapter(this, directory, 3);
        avatarAdapter.setOnEmojiClickListener(this);
        gridView.setAdapter(avatarAdapter);

        // 布局完成后回到顶部
        rootScrollView.post(new Runnable() {
            @Override
            public void run() {
                rootScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Decodes the PNG stored for the current avatar name; the result is null if the file is
     * missing or cannot be decoded.
     */
    private Bitmap loadAvatarBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(PortraitFiles.getPngPath(this,
                GeneralPreferences.getInstance().getPortraitAvatarName()));
        if (bitmap != null) {
            // Marks the bitmap as 320 dpi, so drawing scales it by the screen density relative to
            // that value.
            bitmap.setDensity(320);
        }
        return bitmap;
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        resetContainer.setOnClickListener(this);
        saveContainer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered before showAd so that a close broadcast during display is
        // caught; showAd's boolean result decides whether the container stays visible.
        SettingBannerAdManager.getInstance().registerAdClosedReceiver(bannerAdClosedReceiver);
        if (!SettingBannerAdManager.getInstance().showAd(bannerAdContainer, null, 2)) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            bannerAdContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SettingBannerAdManager.getInstance().unregisterAdClosedReceiver(bannerAdClosedReceiver);
    }

    /**
     * Reloads the image, the adapter directory, the gender with its background and the edit button
     * visibility from stored data, because the activity can be reused with a different avatar.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        avatarImage.setImageBitmap(loadAvatarBitmap());
        String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();

        String directory = null;
        if (!TextUtils.isEmpty(avatarName)) {
            directory = new File(AvatarPaths.AVATAR_DIR, avatarName).getAbsolutePath();
        }
        avatarAdapter.setDirectory(directory);

        gender = AvatarDataSource.getGender();
        if (TextUtils.isEmpty(gender)) {
            gender = "boy";
        }
        portraitBackground.setBackgroundResource("boy".equals(gender)
                ? R.drawable.avatar_edit_bg_male : R.drawable.avatar_edit_bg_female);
        // Set both ways here, unlike in initViews, because a reused activity may still hold GONE
        // from an earlier famous avatar.
        saveContainer.setVisibility(TextUtils.isEmpty(AvatarDataSource.getFamousId())
                ? View.VISIBLE : View.GONE);
        // Comes last and overwrites entrance with the new intent's value.
        handleIntent(intent);
    }

    /**
     * 是否第一次进入表情展示页
     */
    private void showFirstEnterTip() {
        // Defaults to true, so a missing key counts as a first visit.
        boolean isFirstEnterAvatarScene = ThemeSettings.getBoolean(this,
                "key_first_enter_avatar_scene", true, "theme_phone");
        DebugLog.log("AvatarEmoji_Scene", "是否第一次进入表情展示页：" +
                (isFirstEnterAvatarScene ? "是，显示引导弹窗" : "否"));
        if (isFirstEnterAvatarScene) {
            // Shown after 1.5 s and only if the activity is not finishing. Any failure to show,
            // such as a fragment transaction after state is saved, is swallowed and the tip is
            // skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        try {
                            GuideDialog guideDialog = new GuideDialog();
                            guideDialog.show(getSupportFragmentManager(), "tag");
                        } catch (Throwable e) {
                        }
                    }
                }
            }, 1500L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.reset_container:
                showResetDialog();
                break;
            case R.id.save_container:
                // Opens the editor with the current gender and entrance; this button is hidden
                // when a famous id is stored.
                PortraitActivity.start(this, gender, entrance);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built once and reused on later taps. Confirming clears the stored avatar,
     * opens the selection screen with the same entrance and closes this page; cancelling only
     * dismisses the dialog.
     */
    private void showResetDialog() {
        DebugLog.log("AvatarEmoji_Scene", "显示删除提示弹窗");
        if (resetDialog == null) {
            resetDialog = AlertDialogFragment.newInstance3(
                    getString(R.string.avatar_scene_dialog_title),
                    getString(R.string.avatar_scene_dialog_detail),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AvatarDataSource.clearAvatar();
                            PortraitSelectActivity.start(AvatarSenceActivity.this, entrance);
                            finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetDialog.dismiss();
                        }
                    });
        }
        resetDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    protected void onDestroy() {
        // The pending guide-dialog task is removed before teardown so it cannot run on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        AvatarAdManager.getInstance().destroyVideo();
        super.onDestroy();
    }

    @Override
    public void onEmojiClick(int position, String path, boolean editable) {
        DebugLog.log("AvatarEmoji_Scene", "显示预览弹窗，位置：" + position);
        EmojiPreviewDialog dialog = new EmojiPreviewDialog();
        dialog.setImagePaths(avatarAdapter.getPaths());
        dialog.setSelectedPosition(position);
        dialog.show(getSupportFragmentManager(), "preview_avatar_emoji");
    }

    @Override
    public void onBackPressed() {
        // Only the first successful ad display swallows a back press; if showVideo returns false
        // the flag stays false and the activity closes normally.
        if (!backPressHandled.get()) {
            boolean shown = AvatarAdManager.getInstance().showVideo(this, null);
            if (shown) {
                backPressHandled.set(shown);
                return;
            }
        }
        super.onBackPressed();
    }
}
