/*
 * One page of portrait choices for a single category, passed in as the "tag" argument and shown in
 * a four-column grid through PortraitAdapter. Categories whose tag contains "color" load
 * synchronously from a string-array resource chosen by gender and category. Other categories list
 * files on a background thread via PortraitFiles.listUserFiles, and ResultHandler brings the
 * result back to the main thread, sorts it and passes it to showItems. The items list is shared
 * with the adapter, so each load clears and refills it in place, then notifies the adapter.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.adapter.PortraitAdapter;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.lezhuan.luckykeyboard.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortraitSelectFragment2 extends Fragment implements Runnable{

    /**
     * Created anew for each non-color load. It holds the fragment only weakly.
     */
    private ResultHandler loadHandler;
    private String category;
    private PortraitAdapter adapter;
    /**
     * Set directly by newInstance rather than through the arguments bundle. When it is null,
     * resolvePortraitInfo takes it from a PortraitActivity host.
     */
    private PortraitInfo portraitInfo;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so loads change its contents rather than assign a
     * new list.
     */
    private List<String> items = new ArrayList<String>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does.
        category = getArguments().getString("tag");

    }

    public void setPortraitInfo(PortraitInfo portraitInfo){
        this.portraitInfo = portraitInfo;
    }

    public static PortraitSelectFragment2 newInstance(String tag,PortraitInfo portraitInfo){
        PortraitSelectFragment2 sdf = new PortraitSelectFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("tag",tag);
        sdf.setPortraitInfo(portraitInfo);
        sdf.setArguments(bundle);
        return sdf;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_portraitselect, container, false);
        // Order matters: portraitInfo must be resolved first, because initRecycler and loadItems
        // both return early when it is null. loadItems also needs the adapter that initRecycler
        // creates.
        resolvePortraitInfo();
        initRecycler(v);
        loadItems();
        return v;
    }

    private void loadItems(){
        // Without portraitInfo there is no gender to choose by, so the page stays empty.
        if(portraitInfo == null){
            return;
        }
        // For example, tag "haircolor" with gender "girl" fills the items with the entries of
        // R.array.girl_haircolor, each a color string.
        if(category.contains("color")){
            int arrayResId = getArrayResId(portraitInfo.getGender(),category);
            //noinspection ConstantConditions
            items.clear();
            items.addAll(Arrays.asList(getResources().getStringArray(arrayResId)));
            adapter.notifyDataSetChanged();
        }else{
            // The handler is created on the calling main thread, so its messages are handled
            // there.
            loadHandler = new ResultHandler(this);
            // The fragment is itself the Runnable, so run() executes on this new thread.
            new Thread(this).start();
        }
    }

    //TODO 这里是否移到 颜色资源文件的封装
    private int getArrayResId(String gender, String category) {
        // Exact, case-sensitive matches on gender ("boy" or "girl") and one of facecolor,
        // haircolor or eyecolor. Any other pair returns -1.
        if ("boy".equals(gender)) {
            if ("facecolor".equals(category)){
                return R.array.boy_facecolor;
            } else if ("haircolor".equals(category)) {
                return R.array.boy_haircolor;
            } else if ("eyecolor".equals(category)) {
                return R.array.boy_eyecolor;
            }
        } else if ("girl".equals(gender)) {
            if ("facecolor".equals(category)){
                return R.array.girl_facecolor;
            } else if ("haircolor".equals(category)) {
                return R.array.girl_haircolor;
            } else if ("eyecolor".equals(category)) {
                return R.array.girl_eyecolor;
            }
        }
        return -1;
    }

    private void initRecycler(View v) {
        if(portraitInfo == null){
            return;
        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager
        .VERTICAL));
        adapter = new PortraitAdapter(items, getActivity(),category,portraitInfo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only fills a missing value, so a PortraitInfo passed to newInstance takes precedence over
     * the activity's.
     */
    private void resolvePortraitInfo() {
        FragmentActivity activity = getActivity();
        if(portraitInfo==null && activity!=null && activity instanceof PortraitActivity){
            portraitInfo = ((PortraitActivity)activity).getPortraitInfo();
        }

    }

    /**
     * 加载数据到fragment中
     */
    @Override
    public void run() {
        // Runs off the main thread and only reads the file list; the UI is updated through
        // loadHandler. loadItems has already checked portraitInfo for null before starting this
        // thread.
        String[] imgs = PortraitFiles.listUserFiles(category,portraitInfo.getGender());
        Message message = Message.obtain();
        message.obj = imgs;
        loadHandler.sendMessage(message);
    }

    /**
     * Called only from handleMessage on the main thread, since it touches the adapter.
     */
    private void showItems(List<String> imgs){
        items.clear();
        items.addAll(imgs);
        adapter.notifyDataSetChanged();

    }

    /**
     * Static with a WeakReference, so a pending message does not keep the fragment alive. Results
     * that arrive after the fragment is collected are dropped.
     */
    private static class ResultHandler extends Handler {

        Reference<PortraitSelectFragment2> fragmentRef;

        private ResultHandler(PortraitSelectFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() == null) {
                return;
            }
            // A null result leaves the current items unchanged.
            if (msg.obj != null) {
                //按名字长度、名字字母顺序排序
                List<String> imgsList = Arrays.asList((String[]) msg.obj);
                Collections.sort(imgsList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareNames((String) o1, (String) o2);
                    }

                    public int compareNames(String o1, String o2) {
                        String name1 = PortraitFiles.getFileName(o1);
                        String name2 = PortraitFiles.getFileName(o2);
                        // Shorter file names come first, and names of equal length sort
                        // alphabetically. For example, "a9" comes before "a10" because its length
                        // is 2 against 3, and "a1" comes before "a2".
                        return name1.length() == name2.length() ? name1.compareTo(name2) :
                                name1.length() - name2.length();
                    }
                });
                //noinspection unchecked
                fragmentRef.get().showItems(imgsList);
            }
        }
    }
}
