/*
 * Builds a full-screen intro panel from asset images: a background, three image buttons along the
 * bottom edge, a hidden grey text box for adapt info, and a translucent strip above the buttons
 * that gathers gamepad-mode hints. Sizes come from a 1920x1080 design scaled by factors the
 * constructor computes, so int4scalX and int4scalY return 0 until a view has been constructed.
 * Both listeners switch on the public button ids to pick idle, focused or pressed artwork, with
 * mIsSplashPage choosing the enter or the back image for the dismiss button. Callers attach one
 * click listener to all three buttons and add or remove hint lines over the view's life.
 */
package com.torbeRel.adapt.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.utils.Utils;

public class GameIntroView extends RelativeLayout {

	/**
	 * Public so a single shared click listener can tell the three buttons apart by v.getId().
	 */
	public static final int ID_DISMISS_INTRO = 9201815;
	public static final int ID_EXIT_BUTTON = 9201814;
	public static final int ID_MORE_GAME = 9201816;

	/**
	 * Static, so every instance and the static int4scal helpers share the factors of the most
	 * recently constructed view.
	 */
	private static double mScalX;
	private static double mScalY;

	private TextView exit;
	private TextView dismissIntro;
	private TextView moreGame;
	private TextView testAdaptInfo;
	private LinearLayout gamepadModeIntroLay;

