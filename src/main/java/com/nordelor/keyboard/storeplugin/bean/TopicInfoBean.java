package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/** A topic (a themed group of store items) shown as one picture in a topic list. */
public class TopicInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String preview;

    public String getPreview() {
        return preview;
    }
}
