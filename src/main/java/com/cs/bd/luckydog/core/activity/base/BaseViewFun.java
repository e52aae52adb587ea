package com.cs.bd.luckydog.core.activity.base;

/**
 * The view part of a screen with a presenter (IPresenter) beside it.
 */
public class BaseViewFun extends ViewFun implements IView {
}
