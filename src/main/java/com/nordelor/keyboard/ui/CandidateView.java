/*
 * Draws the keyboard's candidate strip in one of two modes: a horizontally scrolling row of
 * candidates, with an optional second row above a divider, or a layout of three fixed slots.
 * setCandidates resets the per-list state and reads the mode flags from the controller. It then
 * calls onDraw with a null canvas, a pass that only measures and fills the width, offset and
 * text-size caches that hit testing, D-pad moves and scrolling all read. Touch handlers only
 * record the touch position; the next draw turns it into pressedText and pressedIndex, and
 * commitCandidate passes those to the controller on up or cancel. A right-edge icon opens a
 * confirm dialog that starts a download service, after which a progress animation is drawn in the
 * icon's place.
 */
package com.nordelor.keyboard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.ContextUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.engine.UsedForTesting;
import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.keyboardmanage.controller.ComposingSpanner;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadConfigFactory;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadLanguageService;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageConfigHelper;
import com.nordelor.keyboard.language.downloadzip.controller.LanguageDownloadChecker;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadStateManager;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.dialog.DialogFactory;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * The lint suppression covers the direct onDraw(null) call in setCandidates, which is used as a
 * measuring pass. Most fields below are mutable state shared between onDraw, the touch and key
 * handlers and the gesture listener, so a value written while drawing is what the next event
 * handler reads.
 */
@SuppressLint("WrongCall")
public class CandidateView extends View {
	/**
	 * A shared, always-empty placeholder list. resetState points candidates back to it, and
	 * addCandidates swaps in a fresh list before adding so this shared instance is never filled.
	 */
	private static final ArrayList<CandidateItemInfo> EMPTY_CANDIDATES = new ArrayList<CandidateItemInfo>();
	private static final String TAG = "CandidateView";

	private ArrayList<CandidateItemInfo> candidates = EMPTY_CANDIDATES;
	/**
	 * Items for the second row. It is only drawn when hasSecondaryRow is set and a real canvas is
	 * passed, so the measuring pass never touches it.
	 */
	private List<CandidateItemInfo> secondaryCandidates = EMPTY_CANDIDATES;

	private CandidateController controller;

    private int textBaseline;

    /**
     * -1 means no touch is in progress, and every hit test in both drawing paths checks for it.
     * clearTouchPosition and resetState restore -1.
     */
    private int touchX = -1;
    private int touchY;
    /**
     * The number of pixels animateScroll moves per frame toward targetScroll. The constructor
     * replaces the default with a dimension resource.
     */
    int scrollStep = 30;
    /**
     * Per-candidate caches indexed by candidate position, sized 410 to match the cap onDraw puts
     * on the list count. A zero width means the item has not been measured since the last
     * resetState, so it is measured on the next draw. An offset is the item's left edge in content
     * coordinates, not screen coordinates.
     */
    private int[] itemWidths = new int[400 + 10];
    private int[] itemOffsets = new int[400 + 10];

    private GestureDetector gestureDetector;

    private int textSize;
    private int smallTextSize;
    private int minTextSize;

    private int largeTextSize;
    private int largeTextBaseline;

    private int normalColor;
    private int highlightColor;
    private int otherColor;//列表其他颜色
    /**
     * Filled in during drawing from the recorded touch position, and consumed and cleared by
     * commitCandidate. A hit on the second row stores 0x010000 + i, which keeps it apart from
     * first-row indices because those never reach 410.
     */
    private CharSequence pressedText;
    private int pressedIndex;
    private int candidateShadowColor;
    private int highlightShadowColor;
    private Drawable highlightDrawable;
    /**
     * The full strip height set through setCandidateHeight. All baselines and highlight bounds are
     * derived from it.
     */
    private int rowHeight;
    /**
     * Horizontal padding on each side of a measured item. onScroll also uses it as the smallest
     * horizontal move that starts a drag.
     */
    private int itemPadding = 10;
    //非字母数字
    private int symbolPadding = 10;
    //词语候选词
    private int wordPadding = 10;

    /**
     * The lower edge of the first-row highlight. With a second row it is raised above the large
     * text and doubles as the y position of the divider.
     */
    private int bottomY;

    /**
     * The second-row item under the finger. It is cleared on ACTION_DOWN, and while it is set a
     * touch below the row boundary does not highlight a first-row item.
     */
    private int hoverIndex = -1;
    /**
     * While not -1, commitCandidate returns without committing. A move whose pressedIndex differs
     * from it clears it.
     */
    int anchorIndex = -1;

    int pendingAnchor=-1;

	/**
	 * The text size each measured item was laid out with. Slot mode shrinks text to fit, so sizes
	 * can differ per item; the scrolling row stores textSize.
	 */
	private int[] itemTextSizes = new int[400 + 10];

    /**
     * In the scrolling row, the total width of the items laid out during the last draw; in slot
     * mode, the width available to the slots. onDraw resets it to 0 before laying out. It bounds
     * the scroll range, gesture scrolling and scrollToNext.
     */
    private int contentWidth;
    
    public Typeface normalTypeface;
    public Typeface highlightTypeface;

    Dialog popupDialog = null;

    /**
     * The candidate chosen with the keyboard in the scrolling row, or -1 when there is none. A
     * touch highlight during drawing clears it.
     */
    int focusIndex = -1;

    private Drawable divider;
    private boolean composing;
    private boolean preferFirst;
    private boolean hasSecondaryRow;

    /**
     * Latched by onScroll when a downward, mostly vertical drag starts over a strip with a second
     * row, so the rest of that gesture cannot scroll sideways. ACTION_DOWN clears it.
     */
    private boolean scrollBlocked = false;

    private boolean gestureEnabled = true;
    /**
     * True when the last list passed to setCandidates held more than three items. In slot mode
     * this hides the right-edge icon and its reserved width.
     */
    private boolean overflowing;

    //候选区域右侧UPDATE图标
    private int iconWidth;
    /**
     * Width kept free at the right edge for the update or download icon. It comes from the current
     * layout mode and is zero if loading the icon bitmap failed.
     */
    private int iconReserve;
    private Bitmap updateIcon;
    private Matrix iconMatrix;
    /**
     * Whether the update icon was drawn in the last pass. handleDownloadTouch only reacts to
     * touches while it is true.
     */
    private boolean iconVisible;
    private boolean isHighlightDrawn;

    private Bitmap downloadIcon;
    private Bitmap downloadBackground;
    private boolean downloadIconActive = false;
    /**
     * The fraction of the download icon revealed, from 0 up to below 1. It grows by 0.01 per frame
     * and wraps back to 0.
     */
    private float downloadProgress = 0;

    /**
     * The text drawn in the highlight colour during the last draw, or an empty string when nothing
     * was highlighted.
     */
    private String highlightedText = "";

    /**
     * Lets the dismiss listener tell a dismissal that followed the download button apart from a
     * cancel. The listener resets it afterwards.
     */
    private boolean downloadClicked = false;
    
    /**
     * One entry placed into the three-slot layout. index points back into candidates, and focused
     * marks the item taken from primaryIndex.
     */
    private class SlotItem {
		public boolean isTypedWord;
		/**
		 * position in the strip, 0 to 2
		 */
		public int slot;
		public int index;
		public boolean focused;
		private String text;

		public SlotItem(String text, boolean isTypedWord, int index, int slot,
				boolean focused) {
			this.text = text;
			this.isTypedWord = isTypedWord;
			this.index = index;
			this.slot = slot;
			this.focused = focused;
		}
	}
    /**
     * Items indexed by slot, filled only during real drawing in slot mode. The D-pad handlers and
     * notifySelectionChanged use it to map the selected slot to a candidate index.
     */
    private SlotItem[] slotItems = new SlotItem[3];

