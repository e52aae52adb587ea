/*
 * Defines the picker's view callbacks for loading, download progress, download success and
 * failure, and finished emoji generation. It also defines the model operations that load famous
 * avatars and create custom emoji, each of which reports back through a listener.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.select;

import android.support.v4.app.LoaderManager;

import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.IView;

import java.util.Collection;

public interface AvatarSelectContract {

    interface View extends IView {
        void onProgress(int progress);

        void showLoading();

        void showFamousAvatars(Collection<FamousAvatar> avatars);

        void onDownloadStart();

        void onDownloadError();

        void onGenerateDone();

        void onDownloadSuccess();
    }

    interface Model extends IModel {
        /**
         * Takes a LoaderManager from the caller; PortraitSelectFragment passes its own.
         */
        void createCustomEmoji(LoaderManager loaderManager, PortraitInfo info, FamousAvatar selectedAvatar, AvatarSelectModel.GenerateDoneListener listener);

        void loadFamousAvatars(AvatarSelectModel.AvatarsLoadedListener listener);
    }
}
