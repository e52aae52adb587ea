/*
 * Shows a dialog with a horizontally paging gallery of emoji images and share buttons that send
 * the currently centered image to another app. Callers set the path list and the start index
 * before the view is built. onCreateView then builds the adapter from them and attaches a
 * GalleryLayoutManager at that index. The page-select listener keeps selectedPosition in step with
 * the centered page, and every share action reads imagePaths at that index. onResume sizes the
 * window from dimension resources, and setupDialog applies the frame style to the AppCompatDialog
 * made in onCreateDialog.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.avataremoji.portrait.adapter.EmojiPreviewAdapter;
import com.nordelor.keyboard.avataremoji.widget.recyclerview.GalleryLayoutManager;
import com.nordelor.keyboard.shop.sticker.BaseDialogFragment;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class EmojiPreviewDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Index of the image to share. The caller sets it before showing the dialog to choose the
     * start page, and the gallery updates it as pages change.
     */
    private int selectedPosition;
    /**
     * Null until setImagePaths is called. The adapter counts null as zero items, but the share
     * methods index into this list directly.
     */
    private List<String> imagePaths;

    private RecyclerView emojiListView;
    private EmojiPreviewAdapter previewAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.avatar_dialog_emoji_preview, container, false);
        emojiListView = (RecyclerView) v.findViewById(R.id.avatar_emoji_list);
        v.findViewById(R.id.btn_close).setOnClickListener(this);
        v.findViewById(R.id.share_item_1).setOnClickListener(this);
        v.findViewById(R.id.share_item_2).setOnClickListener(this);
        v.findViewById(R.id.share_item_more).setOnClickListener(this);
        // The adapter receives whatever list is set at this point. Later calls to setImagePaths
        // hand it the new list.
        previewAdapter = new EmojiPreviewAdapter(getContext(), imagePaths);
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(0);
        // Attaching with selectedPosition makes the gallery open on the page the caller chose
        // rather than on page 0.
        layoutManager.attachTo(emojiListView, selectedPosition);
        layoutManager.setPageTransformer(new ScaleTransformer());
        layoutManager.setPageSelectListener(new GalleryLayoutManager.PageSelectListener() {
            @Override
            public void onPageSelected(RecyclerView rv, View targetView, int position) {
                // Keeps the index used by shareToApp and shareToOthers matched to the page the
                // user is looking at.
                selectedPosition = position;
            }
        });
        emojiListView.setAdapter(previewAdapter);
        emojiListView.scrollToPosition(selectedPosition);
        return v;
    }

    /**
     * Before onCreateView runs, only the field is stored and the adapter picks it up later. After
     * that, the adapter gets the new list and rebinds every item.
     */
    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        if (previewAdapter != null) {
            previewAdapter.setPaths(imagePaths);
            previewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the field changes. A call made after the view exists does not move the gallery, but the
     * next share uses this index.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Shrinks each page by its offset from the center: scale = 1 - |0.28 * position|. For example,
     * position 0 gives 1.0, ±0.5 gives 0.86 and ±1 gives 0.72. The pivot is the page center, so
     * pages shrink evenly on all sides.
     */
    public class ScaleTransformer implements GalleryLayoutManager.PageTransformer {
        @Override
        public void transformPage(GalleryLayoutManager manager, View page, float position) {
            page.setPivotX(page.getWidth() / 2.0f);
            page.setPivotY(page.getHeight() / 2.0f);

            float scaleX = 1 - Math.abs(0.28f * position);
            float scaleY = 1 - Math.abs(0.28f * position);

            page.setScaleX(scaleX);
            page.setScaleY(scaleY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is fixed from dimension resources and applied in onResume, once the dialog
        // window exists.
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_emoji_preview_dialog_width);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_emoji_preview_dialog_height);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning an AppCompatDialog makes setupDialog take its own branch and use
        // supportRequestWindowFeature.
        return new AppCompatDialog(getContext(), getTheme());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // STYLE_NO_INPUT adds the not-focusable and not-touchable window flags, then falls through
        // to drop the title as well. STYLE_NO_FRAME and STYLE_NO_TITLE only drop the title. Any
        // other style leaves the window unchanged, and dialogs that are not AppCompatDialog go to
        // the base implementation.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            switch (style) {
                case STYLE_NO_INPUT:
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // fall through
                case STYLE_NO_FRAME:
                case STYLE_NO_TITLE:
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }

    @Override
    public void onClick(View v) {
        // Each share branch returns without acting when ActivateController.isBlocked() is true.
        // The share_item_more button and any other id open the system chooser.
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;

            case R.id.share_item_1:
                if (ActivateController.isBlocked()) return;

                shareToApp("com.tencent.mm");
                break;

            case R.id.share_item_2:
                if (ActivateController.isBlocked()) return;

                shareToApp("com.tencent.mobileqq");
                break;

            case R.id.share_item_more:
            default:
                if (ActivateController.isBlocked()) return;

                shareToOthers();
                break;
        }
    }

    /**
     * Shares straight to the given package when NetworkUtils reports it as installed. Otherwise it
     * falls back to the chooser, so the tap still shares the image.
     */
    private void shareToApp(String pkgName) {
        boolean isInstalled = NetworkUtils.isAppInstalled(getContext(), pkgName);
        if (isInstalled) {
            StoreInitializer.shareToPackage(getContext(), pkgName, imagePaths.get(selectedPosition));
        } else {
            shareToOthers();
        }
    }

    /**
     * Shares the image at selectedPosition through a chooser whose title is the avatar_share_to
     * string.
     */
    private void shareToOthers() {
        String title = getResources().getString(R.string.avatar_share_to);
        StoreInitializer.shareWithChooser(getContext(), title, imagePaths.get(selectedPosition));
    }
}
