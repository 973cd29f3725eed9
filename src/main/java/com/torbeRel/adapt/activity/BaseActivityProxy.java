/*
 * Shared helper that the BaseAdapt activity classes forward their lifecycle and input callbacks
 * to, kept as one process-wide instance that owns a floating pointer overlay, a gamepad polling
 * timer and a TransKeyHandler. Construction resolves and creates the key-map and key-trans
 * folders, computes scale factors from the screen against a 1920x1080 reference, and starts the
 * timer. Every five seconds the timer rescans input devices, refreshes the standard key list of
 * each gamepad and reports gamepads that vanished since the last scan. Key events, and motion
 * events from gamepads, go to the handler, which also receives the resumed activity and the
 * overlay once it is added. When the last tracked activity is destroyed, the timer, Bluetooth
 * receiver, overlay and instance are released, so the next getInstance builds everything anew.
 */
package com.torbeRel.adapt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbeRel.adapt.control.BluetoothInputHelper;
import com.torbeRel.adapt.control.InjectKeys;
import com.torbeRel.adapt.control.MyActiviyManager;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.data.TransStandardKeyHelper;
import com.torbeRel.adapt.utils.FileUtils;
import com.torbeRel.adapt.utils.ToastUtil;
import com.torbeRel.adapt.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BaseActivityProxy {

    private static final String TAG = "BaseActivityProxy";
    /**
     * Polling period of the gamepad timer in milliseconds: 5 * 1000 = 5000, so a plugged or
     * unplugged controller is noticed within about five seconds.
     */
    private static final int AUTO_DETECT_NEW_USB_DEVICE_TIME = 5 * 1000;
    private static BaseActivityProxy instance;
    /**
     * Both start at 0 until initDisplayParams sets width to the longer screen side and height to
     * the shorter one, whatever the orientation.
     */
    public static int displayWidth, displayHeight = 0;
    /**
     * Ratios of the real screen to the 1920x1080 reference, used by the int4scal and reScal
     * helpers; they are zero until initDisplayParams runs.
     */
    private static double mScalX, mScalY;
    private Activity mBaseAdaptActivity;
    private static Timer detectTimer;
    private LinearLayout mPointerLay;
    private ImageView pointer;
    private TransKeyHandler analogTouchHandler;
    private static String KEYMAP_PATH = null;
    private static String KEYTRANS_PATH = null;
    private static String XIAOY_TEST_ENVIRONMENT_PATH = null;

    /**
     * Cache of device ids known to be gamepads, grown lazily by getGameControllerIds when a motion
     * event comes from an unknown id; ids are never removed from it.
     */
    private List<Integer> gameControllerIds = new ArrayList<Integer>();
    /**
     * oldDeviceList holds the gamepads seen on the previous timer tick and newDeviceList those
     * seen on the current one; comparing the two yields the disconnected devices.
     */
    private List<InputDevice> oldDeviceList = new ArrayList<InputDevice>();
    private List<InputDevice> newDeviceList = new ArrayList<InputDevice>();

    /**
     * Lazily creates the single instance, so the activity passed on later calls is ignored until
     * onResume swaps it in; onDestroy of the last activity clears instance so the next call
     * rebuilds it.
     */
    public static BaseActivityProxy getInstance(Activity activity) {
        if (instance == null) instance = new BaseActivityProxy(activity);
        return instance;
    }

    private BaseActivityProxy(Activity activity) {
        mBaseAdaptActivity = activity;
        // The static paths are set before init() because initFolder reads them.
        KEYMAP_PATH = FileUtils.getKeyMapPath(activity);
        KEYTRANS_PATH = FileUtils.getKeyTransPath(activity);
        XIAOY_TEST_ENVIRONMENT_PATH = FileUtils.getXiaoyTestEnvironmentPath();
        init();
    }


    /**
     * Folders and display scale are prepared first; the timer starts before analogTouchHandler
     * exists, which works because its task never touches the handler.
     */
    private void init() {
        initFolder();
        initDisplayParams(mBaseAdaptActivity);
        initDetectGamepadTimer(mBaseAdaptActivity);
        analogTouchHandler = new TransKeyHandler(mBaseAdaptActivity);
    }




    private void initFolder() {
        FileUtils.makesureFolder(KEYMAP_PATH);
        FileUtils.makesureFolder(KEYTRANS_PATH);
        // The test environment folder is created only when InjectKeys reports edit mode.
        if (InjectKeys.isEditMode()) FileUtils.makesureFolder(XIAOY_TEST_ENVIRONMENT_PATH);
    }

    /**
     * Every activity registers with MyActiviyManager here; onDestroy relies on that list to know
     * when the last one is gone.
     */
    public void onCreate(Activity activity) {
        MyActiviyManager.getActivityManager().addActivity(activity);
    }

    /**
     * Only when the last tracked activity is gone are the Bluetooth receiver, the overlay, the
     * gamepad timer and the singleton torn down. A later instance starts them again.
     */
    public void onDestroy(Activity activity) {
        MyActiviyManager.getActivityManager().removeActivity(activity);
        if (MyActiviyManager.getActivityManager().currentActivity() == null) {
            BluetoothInputHelper.getInstance(activity).unregisterBLReceiver();
            detectTimer.cancel();
            // Clearing the static field lets a later initDetectGamepadTimer pass its null check
            // and schedule a new timer.
            detectTimer = null;
            destroyMouseView();
            instance = null;
        }
    }


    /**
     * The overlay is removed from the window manager only while it is attached, but the reference
     * is dropped in every case, so addPonterViewToParentView builds a fresh overlay next time.
     */
    private void destroyMouseView() {
        if (mPointerLay != null && mPointerLay.getParent() != null) {
            WindowManager wm = (WindowManager) mBaseAdaptActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            mPointerLay.setVisibility(View.GONE);
            wm.removeView(mPointerLay);
        }
        mPointerLay = null;
    }

    public void onResume(Activity activity) {
        // One instance serves several activities, so the resumed one becomes the target for
        // UI-thread posts, toasts, asset loading and the handler.
        mBaseAdaptActivity = activity;
        analogTouchHandler.setActivity(mBaseAdaptActivity);
    }

    public void onPause(Activity activity) {
    }



    public void onStop(Activity activity) {
        String activityName = MyActiviyManager.getTopActivity(activity);
        //检测到程序的前台的时候已经不是本应用了，鼠标view消失，不然的话换回到本应用的时候鼠标指针在初始点需要重新设置
        if (!activityName.contains(activity.getPackageName())) {
            destroyMouseView();
        }
    }

    /**
     * The timer is static, so it runs once at a time; onDestroy of the last activity cancels it,
     * and the next instance starts it and the Bluetooth registration again.
     */
    private void initDetectGamepadTimer(final Context context) {
        if (detectTimer == null) {
            BluetoothInputHelper.getInstance(context).initBluetoothRegister();  //扫蓝牙
            detectTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    newDeviceList.clear();  //每次检测的时候清除新的设备列表
                    // Runs on the Timer's background thread; each gamepad found posts a UI-thread
                    // key-list update on every tick, not only when the device is new.
                    int[] intIds = InputDevice.getDeviceIds();
                    for (int id : intIds) {
                        final InputDevice dev = InputDevice.getDevice(id);
                        if (Utils.isGamepad(dev)) {
                            mBaseAdaptActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TransStandardKeyHelper.getInstance(context).updateStandardKeyList(dev);
                                }
                            });

                            newDeviceList.add(dev);
                        }
                    }

                    //检测历史连接的设备，和当前连接的设备进行比对，判断哪些设备已经断开连接了
                    for(final InputDevice device : oldDeviceList) {
                        // A device in the previous snapshot but absent from this one gets a
                        // UI-thread removal from ShowModeInfoHelper and a toast with its name.
                        if(!newDeviceList.contains(device)) {
                            mBaseAdaptActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowModeInfoHelper.getInstance(mBaseAdaptActivity).removeDevice(TransStandardKeyHelper.getGamepadKeyWithoutSpacing(device));
                                    ToastUtil.getInstance(mBaseAdaptActivity).makeText(device.getName() + " 手柄拔出");
                                }
                            });
                        }
                    }


                    // The current snapshot becomes the baseline for the next tick; on the first
                    // tick oldDeviceList is empty, so no removal is reported.
                    oldDeviceList.clear();
                    oldDeviceList.addAll(newDeviceList);

                }
            };
            // A delay of 0 runs the first scan at once, then again every
            // AUTO_DETECT_NEW_USB_DEVICE_TIME ms.
            detectTimer.schedule(timerTask, 0, AUTO_DETECT_NEW_USB_DEVICE_TIME);
        }
    }

    /**
     * The overlay is built only while mPointerLay is null, so repeated calls do nothing until
     * destroyMouseView clears it. The pointer is 57x72 at the reference size, scaled by mScalX on
     * both sides; on a 3840-wide screen that gives 114x144.
     */
    public void addPonterViewToParentView() {
        RelativeLayout.LayoutParams pointerLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (mPointerLay == null) {
            mPointerLay = new LinearLayout(mBaseAdaptActivity.getApplicationContext());
            mPointerLay.setLayoutParams(pointerLP);
            mPointerLay.setOrientation(LinearLayout.VERTICAL);
            WindowManager wm = (WindowManager) mBaseAdaptActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams wmParams = getPointerParams();
            LinearLayout.LayoutParams layLP = new LinearLayout.LayoutParams(int4scalX(57), int4scalX(72));
            pointer = new ImageView(mBaseAdaptActivity.getApplicationContext());
            pointer.setBackgroundDrawable(Utils.getAssetsDrawable(mBaseAdaptActivity, "pointer.png"));
            pointer.setLayoutParams(layLP);
            mPointerLay.addView(pointer);
            // The overlay goes to the WindowManager, not into the activity layout, and is then
            // handed to the handler.
            wm.addView(mPointerLay, wmParams);
            analogTouchHandler.setPointerView(mPointerLay);
        }
    }


    /**
     * 添加提示另按部分按钮隐藏遮罩时，指示位置的箭头
     */
    public void addAlertPointerView() {
        // Needs addPonterViewToParentView to have run first, because pointer and mPointerLay are
        // used. The pointer is shifted right by 370 reference pixels and re-added after the
        // 544x213 alert image, so it sits below the alert in the vertical layout.
        LinearLayout.LayoutParams layLP = new LinearLayout.LayoutParams(int4scalX(57), int4scalX(72));
        layLP.leftMargin = int4scalX(370);
        pointer.setLayoutParams(layLP);
        LinearLayout.LayoutParams alertParams = new LinearLayout.LayoutParams(int4scalX(544), int4scalX(213));
        ImageView alertView = new ImageView(mBaseAdaptActivity.getApplicationContext());
        alertView.setLayoutParams(alertParams);
        alertView.setBackgroundDrawable(Utils.getAssetsDrawable(mBaseAdaptActivity, "alert_dismiss_pointer_view.png"));
        analogTouchHandler.setAlertPointerView(alertView);
        mPointerLay.removeView(pointer);
        mPointerLay.addView(alertView);
        mPointerLay.addView(pointer);
    }


    /**
     * 鼠标指针悬浮窗的布局参数
     */
    private WindowManager.LayoutParams getPointerParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT makes the pointer a separate system-level window above the app rather
        // than part of its view tree.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 背景部分带透明
        wmParams.format = PixelFormat.RGBA_8888;
        /**
         * FLAG_NOT_FOCUSABLE  不可聚焦* FLAG_NOT_TOUCH_MODAL
         * 不影响后面的事件  点击周围后面的view也能获得事件
         */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        return wmParams;
    }


    /**
     * Taking min and max of the metrics keeps the scale landscape-based even in portrait:
     * 1080x2340 metrics give width 2340 and height 1080, so mScalX = 2340/1920 = 1.21875 and
     * mScalY = 1.0.
     */
    public static void initDisplayParams(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        displayWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mScalX = (double) displayWidth / 1920;
        mScalY = (double) displayHeight / 1080;
    }

    /**
     * Converts reference pixels to screen pixels by truncation; with mScalX 1.5 (2880 wide), 57
     * becomes 85.
     */
    public static int int4scalX(int value) {
        return (int) (value * mScalX);
    }

    public static int int4scalY(int value) {
        return (int) (value * mScalY);
    }

    /**
     * Inverse of int4scalX, from screen pixels back to reference pixels, also truncating; it only
     * gives meaningful results after initDisplayParams has set the scale.
     */
    public static int reScalX(int value) {
        return (int) (value / mScalX);
    }

    public static int reScalY(int value) {
        return (int) (value / mScalY);
    }

    public void finish() {
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public boolean dispatchKeyEvent(KeyEvent origEvent) {
        // A true result from the handler makes the activity classes skip their own
        // super.dispatchKeyEvent.
        return analogTouchHandler.dispatchKeyEvent(origEvent);
    }

    public void dispatchGenericMotionEvent(MotionEvent ev) {
        // An event from an unknown device id triggers one rescan; if the id is still not a gamepad
        // the event is dropped here, so only gamepad motion reaches the handler.
        if (!gameControllerIds.contains(ev.getDeviceId())) {
            getGameControllerIds();
            if (!gameControllerIds.contains(ev.getDeviceId())) {
                return;
            }
        }
        analogTouchHandler.dispatchGenericMotionEvent(ev);
    }

    private void getGameControllerIds() {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            // Appends each connected gamepad id not already cached, so the list holds no
            // duplicates.
            if (Utils.isGamepad(InputDevice.getDevice(deviceId))) {
                // This device is a game controller. Store its device ID.
                if (!gameControllerIds.contains(deviceId)) {
                    gameControllerIds.add(deviceId);
                }
            }
        }
    }
}
