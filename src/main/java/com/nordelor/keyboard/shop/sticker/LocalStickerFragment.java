/*
 * Shows the user's installed sticker packs in a drag-sortable list, where a drag reorders them and
 * a long press offers deletion. A background thread loads the stickers through
 * FaceStickerDataManager and stores them with dispatchStickerAction. It then posts message 1 so
 * the handler binds the list to the adapter. Every read and write of the list goes through
 * dispatchStickerAction under a lock, and drag moves are ignored while that method is running.
 * Add, refresh and remove events for sticker plugin packages trigger a reload, and onDestroy
 * releases the manager's caches.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.drag.listview.DragSortListView;
import com.nordelor.keyboard.download.DownloadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.validation.PluginZipValidator;
import com.nordelor.keyboard.preferences.DragShadowController;
import com.nordelor.keyboard.shop.adapter.LocalStickerAdapter;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem2;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class LocalStickerFragment extends BaseShopFragment implements AdapterView.OnItemLongClickListener, DragSortListView.DragListener {
    private DragSortListView listView;
    private ArrayList<FaceDataItem2> localStickers;
    private FaceStickerDataManager stickerManager;
    private LocalStickerAdapter adapter;
    private DragShadowController dragController;
    /**
     * Guards localStickers, which the loader thread replaces while the main thread moves items or
     * looks them up.
     */
    private Object lock = new Object();
    /**
     * Volatile because it is set by whichever thread runs dispatchStickerAction and read by
     * onItemMoved on the UI thread.
     */
    private volatile boolean updating;
    private String pendingDeletePackage;
    private AlertDialogFragment deleteDialog;
    /**
     * Set in onDestroy and checked by the handler and by loadData, so a load that finishes late
     * does not touch the list view.
     */
    private boolean destroyed2 = false;

    /**
     * Message 1 is sent only after the loader thread has stored the new list, so updateAdapter
     * sees the fresh data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(destroyed2){
                return;
            }
            switch (msg.what){
                case 1:
                    updateAdapter();
                    notifyPageShown();
                    break;
                default:
                    break;
            }
        }
    };

    public static LocalStickerFragment create(){
        return new LocalStickerFragment();
    }

    public LocalStickerFragment() {
        // Created in the constructor so it exists before initData runs; onDestroy sets it to null.
        stickerManager = new FaceStickerDataManager(CoolKeyboardApplication.getAppContext());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KeyboardPackageManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        listView = (DragSortListView) rootView.findViewById(R.id.sticker_local_list);

        // Drags start only from the item's handle view. The same controller is installed as the
        // touch listener so that it receives the touches that begin a drag.
        dragController = new DragShadowController(listView);
        dragController.setDragHandleId(R.id.sticker_local_item_handle);
        dragController.setDragInitMode(0);
        dragController.setExpanded(false);
        listView.setDragController(dragController);
        listView.setOnTouchListener(dragController);

        listView.setOnItemLongClickListener(this);
        listView.setDragEnabled(true);
        listView.setDragListener(this);
        return rootView;
    }

    @Override
    protected void initData() {
        loadContent();
    }

    @Override
    protected boolean hasCachedData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stickerlocal_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page passes no menu ids, no second-popup ids and no tab icons to the host.
        showFirstPopup(null, 0, null);
        showSecondPopup((int[])null, null);
        showTabs(null, true, null);
    }

    @Override
    public void onPageReady() {
        if(host == null){
            return;
        }
        host.setTitle(context.getString(R.string.play_home_tab_view_mine).toUpperCase());
    }

    @Override
    protected void loadContent() {
        loadData();
    }

    @Override
    protected void loadData() {

        if(destroyed2){
            return;
        }

        new Thread(){
            @Override
            public void run() {
                super.run();
                // onDestroy can null the manager while this thread is pending, so it is checked
                // here. The list is stored before the message is posted.
                if(stickerManager != null) {
                    ArrayList<FaceDataItem2> result = stickerManager.loadStickers(CoolKeyboardApplication.getAppContext());
                    dispatchStickerAction(1,result,-1 ,-1 ,-1);
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    protected void showContent() {
        updateAdapter();
    }

    /**
     * The adapter is created on the first non-null list, and later calls only replace its data.
     * Before the first load finishes this does nothing.
     */
    private void updateAdapter(){
        if(localStickers != null){
            if(adapter == null){
                adapter = new LocalStickerAdapter(CoolKeyboardApplication.getAppContext(), stickerManager);
                listView.setAdapter(adapter);
            }
            adapter.setStickers(localStickers);
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        // A move that arrives while dispatchStickerAction is running is dropped.
        if(updating){
            return;
        }
        int c  = localStickers.size();
        // Both indices must lie inside the list. For example, with 3 items a move from 0 to 2
        // passes, while a move to 3 is rejected. The event reports the name of the item that sits
        // at the target position before the move.
        if( c > 0 && c > to && c > from){
            StatisticsReporter.uploadEvent("local_long_cli", localStickers.get(to).name,"-1");
            dispatchStickerAction(2, null,from,to,-1);
            showContent();
        }
    }

    // 1: 设置列表, 2: 移动条目并保存顺序, 其他: 取出指定位置的包名
    private String dispatchStickerAction(int action,ArrayList<FaceDataItem2> data , int from, int to , int removePosition){
        // Returns a package name only for the lookup action with an in-range position; otherwise
        // it returns null. The updating flag is set inside the lock and cleared after it is
        // released.
        String removePackage = null;
        synchronized (lock){
            updating = true;
            if(action == 1){
                localStickers = data;
            }else if(action == 2){
                // Moving from 0 to 2 in [A,B,C] removes A to give [B,C], then inserts it at 2 to
                // give [B,C,A]. The new order is persisted.
                FaceDataItem2 data2 = localStickers.get(from);
                localStickers.remove(from);
                localStickers.add(to, data2);
                FaceStickerDataManager.saveStickerOrder(context, localStickers);
            }else{
                if(localStickers != null && removePosition < localStickers.size()){
                    removePackage = localStickers.get(removePosition).name;
                }
            }
        }
        updating = false;
        return removePackage;
    }

    @Override
    public void onPackageAdded(String pkg) {
        reloadAfterPackageChange(pkg);
    }

    @Override
    public void onThemeRefreshed(String pkg) {
        super.onThemeRefreshed(pkg);
        reloadAfterPackageChange(pkg);
    }

    @Override
    public void onThemeRemoved(String pkg) {
        super.onThemeRemoved(pkg);
        reloadAfterPackageChange(pkg);
    }

    private void reloadAfterPackageChange(String pkg){
        // Only packages that PluginZipValidator accepts as kind 1 trigger a reload, and only while
        // the activity is not finishing.
        if(PluginZipValidator.isPluginPackage(1,pkg)){
            Activity activity = getActivity();
            if(activity != null && !activity.isFinishing()){
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the manager is released, so a handler message still queued returns early.
        destroyed2 = true;
        KeyboardPackageManager.getInstance().removeListener(this);
        if(stickerManager != null){
            stickerManager.clearDataCache();
            stickerManager.clearStickerList();
            stickerManager.releaseCache();
            stickerManager = null;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The package name is read under the lock. Returning false leaves the long press
        // unconsumed.
        String pkg = dispatchStickerAction(3,null,-1 ,-1 ,position);
        if(!TextUtils.isEmpty(pkg)){
            confirmDelete(position, pkg);
        }
        return false;
    }

    private void confirmDelete(int position, String pkg){
        // The dialog is built once and reused, with only its title changing on later calls. The
        // confirm listener reads pendingDeletePackage when clicked, so it removes the most
        // recently requested package. It removes the package through ZipManager and notifies
        // DownloadManager, but it does not edit localStickers itself.
        String content = localStickers.get(position).content;
        pendingDeletePackage = pkg;
        if(deleteDialog == null){
            deleteDialog = AlertDialogFragment.newInstance3(content, getResources().getString(R.string.sticker_local_delete_tips), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    ZipManager.getInstance().getPackageManager(2).removePackage(pendingDeletePackage);
                    DownloadManager.getInstance(context).notifyZipDelete(pendingDeletePackage);
                    StatisticsReporter.uploadEvent("local_del", pendingDeletePackage, "-1");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

        }else{
            deleteDialog.setTitle(content);
        }
        deleteDialog.show(getFragmentManager(), "AlertDialogFragment");
    }
}
