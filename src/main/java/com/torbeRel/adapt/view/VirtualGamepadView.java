/*
 * Lays out an on-screen gamepad of seventeen labelled buttons and a row of control buttons for
 * editing stick settings. The gamepad buttons sit in a RelativeLayout, and their ids equal
 * Android's KeyEvent key codes for the buttons of the same name, so a key code can serve directly
 * as a view id. The control row is a horizontal LinearLayout drawn over the gamepad. A focused
 * gamepad button turns magenta, and losing focus restores its translucent grey. Callers set one
 * click listener, push stick center and radius text through the setters, and call recoverBtnText
 * to return every label to its default.
 */
package com.torbeRel.adapt.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbeRel.adapt.control.IController;
import com.torbeRel.adapt.data.KeyTransTouchHelper;

public class VirtualGamepadView extends FrameLayout implements IController {

	/**
	 * Each id equals the KeyEvent code of its button; for example, KEYCODE_BUTTON_A is 96 and
	 * KEYCODE_BUTTON_L1 is 102. Changing a value breaks that match.
	 */
	private static final int BUTTON_L1_ID = 102;
	private static final int BUTTON_L2_ID = 104;
	private static final int BUTTON_R1_ID = 103;
	private static final int BUTTON_R2_ID = 105;
	private static final int BUTTON_X_ID = 99;
	private static final int BUTTON_Y_ID = 100;
	private static final int BUTTON_A_ID = 96;
	private static final int BUTTON_B_ID = 97;
	private static final int thumbl = 106;
	private static final int thumbr = 107;
	private static final int start = 108;
	private static final int select = 109;
	/**
	 * These equal KEYCODE_DPAD_UP through KEYCODE_DPAD_RIGHT and are public so that a click
	 * listener can switch on them.
	 */
	public static final int up = 19;
	public static final int down = 20;
	public static final int left = 21;
	public static final int right = 22;
	private static final int center = 23;
	
	/**
	 * Ids of the control-row buttons, public so a shared click listener can tell them apart; they
	 * lie above the 19 to 109 range used by the gamepad buttons.
	 */
	public static final int clearProp = 200;
	public static final int saveProp = 201;
	public static final int leftStickerCenter = 202;
	public static final int leftStickerRadius = 203;
	public static final int rightStickerCenter = 204;
	public static final int rightStickerRadius = 205;
	
	private Context mContext;
	/**
	 * Translucent grey for unfocused gamepad buttons; the 0x55 alpha lets what is behind them show
	 * through.
	 */
	private int BTN_COLOR = 0x55888888;
	/**
	 * clearPropBtn belongs to the control row, not to the gamepad layout.
	 */
	private Button L1, L2, R1, R2, SELECT, START, X, Y, A, B, THUMBL, THUMBR, UP, DOWN, LEFT, RIGHT, CENTER, clearPropBtn;
	private Button savePropBtn;
	/**
	 * Declared as TextView but built as Button in initControl, so only TextView methods are used
	 * on these four.
	 */
	private TextView leftCenterBtn;
	private TextView rightCenterBtn;
	private TextView leftRadiusBtn;
	private TextView rightRadiusBtn;
	private RelativeLayout gamepadLay;
	private LinearLayout controlLay;

