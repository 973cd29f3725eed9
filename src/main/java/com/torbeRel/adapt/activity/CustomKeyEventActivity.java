/*
 * Lets the user map gamepad buttons either to touch points on the screen or to other keys, using
 * the pointer position that TransKeyHandler.curPointerX/Y holds at the moment of the click or key
 * press. Clicks on the VirtualGamepadView buttons set the stick centers and radii, clear the
 * mappings or map a D-pad key. Gamepad buttons pressed while a button in the view has focus map
 * that button. Mappings go to the shared KeyTransTouchHelper: stick geometry into its static
 * fields and key mappings through saveTransKeyInfo. onCreate shows the labels saved in the mapping
 * file, and finish writes everything back with saveKeysConfig.
 */
package com.torbeRel.adapt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeRel.adapt.control.IController;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.data.TransedKeyInfo;
import com.torbeRel.adapt.utils.KeyEventNames;
import com.torbeRel.adapt.utils.Utils;
import com.torbeRel.adapt.view.VirtualGamepadView;

import java.util.Enumeration;
import java.util.Properties;

/**
 * 自定义键按键映射Activity，dispatchKeyEvent()中dispatch按键，将按下的键映射为触屏作用于游戏
 * 
 **/
public class CustomKeyEventActivity extends BaseAdaptActivity implements IController{

	/**
	 * Its button ids and which child has focus decide which mapping a click or key press edits.
	 */
	private VirtualGamepadView mGamepadView;

	private static final String TAG = "CustomKeyEventActivity";

