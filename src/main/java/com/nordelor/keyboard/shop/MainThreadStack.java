package com.nordelor.keyboard.shop;

import java.util.Stack;

/** The store navigator's stacks: plain stacks, pushed and popped on the main thread only. */
public class MainThreadStack<E> extends Stack<E> {
}
