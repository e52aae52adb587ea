package com.sylario.coolkeyboard.base.mvp;

/**
 * Marks the data side of a screen.
 */
public interface IModel {
}
