/*
 * ActivityGroup base class wired like BaseAdaptActivity: each lifecycle callback and input
 * dispatch is forwarded to the shared BaseActivityProxy, which this group registers with in
 * onCreate.
 */
package com.torbeRel.adapt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class BaseAdaptActivityGroup extends ActivityGroup {

    /**
     * Static field shared by all instances; it is reassigned on every onCreate from
     * BaseActivityProxy.getInstance.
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
        // The proxy is told before super.onDestroy, and may release the timer and overlay if this
        // was the last tracked activity.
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
        return super.dispatchTouchEvent(ev);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        activityProxy.dispatchGenericMotionEvent(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent origEvent) {
        // A true result from the proxy ends dispatch here; otherwise the event goes to the
        // framework.
        return activityProxy.dispatchKeyEvent(origEvent) ? true : super.dispatchKeyEvent(origEvent);
    }

    protected void addPonterViewToParentView() {
        activityProxy.addPonterViewToParentView();
    }
}
