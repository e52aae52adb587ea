/*
 * Draws a circular plate of a key's alternate characters and turns one down, move and up sequence
 * into a single committed code. setup must run first, loading a 4-sector and a 5-sector plate from
 * the theme. bindKey fills labels from the key's popup spec or hint text and picks a plate by
 * label count, which also sets the view's size. showMoreKeys resets the selection and, given an
 * anchor view, places the plate above it and asks the controller to show it. onDownEvent records
 * the centre, onMoveEvent maps the pointer to a sector or the centre, onDraw highlights it, and
 * onUpEvent sends the chosen code to the KeyboardFrame listener.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;

import java.util.ArrayList;

public class MoreCircleEffectView extends View implements KeyResult {

	/**
	 * angles holds the sector boundaries. An entry of highlights is drawn for a selectedIndex
	 * below angles.length, and highlightBackground marks the centre.
	 */
	static class PlateResources {
		Drawable background;
		Drawable highlightBackground;
		Drawable[] highlights;
		double[] angles;
	}

	/**
	 * code is what onUpEvent commits for this label; label is what drawLabels draws.
	 */
	public static class KeyLabel {
		public int code;
		public Object label;

		/**
		 * A Character keeps its original char as the code and changes only the drawn case: 'a'
		 * with toUppercase gives code 97 and label 'A'. A String must be in label:code form, and
		 * parseInt throws if the code part is missing or not a number. Any other object leaves
		 * code at 0.
		 */
		public KeyLabel(Object label, boolean toUppercase) {
			if (label instanceof Character) {

				final Character c = (Character) label;
				this.code = (int) c.charValue();
				this.label = (toUppercase ? Character.toUpperCase(c.charValue())
						: Character.toLowerCase(((Character) label).charValue()));
			} else if (label instanceof String) {
				// "label:code" form
				String text = (String) label;
				String[] temp = text.split(":");
				text = temp[0];
				this.code = Integer.parseInt(temp[1]);
				this.label = text;
			} else {
				this.label = label;
			}
		}
	}

	public MoreCircleEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	private int plateWidth, plateHeight;
	private PlateResources currentPlate;
	private PlateResources normalPlate;
	private PlateResources widePlate;
	private KeyboardFrame keyEventListener;
	private Point touchPoint = new Point();
	private Key2 keyboardKey;

	/**
	 * Splits a comma list such as "a,b:98" into label a with code 97 and label b with code 98; an
	 * entry without a colon keeps only its first character. Up to four labels select the normal
	 * plate and more select the wide one, whose background's intrinsic size becomes the plate
	 * size.
	 */
	private void parseLabels(String hint, boolean isUppercase) {
		labels.clear();
		String[] kes = hint.split(",");
		for (String entry : kes) {

			if (entry.contains(":")) {

				labels.add(new KeyLabel(entry, isUppercase));
			} else {
				labels.add(new KeyLabel(entry.charAt(0), isUppercase));
			}
		}
		if (labels.size() <= 4) {
			currentPlate = normalPlate;
		} else {
			currentPlate = widePlate;
		}
		plateWidth = currentPlate.background.getIntrinsicWidth();
		plateHeight = currentPlate.background.getIntrinsicHeight();
		invalidate();
	}

	/**
	 * Each character becomes one label, so "abcde" gives five labels and the wide plate.
	 */
	private void setLabels(CharSequence hint, boolean isUppercase) {
		labels.clear();

		for (int i = 0; i < hint.length(); i++) {

			labels.add(new KeyLabel(hint.charAt(i), isUppercase));
		}
		if (labels.size() <= 4) {
			currentPlate = normalPlate;
		} else {
			currentPlate = widePlate;
		}
		plateWidth = currentPlate.background.getIntrinsicWidth();
		plateHeight = currentPlate.background.getIntrinsicHeight();
		invalidate();
	}

	private int defaultFontColor;
	private int highlightFontColor;
	private int defaultShadowColor;
	private int highlightShadowColor;
	private float textOffset;

	/**
	 * The specs are ignored and the view takes the bound plate's size, which stays 0 by 0 until a
	 * key is bound.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(plateWidth, plateHeight);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels == null)
			return;
		drawPlate(canvas);
		drawSelection(canvas);
		drawLabels(canvas);

	}

	/**
	 * Labels are laid out in reverse: label i sits in sector labels.size()-1-i, textOffset from
	 * the centre along that sector's middle angle. An angle of 0 points straight up, and 90 points
	 * left. Labels beyond the sector count are skipped.
	 */
	private void drawLabels(Canvas canvas) {
		for (int i = 0; i < labels.size(); i++) {
			int index = labels.size() - i - 1;
			if (index >= currentPlate.angles.length)
				continue;

			// selectedIndex k highlights label k-1, and sector 0 highlights the last label,
			// matching the index mapping in onUpEvent.
			if (selectedIndex - 1 == i && selectedIndex < currentPlate.angles.length || (selectedIndex == 0 && i == labels.size() - 1)) {
				setHighlight(true);
			} else {
				setHighlight(false);
			}
			float angle = getAngle(index);
			Object label = labels.get(i).label;
			double x = plateWidth / 2
					- textOffset
					* Math.sin(Math.toRadians((double) angle))
					* 1.d;
			double y = plateHeight / 2
					- textOffset
					* Math.cos(Math.toRadians((double) angle))
					* 1.d;
			String labelStr = null;
			if (label instanceof Character) {
				labelStr = String.valueOf(((Character) label).charValue());
			} else if (label instanceof String) {
				labelStr = (String) label;
			}
			float _x = (float) x;
			float _y = (float) y;
			ResourceUtils.drawCenteredText(canvas, paint, labelStr, _x, _y);
		}
		// The centre hint gets the highlight colour when the centre is selected, but it is always
		// drawn at the default size.
		setHighlight(selectedIndex == currentPlate.angles.length);
		paint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultTextSize, getResources()
						.getDisplayMetrics()));
		if (hintText != null) {

			ResourceUtils.drawCenteredText(canvas, paint, hintText, plateWidth / 2, plateHeight / 2);

		}
	}

	private void drawSelection(Canvas canvas) {
		// -1 means nothing is selected. A value equal to the sector count is the center and uses
		// highlightBackground.
		if (selectedIndex != -1) {
			Drawable highlight = currentPlate.highlightBackground;
			if (selectedIndex < currentPlate.angles.length) {
				highlight = currentPlate.highlights[this.selectedIndex];
			}
			highlight.setBounds(0, 0, highlight.getIntrinsicWidth(),
					highlight.getIntrinsicHeight());
			highlight.draw(canvas);
		}
	}

	private void drawPlate(Canvas canvas) {
		currentPlate.background.setBounds(0, 0, currentPlate.background
				.getIntrinsicWidth(), currentPlate.background
				.getIntrinsicHeight());
		currentPlate.background.draw(canvas);
	}

	/**
	 * Sizes are in dp and are converted with the display metrics on each call.
	 */
	void setHighlight(boolean highlight) {
		if (highlight) {
			this.paint.setTextSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, highlightTextSize,
					getResources().getDisplayMetrics()));
			this.paint.setColor(highlightFontColor);
			this.paint
					.setShadowLayer(5, 0, 0, highlightShadowColor);

		} else {
			this.paint.setTextSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, defaultTextSize,
					getResources().getDisplayMetrics()));
			this.paint.setColor(defaultFontColor);
			this.paint.setShadowLayer(5, 0, 0, defaultShadowColor);
		}
	}

	// Middle angle of sector i; the last sector wraps around to the first
	float getAngle(int i) {
		// If the boundaries were 0, 90, 180 and 270, sector 1 would be centred at 135, and sector
		// 3 would wrap to (0 - 360 + 270) / 2 = -45.
		int n = i + 1;
		return (float) (((n == currentPlate.angles.length ? currentPlate.angles[0] - 360.
				: currentPlate.angles[n]) + currentPlate.angles[i]) / 2.f);
	}

	public float defaultTextSize = 20;
	public float highlightTextSize = 25;
	/**
	 * The plates, colours, text offset and text sizes built here are read by bindKey and every
	 * draw; the theme's sizes replace the 20 and 25 defaults.
	 */
	public void setup(com.nordelor.keyboard.theme.ThemeResourceLoader loader, Context context,
			KeyboardFrame listener) {
		keyEventListener = listener;
		normalPlate = new PlateResources();
		widePlate = new PlateResources();
		normalPlate.angles = com.nordelor.keyboard.ui.effect.CircleGeometry
				.computeSectorAngles(4, 360, 360, false);
		widePlate.angles = com.nordelor.keyboard.ui.effect.CircleGeometry.computeSectorAngles(5,
				360, 360, false);
		paint.setTypeface(loader.getTypeface());
		normalPlate.background = loader.getDrawable(
				"eff_plate_4_bg",
				"eff_plate_4_bg", false);
		normalPlate.highlightBackground = loader.getDrawable(
				"eff_plate_5_highlight_0",
				"eff_plate_5_highlight_0", false);
		normalPlate.highlights = new Drawable[] {
				loader.getDrawable(
						"eff_plate_4_highlight_1",
						"eff_plate_4_highlight_1", false),

				loader.getDrawable(
						"eff_plate_4_highlight_2",
						"eff_plate_4_highlight_2", false),
				loader.getDrawable(
						"eff_plate_4_highlight_3",
						"eff_plate_4_highlight_3", false),
				loader.getDrawable(
						"eff_plate_4_highlight_4",
						"eff_plate_4_highlight_4", false), };
		widePlate.background = loader.getDrawable(
				"eff_plate_5_bg",
				"eff_plate_5_bg", false);

		widePlate.highlightBackground = loader.getDrawable(
				"eff_plate_5_highlight_0",
				"eff_plate_5_highlight_0", false);

		widePlate.highlights = new Drawable[] {
				loader.getDrawable(
						"eff_plate_5_highlight_1",
						"eff_plate_5_highlight_1", false),
				loader.getDrawable(
						"eff_plate_5_highlight_2",
						"eff_plate_5_highlight_2", false),
				loader.getDrawable(
						"eff_plate_5_highlight_3",
						"eff_plate_5_highlight_3", false),
				loader.getDrawable(
						"eff_plate_5_highlight_4",
						"eff_plate_5_highlight_4", false),
				loader.getDrawable(
						"eff_plate_5_highlight_5",
						"eff_plate_5_highlight_5", false), };
		defaultFontColor = loader.getInt(
				"circ_effect_def_font_color",
				"circ_effect_def_font_color", false);
		highlightFontColor = loader.getInt(
				"circ_effect_highlight_font_color",
				"circ_effect_highlight_font_color", false);
		defaultShadowColor = loader.getInt(
				"circ_effect_def_font_shadowcolor",
				"default_shadow_color", true);
		highlightShadowColor = loader.getInt(
				"circ_effect_highlight_font_shadowcolor",
				"default_shadow_color", true);
		textOffset = loader.getFloat("circ_effect_text_offset");
		defaultTextSize = loader.getFloat("circeffectview_text_size");
		highlightTextSize = loader.getFloat("circeffectview_highlight_text_size");
	}

	/**
	 * A popup spec takes precedence over hint text.
	 */
	public void bindKey(Key2 parentKey,
			boolean isUppercase) {
		if (parentKey.popupSpec != null) {
			parseLabels(parentKey.popupSpec, isUppercase);
		} else {
			setLabels(parentKey.hintText, isUppercase);
		}
	}

	public int getPlateHeight() {
		return plateHeight;
	}

	public int getPlateWidth() {
		return plateWidth;
	}

	private Paint paint = new Paint();
	private com.nordelor.keyboard.keyboard.KeyResult.MoreKeysController keyboardActionListener =  MoreCircleEffectView.EMPTY_CONTROLLER;

	int[] anchorLocation;
	private String hintText = null;

	/**
	 * The controller is kept for dismissMoreKeysPanel. The centre hint is the key's single mapped
	 * character, or none when the key map has another length; keys that are not
	 * KeyboardLayout.KeyboardKey keep the previous hint.
	 */
	@Override
	public void showMoreKeys(Key2 parentKey,
			View contentView, com.nordelor.keyboard.keyboard.KeyResult.MoreKeysController controller, int x, int y,
			KeyboardFrame listener) {
		this.keyboardActionListener = controller;

		this.keyboardKey = parentKey;
		selectedIndex = -1;
		if (keyboardKey instanceof KeyboardLayout.KeyboardKey) {
			int[] mainCode = ((KeyboardLayout.KeyboardKey) keyboardKey)
					.getKeyMap();
			if (mainCode != null && mainCode.length == 1) {
				hintText = String.valueOf((char) mainCode[0]);
			} else {
				hintText = null;
			}
		}
		// With a null content view, nothing is positioned or attached; onKeyFlick relies on this
		// to replay touches without showing the plate.
		if (contentView != null) {

			if (anchorLocation == null)
				anchorLocation = new int[2];
			contentView.getLocationInWindow(anchorLocation);

			// Centered horizontally, placed above the anchor view
			int mX = (contentView.getWidth() - plateWidth) / 2;
			// For example, an anchor top at y 900, a plate 300 tall and popupOffset 20 give y 580;
			// a result above the window top is clamped to 0.
			int mY = anchorLocation[1] - plateHeight
					- com.nordelor.keyboard.theme.ThemeScale.popupOffset;
			if (mY < 0) {
				mY = 0;
			}

			setX(mX);
			setY(mY);
			controller.onShowMoreKeysPanel(this);
		}
	}

	/**
	 * Only an attached plate asks its controller to dismiss, and the controller does the removal.
	 */
	@Override
	public void dismissMoreKeysPanel() {
		if (!isShowingInParent())
			return;
		keyboardActionListener.onDismissMoreKeysPanel();
	}

	/**
	 * -1 means none, 0 to angles.length-1 is a sector, and angles.length is the centre.
	 */
	int selectedIndex = -1;

	/**
	 * At density 2 the centre radius is 28 px, so a move 20 px from the down point selects the
	 * centre and one 40 px away selects a sector by its angle.
	 */
	@Override
	public void onMoveEvent(int x, int y, int pointerId, long time) {

		// Near the center selects the main key, otherwise the sector under the pointer
		if (Math.sqrt(Math.pow((touchPoint.x - x), 2)
				+ Math.pow((touchPoint.y - y), 2)) < 14
				* getResources().getDisplayMetrics().density) {

			selectedIndex = currentPlate.angles.length;
		} else {
			double angle = com.nordelor.keyboard.ui.effect.CircleGeometry.angleBetween(touchPoint, new Point(x, y));
			selectedIndex = com.nordelor.keyboard.ui.effect.CircleGeometry.findSector(angle,
					currentPlate.angles);
		}

		invalidate();

	}

	/**
	 * Only the centre is recorded; selection waits for a move, so a down followed directly by an
	 * up leaves selectedIndex at -1 and commits nothing.
	 */
	@Override
	public void onDownEvent(int x, int y, int pointerId, long time) {

		touchPoint.x = x;
		touchPoint.y = y;

	}

	/**
	 * Nothing is sent before a key is bound.
	 */
	@Override
	public void onUpEvent(int x, int y, int pointerId, long time) {
		if (keyboardKey == null)
			return;
		// The centre commits the key's own code, codes[0], or the key's pointerId when the
		// listener does not force the main code and pointerId is set, together with all codes and
		// the main code.
		if (selectedIndex == currentPlate.angles.length) {
			int mainCode = ((KeyboardLayout.KeyboardKey) keyboardKey).getMainCode();
			int[] code = keyboardKey.codes;
			int pCode = keyboardKey.codes[0];
			if (keyEventListener != null
					&& !keyEventListener.isMainCodeForced()
					&& Integer.MIN_VALUE != keyboardKey.pointerId)
				pCode = keyboardKey.pointerId;
			if (keyEventListener != null) {
				keyEventListener.onCodeInput(pCode, code, mainCode, 0,
						-1, -1, null);
			}
			return;
		}
		// Sector 0 maps to the last label and sector k to label k-1: with four labels, sector 0
		// commits labels[3] and sector 2 commits labels[1]. A label code of 32 is never committed.
		int index = selectedIndex == 0 ? labels.size() - 1 : selectedIndex - 1;

		if (index >= 0 && index < labels.size()) {

			int code = labels.get(index).code;
			if (code == 32)
				return;
			if (keyEventListener != null) {
				keyEventListener.onCodeInput(code, null, -1, 1,
						-1, -1, null);
			}
		}
	}

	/**
	 * Removing first means a second show still leaves the view attached once.
	 */
	@Override
	public void showInParent(ViewGroup pc) {
		removeFromParent();
		pc.addView(getSelf());
	}

	@Override
	public void removeFromParent() {
		View root = getSelf();
		ViewGroup container = (ViewGroup) root.getParent();
		if (container != null) {
			container.removeView(root);
		}
	}

    @Override
	public boolean isShowingInParent() {
		return getSelf().getParent() != null;
	}

	private View getSelf() {
		return this;
	}

	@Override
	public int translateX(int x) {
		return x;
	}

	@Override
	public int translateY(int y) {
		return y;
	}

	@Override
	public boolean isModal() {
		return false;
	}

	/**
	 * Filled by parseLabels or setLabels; the order decides where each label is drawn and which
	 * index a sector commits.
	 */
	ArrayList<KeyLabel> labels = new ArrayList<>();
}
