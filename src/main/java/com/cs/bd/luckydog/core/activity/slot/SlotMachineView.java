/*
 * Draws a three-reel slot machine out of RecyclerViews and animates it to a given result through a
 * two-state machine. Each reel shows its own shuffled order of Slot.SLOT_IMGS through an endless
 * adapter. spin or applyResult hands the three hit images to the current state. IdleState starts
 * RunningState with the result. RunningState works out each reel's scroll target, scrolls all
 * three after a delay, and switches back to idle when the last reel stops. The listener gets
 * onSpinStart, onStopped and onIdle along the way. A result that arrives while running is ignored.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.db.earn.Slot;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.StateMachine;
import flow.frame.util.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 老虎机界面
 */
public class SlotMachineView extends LinearLayout {

    private RecyclerView[] reels = new RecyclerView[3];

    private SlotReelAdapter[] adapters = new SlotReelAdapter[3];
    /**
     * Default listener, so the states can call the listener without null checks, including the
     * onIdle raised from the constructor before any listener can be set.
     */
    private static final SlotListener NO_OP_LISTENER = new SlotListener() {
        @Override
        public void onIdle() {
        }

        @Override
        public void onStopped(Object result) {
        }

        @Override
        public void onSpinStart() {
        }
    };
    @NonNull
    private SlotListener listener = NO_OP_LISTENER;

    /**
     * Each state passed to this callback gets this view as its owner; switchTo and the states'
     * access to the reels and the listener depend on it.
     */
    private final StateMachine<SlotState> stateMachine =
            new StateMachine<>(new Callback<SlotState>() {
                @Override
                public void onCall(SlotState call) {
                    call.attach(SlotMachineView.this);
                    SdkLogger.debug("SlotMachine", "onCall: 初始化状态：", call.getStateName());
                }
            });

    /**
     * 老虎机是否首次标志
     */
    private boolean spinning = true;

    public void setListener(@NonNull SlotListener listener) {
        this.listener = listener;
    }

    public SlotMachineView(Context context) {
        this(context, null);
    }

    public SlotMachineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotMachineView(Context context, @Nullable AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        View slotRoot = View.inflate(getContext(), R.layout.view_slot_machine, null);
        reels[0] = (RecyclerView) slotRoot.findViewById(R.id.slot_reel_1);
        reels[1] = (RecyclerView) slotRoot.findViewById(R.id.slot_reel_2);
        reels[2] = (RecyclerView) slotRoot.findViewById(R.id.slot_reel_3);
        setupReels();
        addView(slotRoot);
        // Starts in idle; IdleState.onStart calls the listener, which at this point is still
        // NO_OP_LISTENER.
        stateMachine.start(IdleState.class, null);
    }

    private void setupReels() {
        for (int i = 0; i < reels.length; i++) {
            ScrollSpeedLinearLayoutManger linearLayoutManager = new ScrollSpeedLinearLayoutManger(getContext());
            linearLayoutManager.setSlowSpeed();
            reels[i].setLayoutManager(linearLayoutManager);
        }

        // Each adapter gets its own shuffled copy of SLOT_IMGS, so one image sits at a different
        // index on each reel. This is why RunningState looks up the hit index per adapter.
        for (int i = 0; i < adapters.length; i++) {
            List<Integer> opDraws = new ArrayList<>();
            for (int j = 0; j < Slot.SLOT_IMGS.length; j++) {
                int drawable = Slot.SLOT_IMGS[j];
                opDraws.add(drawable);
            }
            Collections.shuffle(opDraws);
            adapters[i] = new SlotReelAdapter(getContext(), opDraws);
            reels[i].setAdapter(adapters[i]);
        }
    }

    private SlotState currentState() {
        return stateMachine.getCurrentState();
    }

    /**
     * Reads the three hit images from the record's slot. The whole response travels on as the
     * result later passed to onStopped.
     */
    public void spin(AwardResponse result) {
        int[] resultDrawables = result.getRecord()
                .getSlot().getHitImgs();
        applyResult(result, resultDrawables);
    }

    /**
     * Only IdleState acts on this. In the running state the base onResult does nothing, so the
     * call is dropped.
     */
    public void applyResult(Object result, @Size(3) int[] resultDrawables) {
        currentState().onResult(result, resultDrawables);
    }

    /**
     * Compares the current state's name, so this is true exactly while RunningState is current.
     */
    public boolean isRunning() {
        return currentState().getStateName()
                .equals("running");
    }

    public static class SlotState extends StateMachine.State {
        final String stateName;
        protected final String tag;
        SlotMachineView owner;

        public SlotState(String name) {
            tag = "SlotMachine_" + name;
            this.stateName = name;
        }

        void switchTo(String state) {
            switchTo(state, null);
        }

        /**
         * Maps the name to a state class and has the owner's machine switch to it; extra reaches
         * the new state's onStart as its param.
         */
        void switchTo(String state, @Nullable Object extra) {
            owner.stateMachine.switchState(stateClass(state), extra);
        }

