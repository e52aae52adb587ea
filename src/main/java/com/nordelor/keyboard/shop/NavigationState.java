package com.nordelor.keyboard.shop;

/** One entry of the store navigator's page state stack (it keeps the stack beside its fragments). */
public class NavigationState {
}
