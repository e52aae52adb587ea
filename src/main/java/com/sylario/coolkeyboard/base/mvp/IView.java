package com.sylario.coolkeyboard.base.mvp;

/**
 * Marks the view side of a screen.
 */
public interface IView {
}
