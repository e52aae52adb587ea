/*
 * Plain mutable holder for one emoji entry, with public fields that callers read and write
 * directly and no behaviour of its own.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;

/**
 * 单个表情数据类
 */
public class FaceDataItem2 {
    public Context context;
    public String content;
    public int position;
    public int version;
    public int lastModified;
    public int width;
    public String name;
    public int height;
    public int type;
    public boolean selected;
    public int sortOrder;
    public int index;
    public int count;
    public long lastModifiedTime = 0;
}
