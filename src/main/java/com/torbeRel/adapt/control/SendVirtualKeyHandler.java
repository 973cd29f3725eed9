/*
 * Sends injected input events through a single background thread. Callers put events on an
 * unbounded queue, and the worker thread, started when the shared instance is created, takes them
 * in order and replays them with Instrumentation. Because the blocking synchronous sends happen on
 * that thread, sendVirtualKey returns at once.
 */
package com.torbeRel.adapt.control;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbeRel.adapt.utils.LOG;

import java.util.concurrent.LinkedBlockingQueue;

public class SendVirtualKeyHandler {
    private static final String TAG = "SendVirtualKeyHandler";

    private LinkedBlockingQueue<Object> virtualKeyQueue = new LinkedBlockingQueue<Object>();

    private static SendVirtualKeyHandler instance;

    private SendVirtualKeyHandler() {
        // Field initializers run before this body, so the queue, the Instrumentation and the
        // thread already exist when the thread starts.
        sendThread.start();
    }

    public static SendVirtualKeyHandler getInstance() {
        if (instance == null) {
            instance = new SendVirtualKeyHandler();
        }
        return instance;
    }

    private Instrumentation mInstru = new Instrumentation();
    public Thread sendThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {

                    // Blocks until an event arrives. Objects other than a KeyEvent or MotionEvent
                    // are taken and dropped silently.
                    Object obj = virtualKeyQueue.take();
                    if (obj instanceof KeyEvent) {
                        mInstru.sendKeySync((KeyEvent) obj);
                    } else if (obj instanceof MotionEvent) {
                        mInstru.sendPointerSync((MotionEvent) obj);
                    }
                } catch (InterruptedException e1) {
                    LOG.e(TAG, "e1 = " + e1.getMessage());
                } catch (SecurityException e2) {
                    LOG.e(TAG, "e2 = " + e2.getMessage());
                }
            }
        }
    });

    @SuppressLint("NewApi")
    public synchronized void sendVirtualKey(KeyEvent e) {
        // The queue is unbounded, so add never blocks the caller.
        virtualKeyQueue.add(e);
    }
}
