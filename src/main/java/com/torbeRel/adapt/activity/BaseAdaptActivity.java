/*
 * Activity base class that forwards each lifecycle callback and input dispatch to the shared
 * BaseActivityProxy, obtained in onCreate and torn down by the proxy once the last tracked
 * activity is destroyed.
 */
package com.torbeRel.adapt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

@SuppressLint("NewApi")
public class BaseAdaptActivity extends Activity {

    /**
     * Static, so every instance of this class shares the field; each onCreate reassigns it with
     * whatever getInstance returns.
     */
    private static BaseActivityProxy activityProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityProxy = BaseActivityProxy.getInstance(this);
        activityProxy.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        activityProxy.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        activityProxy.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityProxy.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityProxy.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityProxy.onStop(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        activityProxy.dispatchTouchEvent(ev);
        // Touch and generic motion events always reach super as well, whatever the proxy does with
        // them.
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        activityProxy.dispatchGenericMotionEvent(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent origEvent) {
        // Key events the proxy consumes never reach the framework; all others fall through to
        // super.
        return activityProxy.dispatchKeyEvent(origEvent) ? true : super.dispatchKeyEvent(origEvent);
    }

    protected void addPonterViewToParentView() {
        activityProxy.addPonterViewToParentView();
    }
}
