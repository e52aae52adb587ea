/*
 * A dialog with share and delete rows that forward clicks to the listeners given to newInstance;
 * either row can be hidden if requested before the view is built. The listeners are bound when the
 * view is created, rebound on attach and cleared on detach.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lezhuan.luckykeyboard.R;

public class ShareDeleteDialog extends BaseDialogFragment {
    private View.OnClickListener onShareClick;
    private View.OnClickListener onDeleteClick;
    private LinearLayout shareButton;
    private LinearLayout deleteButton;
    private boolean hideDelete = false;
    private boolean hideShare = false;

    /**
     * The listeners are stored directly in fields, not in the argument bundle.
     */
    public static ShareDeleteDialog newInstance(View.OnClickListener onShareClick, View.OnClickListener onDeleteClick) {
        ShareDeleteDialog dialog = new ShareDeleteDialog();
        dialog.onShareClick = onShareClick;
        dialog.onDeleteClick = onDeleteClick;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.shareButton = (LinearLayout) view.findViewById(R.id.theme_local_share);
        this.shareButton.setOnClickListener(this.onShareClick);
        this.deleteButton = (LinearLayout) view.findViewById(R.id.theme_local_delete);
        this.deleteButton.setOnClickListener(this.onDeleteClick);
        // hideDelete is cleared once applied, so it affects only the next view creation; hideShare
        // is never cleared and applies every time the view is built.
        if (this.hideDelete) {
            this.deleteButton.setVisibility(View.GONE);
            this.hideDelete = false;
        }
        if (hideShare)
            this.shareButton.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebinds the listeners when the views already exist from an earlier view creation.
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(this.onShareClick);
        }
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(this.onDeleteClick);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listeners on detach keeps the rows from calling back after the dialog
        // leaves its activity.
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener((View.OnClickListener) null);
        }
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener((View.OnClickListener) null);
        }
    }

    /**
     * Takes effect only if called before onViewCreated.
     */
    public void hideDeleteButton() {
        this.hideDelete = true;
    }

    public void hideShareButton() {
        this.hideShare = true;
    }
}
