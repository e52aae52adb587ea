package com.nordelor.keyboard.gif.datamanager;

import com.sylario.coolkeyboard.base.app.BaseApplication;

import java.io.File;

/**
 * Where GIF files and pages are kept, and what each category request adds to its url.
 */
public class GifConfig {

    /** GIFs a page asks for, as the trending request does. */
    public static final int PAGE_LIMIT = 52;

    /** The page limit as the next query parameter of url: "?" starts the query when url has none. */
    public static String getQuerySuffix(String url) {
        return (url.indexOf('?') < 0 ? "?" : "&") + "limit=" + PAGE_LIMIT;
    }

    public static class Dirs {
        private static final String ROOT = BaseApplication.getAppContext().getFilesDir()
                + File.separator + "gif";
        /** Saved mp4 and GIF files to send. */
        public static final String gifDir = ROOT + File.separator + "files";
        /** The copy of Glide's cached file made before a send. */
        public static final String cacheDir = ROOT + File.separator + "cache";
        /** GifFileStore's pages and lists. */
        public static final String dataDir = ROOT + File.separator + "data";
    }
}