	/**
	 * Attached only to the gamepad buttons, through setBtnBackground; the control row keeps the
	 * default Button look.
	 */
	private OnFocusChangeListener onFocusLsn = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundColor(Color.MAGENTA);
			} else { 
				v.setBackgroundColor(BTN_COLOR);
			}
		}
	};

	public VirtualGamepadView(Context context) {
		super(context);
		mContext = context;
		// The gamepad goes in first and the control row second, so the FrameLayout draws the row
		// on top of the gamepad.
		initGamepad(context);
		initControl(context);
	}

	private void initControl(Context context) {
		controlLay = new LinearLayout(context);
		controlLay.setOrientation(LinearLayout.HORIZONTAL);
		// With FrameLayout's default params the row fills the frame, and its buttons line up from
		// the top-left corner.
		addView(controlLay);
		
		clearPropBtn = new Button(context);
		clearPropBtn.setText("clearProp");
		clearPropBtn.setId(clearProp);
		controlLay.addView(clearPropBtn);
		
		savePropBtn = new Button(context);
		savePropBtn.setText("savePropBtn");
		savePropBtn.setId(saveProp);
		
		leftCenterBtn = new Button(context);
		leftCenterBtn.setText("leftCenterXY");
		leftCenterBtn.setId(leftStickerCenter);
		controlLay.addView(leftCenterBtn);
		
		leftRadiusBtn = new Button(context);
		leftRadiusBtn.setText("leftRadius");
		leftRadiusBtn.setId(leftStickerRadius);
		controlLay.addView(leftRadiusBtn);
		
		rightCenterBtn = new Button(context);
		rightCenterBtn.setText("rightCenterXY");
		rightCenterBtn.setId(rightStickerCenter);
		controlLay.addView(rightCenterBtn);
		
		rightRadiusBtn = new Button(context);
		rightRadiusBtn.setText("rightRadius");
		rightRadiusBtn.setId(rightStickerRadius);
		controlLay.addView(rightRadiusBtn);
	}

	private void initGamepad(Context context) {
		// The gamepad layout fills the frame, so the fixed pixel margins below are measured from
		// its top-left corner.
		FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gamepadLay = new RelativeLayout(context);
		gamepadLay.setLayoutParams(LP);
		addView(gamepadLay);
		L1 = new Button(context);
		L2 = new Button(context);
		R1 = new Button(context);
		R2 = new Button(context);
		SELECT = new Button(context);
		START = new Button(context);
		X = new Button(context);
		Y = new Button(context);
		A = new Button(context);
		B = new Button(context);
		THUMBL = new Button(context);
		THUMBR = new Button(context);
		UP = new Button(context);
		DOWN = new Button(context);
		LEFT = new Button(context);
		RIGHT = new Button(context);
		CENTER = new Button(context);

		L1.setId(BUTTON_L1_ID);
		L2.setId(BUTTON_L2_ID);
		R1.setId(BUTTON_R1_ID);
		R2.setId(BUTTON_R2_ID);
		SELECT.setId(select);
		START.setId(start);
		X.setId(BUTTON_X_ID);
		Y.setId(BUTTON_Y_ID);
		A.setId(BUTTON_A_ID);
		B.setId(BUTTON_B_ID);
		THUMBL.setId(thumbl);
		THUMBR.setId(thumbr);
		UP.setId(up);
		DOWN.setId(down);
		LEFT.setId(left);
		RIGHT.setId(right);
		CENTER.setId(center);

		// Runs after the ids are set; recoverBtnText reuses it to restore these labels.
		setBtnText();

		RelativeLayout.LayoutParams L1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams L2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams R1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams R2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams SELECTLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams STARTLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams XLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams YLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams ALP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams BLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams THUMBLLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams THUMBRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams UPLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams DOWNLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams LEFTLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams RIGHTLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams CENTERLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 布局具体裁决
		L2LP.leftMargin = 200;
		// L2 is the only button with absolute margins, 200 unscaled pixels from the left and the
		// top. Every other button is placed relative to L2 or, through a chain of rules, to a
		// neighbour that depends on it.
		L2LP.topMargin = 200;
		L1LP.addRule(RelativeLayout.BELOW, BUTTON_L2_ID);
		L1LP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_L2_ID);
		UPLP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_L2_ID);
		UPLP.addRule(RelativeLayout.BELOW, BUTTON_L1_ID);
		UPLP.topMargin = 30;
		CENTERLP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_L2_ID);
		CENTERLP.addRule(RelativeLayout.BELOW, up);
		DOWNLP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_L2_ID);
		DOWNLP.addRule(RelativeLayout.BELOW, center);
		// LEFT sits to the left of CENTER, whose left edge is 200 pixels in, so LEFT stays fully
		// on screen only while it is at most 200 pixels wide.
		LEFTLP.addRule(RelativeLayout.LEFT_OF, center);
		LEFTLP.addRule(RelativeLayout.ALIGN_TOP, center);
		RIGHTLP.addRule(RelativeLayout.RIGHT_OF, center);
		RIGHTLP.addRule(RelativeLayout.ALIGN_TOP, center);
		// SELECT and START continue the row of RIGHT, with a 30-pixel gap after RIGHT.
		SELECTLP.addRule(RelativeLayout.ALIGN_TOP, right);
		SELECTLP.addRule(RelativeLayout.RIGHT_OF, right);
		SELECTLP.leftMargin = 30;
		STARTLP.addRule(RelativeLayout.ALIGN_TOP, right);
		STARTLP.addRule(RelativeLayout.RIGHT_OF, select);
		// RelativeLayout adds an anchor's right margin when it places a view RIGHT_OF that anchor,
		// so this margin leaves a 30-pixel gap before X.
		STARTLP.rightMargin = 30;
		// The face buttons form a diamond. X sits on the START row, A is to its right on the DOWN
		// row, Y is above A on the UP row, and B is right of A back on the START row.
		YLP.addRule(RelativeLayout.ALIGN_TOP, up);
		YLP.addRule(RelativeLayout.ALIGN_RIGHT, BUTTON_A_ID);
		ALP.addRule(RelativeLayout.RIGHT_OF, BUTTON_X_ID);
		ALP.addRule(RelativeLayout.ALIGN_TOP, down);
		XLP.addRule(RelativeLayout.RIGHT_OF, start);
		XLP.addRule(RelativeLayout.ALIGN_TOP, start);
		BLP.addRule(RelativeLayout.RIGHT_OF, BUTTON_A_ID);
		BLP.addRule(RelativeLayout.ALIGN_TOP, start);
		// Placing R2 above L1 puts it on L2's row, right-aligned with A; R1 goes beneath it.
		R2LP.addRule(RelativeLayout.ABOVE, BUTTON_L1_ID);
		R2LP.addRule(RelativeLayout.ALIGN_RIGHT, BUTTON_A_ID);
		R1LP.addRule(RelativeLayout.BELOW, BUTTON_R2_ID);
		R1LP.addRule(RelativeLayout.ALIGN_RIGHT, BUTTON_A_ID);
		THUMBLLP.addRule(RelativeLayout.BELOW, down);
		THUMBLLP.addRule(RelativeLayout.ALIGN_LEFT, down);
		THUMBLLP.topMargin = 30;
		THUMBRLP.addRule(RelativeLayout.BELOW, BUTTON_A_ID);
		THUMBRLP.addRule(RelativeLayout.ALIGN_LEFT, BUTTON_A_ID);
		THUMBRLP.topMargin = 30;

		L1.setLayoutParams(L1LP);
		L2.setLayoutParams(L2LP);
		R1.setLayoutParams(R1LP);
		R2.setLayoutParams(R2LP);
		SELECT.setLayoutParams(SELECTLP);
		START.setLayoutParams(STARTLP);
		X.setLayoutParams(XLP);
		Y.setLayoutParams(YLP);
		A.setLayoutParams(ALP);
		B.setLayoutParams(BLP);
		THUMBL.setLayoutParams(THUMBLLP);
		THUMBR.setLayoutParams(THUMBRLP);
		UP.setLayoutParams(UPLP);
		DOWN.setLayoutParams(DOWNLP);
		LEFT.setLayoutParams(LEFTLP);
		RIGHT.setLayoutParams(RIGHTLP);
		CENTER.setLayoutParams(CENTERLP);

		// The order of these calls does not change placement, because RelativeLayout resolves
		// children by their rules; circular rules would make layout fail.
		gamepadLay.addView(L1);
		gamepadLay.addView(L2);
		gamepadLay.addView(R1);
		gamepadLay.addView(R2);
		gamepadLay.addView(SELECT);
		gamepadLay.addView(START);
		gamepadLay.addView(X);
		gamepadLay.addView(Y);
		gamepadLay.addView(A);
		gamepadLay.addView(B);
		gamepadLay.addView(THUMBL);
		gamepadLay.addView(THUMBR);
		gamepadLay.addView(UP);
		gamepadLay.addView(DOWN);
		gamepadLay.addView(LEFT);
		gamepadLay.addView(RIGHT);
		gamepadLay.addView(CENTER);

		// Must run after all buttons are added, since it walks the layout's children.
		setBtnBackground();
	}
	
	private void setBtnBackground() {
		int childCount = gamepadLay.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child of gamepadLay must be a Button, or this cast throws ClassCastException;
			// recoverBtnText relies on the same rule.
			Button btn = (Button) gamepadLay.getChildAt(i);
			btn.setBackgroundColor(BTN_COLOR);
			btn.setOnFocusChangeListener(onFocusLsn);
		}
	}
	
	/**
	 * Resets the gamepad labels and the four stick-setting labels that the setters change, and
	 * sets every gamepad button's text color to white.
	 */
	public void recoverBtnText() {
		setBtnText();
		leftCenterBtn.setText("leftCenterXY");
		leftRadiusBtn.setText("leftRadius");
		rightCenterBtn.setText("rightCenterXY");
		rightRadiusBtn.setText("rightRadius");
		
		int childCount = gamepadLay.getChildCount();
		for (int i = 0; i < childCount; i++) {
			((Button) gamepadLay.getChildAt(i)).setTextColor(Color.WHITE);
		}
	}

	
	private void setBtnText() {
		L1.setText("L1");
		L2.setText("L2");
		R1.setText("R1");
		R2.setText("R2");
		SELECT.setText("SELECT");
		START.setText("START");
		X.setText("X");
		Y.setText("Y");
		A.setText("A");
		B.setText("B");
		THUMBL.setText("THUMBL");
		THUMBR.setText("THUMBR");
		UP.setText("UP");
		DOWN.setText("DOWN");
		LEFT.setText("LEFT");
		RIGHT.setText("RIGHT");
		CENTER.setText("CENTER");
	}

	/**
	 * Returns only the gamepad layout, without the control row.
	 */
	public ViewGroup getGamepadView() {
		return gamepadLay;
	}

	public boolean isFocusClearBtn() {
		return clearPropBtn.isFocused();
	}

	public void setLeftRadiusText(String text) {
		leftRadiusBtn.setText(text);
	}
	
	/**
	 * KeyTransTouchHelper.appendXY merges the two coordinate strings into a single label.
	 */
	public void setLeftCenterText(String text1, String text2) {
		leftCenterBtn.setText(KeyTransTouchHelper.appendXY(text1, text2));
	}
	
	public void setRightRadiusText(String text) {
		rightRadiusBtn.setText(text);
	}
	
	public void setRightCenterText(String text1, String text2) {
		rightCenterBtn.setText(KeyTransTouchHelper.appendXY(text1, text2));
	}

	/**
	 * Returns the same value as isFocusClearBtn.
	 */
	public boolean clearBtnFocus() {
		return clearPropBtn.isFocused();
	}

	/**
	 * Only the control row and the four direction buttons get the listener; the other gamepad
	 * buttons get no click listener here. The listener tells the senders apart by their ids.
	 */
	public void setBtnOnClickListener(OnClickListener lsn) {
		clearPropBtn.setOnClickListener(lsn);
		leftCenterBtn.setOnClickListener(lsn);
		leftRadiusBtn.setOnClickListener(lsn);
		rightCenterBtn.setOnClickListener(lsn);
		rightRadiusBtn.setOnClickListener(lsn);
		
		UP.setOnClickListener(lsn);
		DOWN.setOnClickListener(lsn);
		LEFT.setOnClickListener(lsn);
		RIGHT.setOnClickListener(lsn);
	}
}
