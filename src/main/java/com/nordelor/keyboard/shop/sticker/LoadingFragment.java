/*
 * Shows a full-screen translucent overlay with a spinning image and a tip text taken from the
 * fragment arguments, and blocks touches to the content beneath it.
 */
package com.nordelor.keyboard.shop.sticker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelor.keyboard.storeplugin.view.RotateView;
import com.lezhuan.luckykeyboard.R;

public class LoadingFragment extends Fragment {
    private String tipText;
    private RotateView loadingImage;
    private TextView tipView;
    /**
     * The default is a translucent black; a background_color argument overrides it in onCreate,
     * though newInstance only ever sets the tip.
     */
    private int backgroundColor = Color.parseColor("#54000000");

    public static LoadingFragment newInstance(String tip) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("tip", tip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.tipText = bundle.getString("tip");
            if (bundle.containsKey("background_color")) {
                this.backgroundColor = bundle.getInt("background_color");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(this.backgroundColor);
        // swallow touches so the content below stays inactive while loading
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay.
                return true;
            }
        });
        this.loadingImage = (RotateView) view.findViewById(R.id.loading_img);
        this.loadingImage.setImageResource(R.drawable.custom_background_loading);
        // The image completes one rotation every 2000 ms.
        this.loadingImage.setDuration(2000);
        this.tipView = (TextView) view.findViewById(R.id.loading_tip);
        this.tipView.setText(this.tipText);
    }

    /**
     * Before the view exists, the call does nothing; the tip from the arguments is applied in
     * onViewCreated instead.
     */
    public void setTip(String text) {
        if (this.tipView != null) {
            this.tipView.setText(text);
        }

    }
}
