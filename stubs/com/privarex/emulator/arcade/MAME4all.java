package com.privarex.emulator.arcade;

import android.os.Bundle;
import android.widget.TextView;

import com.torbeRel.adapt.activity.BaseAdaptActivity;

/**
 * STAND-IN for the emulator's game activity, which the intro's Enter starts. The real one runs
 * the engine; this one only runs the gamepad layer in game, adds the pointer when it resumes, and
 * shows the ROM_NAME and ROM_PATH it was given.
 */
public class MAME4all extends BaseAdaptActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView romView = new TextView(this);
        romView.setText("ROM_NAME: " + getIntent().getStringExtra("ROM_NAME") + "\nROM_PATH: "
                + getIntent().getStringExtra("ROM_PATH"));
        setContentView(romView);
    }

    /**
     * The pointer is removed when the app leaves the foreground, so it is added back on each
     * resume; while it exists this does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        addPonterViewToParentView();
    }
}
