package com.nordelor.keyboard.avataremoji.recognize;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lezhuan.luckykeyboard.R;

/**
 * Tells the user that the camera page needs the network to analyse the picture; shown instead of
 * taking a picture while offline.
 */
public class TipDialog extends DialogFragment {

    public static TipDialog create() {
        return new TipDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.avatar_no_network)
                .setPositiveButton(R.string.avatar_ok, null)
                .create();
    }
}
