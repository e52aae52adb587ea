/*
 * Empty view and model roles that tie the result page to its presenter.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.result;

import com.sylario.coolkeyboard.base.mvp.IModel;
import com.sylario.coolkeyboard.base.mvp.IView;

public interface AvatarResultContract {

    interface View extends IView {

    }

    interface Model extends IModel {

    }
}
