/*
 * Builds a test screen: a fixed-size button that logs "sendevent click" when clicked and a seek
 * bar, stacked in a vertical LinearLayout, with the base class's pointer view added on top. On
 * creation it also logs the signature MD5. The key handlers pass straight through to the base
 * class.
 */
package com.torbeRel.adapt.activity;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torbeRel.adapt.utils.LOG;
import com.torbeRel.adapt.utils.Utils;

@SuppressLint("NewApi")
public class InjectedActivity2  extends BaseAdaptActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button is sized 180 by 180 pixels with 100-pixel top and left margins.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				180, 180);
		lp.topMargin = 100;
		lp.leftMargin = 100;
		Button btn = new Button(this);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LOG.CC("sendevent click");
			}
		});

		FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(
				500,80);
		pbLP.topMargin = 400;
		pbLP.leftMargin = 200;
		SeekBar progressBar = new SeekBar(this);
		progressBar.setLayoutParams(pbLP);
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(btn);
		ll.addView(progressBar);
		setContentView(ll);
		// Called after setContentView so that the content the pointer view is added to already
		// exists.
		addPonterViewToParentView();
		
		// Logs the MD5 of the signatures' string forms appended in array order, the key of the
		// key-map files.
		LOG.CC("signaturesMD5 = " + Utils.getSignaturesMD5(this));
		test("aaaaaaaa");
	}

	private void test(String value) {
		LOG.CC(value);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent origEvent) {
		return super.dispatchKeyEvent(origEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			event.sensor.getType();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
}
