package com.torbeRel.adapt.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.utils.Encrypt;
import com.torbeRel.adapt.utils.FileUtils;
import com.torbeRel.adapt.utils.LOG;
import com.torbeRel.adapt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches adapter files from the adapter server: a gamepad's standard key-map file and the game's
 * touch-mapping file. Each is saved where its helper reads it, and the listeners are told on the
 * main thread. The server's address is the manifest's ADAPTER_SERVER_URL meta-data.
 */
public class GamepadAdapter {
    private static final String TAG = "GamepadAdapter";
    public static final String META_SERVER_URL = "ADAPTER_SERVER_URL";
    private static final int TIMEOUT = 10 * 1000;

    public enum GamepadAdapterLoadFileType {
        ADAPTER_FIEL, CLICK_FILE
    }

    public interface OnLoadCompletedListener {
        void onLoadCompleted(GamepadAdapterLoadFileType type, String name);
    }

    private static GamepadAdapter instance;
    private Context mContext;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<OnLoadCompletedListener> listeners = new ArrayList<OnLoadCompletedListener>();
    /**
     * Gamepads whose key-map file was asked for, and those whose touch mapping was.
     */
    private Set<String> requestedDevs = new HashSet<String>();
    private Set<String> loadedModels = new HashSet<String>();
    /**
     * Each gamepad's name under its key, which also carries the descriptor.
     */
    private Map<String, String> devNames = new HashMap<String, String>();

    private GamepadAdapter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GamepadAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GamepadAdapter(context);
        }
        return instance;
    }

    public void addGamepadAdapterLoadCompletedListener(OnLoadCompletedListener listener) {
        listeners.add(listener);
    }

    public boolean needReloadDev(String padKey) {
        return !requestedDevs.contains(padKey);
    }

    /**
     * Asks the server for the device's key-map file and saves it unchanged where
     * TransStandardKeyHelper reads it.
     */
    public void loadAdapterFileByDevId(final String padKey, String devName, String devId) {
        requestedDevs.add(padKey);
        devNames.put(padKey, devName);
        String target = FileUtils.getKeyMapPath(mContext) + Encrypt.encryptToMD5(padKey);
        fetch("keymap/" + encode(devName) + "/" + encode(devId), target,
                GamepadAdapterLoadFileType.ADAPTER_FIEL, padKey);
    }

    /**
     * Once per gamepad: reports its mode line, which names it without the descriptor, and asks the
     * server for this game's touch mapping.
     */
    public void loadGamepadModel(String gamepadKey) {
        if (!loadedModels.add(gamepadKey)) {
            return;
        }
        String name = devNames.containsKey(gamepadKey) ? devNames.get(gamepadKey) : gamepadKey;
        ShowModeInfoHelper.getInstance(mContext).addModeInfo(gamepadKey, "Gamepad: " + name);
        fetch("touchmap/" + encode(mContext.getPackageName()) + "/" + encode(gamepadKey),
                KeyTransTouchHelper.getKeypropNameFromSD(mContext), GamepadAdapterLoadFileType.CLICK_FILE,
                gamepadKey);
    }

    public void removeGamepadModelLoadStatus(String gamepadKey) {
        requestedDevs.remove(gamepadKey);
        loadedModels.remove(gamepadKey);
    }

    /**
     * The adapter server's base address, ending with "/", or null when the manifest gives none.
     */
    public static String getServerUrl(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String url = ai.metaData == null ? null : ai.metaData.getString(META_SERVER_URL);
            return url == null || url.endsWith("/") ? url : url + "/";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return text;
        }
    }

    /**
     * Off the main thread: saves the server's file at target, then tells the listeners. A missing
     * file or an unreachable server saves and tells nothing.
     */
    private void fetch(final String path, final String target, final GamepadAdapterLoadFileType type,
                       final String name) {
        final String server = getServerUrl(mContext);
        if (server == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = download(server + path);
                if (data == null || !save(data, target)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnLoadCompletedListener listener : new ArrayList<OnLoadCompletedListener>(listeners)) {
                            listener.onLoadCompleted(type, name);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return Utils.readAll(in);
            }
        } catch (IOException e) {
            LOG.w(TAG, "download " + url + " e = " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean save(byte[] data, String target) {
        File file = new File(target);
        FileUtils.makesureFolder(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LOG.e(TAG, "save " + target + " e = " + e.getMessage());
            return false;
        }
    }
}
