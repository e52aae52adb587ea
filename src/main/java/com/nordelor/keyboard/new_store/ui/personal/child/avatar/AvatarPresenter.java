/*
 * Relays local broadcasts with action "action_avatar_change" to the view's refresh, so the avatar
 * screen switches pages when the avatar changes elsewhere in the app. register and unregister must
 * be paired on the same receiver instance, and the fragment pairs them in initEvents and
 * onDestroy.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.mvp.IModel;

public class AvatarPresenter extends BasePresenter<AvatarContract.Model, AvatarContract.View> {

    /**
     * Held in a field so that unregister removes the same instance that register added.
     */
    private BroadcastReceiver avatarChangeReceiver = new BroadcastReceiver() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            getView().refresh();
        }
    };

    @Override
    protected IModel provideModel() {
        return createModel();
    }

    protected AvatarContract.Model createModel() {
        return null;
    }

    public void register() {
        LocalBroadcastManager.getInstance(CoolKeyboardApplication.getAppContext())
                .registerReceiver(avatarChangeReceiver, new IntentFilter("action_avatar_change"));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(CoolKeyboardApplication.getAppContext()).unregisterReceiver(avatarChangeReceiver);
    }

}
