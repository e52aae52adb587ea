/*
 * Root clipboard panel that the caller receives through ViewProvider. After inflation it finds the
 * navigation bar and the content area and registers itself as their listener. It then passes every
 * entry action, and the back and delete-key actions, to one ViewListener. It always measures
 * itself at the keyboard's size, not at the size the parent offers.
 */
package com.nordelor.keyboard.clipboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.clipboard.data.ClipboardStore;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

import java.util.Collection;

public class ClipboardView extends RelativeLayout implements ClipboardContentView.ContentListener, ClipboardNavigationView.NavigationListener, ViewProvider {

    private ClipboardNavigationView navigationView;
    private ClipboardContentView    contentView;
    private ViewListener            listener;

    public ClipboardView(Context context) {
        super(context);
    }

    public ClipboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        // The layout must contain these ids; a missing child fails here during inflation.
        navigationView = (ClipboardNavigationView) findViewById(R.id.clipboard_operator);
        navigationView.setListener(this);
        contentView = (ClipboardContentView) findViewById(R.id.clipboard_content);
        contentView.setListener(this);
    }


    @Override
    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void showEntries(Collection<ClipboardStore.ClipItem> entries) {
        contentView.showEntries(entries);
    }

    @Override
    public void clearEntries() {
        // Only closes any open popup menu; the list and its entries are left as they are.
        contentView.dismissMenu();
    }

    @Override
    public void onDeleteRequested() {
        if (listener != null) {
            // The delete key in the navigation bar calls onDelete without an entry; deleting a
            // single entry goes through onEntryDelete.
            listener.onDelete();
        }
    }

    @Override
    public void onBackRequested() {
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public void onEntryClick(ClipboardStore.ClipItem entry) {
        if (listener != null) {
            listener.onEntryClick(entry);
        }
    }

    @Override
    public void onEntryPin(ClipboardStore.ClipItem entry) {
        if (listener != null) {
            listener.onEntryPin(entry);
        }
    }

    @Override
    public void onEntryUnpin(ClipboardStore.ClipItem entry) {
        if (listener != null) {
            listener.onEntryUnpin(entry);
        }
    }

    @Override
    public void onEntryDelete(ClipboardStore.ClipItem entry) {
        if(listener != null) {
            listener.onEntryDelete(entry);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: a 1080x800 keyboard gives EXACTLY specs of 1080 and 800,
        // and super measures the children against those sizes.
        KeyboardSize keyboardSize = ThemeScale.getKeyboardLayout(getContext());
        int w = keyboardSize.width;
        int h = keyboardSize.height;
        setMeasuredDimension(w, h);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getView() {
        return this;
    }

    public interface ViewListener {
        void onEntryClick(ClipboardStore.ClipItem entry);

        void onEntryPin(ClipboardStore.ClipItem entry);

        void onBack();

        void onEntryUnpin(ClipboardStore.ClipItem entry);

        void onDelete();

        void onEntryDelete(ClipboardStore.ClipItem entry);
    }
}
