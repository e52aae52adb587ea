/*
 * Presenter for the result page; it supplies an AvatarResultModel as its model through
 * provideModel and adds no other behaviour.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.result;

import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.mvp.IModel;

public class AvatarResultPresenter extends BasePresenter<AvatarResultContract.Model, AvatarResultContract.View>{

    @Override
    protected IModel provideModel() {
        return createModel();
    }

    protected AvatarResultContract.Model createModel() {
        return new AvatarResultModel();
    }

}
