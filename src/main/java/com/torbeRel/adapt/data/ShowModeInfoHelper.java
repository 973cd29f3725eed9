/*
 * Keeps a map from gamepad key to an info string for each gamepad announced. Each announcement is
 * shown either through a registered intro-screen listener or as a toast. removeDevice also clears
 * the gamepad's loaded state in TransStandardKeyHelper and GamepadAdapter, but only while a
 * listener is registered. The helper holds the context passed on the first getInstance call,
 * exactly as given.
 */
package com.torbeRel.adapt.data;

import android.content.Context;
import android.widget.Toast;

import com.torbeRel.adapt.activity.GameIntroActivity;
import com.torbeRel.adapt.control.InjectKeys;
import com.torbeRel.adapt.net.GamepadAdapter;

import java.util.HashMap;
import java.util.Map;

public class ShowModeInfoHelper {
    private ShowModeInfoHelper() {
    }

    private Context mContext;
    private static ShowModeInfoHelper instance;
    private Map<String, String> devicesMap = new HashMap<String, String>();
    private IGameIntroActivityShowListener gameIntroShowListener;

    private ShowModeInfoHelper(Context context) {
        mContext = context;
    }

    public static ShowModeInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowModeInfoHelper(context);
        }
        return instance;
    }

    public void addModeInfo(String gamepadKey, String info) {
        // The pair is stored only if the same info text is not already a value. The announcement
        // below still happens for a duplicate.
        if (!devicesMap.containsValue(info))
            devicesMap.put(gamepadKey, info);
        // With no listener and opt injection on, nothing is shown. Otherwise the listener receives
        // the info while GameIntroActivity is showing, and a toast is shown in every other case.
        if (gameIntroShowListener != null || !InjectKeys.isInjectOpt()) {
            if (GameIntroActivity.isShowing && gameIntroShowListener != null) {
                gameIntroShowListener.onDeviceAdd(info);
            } else {
                Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void addOnInfoAddLsn(
            IGameIntroActivityShowListener lsn) {
        // Replaces any earlier listener; passing null turns off both the listener path and
        // removeDevice.
        gameIntroShowListener = lsn;
    }

    public int getShowedGameIntroCount() {
        return devicesMap.size();
    }

    public Map<String, String> getGameIntroShowingInfoList() {
        // Returns the live map, so changes made by a caller affect later counts and lookups.
        return devicesMap;
    }

    public void removeDevice(String gamepadKey) {
        // Does nothing without a listener. For an unknown key, the listener receives null, because
        // HashMap.remove returns null.
        if (gameIntroShowListener != null) {
            TransStandardKeyHelper.getInstance(mContext).removeLoadedGamepad(gamepadKey);
            GamepadAdapter.getInstance(mContext).removeGamepadModelLoadStatus(gamepadKey);
            String gamepadInfo = devicesMap.remove(gamepadKey);
            gameIntroShowListener.onDeviceRemove(gamepadInfo);
        }
    }

    public interface IGameIntroActivityShowListener {
        public void onDeviceAdd(String device);

        public void onDeviceRemove(String device);
    }
}
