/*
 * Relays a launch carrying a ROM name and path on to GameIntroActivity, flagged as the splash
 * page, then closes itself.
 */
package com.privarex.emulator.arcade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbeRel.adapt.activity.GameIntroActivity;
import com.torbeRel.adapt.utils.LOG;

public class GamepadIntroActivity extends Activity {
	private static final String TAG = "GamepadIntroActivity";
	/**
	 * Static, so these hold the values from the latest onCreate, shared across instances.
	 */
	private static String fileName,romPath;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.zz(TAG, "onCreate");
        Intent intent = getIntent();
        // A missing extra yields null, which is forwarded unchanged.
        fileName=intent.getStringExtra("ROM_NAME");
        romPath=intent.getStringExtra("ROM_PATH");
        Intent intents = new Intent();
        intents.setClass(this, GameIntroActivity.class);
        intents.putExtra("ROM_NAME", fileName);
        intents.putExtra("ROM_PATH", romPath);
        intents.putExtra("isSplashPage", true);
        startActivity(intents);
        // Finishing after the launch keeps this screen off the back stack.
        finish(); 
    }
}
