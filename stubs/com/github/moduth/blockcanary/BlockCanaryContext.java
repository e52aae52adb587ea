// Stand-in for BlockCanary (com.github.moduth:blockcanary-android), which no registry serves: its settings.
package com.github.moduth.blockcanary;

public class BlockCanaryContext {
    /** Main-thread messages that take longer than this many milliseconds are reported. */
    public int provideBlockThreshold() {
        return 1000;
    }
}
