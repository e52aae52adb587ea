package com.nordelor.keyboard.avataremoji.portrait;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.nordelor.keyboard.new_store.ui.personal.child.avatar.AvatarFragment;
import com.lezhuan.luckykeyboard.R;

/**
 * The avatar page on its own (from the settings home, and after an avatar is cleared): the
 * personal centre's avatar fragment, which shows the select page until an avatar is made.
 */
public class PortraitSelectActivity extends AppCompatActivity {

    public static void start(Context context, int entrance) {
        Intent intent = new Intent(context, PortraitSelectActivity.class);
        intent.putExtra("ENTRANCE", entrance);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.content_frame);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, AvatarFragment.newInstance(), "AvatarFragment")
                    .commit();
        }
    }
}