	/**
	 * Shared helper instance, fetched in onCreate; the click handlers, dispatchKeyEvent and finish
	 * all depend on it being set.
	 */
	private KeyTransTouchHelper keyTransTouchHelper;
	/**
	 * Static flag that is true from onCreate until finish, so other classes can see whether this
	 * editor is open.
	 */
	public static boolean isShowing = false;
	/**
	 * Ids 200 to 205 are the view's command buttons. D-pad button ids equal their KeyEvent codes,
	 * so the id is also the key being mapped. All points come from the current pointer and are
	 * stored in screen pixels, as loaded mappings are; labels show them rescaled to the 1920x1080
	 * design, in which saveKeysConfig writes them.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case VirtualGamepadView.leftStickerCenter: //设置左摇杆圆心
				// The center is stored unscaled in static helper fields, so it is shared with
				// every other user of KeyTransTouchHelper; only the label is rescaled.
				String lx = String.valueOf(BaseActivityProxy.reScalX( TransKeyHandler.curPointerX));
				String ly = String.valueOf(BaseActivityProxy.reScalY( TransKeyHandler.curPointerY));
				KeyTransTouchHelper.leftStickerCenterX = TransKeyHandler.curPointerX;
				KeyTransTouchHelper.leftStickerCenterY = TransKeyHandler.curPointerY;
				mGamepadView.setLeftCenterText(lx,ly);
				break;
			case VirtualGamepadView.rightStickerCenter: //设置右摇杆圆心
				String rx = String.valueOf(BaseActivityProxy.reScalX( TransKeyHandler.curPointerX));
				String ry = String.valueOf(BaseActivityProxy.reScalY( TransKeyHandler.curPointerY));
				KeyTransTouchHelper.rightStickerCenterX = TransKeyHandler.curPointerX;
				KeyTransTouchHelper.rightStickerCenterY = TransKeyHandler.curPointerY;
				mGamepadView.setRightCenterText(rx,ry);
				break;
			case VirtualGamepadView.leftStickerRadius: //设置左摇杆半径
				// The radius is the distance in pixels from the stored center to the current
				// pointer. Example: center (100,200) and pointer (130,240) give dx 30, dy 40 and
				// radius 50.
				int distanceLX = TransKeyHandler.curPointerX - KeyTransTouchHelper.leftStickerCenterX;
				int distanceLY = TransKeyHandler.curPointerY - KeyTransTouchHelper.leftStickerCenterY;
				// A zero offset is taken to mean the center is still unset, so a pointer lying
				// exactly on a set center is also rejected here.
				if (distanceLX == 0 && distanceLY == 0) {
					Toast.makeText(CustomKeyEventActivity.this, "失败:还没有设置圆心", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result is truncated to int, so center (0,0) and pointer (1,1) give sqrt(2),
				// which is stored as radius 1.
				int lStickerRadius = (int) Math.sqrt(distanceLX * distanceLX + distanceLY * distanceLY);
				KeyTransTouchHelper.leftStickerRadius = lStickerRadius;
				// The radius label is rescaled with reScalX alone, even though the distance
				// combines both axes.
				mGamepadView.setLeftRadiusText(String.valueOf(BaseActivityProxy.reScalX(lStickerRadius)));
				break;
			case VirtualGamepadView.rightStickerRadius: //设置右摇杆半径
				// Same computation as for the left stick, measured from the right center.
				int distanceRX = TransKeyHandler.curPointerX - KeyTransTouchHelper.rightStickerCenterX;
				int distanceRY = TransKeyHandler.curPointerY - KeyTransTouchHelper.rightStickerCenterY;
				if (distanceRX == 0 && distanceRY == 0) {
					Toast.makeText(CustomKeyEventActivity.this, "失败:还没有设置圆心", Toast.LENGTH_SHORT).show();
					return;
				}
				int rStickerRadius = (int) Math.sqrt(distanceRX * distanceRX
						+ distanceRY * distanceRY);
				KeyTransTouchHelper.rightStickerRadius = rStickerRadius;
				mGamepadView.setRightRadiusText(String.valueOf(BaseActivityProxy.reScalX(rStickerRadius)));
				break;

			case VirtualGamepadView.clearProp: //清除所有映射
				// Clears the stored mappings first, then restores the default button labels so the
				// view matches the emptied data.
				keyTransTouchHelper.cleanProp();
				mGamepadView.recoverBtnText();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// The pointer position is captured when the click arrives, so the pointer must
				// already be at the target point.
				saveKeyToTouch(v,id, TransKeyHandler.curPointerX, TransKeyHandler.curPointerY);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is attached before the view is shown, and showKeyTransFromSD runs last
		// because it relabels children of this view.
		mGamepadView = new VirtualGamepadView(this);
		mGamepadView.setBtnOnClickListener(buttonClickListener);
		setContentView(mGamepadView);
		keyTransTouchHelper = KeyTransTouchHelper.getInstance(this);
		isShowing = true;
		showKeyTransFromSD();
	}

	/**
	 * 把SD卡之前设置的KEY值，重现显示在已经设置的按键上
	 */
	public void showKeyTransFromSD() {
		// A null result (no saved file) leaves every default label unchanged.
		Properties prop = Utils.loadConfig(this, KeyTransTouchHelper.getKeypropNameFromSD(this));
		if (prop != null) {
			Enumeration<Object> keys = prop.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (key instanceof String) {
					String value = (String) prop.get(key);
					ViewGroup gamepadView = mGamepadView.getGamepadView();
					// Each child is cast to Button, so the gamepad group must hold only buttons. A
					// key such as "19" relabels the child whose id is 19.
					for (int i = 0; i < gamepadView.getChildCount(); i++) {
						Button btn = (Button) gamepadView.getChildAt(i);
						if (key.equals(String.valueOf(btn.getId()))) {
							btn.setText(value);
						}
					}

					// The stick labels come from fixed property keys and are reset on every pass
					// for a non-empty file; an absent entry passes null to the setter.
					String lx = (String) prop.get(KeyTransTouchHelper.KEY_FOR_LEFT_STICKER_CENTER_X);
					String ly = (String) prop.get(KeyTransTouchHelper.KEY_FOR_LEFT_STICKER_CENTER_Y);
					String lc = (String) prop.get(KeyTransTouchHelper.KEY_FOR_LEFT_STICKER_RADIUS);
					String rx = (String) prop.get(KeyTransTouchHelper.KEY_FOR_RIGHT_STICKER_CENTER_X);
					String ry = (String) prop.get(KeyTransTouchHelper.KEY_FOR_RIGHT_STICKER_CENTER_Y);
					String rc = (String) prop.get(KeyTransTouchHelper.KEY_FOR_RIGHT_STICKER_RADIUS);
					mGamepadView.setLeftCenterText(lx, ly);
					mGamepadView.setLeftRadiusText(lc);
					mGamepadView.setRightCenterText(rx, ry);
					mGamepadView.setRightRadiusText(rc);
				}
			}
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return super.dispatchGenericMotionEvent(ev);
	}

