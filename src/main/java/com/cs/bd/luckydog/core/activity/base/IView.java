package com.cs.bd.luckydog.core.activity.base;

/**
 * The view side of a screen.
 */
public interface IView extends Fun {
}
