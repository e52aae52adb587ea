/*
 * Drives the avatar selection screen. It asks the model for famous avatars and shows them in the
 * view, builds a portrait for a chosen avatar and has the model generate a custom emoji from it,
 * and starts the portrait material download when the material is absent. It registers itself with
 * the SceneZipManager singleton as the download listener, relays progress, error and success
 * events to the view, and unregisters in destroy before the base teardown.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.select;

import android.support.v4.app.LoaderManager;

import com.nordelor.keyboard.avataremoji.data.AvatarDataCallback;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.zip.SceneZipManager;
import com.nordelor.keyboard.avataremoji.zip.SceneZipUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.mvp.IModel;

import java.util.Collection;

public class AvatarSelectPresenter extends BasePresenter implements SceneZipManager.SceneDownloadListener {

    private static final String TAG = "AvatarEmoji_Select";

    @Override
    protected IModel createModel() {
        return newModel();
    }

    /**
     * Kept separate from createModel so that a subclass can supply a different
     * AvatarSelectContract.Model.
     */
    protected AvatarSelectContract.Model newModel() {
        return new AvatarSelectModel();
    }

    public void loadAvatars(){
        ((AvatarSelectContract.Model) getModel()).loadFamousAvatars(new AvatarSelectModel.AvatarsLoadedListener() {
            @Override
            public void onAvatarsLoaded(Collection<FamousAvatar> avatars) {
                ((AvatarSelectContract.View) AvatarSelectPresenter.this.getView()).showFamousAvatars(avatars);
            }
        });
    }

    public void generateCustomEmoji(final LoaderManager loaderManager, final FamousAvatar famousAvatar) {
        // The portrait is looked up by the avatar's gender, and the avatar's gender, famous and
        // face colour values are then written onto it. The view shows loading only once the
        // portrait has arrived, just before the loader starts, and onGenerateDone is its signal to
        // leave that state.
        new AvatarDataSource().loadPortraitInfo(famousAvatar.getGender(), new AvatarDataCallback<PortraitInfo>() {

            @Override
            public void onResult(PortraitInfo data) {
                PortraitInfo portraitInfo = data;
                portraitInfo.put("gender", famousAvatar.getGender());
                portraitInfo.put("famous", famousAvatar.getFamous());
                portraitInfo.put("facecolor", famousAvatar.getFaceColor());

                ((AvatarSelectContract.View) AvatarSelectPresenter.this.getView()).showLoading();

                ((AvatarSelectContract.Model) AvatarSelectPresenter.this.getModel()).createCustomEmoji(loaderManager, portraitInfo, famousAvatar, new AvatarSelectModel.GenerateDoneListener() {
                    @Override
                    public void onGenerated() {
                        ((AvatarSelectContract.View) AvatarSelectPresenter.this.getView()).onGenerateDone();
                    }
                });
            }
        });
    }

    /**
     * Returns true when a download was started, so the caller should wait for the listener
     * callbacks. False means the material is already present and generation can go ahead. The
     * callback is registered before fetchPortraitZip is called.
     */
    public boolean downloadMaterialIfMissing() {
        if(!SceneZipUtil.isPortraitZipPresent()) {
            SceneZipManager sceneZipManager = SceneZipManager.getInstance();

            DebugLog.log(TAG, "未下载素材包");
            sceneZipManager.registerCallback(SceneZipManager.portraitTaskId, this);
            sceneZipManager.fetchPortraitZip();
            
            ((AvatarSelectContract.View) getView()).onDownloadStart();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        DebugLog.log(TAG, "素材包开始下载...");
    }

    @Override
    public void onProgress(int progress) {
        DebugLog.log(TAG, "素材包下载中..." + progress);

        ((AvatarSelectContract.View) getView()).onProgress(progress);
    }

    @Override
    public void onPaused() {
        DebugLog.log(TAG, "素材包下载停止");
    }

    @Override
    public void onError() {
        DebugLog.log(TAG, "素材包下载出错");

        ((AvatarSelectContract.View) getView()).onDownloadError();
    }

    @Override
    public void onSuccess() {
        DebugLog.log(TAG,"素材包下载成功");

        ((AvatarSelectContract.View) getView()).onDownloadSuccess();
    }

    @Override
    public void destroy() {
        SceneZipManager sceneZipManager = SceneZipManager.getInstance();
        sceneZipManager.unregisterCallback(SceneZipManager.portraitTaskId);

        super.destroy();
    }

}