	@SuppressLint("NewApi")
	public boolean dispatchKeyEvent(KeyEvent origEvent) {
		boolean consumed;
		int onKeyCode = origEvent.getKeyCode();
		int keyAction = origEvent.getAction();
		switch (onKeyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:

		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_L2:
		case KeyEvent.KEYCODE_BUTTON_R2:

		case KeyEvent.KEYCODE_BUTTON_THUMBL:
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				// Null when focus is outside the gamepad group; the key is still consumed but
				// nothing is mapped.
				Button focusBtn = (Button) mGamepadView.getGamepadView().getFocusedChild();
				//焦点在GamepadView内的按键上时，对该按键进行映射
				if (focusBtn != null) {
					int targetKeycode = focusBtn.getId();
					String codeString = KeyEventNames.keyCodeToString(onKeyCode);
					// Chooses a touch mapping when the pressed key's name ends with the button's
					// current label, and a key-to-key mapping otherwise.
					if (codeString.endsWith(focusBtn.getText().toString())) {
						//在是按下只含数字的按键值，且其按键值等于该按键原含义的字符串尾部值时，说明要映射为触屏点击
						saveKeyToTouch(focusBtn,targetKeycode, TransKeyHandler.curPointerX, TransKeyHandler.curPointerY);
					}else{
						//其他情况下，按键映射为按键
						saveKeyToKey(focusBtn, targetKeycode, onKeyCode);
						// After this relabel, pressing the same key again gives a name that ends
						// with itself, so the second press maps that button to a touch point.
						focusBtn.setText(codeString);
					}
				}
				
			}
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:

		case KeyEvent.KEYCODE_BUTTON_C:
		case KeyEvent.KEYCODE_BUTTON_Z:

		case KeyEvent.KEYCODE_BACK:
			consumed = super.dispatchKeyEvent(origEvent);
			break;
		default:
			consumed = super.dispatchKeyEvent(origEvent);
			break;
		}
		return consumed;
	}

	private void saveKeyToKey(TextView tv, int id, int replaceCode) {
		// A key mapping stores only transKey; a touch mapping stores only the coordinates.
		TransedKeyInfo info = new TransedKeyInfo();
		info.transKey = replaceCode;
		keyTransTouchHelper.saveTransKeyInfo(id, info);
	}

	/**
	 * Stored in screen pixels and shown in rescaled coordinates; the label reads like "640,360".
	 */
	private void saveKeyToTouch(View v, int id, int curPointerX, int curPointerY) {
		// The rescaled values only feed the label; the stored info keeps the screen pixels.
		int rescaledX = BaseActivityProxy.reScalX(curPointerX);
		int rescaledY = BaseActivityProxy.reScalY(curPointerY);
		TransedKeyInfo info = new TransedKeyInfo();
		info.coorX = curPointerX;
		info.coorY = curPointerY;
		keyTransTouchHelper.saveTransKeyInfo(id, info);
		((TextView) v).setText(rescaledX + "," + rescaledY);
	}

	public void finish() {
		super.finish();
		isShowing = false;
		// Saves after super.finish, so the configuration is written whichever path closes the
		// editor.
		keyTransTouchHelper.saveKeysConfig(this);
	}


}
