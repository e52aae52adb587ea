/*
 * Pairs a refreshable avatar view with an empty model role for the avatar screen's presenter.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar;

import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.IView;

public interface AvatarContract {

    interface View extends IView {
        void refresh();
    }

    interface Model extends IModel {

    }
}
