package com.nordelor.keyboard.engine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is public for the tests only.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsedForTesting {
}
