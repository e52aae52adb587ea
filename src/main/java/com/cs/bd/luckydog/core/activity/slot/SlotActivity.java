/*
 * Launches the slot screen and assembles its funs. startSlot writes the SlotPossibility into the
 * intent as a string, and onCreateFuns has SlotConfigFun read it back to choose and create the
 * view strategy for that scene.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.SlotPossibility;
import com.cs.bd.luckydog.core.activity.slot.strategy.SlotStrategy;
import com.cs.bd.luckydog.core.activity.slot.strategy.SlotViewStrategies;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.activity.ActivityFun;
import flow.frame.activity.FunActivity;

import java.util.List;

public class SlotActivity extends FunActivity {

    public static void startSlot(Context context, @NonNull SlotPossibility possibility) {
        // An unplayable possibility throws before any intent is built, so callers must check
        // isPlayable first.
        if (!possibility.isPlayable()) {
            throw new IllegalStateException("startActivity: 场景：" + possibility + "已经被 Ab 禁用，无法展示");
        }
        // The possibility is written with toString and read back with SlotPossibility.fromJson, so
        // those two must stay in step.
        Intent intent = newIntent(context, SlotActivity.class);
        //写入疯转位置参数，用于判断启动策略样式
        intent.putExtra(SlotHost.CANONICAL_NAME, possibility.toString());
        //启动 SlotActivity
        launch(context, intent);
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> newInstance) {
        super.onCreateFuns(activity, context, newInstance);
        // The config fun must read the intent before getStrategies is called, because
        // getStrategies depends on the parsed scene. SlotDataFun.onCreate looks up SlotHost
        // through getFun, which is why configFun is added to the list alongside it.
        SlotConfigFun configFun = new SlotConfigFun();
        configFun.readSceneFromIntent(getIntent());
        SlotViewStrategies strategies = configFun.getStrategies();
        SlotStrategy slotActivity = strategies.newInstance();
        SdkLogger.debug("SlotActivity", "onCreateFun: 老虎机启动策略：", slotActivity);
        newInstance.add(configFun);
        newInstance.add(new SlotDataFun());
        newInstance.add(slotActivity);
    }
}