	/**
	 * Shows the idle image when a button loses focus and the focused image when it gains focus;
	 * ids other than the three buttons are ignored.
	 */
	private OnFocusChangeListener onFocusLsn = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			if (!hasFocus) {
				switch (id) {
				case ID_DISMISS_INTRO: {
					dismissIntro.setBackgroundDrawable(Utils.getAssetsDrawable(mContext,
							mIsSplashPage ? "game_intro_into.png" : "game_intro_back.png"));
					break;
				}
				case ID_EXIT_BUTTON: {
					exit.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_exit.png"));
					break;
				}
				case ID_MORE_GAME: {
					moreGame.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_more.png"));
					break;
				}
				}
			} else {
				switch (id) {
				case ID_DISMISS_INTRO: {
					dismissIntro.setBackgroundDrawable(Utils.getAssetsDrawable(mContext,
							mIsSplashPage ? "game_intro_into_focused.png" : "game_intro_back_focused.png"));
					break;
				}
				case ID_EXIT_BUTTON: {
					exit.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_exit_focused.png"));
					break;
				}
				case ID_MORE_GAME: {
					moreGame.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_more_focused.png"));
					break;
				}
				}
			}
		}
	};

	/**
	 * On a D-pad center key down this shows the pressed image, and on any other action of that key
	 * it shows the focused image, because the button keeps focus after the press.
	 */
	private OnKeyListener btnOnkeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int viewId = v.getId();
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (viewId) {
					case ID_DISMISS_INTRO: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext,
								mIsSplashPage ? "game_intro_into_pressed.png" : "game_intro_back_pressed.png"));
						break;
					}
					case ID_EXIT_BUTTON: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_exit_pressed.png"));
						break;
					}
					case ID_MORE_GAME: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_more_pressed.png"));
						break;
					}
					}
				} else {
					switch (viewId) {
					case ID_DISMISS_INTRO: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext,
								mIsSplashPage ? "game_intro_into_focused.png" : "game_intro_back_focused.png"));
						break;
					}
					case ID_EXIT_BUTTON: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_exit_focused.png"));
						break;
					}
					case ID_MORE_GAME: {
						v.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_more_focused.png"));
						break;
					}
					}
				}
			}
			// Returning false passes the event on to the view's default key handling, so the click
			// listener still fires on the center key.
			return false;
		}
	};
	private Context mContext;
	private boolean mIsSplashPage;
	private DisplayMetrics mDisplayMetrics;

	public GameIntroView(Context context, boolean isSplashPage) {
		super(context);
		mContext = context;
		mIsSplashPage = isSplashPage;
		setBackgroundDrawable(Utils.getAssetsDrawable(context, "game_intro_background.jpg"));
		setFocusable(false);
		setFocusableInTouchMode(false);
		mDisplayMetrics = getResources().getDisplayMetrics();
		// Using the shorter side as height and the longer side as width gives landscape factors
		// even when the metrics report portrait. For example, a 1080x2400 screen becomes
		// 2400x1080, so mScalX is 1.25, mScalY is 1.0, and int4scalX(240) is 300.
		int mHeight = Math.min(mDisplayMetrics.widthPixels,
				mDisplayMetrics.heightPixels);
		int mWidth = Math.max(mDisplayMetrics.widthPixels,
				mDisplayMetrics.heightPixels);
		mScalX = (double) mWidth / 1920;
		mScalY = (double) mHeight / 1080;
		initTestAdaptInfo();
		initBtn();
		initGamepadModeIntro();
	}

	private void initTestAdaptInfo() {
		testAdaptInfo = new TextView(mContext);
		testAdaptInfo.setBackgroundColor(Color.GRAY);
		testAdaptInfo.setTextColor(Color.WHITE);
		testAdaptInfo.setVisibility(GONE);
		addView(testAdaptInfo);
	}

	private void initBtn() {
		// 退出按钮
		LayoutParams exitLP = new LayoutParams(int4scalX(240),
				int4scalX(78));
		// The exit button is the anchor: the other two buttons and the hint strip are placed
		// against ID_EXIT_BUTTON. Its height is scaled by mScalX like its width, so the 240:78
		// shape holds on any aspect ratio.
		exitLP.addRule(CENTER_HORIZONTAL);
		exitLP.addRule(ALIGN_PARENT_BOTTOM);
		exitLP.bottomMargin = int4scalY(80);
		exit = new TextView(mContext);
		exit.setFocusable(true);
		exit.setTextColor(Color.WHITE);
		exit.setGravity(Gravity.CENTER);
		// Aims for 30 design pixels. Scaling by mScalX gives pixels, and dividing by density gives
		// the sp value that setTextSize expects, truncated to int; at 1920x1080 and density 2.0
		// the result is 15.
		exit.setTextSize((int) (30 * mScalX / mDisplayMetrics.density));
		exit.setLayoutParams(exitLP);
		exit.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_exit.png"));
		exit.setId(ID_EXIT_BUTTON);
		exit.setOnFocusChangeListener(onFocusLsn);
		exit.setOnKeyListener(btnOnkeyListener);
		// 继续游戏按钮
		LayoutParams dismissIntroLP = new LayoutParams(int4scalX(240),
				int4scalX(78));
		// Placed left of the exit button with a scaled 60-pixel gap, sharing its bottom edge.
		dismissIntroLP.addRule(ALIGN_BOTTOM, ID_EXIT_BUTTON);
		dismissIntroLP.addRule(LEFT_OF, ID_EXIT_BUTTON);
		dismissIntroLP.rightMargin = int4scalX(60);
		dismissIntro = new TextView(mContext);
		dismissIntro.setFocusable(true);
		dismissIntro.setLayoutParams(dismissIntroLP);
		dismissIntro.setTextColor(Color.WHITE);
		dismissIntro.setGravity(Gravity.CENTER);
		dismissIntro.setTextSize((int) (30 * mScalX / mDisplayMetrics.density));
		// Starts with the focused image, not the idle one, because this button takes the first
		// focus.
		dismissIntro.setBackgroundDrawable(Utils.getAssetsDrawable(mContext,
				mIsSplashPage ? "game_intro_into_focused.png" : "game_intro_back_focused.png"));
		dismissIntro.setId(ID_DISMISS_INTRO);
		dismissIntro.requestFocus();
		dismissIntro.setOnFocusChangeListener(onFocusLsn);
		dismissIntro.setOnKeyListener(btnOnkeyListener);
		// 更多游戏按钮
		LayoutParams moreGameLP = new LayoutParams(int4scalX(240),
				int4scalX(78));
		moreGameLP.addRule(ALIGN_BOTTOM, ID_EXIT_BUTTON);
		moreGameLP.addRule(RIGHT_OF, ID_EXIT_BUTTON);
		moreGameLP.leftMargin = int4scalX(60);
		moreGame = new TextView(mContext);
		moreGame.setFocusable(true);
		moreGame.setTextColor(Color.WHITE);
		moreGame.setGravity(Gravity.CENTER);
		moreGame.setTextSize((int) (30 * mScalX / mDisplayMetrics.density));
		moreGame.setLayoutParams(moreGameLP);
		moreGame.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_more.png"));
		moreGame.setId(ID_MORE_GAME);
		moreGame.setOnFocusChangeListener(onFocusLsn);
		moreGame.setOnKeyListener(btnOnkeyListener);

		// The rules place the buttons, so the order only sets focus: the window gives its first
		// focus to the first focusable child, which must be Enter, as requestFocus above fails
		// before the view is attached.
		addView(dismissIntro);
		addView(exit);
		addView(moreGame);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The buttons' own images show focus and press; Android's default focus highlight
			// would paint over them.
			dismissIntro.setDefaultFocusHighlightEnabled(false);
			exit.setDefaultFocusHighlightEnabled(false);
			moreGame.setDefaultFocusHighlightEnabled(false);
		}
	}

	private void initGamepadModeIntro() {
		// The strip is centred above the exit button, 100 design pixels tall, with a scaled
		// 70-pixel gap below it.
		LayoutParams layLP = new LayoutParams(LayoutParams.WRAP_CONTENT, int4scalX(100));
		layLP.addRule(ABOVE, ID_EXIT_BUTTON);
		layLP.addRule(CENTER_HORIZONTAL);
		layLP.setMargins(0, 0, int4scalX(20), int4scalX(70));
		
		gamepadModeIntroLay = new LinearLayout(mContext);
		gamepadModeIntroLay.setLayoutParams(layLP);
		gamepadModeIntroLay.setGravity(Gravity.CENTER_VERTICAL);
		gamepadModeIntroLay.setOrientation(LinearLayout.HORIZONTAL);
		// An alpha of 0x19 makes the strip a faint white wash over the background image.
		gamepadModeIntroLay.setBackgroundColor(0x19FFFFFF);
		gamepadModeIntroLay.setPadding(int4scalX(40), int4scalX(10), int4scalX(50), 0);
		// INVISIBLE rather than GONE keeps the strip's space in the layout while no hints are
		// shown.
		gamepadModeIntroLay.setVisibility(INVISIBLE);
		
		LayoutParams ivLP = new LayoutParams(int4scalX(95), int4scalX(77));
		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(ivLP);
		iv.setBackgroundDrawable(Utils.getAssetsDrawable(mContext, "game_intro_gamepad_mode_bg.png"));
		
		// The gamepad image stays as the first child; removeGamepadIntro removes only TextViews,
		// so the image is never taken out.
		gamepadModeIntroLay.addView(iv);
		
		addView(gamepadModeIntroLay);
		
	}

	/**
	 * Converts a value on the 1920-wide design to pixels, truncating toward zero.
	 */
	public static int int4scalX(int i) {
		return (int) (i * mScalX);
	}
	
	public static int int4scalY(int i) {
		return (int) (i * mScalY);
	}

	public void setGameIntroOnClickLsn(OnClickListener onClickLsn) {
		dismissIntro.setOnClickListener(onClickLsn);
		exit.setOnClickListener(onClickLsn);
		moreGame.setOnClickListener(onClickLsn);
	}

	/**
	 * requestFocusFromTouch also leaves touch mode, so the focus on the dismiss button shows even
	 * after touch input.
	 */
	public void requestDismissIntroBtnFocus() {
		dismissIntro.requestFocus();
		dismissIntro.requestFocusFromTouch();
	}
	
	public void addGamepadModeIntro(String modeIntro) {
		// Hints are shown only while the helper's shown-count is at most 4; past that the call
		// does nothing. Each call appends a new line, so adding the same text twice shows it
		// twice.
		if (ShowModeInfoHelper.getInstance(mContext).getShowedGameIntroCount() > 4) {
			return;
		}
		gamepadModeIntroLay.setVisibility(VISIBLE);
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setPadding(int4scalX(50), 0, 0, 0);
		tv.setTextColor(Color.WHITE);
		// Adds a scaled 8-pixel gap between lines; a multiplier of 1 keeps the font's own spacing.
		tv.setLineSpacing(int4scalX(8), 1);
		tv.setText(modeIntro);
		gamepadModeIntroLay.addView(tv);
	}
	
	/**
	 * Reveals the grey box at the top-left, where RelativeLayout's default params place it, and
	 * replaces its text; no method shown here hides it again.
	 */
	public void showAdaptInfo(String text) {
		testAdaptInfo.setVisibility(VISIBLE);
		testAdaptInfo.setText(text);
	}

	public TextView getDismissTv() {
		return dismissIntro;
	}

	public void removeGamepadIntro(String removeInfo) {
		// Removes every hint line whose text equals removeInfo. The i-- steps back after a removal
		// so that the child which shifts into slot i is not skipped.
		for (int i = 0; i < gamepadModeIntroLay.getChildCount(); i++) {
			View view = gamepadModeIntroLay.getChildAt(i);
			if (view instanceof TextView) {
				if (((TextView) view).getText().toString().equals(removeInfo)) {
					gamepadModeIntroLay.removeView(view);
					i--;
				}
				// The strip is hidden based on the helper's count, not on how many lines remain,
				// and this check runs once for each TextView visited.
				if (ShowModeInfoHelper.getInstance(mContext).getShowedGameIntroCount() <= 0) {
					gamepadModeIntroLay.setVisibility(INVISIBLE);
				}
			}
			
		}
	}
}
