/*
 * Stacks up to three optional bars above the candidate root view in one vertical LinearLayout: a
 * type bar frame, a greetings frame and a sylario frame. A show method takes a ready view, makes
 * its frame visible and swaps the view in as the frame's only child. The matching hide method
 * empties the frame and sets it GONE so it takes no space. The get methods read back the current
 * child of the type and sylario frames, and return null while those frames are empty.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordelor.keyboard.sylario.SylarioController;
import com.nordelor.keyboard.sylario.view.SylarioBar;
import com.nordelor.keyboard.netprofit.typetask.TypeBar;

/**
 * Vertical strip holding the type bar, greetings and sylario frames above the candidate root view;
 * each frame keeps at most one child, replaced on each show.
 */
public class CandidateParent extends LinearLayout {
    FrameLayout greetingsFrame;
    FrameLayout sylarioFrame;
    boolean visible = false;
    /**
     * Params the greetings frame was added with: full width, with height wrapping its child.
     */
    LayoutParams frameParams;
    private ViewGroup typeFrame;

    public CandidateParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each init inserts at index 0, so the last one added ends up on top: type frame first,
        // then greetings, then sylario, then views added later.
        initSylarioFrame();
        initGreetingsFrame();
        initTypeFrame();
    }

    public void addRootView(CandidateRootView rootView){
        addView(rootView);
    }

    private void initGreetingsFrame() {
        greetingsFrame = new FrameLayout(getContext());
        frameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(greetingsFrame, 0, frameParams);
    }

    /**
     * Emptying the frame as well as hiding it detaches the old view from this frame, so a later
     * show call can add it again.
     */
    public void hideGreetings() {
        if (greetingsFrame != null) {
            greetingsFrame.removeAllViews();
            greetingsFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only for a null view. A view that already has any parent stays where it is and
     * is reported as shown, with no visibility change. Otherwise the frame is made visible and its
     * old child is replaced by the view.
     */
    public boolean showGreetings(View view) {
        if (view == null) {
            return false;
        }
        if (view.getParent() != null) {
            return true;
        }
        if (greetingsFrame != null) {
            greetingsFrame.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            greetingsFrame.removeAllViews();
            greetingsFrame.addView(view);
        }
        return true;
    }


    public void hideSylario() {
        if (sylarioFrame != null) {
            sylarioFrame.removeAllViews();
            sylarioFrame.setVisibility(View.GONE);
        }
    }


    public boolean showSylario(View view) {
        if (view == null) {
            return false;
        }
        if (view.getParent() != null) {
            return true;
        }
        if (sylarioFrame != null) {
            sylarioFrame.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            sylarioFrame.removeAllViews();
            // Height comes from SylarioController.barHeight rather than wrap content, so the bar
            // keeps a fixed height whatever it holds.
            sylarioFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SylarioController.barHeight));
        }
        return true;
    }

    /**
     * The null and parent checks keep a repeated call from creating or adding a second frame.
     */
    private void initSylarioFrame(){
        if(sylarioFrame == null){
            sylarioFrame = new FrameLayout(getContext());
        }
        if(sylarioFrame.getParent() == null){
            addView(sylarioFrame, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public SylarioBar getSylarioBar(){
        if(sylarioFrame != null && sylarioFrame.getChildCount() > 0){
            // Casts without checking, so only a SylarioBar may be passed to showSylario.
            return (SylarioBar) sylarioFrame.getChildAt(0);
        }
        return null;
    }

    private void initTypeFrame(){
        if(typeFrame == null){
            typeFrame = new FrameLayout(getContext());
        }
        if(typeFrame.getParent() == null){
            // LinearLayout converts these plain ViewGroup params into its own when the frame is
            // added.
            addView(typeFrame, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Same contract as showGreetings: false for null, and true with no change for a view that
     * already has a parent.
     */
    public boolean showTypeBar(View view) {
        if (view == null) {
            return false;
        }
        if (view.getParent() != null) {
            return true;
        }
        if (typeFrame != null) {
            typeFrame.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            typeFrame.removeAllViews();
            typeFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return true;
    }

    /**
     * Returns null until showTypeBar has added a view, and again after hideTypeBar. The cast
     * requires that only a TypeBar is ever passed to showTypeBar.
     */
    @Nullable
    public TypeBar getTypeBar() {
        if(typeFrame != null && typeFrame.getChildCount() > 0){
            return (TypeBar) typeFrame.getChildAt(0);
        }
        return null;
    }

    public void hideTypeBar() {
        if (typeFrame != null) {
            typeFrame.removeAllViews();
            typeFrame.setVisibility(View.GONE);
        }
    }

}
