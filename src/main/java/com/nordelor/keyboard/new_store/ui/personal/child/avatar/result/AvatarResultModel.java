/*
 * Empty model for the result page; it adds nothing to BaseModel.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.result;

import com.sylario.coolkeyboard.base.mvp.BaseModel;

public class AvatarResultModel extends BaseModel implements AvatarResultContract.Model {

}