        /**
         * Only "idle" and "running" are known; any other name throws IllegalStateException.
         */
        Class<? extends SlotState> stateClass(String state) {
            switch (state) {
                case "idle":
                    return IdleState.class;
                case "running":
                    return RunningState.class;
                default:
                    throw new IllegalStateException();
            }
        }

        String getStateName() {
            return stateName;
        }

        void attach(SlotMachineView owner) {
            this.owner = owner;
        }

        @Override
        public void onStart(@Nullable Object param) {
            super.onStart(param);
            SdkLogger.debug(tag, "onStart: 进入状态：" + stateName);
        }

        @Override
        public void onStop() {
            super.onStop();
            SdkLogger.debug(tag, "onStop: 停止状态：" + stateName);
        }

        void onResult(Object bonusResult, int[] resultDrawables) {
        }
    }

    /**
     * 空闲状态：UI显示中
     */
    public static class IdleState extends SlotState {

        public IdleState() {
            super("idle");
        }

        @Override
        void onResult(Object bonusResult, int[] resultDrawables) {
            super.onResult(bonusResult, resultDrawables);
            // Packs the result and the hit images into a Pair, which RunningState.onStart unpacks
            // as its param.
            switchTo("running", Pair.create(bonusResult, resultDrawables));
        }

        @Override
        public void onStart(@Nullable Object param) {
            super.onStart(param);
            owner.listener.onIdle();
        }
    }

    /**
     * 运行状态：UI动画中
     */
    public static class RunningState extends SlotState {
        /**
         * Per reel: lastHits holds the index the reel landed on last time, targetOffsets the
         * adapter position to scroll to, and extraOffsets the forward distance from the last hit
         * to the new one.
         */
        private int[] lastHits = new int[3];
        private int[] targetOffsets = new int[3];
        private int[] extraOffsets = new int[3];

        public RunningState() {
            super("running");
        }

        @Override
        public void onStart(@Nullable Object param) {
            super.onStart(param);
            // Unchecked cast of the Pair built by IdleState.onResult.
            Pair<Object, int[]> pair = (Pair<Object, int[]>) param;
            owner.listener.onSpinStart();
            int[] resultDrawables = pair.second;
            for (int i = 0; i < resultDrawables.length; i++) {
                // Position of the hit image within this reel's shuffled order.
                int hitDrawable = flow.frame.util.CollectionUtil.indexOf(owner.adapters[i].getImages()
                        .toArray(), resultDrawables[i]);
                SdkLogger.info(tag, "slot machine hitDrawable value:" + hitDrawable);
                // spin several full rounds before landing on the hit image, each later reel three rounds more
                if (owner.spinning) {
                    // First spin: an absolute position of seven rounds plus the hit index minus
                    // one, plus three more rounds per reel index. With 6 images and hit index 2,
                    // reel 0 targets 42+2-1 = 43 and reel 2 targets 43+36 = 79.
                    int target = Slot.SLOT_IMGS.length * 7 + hitDrawable - 1 +
                            Slot.SLOT_IMGS.length * 3 * i;
                    targetOffsets[i] = target;
                } else {
                    // Later spins: how far forward the new hit lies from the last one, wrapping
                    // around the image count. With 6 images, last hit 4 and new hit 1, 1-4 = -3
                    // becomes 3, and the target grows by 42+3 plus 18 per reel index.
                    extraOffsets[i] = (hitDrawable - lastHits[i]) >= 0 ?
                            (hitDrawable - lastHits[i]) : (hitDrawable - lastHits[i] + Slot.SLOT_IMGS.length);
                    targetOffsets[i] += Slot.SLOT_IMGS.length * 7 +
                            extraOffsets[i] + Slot.SLOT_IMGS.length * 3 * i;
                }
                lastHits[i] = hitDrawable;
            }
            final RecyclerView[] reelViews = owner.reels;
            RecyclerView lastRecyclerView = reelViews[reelViews.length - 1];
            // Drops any listener left from an earlier spin, so only this spin's listener switches
            // the state and reports.
            lastRecyclerView.clearOnScrollListeners();

            // Only the last reel is watched, since it gets the most extra rounds and so the
            // largest target. Its going idle marks the end of the spin.
            lastRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Switches back to idle first, then reports the result from the Pair to
                        // onStopped.
                        owner.currentState().switchTo("idle");
                        owner.listener.onStopped(pair.first);
                        reelViews[reelViews.length - 1].clearOnScrollListeners();
                    }
                }
            });
            // All reels start scrolling together 800 ms after this state starts, after onSpinStart
            // has already been called.
            reelViews[0].postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < reelViews.length; i++) {
                        reelViews[i].smoothScrollToPosition(targetOffsets[i]);
                    }

                }
            }, 800);

            // From now on, spins take the incremental branch above.
            owner.spinning = false;
        }
    }

    public interface SlotListener {
        void onSpinStart();

        void onStopped(Object result);

        void onIdle();
    }
}
