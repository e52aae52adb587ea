/*
 * Abstract popup that shows a MenuAdapter-backed list inside a PopupWindow. The constructor builds
 * and styles the list once. show works as a toggle: it dismisses a showing popup, and otherwise
 * creates a new PopupWindow at the given offset. updateData pushes ids into the adapter and
 * refreshes it. The list sends its key events to this popup.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.nordelor.keyboard.storeplugin.adapter.MenuAdapter;
import com.lezhuan.luckykeyboard.R;

/**
 * pop list 的抽象类
 *
 */
public abstract class MenuPopup extends PopupBase{

    protected MenuListView menuList;
    protected MenuAdapter menuAdapter;

    /**
     * @param context
     *              上下文联系
     */
    public MenuPopup(Context context) {
        this.context = context;
        setupList(context);
    }

    /**
     * listPadding, from the left-padding dimension, becomes the top and bottom padding.
     * horizontalPadding, from the right-padding dimension, becomes the left and right padding.
     */
    private void setupList(Context context){
        int listPadding = context.getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left);
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_right);
        
        menuList = new MenuListView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        menuList.setLayoutParams(params);
        menuList.setOnKeyListener(this);
        menuList.setBackgroundResource(R.drawable.plugin_card_box);
        
        /**
         * 以下都是 list view 简单的属性设置
         */
        menuList.setVerticalScrollBarEnabled(false);
        menuList.setHorizontalScrollBarEnabled(false);
        menuList.setSelectionAfterHeaderView();
        menuList.setSmoothScrollbarEnabled(true);
        menuList.setDivider(null);
        // The transparent selector and cache color hint keep pressed or scrolling rows from
        // drawing a colored highlight behind the card background.
        menuList.setSelector(android.R.color.transparent);
        menuList.setPadding(horizontalPadding, listPadding, horizontalPadding, listPadding);
        menuList.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        
        
        // 为 popup 设置 adapter
        menuAdapter = new MenuAdapter(context);
        menuList.setAdapter(menuAdapter);
    }
    
    
    /**
     * pop list 显示，并确定位置
     *
     * @param anchor
     * @param offsetX
     * @param offsetY
     * @param width
     * @param height
     */
    public void show(View anchor, int offsetX, int offsetY, int width, int height){
        menuList.clearFocus();
        if (popupWindow != null && isShowing()) {
            // Let's just dismiss the popup.
            dismiss();
        } else {
            popupWindow = new PopupWindow(menuList, width, height, true);

            // 设定 popup 显示隐藏时的动画
            applyAnimation(popupWindow);

            menuList.setPopup(this);
            // Focusability is off while the window is placed on screen and is switched on
            // afterwards; update applies the changed flag to the window already showing.
            popupWindow.setFocusable(false);
            popupWindow.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, offsetX, offsetY);
            popupWindow.setFocusable(true);
            popupWindow.update();
        }
    }
    
    private void applyAnimation(PopupWindow window){
        if(window != null){
            window.setAnimationStyle(R.style.Play_MenuAnim);
        }
    }
    
    /**
     * With null ids the index is ignored and the adapter is only told to redraw its current data.
     */
    public void updateData(int[] ids, int index){
        if(ids != null){
            menuAdapter.updateData(ids, index);
        }
        menuAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void dismiss() {
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
    
    @Override
    public boolean isShowing(){
        // Reports false before the first show, because no window exists yet.
        if(popupWindow != null){
            return popupWindow.isShowing();
        }
        return false;
    }
    
    /**
     * 当menu list view 被点击时候的事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        menuList.setOnItemClickListener(itemClickListener);
    }
    
}
