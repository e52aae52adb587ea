package com.sylario.coolkeyboard.base.mvp;

/**
 * Base of the screens' models.
 */
public class BaseModel implements IModel {
}
