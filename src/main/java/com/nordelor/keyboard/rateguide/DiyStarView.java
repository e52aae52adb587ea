/*
 * A five-star rating widget inflated from XML. Once inflation finishes it looks up its five star
 * images, the normal and highlighted star rows and a finger image, and listens for clicks on each
 * star. A click maps the star's id to a score from 1 to 5, redraws every star as selected or
 * unselected up to that score, then reports the score to the registered listener. Separately, the
 * first measure pass lazily builds a staggered fade-in for each star, a blink for the highlighted
 * row and a finger slide across the star row, each built only once.
 */
package com.nordelor.keyboard.rateguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lezhuan.luckykeyboard.R;

/**
 * 评分组件
 */
class DiyStarView extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the score after the stars are redrawn. It may stay null, in which case clicks only
     * change the images.
     */
    private OnStarSelectedListener listener;
    
    /**
     * The five tappable stars in score order; selectStars relies on this order when it lights the
     * first N of them.
     */
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    
    /**
     * Row holding the stars; its measured width sets how far the finger slides.
     */
    private LinearLayout starsLayout;
    private LinearLayout highlightStarsLayout; // 对应亮色的 五角星的 容器
    private ImageView finger;
    
    /**
     * Per-star fade-ins staggered by 180 ms so the stars appear one after another; they are
     * created once in initAnimations.
     */
    private AlphaAnimation fadeInFirst;
    private AlphaAnimation fadeInSecond;
    private AlphaAnimation fadeInThird;
    private AlphaAnimation fadeInFourth;
    private AlphaAnimation fadeInFifth;
    
    /**
     * Blink for the highlighted row. Its listener shows the row when the blink starts and hides it
     * again when it ends.
     */
    private AnimationSet starsAnimationSet;
    /**
     * Finger slide, sized from the star row's width at the first measure.
     */
    private TranslateAnimation fingerAnimation;
    
    public DiyStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so lookups and click wiring happen here rather
        // than in the constructor. A layout missing any star id makes the matching
        // setOnClickListener call below throw a NullPointerException.
        super.onFinishInflate();
        firstStar = (ImageView) findViewById(R.id.star1);
        secondStar = (ImageView) findViewById(R.id.star2);
        thirdStar = (ImageView) findViewById(R.id.star3);
        fourthStar = (ImageView) findViewById(R.id.star4);
        fifthStar = (ImageView) findViewById(R.id.star5);
        
        starsLayout = (LinearLayout) findViewById(R.id.layout_stars);
        highlightStarsLayout = (LinearLayout) findViewById(R.id.layout_stars_hight);
        finger = (ImageView) findViewById(R.id.finger);
        
        firstStar.setOnClickListener(this);
        secondStar.setOnClickListener(this);
        thirdStar.setOnClickListener(this);
        fourthStar.setOnClickListener(this);
        fifthStar.setOnClickListener(this);
    }
    
    /**
     * 生成淡入动画
     */
    private AlphaAnimation createFadeIn(long startOffset) {
        // Goes from transparent to opaque in 180 ms, the same step as the stagger between stars.
        // With offsets 0, 180 … 720, each star starts just as the previous one finishes.
        // Fill-after keeps the star visible at the end.
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(180);
        fadeIn.setStartOffset(startOffset);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }
    
    /**
     * 创建五角星的闪烁动画
     * */
    private AnimationSet createBlink(long startOffset) {
        // Fade-in and fade-out run back to back inside one set that shares its interpolator. With
        // offset 950 the row fades in from 950 to 1200 ms and out from 1200 to 1450 ms. No
        // fill-after is set here; the listener hides the row instead.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(250);
        fadeIn.setStartOffset(startOffset);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(250);
        fadeOut.setStartOffset(startOffset + 250);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);
        return animationSet;
    }
    
    /**
     * 创建手指滑动的动画
     * */
    private TranslateAnimation createTranslate(float fromX, float toX, float fromY, float toY) {
        // 850 ms slide. Fill-after holds the finger at the end point until the listener clears the
        // animation and hides it.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        translateAnimation.setDuration(850);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }
    
    /**
     * Each animation is built only while its field is still null, so repeated measure passes reuse
     * the same objects. This runs from onMeasure because the finger distance needs the star row's
     * measured width.
     */
    private void initAnimations() {
        if (fadeInFirst == null) {
            fadeInFirst = createFadeIn(0);
        }
        if (fadeInSecond == null) {
            fadeInSecond = createFadeIn(180);
        }
        if (fadeInThird == null) {
            fadeInThird = createFadeIn(360);
        }
        if (fadeInFourth == null) {
            fadeInFourth = createFadeIn(540);
        }
        if (fadeInFifth == null) {
            fadeInFifth = createFadeIn(720);
        }
        
        if (starsAnimationSet == null) {
            // Starts at 950 ms, 50 ms after the fifth star's fade-in ends at 720 + 180 = 900 ms.
            starsAnimationSet = createBlink(950);
            
            starsAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    if (highlightStarsLayout != null) {
                        highlightStarsLayout.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (highlightStarsLayout != null) {
                        // Clearing the animation first drops its transformation before the row is
                        // taken out of layout with GONE.
                        highlightStarsLayout.clearAnimation();
                        highlightStarsLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        // The measured width is read here, so this must run after a measure pass. A 300 px row
        // gives a slide of 300 × 0.93 = 279 px. Because the animation is built only once, later
        // size changes keep that first distance.
        if (fingerAnimation == null) {
            // 手指横向移动星星容器宽度的0.93
            fingerAnimation = createTranslate(0, starsLayout.getMeasuredWidth() * 0.93f, 0, 0);
            fingerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    if (finger != null) {
                        finger.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (finger != null) {
                        // Clearing drops the filled end position before hiding, so the finger is
                        // back at its layout position.
                        finger.clearAnimation();
                        finger.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so starsLayout has a width before initAnimations reads it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initAnimations();
    }
    
    @Override
    public void onClick(View v) {
        // Ids other than the five stars fall to default and are ignored.
        switch (v.getId()) {
            case R.id.star1:
                selectStars(1); // 选中第一个
                break;
            case R.id.star2:
                selectStars(2); // 选中第二个
                break;
            case R.id.star3:
                selectStars(3); // 选中第三个
                break;
            case R.id.star4:
                selectStars(4); // 选中第四个
                break;
            case R.id.star5:
                selectStars(5); // 选中第五个
                break;
            default:
                break;
        }
    }
    
    /**
     * 改变 五角星的 选中状态，然后回调 onStarSelected
     * */
    private void selectStars(int position) {
        
        ImageView[] stars = new ImageView[] {
            firstStar, secondStar, thirdStar, fourthStar, fifthStar
        };
        // Example: position 3 lights indexes 0, 1 and 2 and resets 3 and 4, so an earlier higher
        // score is cleared.
        for (int i = 0; i < stars.length; i++) {
            if (i < position) {
                stars[i].setImageResource(R.drawable.rate_star_selected);
            } else {
                stars[i].setImageResource(R.drawable.rate_star_unselect);
            }
        }
        // The same 1-to-5 position is passed on as the score, after the images have changed.
        if (listener != null) {
            listener.onStarSelected(position);
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnStarSelectedListener(OnStarSelectedListener listener) {
        this.listener = listener;
    }
    
    public interface OnStarSelectedListener {
        void onStarSelected(int score);
    }
}
