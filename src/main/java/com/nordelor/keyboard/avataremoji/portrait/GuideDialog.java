/*
 * Shows a guide as a transparent dialog that cannot be cancelled, so its confirm button is the
 * only way out. Pressing the button stores false under key_first_enter_avatar_scene in the
 * theme_phone settings and then dismisses the dialog.
 */
package com.nordelor.keyboard.avataremoji.portrait;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

public class GuideDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.avatar_guide_dialog, null);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeSettings.putBoolean(getActivity(), "key_first_enter_avatar_scene", false, "theme_phone");
                dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog, so the flag is only written
        // through the confirm button.
        this.setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        dialog.setContentView(contentView);
        return dialog;
    }
}
