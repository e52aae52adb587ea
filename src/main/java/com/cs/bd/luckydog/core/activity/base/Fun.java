package com.cs.bd.luckydog.core.activity.base;

/**
 * A part of a screen that other parts look up by this type (ActivityFun.getFun).
 */
public interface Fun {
}
