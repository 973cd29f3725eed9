/*
 * Base class for the Robolectric tests. Before each test it resets the app's static state so that
 * one test cannot leak into another. It also swaps the instrumentation that injects virtual keys
 * for one that records each key and delivers it to the foreground activity on the main looper.
 * Helpers build gamepad devices and key and joystick events, start activities and follow their
 * intents, and drive the main looper until a condition holds. After each test it cancels the
 * detection timer and puts InjectKeys' switches back to their values at setup, so a setSwitch
 * change lasts for one test only.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbeRel.adapt.activity.BaseActivityProxy;
import com.torbeRel.adapt.activity.CustomKeyEventActivity;
import com.torbeRel.adapt.activity.GameIntroActivity;
import com.torbeRel.adapt.control.BluetoothInputHelper;
import com.torbeRel.adapt.control.InjectKeys;
import com.torbeRel.adapt.control.MyActiviyManager;
import com.torbeRel.adapt.control.SendVirtualKeyHandler;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.data.TransStandardKeyHelper;
import com.torbeRel.adapt.downloader.DownloadUtils;
import com.torbeRel.adapt.net.GamepadAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on a 960x540 landscape screen (half the 1920x1080 design) with the manifest's
 * permissions granted, as Android does at install, and with the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumenting TransKeyHandler lets its System.currentTimeMillis() follow the looper's clock.
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "com.torbeRel.adapt.control.TransKeyHandler")
public abstract class AppTestBase {
    /**
     * The device id that key, stick and press send from. fromDevice looks the device up by this
     * id, so plugGamepad() must run first for events to carry a device.
     */
    protected static final int PAD_ID = 7;
    protected Application app;
    /** Key events that SendVirtualKeyHandler hands to the system. */
    protected final BlockingQueue<KeyEvent> sentKeys = new LinkedBlockingQueue<KeyEvent>();
    /**
     * Values of InjectKeys' non-final static fields as recorded at setup, put back after each
     * test.
     */
    private final Map<String, Object> injectKeysDefaults = new java.util.HashMap<String, Object>();
    /**
     * Stamped by key() as both down time and event time; press raises it by one, so each press
     * gets its own time.
     */
    private long downTime = 1000;
    /**
     * The activity that injected keys go to, set by press, so press must run before any key is
     * injected.
     */
    private Activity foreground;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (Class<?> c : new Class<?>[]{BaseActivityProxy.class, KeyTransTouchHelper.class,
                TransStandardKeyHelper.class, GamepadAdapter.class, ShowModeInfoHelper.class,
                BluetoothInputHelper.class, MyActiviyManager.class, DownloadUtils.class}) {
            // Clearing each singleton's instance field makes the next getInstance build a fresh
            // object for this test's application.
            setStatic(c, "instance", null);
        }
        for (String stick : new String[]{"left", "right"}) {
            for (String field : new String[]{"CenterX", "CenterY", "Radius"}) {
                // Puts all six stick fields, each stick's centre X, centre Y and radius, back to
                // -1.
                setStatic(KeyTransTouchHelper.class, stick + "Sticker" + field, -1);
            }
        }
        ((Map<?, ?>) getStatic(KeyTransTouchHelper.class, "transKeysMap")).clear();
        ((List<?>) getStatic(TransStandardKeyHelper.class, "standardKeyList")).clear();
        TransKeyHandler.virtualKeylist.clear();
        TransKeyHandler.curPointerX = 0;
        TransKeyHandler.curPointerY = 0;
        // The field is private, so it is reset through reflection.
        setStatic(TransKeyHandler.class, "mCurKeyCode", -1);
        GameIntroActivity.isShowing = false;
        CustomKeyEventActivity.isShowing = false;
        for (Field f : InjectKeys.class.getDeclaredFields()) {
            // Final fields are skipped because Field.set cannot change a static final.
            if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            injectKeysDefaults.put(f.getName(), f.get(null));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // setStatic is given an object here, so it sets that instance's mInstru field rather than
        // a static one.
        setStatic(SendVirtualKeyHandler.getInstance(), "mInstru", new Instrumentation() {
            @Override
            public void sendKeySync(KeyEvent event) {
                // The system delivers the injected key to the foreground activity.
                sentKeys.add(event);
                // Delivery is posted to the main looper, so the key reaches the activity on the
                // main thread the next time the test idles the looper.
                main.post(() -> foreground.dispatchKeyEvent(event));
            }
        });
    }

    @After
    public void stopTimer() throws Exception {
        Timer timer = (Timer) getStatic(BaseActivityProxy.class, "detectTimer");
        if (timer != null) {
            // Cancelling stops the timer's thread, so it cannot fire into the next test;
            // detectTimer is null when nothing started it.
            timer.cancel();
        }
        setStatic(BaseActivityProxy.class, "detectTimer", null);
        for (Map.Entry<String, Object> e : injectKeysDefaults.entrySet()) {
            setStatic(InjectKeys.class, e.getKey(), e.getValue());
        }
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared by c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Sets a static field of class c, or an instance field when c is an object. */
    protected static void setStatic(Object c, String name, Object value) throws Exception {
        // Passing a Class selects a static field, with a null target; any other object selects
        // that object's own field.
        Class<?> cls = c instanceof Class ? (Class<?>) c : c.getClass();
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(c instanceof Class ? null : c, value);
    }

    /** One of InjectKeys' build-time switches, such as disableSystemBack = "true". */
    protected static void setSwitch(String name, String value) throws Exception {
        setStatic(InjectKeys.class, name, value);
    }

    protected static void idle() {
        // Runs every task that is due now without moving the looper's clock; idleFor moves the
        // clock ahead by millis and runs what falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until condition holds, for up to 10 s of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses real time, not looper time, since the sleep lets background threads make progress
        // and idle then runs what they posted.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            // Fails the test once 10 s have passed and the condition still does not hold.
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** A gamepad with both sticks, plugged in. */
    protected static InputDevice plugGamepad(int id, String name, String descriptor) {
        InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name).setDescriptor(descriptor)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        // Gives X and Y, and both Z/RZ and RX/RY, a range of -1 to 1, so code that reads either
        // pair for the second stick finds one.
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_RX, MotionEvent.AXIS_RY}) {
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.01f, 0f, 0f);
        }
        InputDevice device = builder.build();
        // Registering the device with the shadow InputManager is what lets
        // InputDevice.getDevice(id) find it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    protected static InputDevice plugGamepad() {
        return plugGamepad(PAD_ID, "Test Pad", "testpaddescriptor");
    }

    protected KeyEvent key(int action, int keyCode, int deviceId) {
        // Sends no repeat, meta state, scan code or flags, and uses the gamepad source.
        return fromDevice(new KeyEvent(downTime, downTime, action, keyCode, 0, 0, deviceId, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
    }

    /** Android's InputEvent.getDevice() looks the device up by id; Robolectric's needs it set. */
    private static <T extends InputEvent> T fromDevice(T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
        // The same event is returned, now with its device attached.
        return event;
    }

    /** A key down and up from the gamepad, as the window delivers them to the activity. */
    protected void press(Activity activity, int keyCode) throws InterruptedException {
        // Gives this press a down time different from the last press; its down and up share it.
        downTime++;
        // Injected keys from this press are delivered to this activity.
        foreground = activity;
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, keyCode, PAD_ID));
        // Waits until TransKeyHandler's virtualKeylist is empty, idling the looper meanwhile so
        // the injected keys reach the activity, before sending the up.
        waitFor("injected keys delivered", TransKeyHandler.virtualKeylist::isEmpty);
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, keyCode, PAD_ID));
        waitFor("injected keys delivered", TransKeyHandler.virtualKeylist::isEmpty);
    }

    /** A joystick motion from the gamepad: pairs of axis and value, the other axes at rest. */
    protected static void stick(Activity activity, float... axisValues) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        // Values come in pairs of axis and value, with the axis cast back to int: stick(a,
        // MotionEvent.AXIS_X, 1f) sets X to 1. An odd count throws on the last axis.
        for (int i = 0; i < axisValues.length; i += 2) {
            pc.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // Builds one pointer with precision 1 and joystick source from PAD_ID, with its device
        // attached the same way as key events.
        activity.dispatchGenericMotionEvent(fromDevice(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, pp,
                new MotionEvent.PointerCoords[]{pc}, 0, 0, 1, 1, PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0)));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; a given intent is re-targeted
        // at cls and keeps its extras.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent.setClass(app, cls))
                .setup().get();
    }

    /** Starts the activity that from asked for last, as Android would. */
    protected Activity follow(Activity from) throws ClassNotFoundException {
        // from must have started an activity, or next is null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Starts the class the intent names, with the intent itself, so its extras arrive too.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Saves a touch mapping where KeyTransTouchHelper reads it, as the editor or server does. */
    protected void saveTouchMapping(String... entries) {
        Properties prop = new Properties();
        for (int i = 0; i < entries.length; i += 2) {
            // Entries alternate key and value: saveTouchMapping("a", "1") stores a=1.
            prop.put(entries[i], entries[i + 1]);
        }
        // Written to the same path KeyTransTouchHelper reads from.
        com.torbeRel.adapt.utils.Utils.saveConfig(app, KeyTransTouchHelper.getKeypropNameFromSD(app), prop);
    }

    /** Records the touches that reach the activity's content, on top of it. */
    protected static List<MotionEvent> recordTouches(Activity activity) {
        final List<MotionEvent> touches = new ArrayList<MotionEvent>();
        // Added last to the content frame and filling it, so the recorder sits on top and gets the
        // touches first.
        View recorder = new View(activity);
        // Each event is copied because the framework may recycle the one it passes in.
        recorder.setOnTouchListener((v, ev) -> touches.add(MotionEvent.obtain(ev)));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(recorder,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Measures and lays out the window by hand at the 960x540 screen size, so the recorder has
        // bounds before any touch is dispatched.
        activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        activity.getWindow().getDecorView().layout(0, 0, 960, 540);
        // The list fills as touches arrive, so the caller reads it after sending them.
        return touches;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
