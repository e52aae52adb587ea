package com.cs.bd.luckydog.core.activity.base;

/**
 * The data side of a screen.
 */
public interface IPresenter extends Fun {
}