    /**
     * Message 1 redraws the strip while the download animation is active; drawDownloadAnimation
     * reposts it every 10 ms, which keeps the frames coming. Message 3 requests a layout 10 ms
     * after setCandidates.
     */
    private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //downloadIcon
				if (downloadIconActive) {
					invalidate();
				}
				break;
			case 3:
				requestLayout();
				break;
			}
		};
	};

    private Paint paint;
    private Rect padding;
	/**
	 * While the download dialog is showing, onTouchEvent ignores every touch. The dialog's dismiss
	 * listener and dismissDialogs clear it.
	 */
	private boolean dialogOpen = false;
	private ConfirmDialog downloadDialog;
	/**
	 * Makes the icon swing run at most once per view instance. The shared preference inside
	 * startUpdateAnimation further limits it to a single play ever.
	 */
	private boolean animationStarted;
    private boolean iconPressed = false;
    /**
     * 750 / 12 in integer arithmetic gives animStep = 62. Each swing phase of the update animation
     * is measured in these 62 ms units.
     */
    private long animDuration = 750;
    private long animStep = animDuration / 12;
    /**
     * Keyframe angles of the swing. Each phase starts from the angle the previous phase reached,
     * so the phases have to run in order.
     */
    private float swingAngle1, swingAngle2, swingAngle3, swingAngle4,
			swingAngle5, swingAngle6, swingAngle7, swingAngle8;
    private float swingAngleLarge = 15f;
	private float swingAngleMedium = 10f;
    private float swingAngleSmall = 5f;
    private float restAngle = 0f;
    /**
     * 750 / 3 = 250 ms, the pause before each repeat of the swing.
     */
    private long staggerDelay = animDuration/3;

    /**
     * Taken from controller.isPredictionEnabled() in setCandidates. It switches drawing, scrolling
     * and key handling to the three-slot layout.
     */
    private boolean useSlotLayout;
    /**
     * When true, slots are filled left to right starting at 0 instead of right to left starting at
     * 2.
     */
    private boolean reverseOrder; 
    /**
     * The candidate placed in the middle slot. At -1, candidate 0 is placed there but is not
     * marked focused.
     */
    private int primaryIndex;

    /**
     * the slot position name of candidate which could been seen as candidate
     * be choosed
     */
    private int selectedSlot;
    /**
     * True when only one slot item is drawn across the full width, either because only one item
     * exists or because a long typed word took over the strip.
     */
    private boolean singleSlot; 

    /**
     * The amount the slot text size drops at each step while the text still does not fit its slot.
     */
    private int newTypeSizeStep;
    /**
     * 新布局的选择模式中候选词的左右留白
     */
	private int newTypePadding;
	/**
	 * The smallest width any item cell may have, in both layouts.
	 */
	private int minCellWidth;
	/**
	 * Set after a touch commit so the slot layout draws no keyboard highlight. The next touch or
	 * key clears it.
	 */
	private boolean committed;
	/**
	 * lastIndex and lastScrollTime drive the scroll that follows a press held on an item: they
	 * record which item is held and since when.
	 */
	private int lastIndex;  
	private long lastScrollTime;  
	/**
	 * The scroll position the strip is moving toward. onDraw calls animateScroll until
	 * getScrollX() equals it.
	 */
	private int targetScroll;
	/**
	 * Set once a drag or programmatic scroll begins and cleared on ACTION_DOWN. While set, drawing
	 * does no hit testing and commitCandidate commits nothing.
	 */
	private boolean isDragging;
	/**
	 * The event time of the last recorded touch. The held-press scroll compares it against
	 * lastScrollTime.
	 */
	private long eventTime;
    
    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        minCellWidth = ThemeScale.getKeyDensityPx(context);

        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Scrolls the row by the drag distance. GestureDetector passes the previous
                    // position minus the current one, so a positive dx means the finger moves left
                    // and the content should scroll right.
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float dx, float dy) {
                        if (!gestureEnabled || useSlotLayout)
                            return false;
                        final float dxx = Math.abs(dx);
                        final float dyy = Math.abs(dy);
                        // The angle of this move measured from horizontal, from 0 for a level drag
                        // to 90 for a vertical one.
                        final double deg = Math.toDegrees(Math.atan2(dyy, dxx));
						// A mostly vertical move with negative dy (finger moving down) over a
						// strip with a second row blocks scrolling for the rest of the gesture.
						if (hasSecondaryRow && dyy > dxx && dy < 0
								|| scrollBlocked) {
                            scrollBlocked = true;
                            return false;
                        }
                        if (!isDragging) {
							// make horizontal scrolling not too sensitive
							if (dxx < itemPadding) {
								invalidate();
								return false;
							}
                        }
                        int width = getWidth();
						int offset = getScrollX();
                        // Pulling right while already at the left edge needs at least twice
                        // itemPadding and an angle of 60 degrees or less, so small or steep moves
                        // don't count as a drag there.
                        if (offset == 0 && dx < 0) {
							if (dxx < 2 * itemPadding || deg > 60) {
								return false;
							}
                        }
                        isDragging = true;

                        // Clamps at 0 on the left. On the right, a step that would push the view's
                        // right edge past contentWidth is undone. Example: width 1080,
                        // contentWidth 1500, scroll 400, dx 50 gives 450; 1080 + 450 = 1530 >
                        // 1500, so the offset returns to 400.
                        offset = offset + (int) dx;
                        if (offset < 0) {
                            offset = 0;
                        }
                        if (dx > 0) {
                            if (width + offset > contentWidth) {
                                offset -= (int) dx;
                            }
                        }
                        targetScroll = offset;
						// Focus follows the unclamped scroll position, so the first item starting
						// at or after it becomes focused.
						selectAtOffset((int) (getScrollX() + dx), true);
                        scrollTo(offset, getScrollY());
                        requestLayout();
						invalidate();
                        return true;
                    }
                });

        // The fading edges mark a row that continues beyond the visible area.
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
		scrollTo(0, getScrollY());
        
        scrollStep = getResources().getDimensionPixelOffset(R.dimen.candidate_scroll_pixels);

        iconMatrix = new Matrix();
        // If decoding fails, updateIcon stays null and iconReserve stays 0. drawUpdateIcon and
        // handleDownloadTouch both return early on a null icon.
        try {
            updateIcon = BitmapFactory.decodeResource(getResources(),R.drawable.candidate_update_word_icon);
            iconWidth = updateIcon.getWidth();
            iconReserve = LayoutModeManager.getCurrent().getUpdateIconWidth(getContext());
        }catch (Throwable tr) {

        }
        
        // Both slot-layout metrics are read here once. They do not change with the theme.
        newTypeSizeStep = context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_adjust_textsize);
        newTypePadding = context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_text_padding);
    }

    public ArrayList<CandidateItemInfo> getCandidates() {
        return candidates;
    }

	/**
	 * Reads colours, drawables and typefaces from the theme loader and sets up the shared paint.
	 * The matching and non-matching colours are also written into static fields of
	 * ComposingSpanner, so every user of that class sees them.
	 */
	public void applyTheme(ThemeResourceLoader loader) {
		normalColor = loader.getInt("candidate_normal", "candidate_normal",
				false);
		ComposingSpanner.unmatchColor = CoolKeyboardApplication
				.getAppContext().getResources()
				.getColor(R.color.composing_text);
		highlightColor = loader.getInt("candidate_recommended",
				"candidate_recommended", false);
		ComposingSpanner.matchColor = highlightColor;
		otherColor = loader.getInt("candidate_other", "candidate_other", false);
		candidateShadowColor = loader.getInt("candidate_text_shadow_color",
				"default_shadow_color", true);
		highlightShadowColor = loader.getInt(
				"candidate_highlight_text_shadow_color",
				"default_shadow_color", true);
		highlightDrawable = loader.getDrawable("list_selector_background_pressed", "list_selector_background_pressed", false);
		divider = loader.getDrawable("keyboard_suggest_updown_divider", "keyboard_suggest_updown_divider", false);

		paint.setColor(normalColor);
		paint.setAntiAlias(true);
		paint.setShadowLayer(5, 0, 0, candidateShadowColor);
		updateTextSizes();

		// The second-row text size is the layout's base candidate size divided by 1.5. Example: a
		// base of 60 gives 40.
		largeTextSize = (int) (LayoutModeManager.getCurrent()
				.getCandidateTextBaseSize(getContext()) / 1.5);
		paint.setStrokeWidth(0);
		// Because text is centre-aligned, every x passed to drawText in this class is the centre
		// of its item, not its left edge.
		paint.setTextAlign(Paint.Align.CENTER);
		setBackgroundDrawable(loader.getDrawable("keyboard_suggest_strip",
				"keyboard_suggest_strip", false));
		normalTypeface = loader.getTypeface();
		highlightTypeface = loader.getBoldTypeface();

		// These paddings replace the defaults of 10. onDraw chooses one of them depending on the
		// first candidate's first character.
		itemPadding = LayoutModeManager.getCurrent().getCandidatePadding(
				getContext().getApplicationContext());
		symbolPadding = LayoutModeManager.getCurrent().getSymbolCandidatePadding(
				getContext().getApplicationContext());
		wordPadding = LayoutModeManager.getCurrent().getWordCandidatePadding(
				getContext().getApplicationContext());
	}

	public void applyTypefaces(ThemeResourceLoader loader) {
		normalTypeface = loader.getTypeface();
		highlightTypeface = loader.getBoldTypeface();
	}

    /**
     * Reloads the three text sizes from ThemeScale. Slot text starts at smallTextSize and only
     * drops below minTextSize when a long typed word is involved.
     */
    public void updateTextSizes() {
        textSize = ThemeScale.getScaledKeyHeight(getContext());
        smallTextSize = ThemeScale.getGapX(getContext());
        minTextSize = ThemeScale.getGapY(getContext());
        if (paint != null) {
            paint.setTextSize(textSize);
        }
    }

    /**
     * Call after the background is set. initBackgroundPadding reads the background padding only
     * once, so a background set later leaves the padding at zero.
     */
    public void setCandidateHeight(int height) {
        rowHeight = height;
        initBackgroundPadding();
        updateLayoutMetrics();
    }

    public void setController(CandidateController controller) {
		this.controller = controller;
    }


	@Override
	public int computeHorizontalScrollRange() {
		return contentWidth;
	}


    /**
     * The padding is created and read from the background only on the first call. Its top value is
     * where the first-row highlight starts.
     */
    private void initBackgroundPadding() {
        if (padding == null) {
            padding = new Rect(0, 0, 0, 0);
            if (getBackground() != null)
                getBackground().getPadding(padding);
        }
    }

    /**
     * Centres text vertically: baseline = (rowHeight + textSize - descent) / 2. Example: 120, 40
     * and 10 give 75. With a second row, the first row moves up by 1.3 large text heights, so
     * large 30 gives (120 - 39 + 40 - 10) / 2 = 55. bottomY drops from 119 to 83 and then to 82.
     * The paint is left at largeTextSize, which onDraw resets before the first row.
     */
    private void updateLayoutMetrics() {
        final Paint paint = this.paint;
        paint.setTextSize(textSize);
        int desent = (int) paint.descent();
        textBaseline = (rowHeight + textSize - desent) / 2;
        bottomY = rowHeight - 1;
        if (hasSecondaryRow) {
            final int newBase = (int) (rowHeight - 1.3 * largeTextSize
                    + textSize - desent) / 2;
            textBaseline = newBase;
            bottomY = (int) (bottomY - 1.2 * largeTextSize);
            --bottomY;
            paint.setTextSize(largeTextSize);
            final int layoutTop = rowHeight - (int) paint.descent();
            // The large text sits near the bottom, at 97% of the row height minus its descent.
            largeTextBaseline = (int) (layoutTop * 0.97);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            super.onDraw(canvas);
        }
        if (candidates == null) {
            return;
        }
        isHighlightDrawn = false;
        contentWidth = 0;
        if (useSlotLayout) {
        	drawSuggestionList(canvas);
        	return;
        }
        final int shadowRadius = 5;
        final int rowHeight = this.rowHeight;
        int height = rowHeight;
        int width = getWidth();
        // A touch below this y counts as the second row. When the second row is hidden, 1.5 ×
        // rowHeight lies below the strip, so every touch counts as the first row.
        int bottomY = (int) (rowHeight * 1.5);
        int listCount = candidates.size();
        // Caps the count at 410 so indexing stays inside the per-item cache arrays.
        if (listCount - 410 > 0) {
            listCount = 410;
        }
        final Paint paint = this.paint;
        int oldTextSize = textSize;
        int touchX = this.touchX;
        int touchY = this.touchY;
        int scrollX = getScrollX();
        boolean scrolled = isDragging;
        int y = hasSecondaryRow && controller.isCandidateVisible() ? this.bottomY : bottomY;
        if (hasSecondaryRow && canvas != null) {
            //候选区域第二排选项
            if (secondaryCandidates != null && secondaryCandidates.size() > 0) {
                paint.setTypeface(highlightTypeface);
                //设置第二排文字颜色、阴影
                paint.setColor(normalColor);
                paint.setShadowLayer(shadowRadius, 0, 0, candidateShadowColor);
                paint.setTextSize(largeTextSize);
                int localX = 0;
                for (int i = 0; i < secondaryCandidates.size(); i++) {
                    final CandidateItemInfo info = secondaryCandidates.get(i);
                    if (info == null) {
                        continue;
                    }
                    final String txt = info.canitem;
                    if (txt == null || txt.length() <= 0) {
                        continue;
                    }
                    // Second-row widths are measured again on every draw and not cached, with the
                    // same rule as the first row: text width plus padding on both sides, at least
                    // minCellWidth.
                    float txtWidth = paint.measureText(txt, 0, txt.length());
                    int itemWidth = (int) txtWidth + itemPadding * 2;
                    itemWidth = Math.max(minCellWidth, itemWidth);
                    if (touchX + scrollX >= localX
                            && touchX + scrollX < localX + itemWidth
                            && !scrolled && touchX != -1) {
                        hoverIndex = i;
                        if (touchY > y) {
                            paint.setColor(highlightColor);
                            paint.setShadowLayer(shadowRadius, 0, 0,
                                    highlightShadowColor);
                        	canvas.translate(localX, 0);
                        	highlightDrawable.setBounds(0, this.bottomY, itemWidth, height);
                        	if (controller.isCandidateVisible()) {
                        		highlightDrawable.draw(canvas);
                        		pressedText = txt;
                        		pressedIndex = 0x010000 + i;
							}
                        	isHighlightDrawn = true;
                        	canvas.translate(-localX, 0);

                        } else {
                        	isHighlightDrawn = false;
                            paint.setColor(normalColor);
                            paint.setShadowLayer(shadowRadius, 0, 0,
                                    candidateShadowColor);
                        }
                    } else {
                        paint.setColor(normalColor);
                        paint.setShadowLayer(shadowRadius, 0, 0,
                                candidateShadowColor);
                    }

                    // An item wider than the view has its centre moved left by the excess.
                    // Example: itemWidth 1200 in a 1080 view at localX 0 gives size 120 and a
                    // centre of 600 - 120 = 480.
                    int size = itemWidth - width;
                    int sX = size < 0 ? itemWidth / 2 + localX : localX + itemWidth / 2 - size;
                    localX += itemWidth;
                    // Stops once the next item would start beyond the visible right edge, so
                    // off-screen second-row items are never drawn.
                    if (localX - scrollX - width > 0) {
                        break;
                    }
                    canvas.drawText(txt, 0, txt.length(), sX, largeTextBaseline, paint);
                }
            }
            // The divider is drawn at the second row's boundary and shifted by scrollX, so it
            // stays fixed while the row scrolls.
            divider.setBounds(0, 0, width, divider.getIntrinsicHeight());
        	canvas.translate(scrollX, this.bottomY);
        	divider.draw(canvas);
        	canvas.translate(-scrollX, -this.bottomY);
        }
        paint.setTextSize(textSize);
        int textOffset = 0;
        highlightedText = "";
        int padding = itemPadding;
		for (int i = 0; i < listCount; i++) {
			CandidateItemInfo candidateItemInfo = candidates.get(i);
			if (candidateItemInfo == null) {
				continue;
			}
			CharSequence item = candidateItemInfo.canitem;
			if (item == null || item.length() == 0) {
				continue;
			}
			// When the first candidate does not begin with an ASCII letter, the padding changes to
			// wordPadding for a multi-character item or symbolPadding for a single character.
			// Because padding is a local that carries over, the choice also applies to every item
			// measured after it.
			if (i == 0) {
				char firstChar = item.charAt(0);
				boolean en_Dig_candidate = 'A' <= firstChar && firstChar <= 'Z' || 'a' <= firstChar && firstChar <= 'z';
				if (!en_Dig_candidate) {
					padding = item.length()>1?wordPadding:symbolPadding;
				}
			}
            paint.setColor(normalColor);
			int itemWidth;
			int size;
			// The keyboard-focused item is drawn bold in the highlight colour. Other items use
			// otherColor, while item 0 without focus keeps normalColor.
			if (i == focusIndex) {
				paint.setTypeface(highlightTypeface);//设置选中候选词的颜色、阴影
				paint.setColor(highlightColor);
				paint.setShadowLayer(shadowRadius, 0, 0,
						highlightShadowColor);
				highlightedText = item.toString();
				
			} else if (i != 0) {
                paint.setColor(this.otherColor);
                paint.setShadowLayer(shadowRadius, 0, 0, candidateShadowColor);
            }
			int thisItemTextSize = textSize;
            // A cached width is reused, so each item is measured once per list. resetState zeroes
            // the widths, which forces a fresh measurement for the next list.
            if (itemWidths[i] != 0) {
                itemWidth = itemWidths[i];
                size = itemWidth - width;
            } else {
                float txtWidth = paint.measureText(item, 0, item.length());
                itemWidth = (int) txtWidth + padding * 2;
                itemWidth = Math.max(minCellWidth, itemWidth);
                size = itemWidth - width;
                itemWidths[i] = itemWidth;
                itemTextSizes[i] = thisItemTextSize;
            }
            itemOffsets[i] = textOffset;
            // Hit test in content coordinates (touchX + scrollX). It is skipped while dragging or
            // with no touch.
            if (touchX + scrollX >= textOffset
                    && touchX + scrollX < textOffset + itemWidth && !scrolled
                    && touchX != -1) {
                //第二排文字
                if (!hasSecondaryRow || touchY <= y || hoverIndex == -1) {
					paint.setColor(highlightColor);
					paint.setShadowLayer(shadowRadius, 0, 0, highlightShadowColor);
					if (canvas != null) {
						canvas.translate(textOffset, 0);
						highlightDrawable.setBounds(0, this.padding.top, itemWidth, this.bottomY);		
						highlightDrawable.draw(canvas);
						canvas.translate(-textOffset, 0);
						// A touch highlight removes the keyboard focus, so at most one item looks
						// selected.
						focusIndex = -1;
						
					}
					pressedText = item;
					pressedIndex = i;
                } else {
                    paint.setColor(this.otherColor);
                    paint.setShadowLayer(shadowRadius, 0, 0, candidateShadowColor);
                }
                // While the controller reports isCandidateVisible() as false, holding a press on a
                // partly hidden item for more than 1000 ms of event time scrolls it into view.
                // Example: offset 1000, width 200, scroll 0, view 1080 gives overflow 120. The
                // first draw only records the item; a later draw more than 1000 ms on adds 120 to
                // targetScroll.
                if (!controller.isCandidateVisible() ) {
                	int overflow = textOffset + itemWidth - scrollX - width;
					if (overflow > 0) {
						if (lastIndex != i) {
							lastIndex = i;
							lastScrollTime = eventTime;
						} else {
							if (eventTime - lastScrollTime > 1000) {// 同一项停留1S后开始滚
								lastScrollTime = eventTime;
								// From the very start of the row, while the controller is not
								// showing candidates, the scroll grows by
								// controller.getCandidateCount() in addition to the overflow.
								if (scrollX == 0 && !controller.isShowingCandidates()) {
									overflow += controller.getCandidateCount();
								}
								targetScroll += overflow;
							}
						}
					} else if (textOffset < scrollX) {
						if (lastIndex != i) {
							lastIndex = i;
							lastScrollTime = eventTime;
						} else {
							if (eventTime - lastScrollTime > 1000) {
								lastScrollTime = eventTime;
								targetScroll += textOffset - scrollX;
							}
						}
					} else {
						lastIndex = -1;
						lastScrollTime = eventTime;
					}
                }
            }
            // Only items that overlap the visible window, with one item's width of slack on each
            // side, are drawn. Offsets and widths are still recorded for the rest.
            if (canvas != null && ((textOffset + itemWidth) >= scrollX && textOffset
							- itemWidth <= scrollX + width)) {
                if (oldTextSize != itemTextSizes[i]) {
                    paint.setTextSize(itemTextSizes[i]);
                    oldTextSize = itemTextSizes[i];
                }

                // A first item wider than the view has its centre moved left by the excess so its
                // end stays visible.
                int itemX = size > 0 && i == 0 ? (itemWidth / 2 + textOffset - size)
                        : (itemWidth / 2 + textOffset);
                if(i == 0 && controller.isCapsLocked() && itemWidth < width){
                    itemX = itemX*2-itemWidth/2;
                }
                canvas.drawText(item, 0, item.length(), itemX, textBaseline, paint);
                paint.setColor(this.otherColor);
            }
            if (normalTypeface != paint.getTypeface()) {
                paint.setTypeface(normalTypeface);
            }

            textOffset += itemWidth;
			// optimize scrolling to avoid unuseful drawing.
			if (targetScroll != scrollX
					&& (textOffset - itemWidth) > (scrollX + width)) {
				break;
			}
            if (thisItemTextSize != textSize) {
                paint.setTextSize(textSize);
            }
        }

        // Scroll limits and icon placement depend on this total, so it is set before the icon code
        // below runs.
        contentWidth = textOffset;

        if (downloadIconActive) {
			drawDownloadAnimation(canvas);
		} else {
			drawUpdateIcon(canvas);
		}

		// 滚动
		if (targetScroll != scrollX) {
			animateScroll();
		}
    }
    
    /**
	 * 在固定的三个位置上绘制候选词。
	 * 
	 * @param canvas
	 *            要绘制的Canvas。
	 */
    private void drawSuggestionList(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// The slot layout never scrolls, so any leftover offset from the row mode is cleared.
		scrollTo(0, getScrollY());
		// The icon shows only with at most three candidates. Its reserved width is subtracted from
		// availWidth below under the same condition.
		if (!isOverflowing()) {
			if (downloadIconActive) {
				drawDownloadAnimation(canvas);
			} else {
				drawUpdateIcon(canvas);
			}
		}
		List<SlotItem> items = new ArrayList<SlotItem>();

		int primaryIndex = this.primaryIndex != -1 ? this.primaryIndex : 0;

		if (primaryIndex >= 0 && primaryIndex < candidates.size()) {
			CandidateItemInfo candidate = candidates.get(primaryIndex);
			if (candidate != null && candidate.canitem != null) {
				items.add(new SlotItem(candidate.canitem, candidate.isTypedWord,
						primaryIndex, 1, this.primaryIndex != -1));
			}
		}
		int slot = 2;
        if(reverseOrder){
            slot = 0;
        }
		for (int i = 0; i < candidates.size() && items.size() < 3; i++) {
			if (primaryIndex == i) {
				continue;
			}
			CandidateItemInfo candidate = candidates.get(i);
			if (candidate == null || candidate.canitem == null) {
				continue;
			}
			items.add(new SlotItem(candidate.canitem, candidate.isTypedWord, i,
					slot, false));
            if(reverseOrder){
                slot++;
            }else{
                slot--;
            }
            // Skips the primary item's slot, so the next item jumps over slot 1.
            if(items.get(0).slot == slot){
                if(reverseOrder){
                    slot++;
                }else{
                    slot--;
                }
            }
		}

		if (items.size() == 1) {
			// if there is only one candidate, display it in the center
			items.get(0).slot = 0;
		}
		highlightedText = "";
		pressedText = null;
		pressedIndex = -1;
		// A change in available width, for example because the icon appeared, invalidates every
		// cached slot width and text size on this draw.
		int availWidth = getWidth()
				- (iconVisible && !isOverflowing() ? iconReserve : 0);
		boolean widthChanged = false;
		if (availWidth != contentWidth) {
			contentWidth = availWidth;
			widthChanged = true;
		}
		Paint paint = this.paint;
		int touchX = this.touchX;
		Arrays.fill(slotItems, null);
        singleSlot = items.size() == 1;
		for (int i = 0; i < items.size(); i++) {
			SlotItem si = items.get(i);
			int index = si.index;
			int width;
			// Reuses the cached width and size when the width is unchanged and a size was recorded
			// for this index.
			if (!widthChanged && itemWidths[index] != 0
					&& itemTextSizes[index] > 0) {
				width = itemWidths[index];
				paint.setTextSize(itemTextSizes[index]);
			} else {
				// Each slot gets a third of the width, or all of it when only one item exists.
				width = (int) (contentWidth / (items.size() == 1 ? 1.0f : 3.0f));
				int dynamicTextSize = smallTextSize;
                if (selectedSlot == si.slot || (singleSlot && si.focused)) {
                    paint.setTypeface(highlightTypeface);
                } else {
                    paint.setTypeface(normalTypeface);
                }
				paint.setTextSize(dynamicTextSize);

				String s = si.text;
				int textWidth = (int) paint.measureText(s);
				int maxWidth = width - newTypePadding * 2;
				// Shrinks the text by newTypeSizeStep until it fits between the side paddings.
				// Example: 48 with a step of 4 tries 44, 40 and so on. A non-positive size ends
				// the loop and leaves the text at the last size set.
				while (textWidth > maxWidth && width > 0 && dynamicTextSize > 0) {
					dynamicTextSize -= newTypeSizeStep;
					if (dynamicTextSize <= 0) {
						break;
					}
					
					// 因展示完整文本的需要，本设计中只能剔除一个候选项以增加个位置
                    if (dynamicTextSize < minTextSize
                            && si.isTypedWord && si.focused && !singleSlot && selectedSlot == si.slot) {
                        width = contentWidth;
						maxWidth = width - newTypePadding * 2;
						dynamicTextSize = smallTextSize;
                        si.slot = 0;
                        singleSlot = true;
                    }

					paint.setTextSize(dynamicTextSize);
					textWidth = (int) paint.measureText(s);
				}
                if (width < minCellWidth) {
                    width = minCellWidth;
                }
                itemWidths[index] = width;
				itemTextSizes[index] = (int) paint.getTextSize();
				// Slot x position = slot × width. Example: contentWidth 900 gives width 300, so
				// slot 2 starts at 600.
				itemOffsets[index] = si.slot * width;
			}

			paint.setTypeface(normalTypeface);
            // Touches beyond the occupied width count as no touch, so the keyboard selection stays
            // highlighted.
            int totalWidth = singleSlot ? contentWidth : items.size()
					* width;
			boolean drawBackground = false;
			// Right after a touch commit nothing is highlighted until the next touch or key clears
			// the flag.
			if (committed) {
				drawBackground = false;
			} else if (touchX == -1 || touchX < 0 || touchX > totalWidth) {
                if (selectedSlot == si.slot || (singleSlot && si.focused)) {
					drawBackground = true;
                    paint.setTypeface(highlightTypeface);
				}
			} else {
				// A touch over the slot takes priority over the keyboard selection, and sets
				// pressedText and pressedIndex for commitCandidate.
				if (touchX >= itemOffsets[index]
						&& touchX < itemOffsets[index] + width) {
					// 鼠标事件覆盖按键事件
					if (canvas != null) {
						canvas.translate(itemOffsets[index], 0);
						highlightDrawable.setBounds(0, padding.top, width,
								this.bottomY);
						highlightDrawable.draw(canvas);
						canvas.translate(-itemOffsets[index], 0);
					}
					pressedText = si.text;
					pressedIndex = index;
					drawBackground = true;
				}
			}

			if (drawBackground) {
				paint.setColor(highlightColor);
				paint.setShadowLayer(5, 0, 0, highlightShadowColor);
				highlightedText = si.text;
			} else {
				paint.setColor(otherColor);
				paint.setShadowLayer(5, 0, 0, candidateShadowColor);
			}

			if (canvas != null) {
				int x = itemOffsets[index] + width / 2;
				// Each slot's baseline is centred with its own, possibly shrunk, text size, so
				// items of different sizes line up on their centres.
				int y = (int) (rowHeight + paint.getTextSize() - paint
						.descent()) / 2;
				canvas.drawText(si.text, 0, si.text.length(), x, y, paint);
				// Only slots that were drawn get recorded, and the D-pad handlers refuse to move
				// onto an empty slot.
				slotItems[si.slot] = si;
			}

			if (normalTypeface != paint.getTypeface()) {
				paint.setTypeface(normalTypeface);
			}

            if (singleSlot) {
				break;
			}
		}
	}
    /**
     * 绘制右侧更新小图标，并启动旋转动画。
     * 有第二排候选时不绘制。
     * @param canvas 要绘制的Canvas。
     */
	private void drawUpdateIcon(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		if (!hasSecondaryRow
				&& updateIcon != null
				&& canvas != null
				&& LanguageDownloadChecker.downloadPending
				&& KeyboardStateManager.getInstance(getContext())
						.getCurrentKeyboard() != null
				&& KeyboardStateManager.getInstance(getContext())
						.getCurrentKeyboard().isTrialActive()) {
			if (contentWidth + iconReserve < getRightEdge()) {
				// The pressed state set by handleDownloadTouch draws the highlight behind the
				// icon's reserved area.
				if(iconPressed){
					canvas.translate(getRightEdge()- iconReserve, 0);
					highlightDrawable.setBounds(0, 0,
							iconReserve, this.bottomY);
					highlightDrawable.draw(canvas);
					canvas.translate(-(getRightEdge()- iconReserve), 0);
					}
				// Centres the icon inside the reserved width and vertically in the view. It is
				// drawn through iconMatrix so the swing animation rotates it.
				canvas.translate(getRightEdge()- iconReserve
						+ (iconReserve - iconWidth) / 2, (getHeight() - iconWidth) / 2);
				canvas.drawBitmap(updateIcon, iconMatrix, null);
				canvas.translate(-(getRightEdge() - iconReserve
						+ (iconReserve - iconWidth) / 2), -(getHeight() - iconWidth) / 2);
				startUpdateAnimation();
				iconVisible = true;
			} else {
				// Once the icon has been visible and loses its room, the pending flag is cleared,
				// so the icon stays hidden until setCandidates with a null or empty list, or
				// commitCandidate, sets the flag again.
				if(iconVisible){
					LanguageDownloadChecker.downloadPending=false;
				}
				iconVisible = false;
			}
		} else {
			if(iconVisible){
				LanguageDownloadChecker.downloadPending=false;
			}
			iconVisible = false;
		}
	}

	/**
	 * Moves scrollStep pixels toward targetScroll and snaps onto it on the last step. Example:
	 * from 0 to 100 with step 30 it goes 30, 60, 90, 100. Layout is requested only when the target
	 * is reached.
	 */
	private void animateScroll() {
		int scrollX = getScrollX();
		if (targetScroll > scrollX) {
			scrollX += scrollStep;
			if (scrollX >= targetScroll) {
				scrollX = targetScroll;
				scrollTo(scrollX, getScrollY());
				requestLayout();
			} else {
				scrollTo(scrollX, getScrollY());
			}
		} else {
			scrollX -= scrollStep;
			if (scrollX <= targetScroll) {
				scrollX = targetScroll;
				scrollTo(scrollX, getScrollY());
				requestLayout();
			} else {
				scrollTo(scrollX, getScrollY());
			}
		}
		invalidate();
	}

	/**
	 * resetState runs first, so caches from the previous list are cleared before anything is
	 * stored. A null list leaves the empty placeholder in place and returns without redrawing.
	 * Both a null and an empty list set downloadPending.
	 */
	public void setCandidates(ArrayList<CandidateItemInfo> list,
			boolean composing, boolean preferFirst, boolean allowSelection,
			ArrayList<CandidateItemInfo> suggestList) {
		resetState();
		secondaryCandidates = EMPTY_CANDIDATES;

        if (list == null) {
        	LanguageDownloadChecker.downloadPending = true;
			overflowing = false;
        	return;
        }else if (list.isEmpty()) {
        	LanguageDownloadChecker.downloadPending = true;
        }
        if (controller != null) {
            // The layout mode, slot order and second-row flag are read from the controller for
            // every new list. Without a controller both drawing modes fall back to a single
            // scrolling row.
            useSlotLayout = controller.isPredictionEnabled();
			reverseOrder = controller.isSplitMode();
            hasSecondaryRow = controller.canShowCandidate();
        } else {
            useSlotLayout = hasSecondaryRow = false;
        }
		candidates = list;
		overflowing = candidates.size() > 3;

		secondaryCandidates = suggestList;
		this.composing = composing;
		this.preferFirst = preferFirst;
		
		scrollTo(0, getScrollY());
		targetScroll = 0;
		this.allowSelection = allowSelection;
		resetSelection();
		committed = false;
		// The measuring pass fills itemWidths and itemOffsets now, so D-pad moves and
		// selectAtOffset have offsets before the first real draw. In slot mode it does nothing.
		onDraw(null);
		invalidate();
		animHandler.sendEmptyMessageDelayed(3, 10);
	}
    
    private boolean allowSelection;

	/**
	 * While composing with selection allowed, focus goes to candidate 0 when preferFirst is set
	 * and to 1 otherwise, with the middle slot selected. primaryIndex copies focusIndex, so the
	 * focused candidate is placed in the middle slot.
	 */
	void resetSelection() {
		if (allowSelection && composing) {
			if (preferFirst) {
				focusIndex = 0;
			} else {
				focusIndex = 1;
			}
			selectedSlot = 1;
		} else {
			focusIndex = -1;
			selectedSlot = -1;
		}
		primaryIndex = focusIndex;
	}

    /**
     *  Scroll to make previous item(to left) visible
     */
	public void scrollToPrevious(boolean pressed) {
		if (useSlotLayout) {
			return;
		}
        int count = candidates.size();
		int pos = 0;
        for (int i = 0; i < count; i++) {
            if (itemOffsets[i] >= getScrollX()) {
                continue;
            }
			if (itemOffsets[i] + itemWidths[i] >= getScrollX() - 1) {
                pos = i;
                break;
            }
        }
        int newPos = itemOffsets[pos] + itemWidths[pos]
                - Math.max(getWidth(), itemWidths[pos]);
        if (newPos < 0) {
            newPos = 0;
        }
        selectAtOffset(newPos, true);
        scrollToOffset(newPos, pressed);
    }

    /**
     * Scroll to make next item(to right) visible
     */
	public void scrollToNext(boolean pressed) {
		if (useSlotLayout) {
			return;
		}
        int pos = 0;
        int newPos = getScrollX();
        int count = candidates.size();

		int rightX = getWidth() + newPos;
		while (pos < count) {
			if (itemOffsets[pos] > rightX
					|| itemOffsets[pos] + itemWidths[pos] < rightX) {
				++pos;
				continue;
			}
			if (itemWidths[pos] >= getWidth()) {
				newPos = itemWidths[pos] + itemOffsets[pos];
			} else {
				newPos = Math.min(itemOffsets[pos], contentWidth - getWidth());
			}
			break;
		}
        selectAtOffset(newPos, true);
        scrollToOffset(newPos, pressed);
    }

	/**
	 * Focuses the first item whose left edge is at or after offset, or item 0 if none is. Landing
	 * on 0 reapplies resetSelection, which can move focus to 1 or to -1. It does nothing unless
	 * the controller is composing.
	 */
	void selectAtOffset(int offset, boolean notify) {
		if (!controller.isComposing()) {
			return;
		}
		int pos = 0;
		for (int i = 0; i < candidates.size(); i++) {
			if (itemOffsets[i] >= offset) {
				pos = i;
				break;
			}
		}
		focusIndex = pos;
		if (focusIndex == 0) {
			resetSelection();
		}
		if (notify) {
			notifySelectionChanged();
		}
	}

	/**
	 * With pressed set, the move is animated through targetScroll; otherwise the view jumps there
	 * at once. Either way isDragging is set, which turns off touch hit testing until the next
	 * ACTION_DOWN.
	 */
	private void scrollToOffset(int scrollX, boolean pressed) {
		if (scrollX != getScrollX()) {
			targetScroll = scrollX;
			if (!pressed) {
				scrollTo(targetScroll, getScrollY());
			}
			requestLayout();
			invalidate();
			isDragging = true;
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	committed = false;
        if (dialogOpen)
            return false;
        if (handleDownloadTouch(event)){
        	if (useSlotLayout) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				eventTime = event.getEventTime();
			}
        	return true;
        }
        if(controller.isReady()) {
			// The flag is cleared on the first event, so the following events are handled
			// normally.
			controller.setReady(false);
        	return true;
        }
        iconPressed = false;
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        int actionType = event.getAction();
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		eventTime = event.getEventTime();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN: {
                scrollBlocked = false;
                isDragging = false;
                hoverIndex = -1;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (popupDialog != null && popupDialog.isShowing()) {
                    return false;
                }
                if (pressedIndex != anchorIndex) {
                    anchorIndex = -1;
                }
                invalidate();
                break;
            }
            // Cancel commits just like up. commitCandidate still refuses while dragging or while
            // anchorIndex is set.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
				commitCandidate();
                break;
            }
        }
        return true;
    }
    
    /**
     * 点击右侧小图标时出现下载模型的二次确认信息。
     */
	private boolean handleDownloadTouch(MotionEvent me) {
		if (me == null) {
			return false;
		}
		if (hasSecondaryRow) {
			return false;
		}
		if (downloadIconActive) {
			return false;
		}
		if (updateIcon == null) {
			return false;
		}
		if (!iconVisible) {
			return false;
		}
		if (getWidth() - iconReserve >= me.getX()) {
			return false;
		}
		if (me.getAction() == MotionEvent.ACTION_CANCEL
				|| me.getAction() == MotionEvent.ACTION_UP) {
			KeyboardLanguage currentKeyboard = KeyboardStateManager
					.getInstance(getContext()).getCurrentKeyboard();
			String localLang = currentKeyboard.getPackContext().getLocalLang();
			final String name = KeyboardStateManager
					.getLangPackPackageName(localLang);
			LanguageConfigHelper langHepler = new LanguageConfigHelper();
			String configName = langHepler.getConfigName(localLang);
			int configId = langHepler.getConfigId(localLang);
			// The helper is closed right after both lookups, before the dialog is shown.
			langHepler.close();
			final DownloadConfigFactory configFactory = DownloadConfigFactory
					.create(configName, localLang, configId,
							currentKeyboard.getKeyboardName());
			showDownloadDialog(
					getContext(),
					configFactory,
					getContext().getString(R.string.DownloaddicMessage),
					getContext().getString(R.string.dic_download_Title), name);
			iconPressed = false;
		} else {
			if (!iconPressed) {
				iconPressed = true;
				invalidate();
			}
		}
		return true;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int rightX = getScrollX() + getWidth();
		committed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (useSlotLayout) {
                	// In slot mode the selection moves one slot left only when a drawn item is
                	// there. A single slot allows no movement.
                	if (singleSlot && this.selectedSlot != 1
							|| this.selectedSlot <= 0
							|| slotItems[this.selectedSlot - 1] == null) {
                		break;
                	}
                	selectedSlot--;
					invalidate();
                    notifySelectionChanged();
                } else {
                	if (focusIndex <= 0) {
                		break;
                	}
                    focusIndex--;
					// Scrolls only when the new focus straddles the left edge. Otherwise a redraw
					// with a notification is enough.
					if (itemOffsets[focusIndex] < getScrollX()
							&& itemOffsets[focusIndex]
									+ itemWidths[focusIndex] >= getScrollX()- 1) {
						scrollToPrevious(true);
					}else{
						invalidate();
                        notifySelectionChanged();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (useSlotLayout) {
                	if (singleSlot && this.selectedSlot != -1
							|| this.selectedSlot >= 2
							|| slotItems[this.selectedSlot + 1] == null) {
                		break;
                	}
                	selectedSlot++;
					invalidate();
                    notifySelectionChanged();
                } else {
                	// Stops at the last candidate or the last slot of the per-item arrays.
                	// focusIndex never goes beyond either.
                	if (focusIndex >= candidates.size() - 1
                			|| focusIndex >= itemOffsets.length - 1) {
                		break;
                	}
                    focusIndex++;
					// Scrolls only when the new focus straddles the visible right edge.
					if (itemOffsets[focusIndex] <= rightX
							&& itemOffsets[focusIndex]
									+ itemWidths[focusIndex] >= rightX) {
						scrollToNext(true);
					}else{
						invalidate();
                        notifySelectionChanged();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
				int index;

				if (useSlotLayout) {
					int slot = selectedSlot;
					// A single slot always sits in slot 0, whatever selectedSlot says.
					if (singleSlot) {
						slot = 0;
					}
					if (slot < 0 || slot >= 3 || slotItems[slot] == null) {
						break;
					}
					index = slotItems[slot].index;
				} else {
					if (focusIndex < 0 || focusIndex > candidates.size() - 1) {
						break;
					}
					index = focusIndex;
				}
                //选择候选词
                controller.selectCandidate(new CandidateSelection(index, useSlotLayout?1:0),
						null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	public void setGestureEnabled(boolean enable) {
		gestureEnabled = enable;
	}

	/**
	 * 通知控制器当前选中的候选词。
	 */
	void notifySelectionChanged() {
		if (allowSelection) {
			if (useSlotLayout) {
				if (selectedSlot < 0 || selectedSlot >= 3
						|| slotItems[selectedSlot] == null) {
					return;
				}
				int index = slotItems[selectedSlot].index;
				controller.toggleStateFlag(index);
			} else {
				controller.toggleStateFlag(focusIndex);
			}
		}
	}

	/**
	 * A selection handed to the controller. The two-argument constructor always sets commit to
	 * true.
	 */
	public static class CandidateSelection {
		public int index;
		// 0 for common candidate, 1 for slot layout
		public int kind;
		@UsedForTesting
		public boolean commit;

		public CandidateSelection(int index, int kind) {
			this(index, kind, true);
		}

		public CandidateSelection(int index, int kind, boolean commit) {
			this.index = index;
			this.kind = kind;
			this.commit = commit;
		}
	}

    /**
     * 提交当前按下的候选词。
     */
	public boolean commitCandidate() {
        if (anchorIndex != -1) {
            return false;
        }
		boolean committed = false;
        if(!isDragging){
            if (pressedText != null) {
            	controller.setMode(-1);
				controller.selectCandidate(new CandidateSelection(
						pressedIndex, useSlotLayout ? 1 : 0), pressedText);
            	LanguageDownloadChecker.downloadPending=true;
            	this.committed = true;
				committed = true;
            }
        }
        pressedText = null;
        pressedIndex = -1;
        clearTouchPosition();
        requestLayout();
		return committed;
	}

    /**
     * The redraw removes the touch highlight, because -1 fails every hit test.
     */
    private void clearTouchPosition() {
        touchX = -1;
        invalidate();
    }

    /**
     * Appends to the current list in place. After resetState that list is the shared
     * EMPTY_CANDIDATES, so a new list takes its place before the items are added.
     */
    public void addCandidates(List<CandidateItemInfo> tmpCandidates){
        try{
            if (candidates == EMPTY_CANDIDATES) {
                candidates = new ArrayList<CandidateItemInfo>();
            }
            candidates.addAll(tmpCandidates);
        }catch(ConcurrentModificationException e){
            DebugLog.error(TAG, "ConcurrentModificationException");
        }
    }
    
    public int getCandidateCount() {
		return candidates != null ? candidates.size() : 0;
	}

    public boolean hasCandidates() {
        return candidates != null && candidates.size() > 0;
    }

    /**
     * The anchor survives while the popup is showing; the touch position is always cleared.
     */
    public void clearSelection() {
        if (popupDialog == null || !popupDialog.isShowing()) {
            anchorIndex = -1;
        }
        touchX = -1;
        touchY = -1;
        invalidate();

    }

    /**
     * Both dialogs are dismissed only while the window token is alive. dialogOpen is cleared in
     * every case, so touches work again.
     */
    public void dismissDialogs() {

        IBinder windowToken = getWindowToken();
        if (windowToken != null && windowToken.isBinderAlive()) {

            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
                anchorIndex = -1;
                popupDialog = null;
            }
        }

		dialogOpen = false;

        if (windowToken != null && windowToken.isBinderAlive()) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }
    }

    /**
     * Clears selection, touch and scroll bookkeeping, together with widths and offsets, ahead of a
     * new list. itemTextSizes is kept; an entry is overwritten whenever its index is measured
     * again.
     */
    public void resetState(){
        candidates = EMPTY_CANDIDATES;
        touchX = -1;
        pressedText = null;
        pressedIndex = -1;
        Arrays.fill(itemWidths, 0);
        Arrays.fill(itemOffsets, 0);
        focusIndex = -1;
        selectedSlot = -1;
        primaryIndex = -1;
        committed = false;
        anchorIndex = -1;
        popupDialog = null;
		lastScrollTime = -1;
		lastIndex = -1;
    }

    public void clearPendingText() {
        pressedText = null;
        pressedIndex = -1;
    }

    /**
     * onTouchEvent dereferences gestureDetector, so touch events must not reach the view after
     * this call.
     */
    public void release() {
		setBackgroundDrawable(null);
		setOnTouchListener(null);
		gestureDetector.setOnDoubleTapListener(null);
		gestureDetector = null;
		if (animHandler != null) {
			animHandler = null;
		}
	}

    /** 点击小图标时出现下载模型的二次确认信息 */
	private void showDownloadDialog(final Context context,
			final DownloadConfigFactory configFactory, String aMessage,
			String title, final String name) {
		IBinder windowToken = getWindowToken();
		if (context == null) {
			return;
		}
		if (windowToken == null || !windowToken.isBinderAlive())
			return;
		downloadDialog = (ConfirmDialog) DialogFactory.create(getContext(), 7);
		Window window = downloadDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.token = windowToken;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		StatisticsManager2.getInstance().uploadEvent(
				"uselang_win",
				"f_language_zip", name, "8",
				String.valueOf(configFactory.getVersion()));
		dialogOpen = true;
		downloadDialog.show();
		downloadDialog.setTitleText(title);
		downloadDialog.setContentText(aMessage);
		downloadDialog.setPositiveButton(context.getResources().getString(
				R.string.download_language_zip), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadClicked = true;
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context,
							context.getString(R.string.keyboard_check_version_fail),
							Toast.LENGTH_SHORT).show();
					StatisticsManager2.getInstance().uploadEvent(
							"uselang_nonet",
							"f_language_zip", name,
							"8", String.valueOf(configFactory.getVersion()));
					return;
				}

				DownloadStateManager.DownloadState downloadState = DownloadStateManager
						.getInstance().getDownloadState(configFactory.getId(), configFactory.getConfigKey(), 2, 0);
				if (downloadState != null) {
					// Status 2 is one of the two statuses drawDownloadAnimation animates, so the
					// progress icon shows right away.
					downloadState.status = 2;
					downloadState.progress = 0;
				}
				Intent intent = new Intent(context,
						DownloadLanguageService.class);
				intent.setAction("keyboard_language_download_broadcast_action");
				intent.putExtra("type", 3);
				intent.putExtra("entrance_id", "8");
				intent.putExtra("download_config_mess",
						new String[] { configFactory.toString() });
				ContextUtils.startService(context, intent);
				// Loading the progress bitmaps turns on downloadIconActive, so onDraw draws the
				// progress animation in place of the update icon.
				loadDownloadBitmaps(context);
			}

		});
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing dialogOpen re-enables touches. A cancel event is recorded only when the
				// download button was not pressed.
				dialogOpen = false;
				if (!downloadClicked) {
					StatisticsManager2.getInstance().uploadEvent(
							"uselang_cancel",
							"f_language_zip",
							name, "8", String.valueOf(configFactory.getVersion()));
				}else{
					downloadClicked = false;
				}
			}
		});
	}

	/**
	 * 开始更新语言包图标动画。
	 * 
	 */
	private void startUpdateAnimation() {
		if (!animationStarted) {
			animationStarted = true;

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			boolean played = sp.getBoolean("candidate_update_animation_key", false);
			if (!played) {
				sp.edit().putBoolean("candidate_update_animation_key", true).commit();

			} else {
				return;
			}
			ValueAnimator animator = ValueAnimator.ofFloat(0, animDuration);
			animator.setDuration(animDuration);
			animator.setStartDelay(400);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					float percentDuration;

					if (value <= animStep) {
						swingAngle1 = restAngle + value / animStep
								* swingAngleLarge;
						iconMatrix.setRotate(swingAngle1, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 3) {
						percentDuration = (value - animStep) / animStep;
						swingAngle2 = swingAngle1 - percentDuration
								* swingAngleLarge;
						iconMatrix.setRotate(swingAngle2, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 4) {
						percentDuration = (value - animStep * 3) / animStep;
						swingAngle3 = swingAngle2 + percentDuration
								* swingAngleLarge;
						iconMatrix.setRotate(swingAngle3, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 5) {
						percentDuration = (value - animStep * 4) / animStep;
						swingAngle4 = swingAngle3 + percentDuration
								* swingAngleMedium;
						iconMatrix.setRotate(swingAngle4, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 7) {
						percentDuration = (value - animStep * 5) / animStep;
						swingAngle5 = swingAngle4 - percentDuration
								* swingAngleMedium;
						iconMatrix.setRotate(swingAngle5, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 8) {
						percentDuration = (value - animStep * 7) / animStep;
						swingAngle6 = swingAngle5 + percentDuration
								* swingAngleMedium;
						iconMatrix.setRotate(swingAngle6, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animStep * 9) {
						percentDuration = (value - animStep * 8) / animStep;
						swingAngle7 = swingAngle6 + percentDuration
								* swingAngleSmall;
						iconMatrix.setRotate(swingAngle7, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else if (value <= animDuration) {
						percentDuration = 0;
						// In the last phase the angle is recomputed each frame from its previous
						// value, closing part of the remaining gap each time, so it settles at 0.
						if (swingAngle7 > restAngle) {
							percentDuration = swingAngle7
									- (value - animStep * 9) / animStep
									* (swingAngle7 - restAngle);
						} else if (swingAngle7 < restAngle) {
							percentDuration = swingAngle7
									+ (value - animStep * 9) / animStep
									* (restAngle - swingAngle7);
						}
						swingAngle7 = percentDuration;
						iconMatrix.setRotate(swingAngle7, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					} else {
						percentDuration = (value - animStep * 11) / animStep;
						float angle = swingAngle8 + percentDuration
								* swingAngleSmall;
						iconMatrix.setRotate(angle, iconWidth / 2,
								iconWidth / 2);
						invalidate();
					}
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// Both end and cancel reset the rotation, so the icon never stays tilted.
					iconMatrix.setRotate(restAngle);
					invalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					iconMatrix.setRotate(restAngle);
					invalidate();
				}

			});
			AnimatorSet set = new AnimatorSet();
			List<Animator> items = new ArrayList<Animator>();
			items.add(animator);

			try {
				// The clones share the same listeners and run one after another with a 250 ms
				// pause, giving three swings in total.
				ValueAnimator animator2 = animator.clone();
				animator2.setStartDelay(staggerDelay);
				items.add(animator2);
				ValueAnimator animator3 = animator.clone();
				animator3.setStartDelay(staggerDelay);
				items.add(animator3);
			} catch (Exception e) {
			}
			set.playSequentially(items);
			set.start();
		}
	}

    /**
     * 加载下载动画图标，实际绘制在onDraw()中进行。
     * @param context
     */
    private void loadDownloadBitmaps(Context context) {
        // Bitmaps are decoded once and reused. The animation is turned on only when both decoded;
        // otherwise the update icon stays.
        if (context==null) {
            return;
        }
        if (downloadBackground == null  || downloadIcon == null) {
            try {
                downloadBackground = BitmapFactory.decodeResource(getResources(), R.drawable.candidate_downloading_zip_bg);
                downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.candidate_downloading_zip_icon);

            } catch(Throwable tr) {
            }
        }
		if (downloadBackground != null && downloadIcon != null) {
			downloadIconActive = true;
			invalidate();
		} else {
			downloadIconActive = false;
		}
    }

    /**
     * 计算小图标的显示位置。
     * @return 父容器右边界相对本视图的位置。
     */
	private int getRightEdge() {
        int iDrawX = getWidth();
        try {
			int[] pos = new int[2];
			getLocationInWindow(pos);
			ViewGroup parent = (ViewGroup) getParent().getParent();
			iDrawX = parent.getWidth() - pos[0];
		} catch (Exception e) {
			iDrawX = getWidth();
		}
        return iDrawX;
    }

    /**
     * 绘制下载中的图标动画。
     * @param canvas 要绘制的Canvas。
     */
	private void drawDownloadAnimation(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		int rightEdge = getRightEdge();
		KeyboardLanguage current = KeyboardStateManager.getInstance(
				getContext()).getCurrentKeyboard();
		if (!hasSecondaryRow
				&& current != null
				&& current.getPackContext() != null
				&& !current.getPackContext().isHasDict()
				&& contentWidth + iconReserve < rightEdge) {
			DownloadStateManager.DownloadState state = DownloadStateManager
					.getInstance().getDownloadState(current.getPackContext().getLocalLang(),
							current.getKeyboardName(), 0, 0);
			if (state.status == 2
					|| state.status == 3) {
				canvas.save();
				canvas.translate(rightEdge - iconReserve
						+ (iconReserve - iconWidth) / 2, (getHeight() - iconWidth) / 2);
				canvas.drawBitmap(downloadBackground, 0, 0, null);
				Rect dst = new Rect(0, 0, iconReserve, (int) (iconWidth * downloadProgress));
				canvas.clipRect(dst);
				canvas.drawBitmap(downloadIcon, 0, 0, null);
				canvas.restore();
				downloadProgress += 0.01f;
				if (downloadProgress >= 1.0f) {
					downloadProgress = 0;
				}
				// Removing pending messages before reposting keeps just one redraw queued, so
				// frames come about every 10 ms.
				animHandler.removeMessages(1);
				animHandler.sendEmptyMessageDelayed(1, 10);
			} else {
				downloadIconActive = false;
			}
		} else {
			downloadIconActive = false;
		}
	}

	/**
	 * @return 当前候选中被选中的文本。
	 */
	public String getHighlightedText() {
		return highlightedText;
	}

	/**
	 * Only a showing download dialog is refreshed, after the screen size is read again.
	 */
	public void onConfigChanged(Configuration newConfig) {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			ScreenUtil.refreshScreenSize(getContext());
			downloadDialog.refreshLayout();
		}
	}
	
	public boolean isOverflowing() {
		return overflowing;
	}
}
