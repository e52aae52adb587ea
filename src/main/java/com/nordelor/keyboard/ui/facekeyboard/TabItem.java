package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordelor.keyboard.theme.pay.PayItem;

/**
 * <pre>
 * 键盘tab的数据源
 * </pre>
 */
public class TabItem {
    public Context context;
    public Bitmap normalBitmap;
    public Bitmap selectedBitmap;
    /**
     * −1 means no resource; the bitmap fields are used instead.
     */
    public int normalResId = -1;
    public int selectedResId = -1;
    public int extraId;
    public TabType tabType;
    public String nameA;
    public String nameB;
    public int tabIndex;
    public String pathA;
    public String pathB;
    public int countA;
    public boolean flagged;
    public String pressedKey;
    /** A GIF to put first in this tab's list (url and file name); unset, nothing is added. */
    public String recentKey;
    public String recentPosition;
	public PayItem themeInfo;
	/**
	 * Prefix for PlayTabStrip's icon cache keys. If it is left null, the key begins with "null",
	 * so items from different sources with the same resource id share an entry.
	 */
	public String cacheKey;
    /**
     * Never set anywhere here, so isSelectable always returns false.
     */
    private boolean selectable = false;
    public boolean locked = false;

    /**
     * Instantiates a new tab item.
     * 
     * @param pageIndex
     *            the page index
     * @param normalResId
     *            the normal res id
     * @param selectedResId
     *            the selected res id
     * @param extraId
     *            the extra id
     * @param tabType
     *            the tab type
     */
    public TabItem(Context context, int pageIndex, int normalResId, int selectedResId, int extraId, TabType tabType) {
        this.context = context;
        this.tabIndex = pageIndex;
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        this.extraId = extraId;
        this.tabType = tabType;
    }
    public TabItem(Context context, int pageIndex, int normalResId, int selectedResId, int extraId, TabType tabType, boolean flagged) {
        this.context = context;
        this.tabIndex = pageIndex;
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        this.extraId = extraId;
        this.tabType = tabType;
        this.flagged = flagged;
    }

	/**
	 * This constructor keeps the default resource ids of −1, so the strip looks at normalBitmap
	 * for these items.
	 */
	public TabItem(Context context, int pageIndex, int countA, String nameA, String nameB, String pathA, String pathB, TabType tabType) {
		this.context = context;
		this.tabIndex = pageIndex;
		this.nameA = nameA;
		this.countA = countA;
		this.nameB = nameB;
		this.pathA = pathA;
		this.pathB = pathB;
		this.tabType = tabType;
	}

    /**
     * Instantiates a new tab item.
     * 
     * @param pageIndex
     *            the page index
     * @param normal
     *            the normal
     * @param selected
     *            the selected
     * @param extraId
     *            the extra id
     * @param tabType
     *            the tab type
     */
    public TabItem(Context context, int pageIndex, Bitmap normal, Bitmap selected, int extraId, TabType tabType) {
        this.context = context;
        this.tabIndex = pageIndex;
        this.normalBitmap = normal;
        this.selectedBitmap = selected;
        this.extraId = extraId;
        this.tabType = tabType;

    }

	public void setThemeInfo(PayItem theme) {
		themeInfo = theme;
	}
	
	public PayItem getThemeInfo() {
		return themeInfo;
	}
	
	public void setCacheKey(String key) {
		this.cacheKey = key;
	}
	
	public boolean isSelectable() {
        return selectable;
    }
	
	public void setPressedKey(String key) {
		this.pressedKey = key;
	}

    /**
     * <pre>
     * 标签的类型
     * </pre>
     */
    public enum TabType {
        /**
         * GIF, STICKER and AVATAR lists get a narrower filler and room for one more tab in
         * PlayTabContainer.
         */
        NORMAL, COMBINATE, EMOJI, STICKER, GIF ,AVATAR,AGING,SYLARIO;
    }
}
