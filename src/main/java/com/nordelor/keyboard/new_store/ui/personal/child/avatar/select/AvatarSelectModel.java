/*
 * Fetches the famous-avatar list through AvatarDataSource and passes its values to a listener, and
 * runs custom emoji generation in a LoaderManager loader built around AvatarEmojiGenerateLoader.
 * The presenter supplies both listeners, which are the two nested interfaces, and decides when
 * each call is made.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.select;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.avataremoji.data.AvatarDataCallback;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.loader.AvatarEmojiGenerateLoader;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.mvp.BaseModel;

import java.util.Collection;
import java.util.Map;

public class AvatarSelectModel extends BaseModel implements AvatarSelectContract.Model {

    private static final String TAG = "AvatarEmoji_Select";
    /**
     * Fixed loader id; restartLoader and destroyLoader must use the same value so that the
     * finished loader is the one removed.
     */
    private static final int LOADER_ID_CUSTOM_EMOJI = 0;

    @Override
    public void loadFamousAvatars(final AvatarsLoadedListener listener) {
        new AvatarDataSource().loadFamousAvatars(new AvatarDataCallback<Map<String, FamousAvatar>>() {
            @Override
            public void onResult(Map<String, FamousAvatar> data) {
                // A null map produces no callback at all, so the listener is never told that
                // loading ended.
                if (data != null) {
                    Collection<FamousAvatar> avatars = data.values();
                    DebugLog.log(TAG, "开始填充名人头像");
                    listener.onAvatarsLoaded(avatars);
                }
            }
        });
    }

    @Override
    public void createCustomEmoji(final LoaderManager loaderManager, final PortraitInfo portraitInfo, final FamousAvatar famousAvatar, final GenerateDoneListener listener) {
        // restartLoader with the fixed id discards any loader still running under that id, so a
        // second call replaces the first generation rather than running beside it. The args are
        // null because every input is captured from the enclosing parameters.
        loaderManager.restartLoader(LOADER_ID_CUSTOM_EMOJI, null, new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                DebugLog.log(TAG, "开始创建自定义表情");
                return new AvatarEmojiGenerateLoader(CoolKeyboardApplication.getAppContext(), portraitInfo.copyInfo(), famousAvatar);
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                DebugLog.log(TAG, "自定义表情生成成功，打开自定义表情展示页");
                // listener may be null; loader cleanup still happens.
                if (listener != null) {
                    listener.onGenerated();
                }
                // Destroying the loader after delivery means the next createCustomEmoji starts
                // from a fresh loader.
                loaderManager.destroyLoader(LOADER_ID_CUSTOM_EMOJI);
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {
                DebugLog.log(TAG, "重新开始开始创建自定义表情");
                loader.reset();
            }
        });
    }

    interface GenerateDoneListener{
        void onGenerated();
    }

    interface AvatarsLoadedListener{
        void onAvatarsLoaded(Collection<FamousAvatar> avatars);
    }
}
