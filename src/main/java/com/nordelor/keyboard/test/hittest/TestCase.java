package com.nordelor.keyboard.test.hittest;

/**
 * One line of config.txt: the language, the test file, the dictionary data and the options.
 */
public class TestCase {
    public final String language;
    public final String testFile;
    public final String data;
    public final String key;
    public final HitTestCore.Options options;

    public TestCase(String language, String testFile, String data, String key, HitTestCore.Options options) {
        this.language = language;
        this.testFile = testFile;
        this.data = data;
        this.key = key;
        this.options = options;
    }

    @Override
    public String toString() {
        return "TestCase{" + key + ", " + options + "}";
    }
}
