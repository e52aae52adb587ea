package com.nordelor.keyboard.keyboardmanage.viewmanage;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the layout chooser and the number of grid columns they are shown in.
 */
public class LayoutTypeList {
    protected List<LayoutTypeData> layouts = new ArrayList<>();
    private int columns = 1;

    public List<LayoutTypeData> getLayouts() {
        return layouts;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
