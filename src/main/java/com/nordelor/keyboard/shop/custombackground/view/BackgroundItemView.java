package com.nordelor.keyboard.shop.custombackground.view;

/** A background of the online list as the download manager sees it: its id and its states. */
public interface BackgroundItemView {

    int getId();

    void setId(int id);

    /** The download's progress bar. */
    void setProgressVisible(boolean visible);

    /** The mark of the background in use. */
    void setChooseVisible(boolean visible);

    /** The shade over the picture while it downloads. */
    void setCoverVisible(boolean visible);
}
