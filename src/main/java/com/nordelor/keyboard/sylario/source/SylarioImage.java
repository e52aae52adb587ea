/*
 * Wraps one image file path and converts it to a file Uri; the no-argument constructor leaves the
 * path null.
 */
package com.nordelor.keyboard.sylario.source;

import android.net.Uri;

import java.io.File;

public class SylarioImage {

    public String getPath() {
        return path;
    }

    public SylarioImage(String path) {
        this.path = path;
    }

    public SylarioImage(){

    }

    public Uri toUri() {
        return Uri.fromFile(new File(path));
    }

    public String path;

}
