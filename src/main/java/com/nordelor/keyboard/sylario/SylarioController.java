package com.nordelor.keyboard.sylario;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.nordelor.keyboard.accessibility_send.AccessibilitySendHelper;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.input.inputmethod.connection.EditorConnection;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.sylario.source.SylarioImage;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.sylario.view.SylarioBar;
import com.nordelor.keyboard.sylario.view.SylarioBarAdapter;

import java.io.File;

/**
 * The keyboard side of the meme pictures (the keyboard's "sylario manager"): knows the editor in
 * front (told by the keyboard on each start of input), shows the preview bar above the candidates
 * for the word being typed, and sends a picture to the editor's app.
 */
public class SylarioController implements SylarioBarAdapter.ItemClickListener {

    /** Chat apps whose editors get the pictures and the accessibility guide. */
    private static final String[] CHAT_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.whatsapp",
            "jp.naver.line.android", "com.facebook.orca", "org.telegram.messenger"};

    public static int barHeight = 0;

    private static boolean embedUnzipStarted;

    private static SylarioController instance;

    private Context context;
    private String packageName;
    private IBinder windowToken;
    private CandidateParent candidateParent;
    private SylarioBar bar;

    public static synchronized SylarioController getInstance() {
        if (instance == null) {
            instance = new SylarioController();
        }
        return instance;
    }

    /**
     * Called by the keyboard when an editor gains the keyboard.
     */
    public void onStartInput(Context context, EditorInfo editorInfo, IBinder windowToken,
            CandidateParent candidateParent) {
        this.context = context;
        this.packageName = editorInfo != null ? editorInfo.packageName : null;
        this.windowToken = windowToken;
        this.candidateParent = candidateParent;
        if (barHeight == 0 && context != null) {
            barHeight = (int) (context.getResources().getDisplayMetrics().density * 64);
        }
        // The bundled pictures are unzipped once, on the first start of input.
        if (!embedUnzipStarted && SylarioRepository.getInstance().getEmbedImages().isEmpty()) {
            embedUnzipStarted = true;
            new SylarioUnzipTask().execute();
        }
    }

    public boolean isChatEditor() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String chat : CHAT_PACKAGES) {
            if (chat.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the preview bar for the word being typed in a chat editor, when the pictures are on;
     * an empty word hides it.
     */
    public boolean onKeywordChanged(String keyword) {
        if (candidateParent == null) {
            return false;
        }
        if (TextUtils.isEmpty(keyword) || !SylarioRepository.isSylarioEnabled() || !isChatEditor()) {
            hideBar();
            return false;
        }
        if (bar == null) {
            bar = new SylarioBar(context);
            bar.setOnItemClickListener(this);
        }
        bar.setKeyword(keyword);
        return candidateParent.showSylario(bar);
    }

    /**
     * Whether the editor in front is QQ's, where the pictures can be switched on from the top menu.
     */
    public boolean isQqApp() {
        return "com.tencent.mobileqq".equals(packageName) || "com.tencent.tim".equals(packageName);
    }

    public boolean isBarShown() {
        return bar != null && bar.getParent() != null && bar.isShown();
    }

    public void hideBar() {
        if (candidateParent != null) {
            candidateParent.hideSylario();
        }
    }

    @Override
    public void onItemClick(int position, SylarioImage file, String keyword) {
        sendImageFile(position, file);
        hideBar();
    }

    /**
     * Copies the picture to the send folder and hands it to the editor's app.
     */
    public void sendImageFile(int position, SylarioImage image) {
        if (context == null || image == null || TextUtils.isEmpty(image.getPath())) {
            return;
        }
        File src = new File(image.getPath());
        File dest = new File(SylarioPaths.sendDir, src.getName());
        dest.getParentFile().mkdirs();
        FileUtil.copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
        AccessibilitySendHelper.sendPicWithGuide(windowToken, context, packageName, dest.getAbsolutePath(),
                EditorConnection.getInstance());
        SylarioStatistics.sendHaveTextActionStat("1", packageName);
    }
}
