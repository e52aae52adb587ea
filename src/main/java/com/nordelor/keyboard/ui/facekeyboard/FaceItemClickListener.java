/*
 * Receives the FaceDataItem of a tapped emoji cell.
 */
package com.nordelor.keyboard.ui.facekeyboard;

public interface FaceItemClickListener {
    void onFaceItemClick(FaceDataItem item);
}
