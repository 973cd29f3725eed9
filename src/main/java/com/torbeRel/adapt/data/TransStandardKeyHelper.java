/*
 * Translates raw gamepad key codes into standard key codes for each device, using mappings loaded
 * from JSON. A device is identified by its name, with spaces replaced by underscores, plus its
 * descriptor on versions that Utils accepts. updateStandardKeyList first looks for an encrypted
 * file under the key-map path, named by the MD5 of that identifier, and otherwise searches a
 * bundled asset array. Each parsed mapping is added to a static list that dispatchkey searches for
 * the event's device. When GamepadAdapter reports a loaded adapter file, the matching entry is
 * dropped and read again from storage.
 */
package com.torbeRel.adapt.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbeRel.adapt.net.GamepadAdapter;
import com.torbeRel.adapt.utils.Base64Coder;
import com.torbeRel.adapt.utils.Encrypt;
import com.torbeRel.adapt.utils.FileUtils;
import com.torbeRel.adapt.utils.LOG;
import com.torbeRel.adapt.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransStandardKeyHelper {
	private static final String TAG = "TransStandardKeyHelper";
	
	private static final String ASSETS_STANDARD_KEY_FILE_NAME = "assets_standard_keymap";
	private static final String AXIS_X_KEY = "AXIS_X_KEY";
	private static final String AXIS_Y_KEY = "AXIS_Y_KEY";
	private static final String AXIS_RX_KEY = "AXIS_RX_KEY";
	private static final String AXIS_RY_KEY = "AXIS_RY_KEY";
	private static final String AXIS_X_OFFSET = "AXIS_X_OFFSET";
	private static final String AXIS_Y_OFFSET = "AXIS_Y_OFFSET";
	private static final String AXIS_RX_OFFSET = "AXIS_RX_OFFSET";
	private static final String AXIS_RY_OFFSET = "AXIS_RY_OFFSET";
	
	/**
	 * One device's mapping. keytransKeyMaps goes from raw key code to standard key code, and the
	 * four transed axis fields name which MotionEvent axis stands in for each stick axis. They
	 * default to X, Y, Z and RZ with zero offsets when no file overrides them.
	 */
	public class StandardKeyInfo {
		public String gamepadKey;
		public HashMap<Integer, Integer> keytransKeyMaps = new HashMap<Integer, Integer>();

		public int transedAxisX = MotionEvent.AXIS_X;
		public int transedAxisY = MotionEvent.AXIS_Y;
		public int transedAxisRX = MotionEvent.AXIS_Z;
		public int transedAxisRY = MotionEvent.AXIS_RZ;
		public double axisXoffset = 0.0;
		public double axisYoffset = 0.0;
		public double axisRXoffset = 0.0;
		public double axisRYoffset = 0.0;
	}
	/**
	 * Static, so entries outlive any one helper and getStandardKeyInfo can be called without an
	 * instance; lookups scan it linearly by gamepadKey.
	 */
	private static List<StandardKeyInfo> standardKeyList = new ArrayList<StandardKeyInfo>();
	
	private Context mContext;
	/**
	 * Holds the text of the last JSON parsed for any device, as returned by getKeyAdaptString.
	 */
	private String displayAdaptKeyString = null;
	
	private static TransStandardKeyHelper instance;

	private TransStandardKeyHelper() {
	}

	private TransStandardKeyHelper(Context context) {
		this.mContext = context;
		// Registering here makes each adapter-file load reported by GamepadAdapter call
		// removeKeysMapAndReload with that file name.
		GamepadAdapter.getInstance(mContext)
				.addGamepadAdapterLoadCompletedListener(
						fileLoadComplete);
	}
	
	private GamepadAdapter.OnLoadCompletedListener fileLoadComplete = new GamepadAdapter.OnLoadCompletedListener() {
		@Override
		public void onLoadCompleted(GamepadAdapter.GamepadAdapterLoadFileType fileType,
				String fileName) {
			if (fileType == GamepadAdapter.GamepadAdapterLoadFileType.ADAPTER_FIEL) {
				removeKeysMapAndReload(fileName);
			}
		}
	};

	/**
	 * Creates the single instance lazily; the context from the first call is kept and contexts
	 * passed later are ignored.
	 */
	public static TransStandardKeyHelper getInstance(Context context) {
		if (null == instance) {
			instance = new TransStandardKeyHelper(context);
		}
		return instance;
	}
	
	private boolean isGamepadLoaded(String gamepadKey) {
		return getStandardKeyInfo(gamepadKey) != null;
	}

	@SuppressLint("NewApi")
	public static String getGamepadKeyWithoutSpacing(InputDevice dev) {
		if (dev == null)
			return "";
		// Example: a device named "Pad One" gives "Pad_One_" followed by its descriptor, or just
		// "Pad_One" when Utils rejects the version. The same string keys the list and is hashed
		// for the storage file name.
		if (Utils.isKeyAdaptableMinVersion()) {
			return getGamepadNameWithoutSpacing(dev) + "_"
					+ dev.getDescriptor();
		} else {
			return getGamepadNameWithoutSpacing(dev);
		}
	}

	private static String getGamepadNameWithoutSpacing(InputDevice dev) {
		return dev.getName().replaceAll(" ", "_");
	}
	
	private void removeKeysMapAndReload(String fileName) {
		
		// Dropping the old entry before reloading keeps getStandardKeyInfo, which returns the
		// first match, from handing out a stale mapping.
		StandardKeyInfo info = getStandardKeyInfo(fileName);
		standardKeyList.remove(info);
		this.loadStandardKeyFromSD(fileName);
	}

	public void updateStandardKeyList(InputDevice dev) {

		String padKeyAndFileName = getGamepadKeyWithoutSpacing(dev);
		
		// Only devices without an entry are loaded, so repeated calls for a connected pad do no
		// file work.
		if(!this.isGamepadLoaded(padKeyAndFileName)) {
			
			// A file in storage takes precedence over the bundled asset list.
			if(isSDJsonFileExists(padKeyAndFileName)) {
				this.loadStandardKeyFromSD(padKeyAndFileName);
			} else {
				this.loadStandardKeyFromAssets(dev);
			}

			GamepadAdapter mAdapter = GamepadAdapter.getInstance(mContext);
			// GamepadAdapter decides whether to fetch the adapter file and model for this device,
			// passing the name and descriptor separately.
			if (mAdapter.needReloadDev(padKeyAndFileName)) {
				String mDevName = getGamepadNameWithoutSpacing(dev);
				String devIDString = getGamepadDesc(dev);

				mAdapter.loadAdapterFileByDevId(
						padKeyAndFileName, mDevName, devIDString);
				mAdapter.loadGamepadModel(padKeyAndFileName);
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private String getGamepadDesc(InputDevice dev) {
		return Utils.isKeyAdaptableMinVersion() ? dev.getDescriptor() : "";
	}
	
	@SuppressLint("NewApi")
	private boolean loadStandardKeyFromAssets(InputDevice dev) {
		String text = Utils.getStandardFileFromAssets(mContext, ASSETS_STANDARD_KEY_FILE_NAME);
		if(text != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(text);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject ob = (JSONObject)jsonArray.get(i);
					String gamepadName = ob.getString("GAMEPAD_NAME");
					String gamepadId = ob.getString("GAMEPAD_DESCRIPTOR");
					// Entries match on the underscored name. On versions that use descriptors, the
					// descriptor must match too, or the search moves to the next entry. The first
					// full match is parsed and ends the search with true.
					if(gamepadName.equals(getGamepadNameWithoutSpacing(dev))) {
						if(Utils.isKeyAdaptableMinVersion()) {
							if(gamepadId.equals(dev.getDescriptor())) {
								this.parseStandardKeyMapFromJson(ob, getGamepadKeyWithoutSpacing(dev));
							} else {
								continue;
							}
						}
						else {
							this.parseStandardKeyMapFromJson(ob, getGamepadKeyWithoutSpacing(dev));
						}
						
						return true;
					}
				}
			} catch (JSONException e) {
				LOG.e(TAG, "loadStandardKeyFromAssets e =" + e.getMessage());
			}
		}
		// False when the asset is absent, no entry matches, or the JSON is malformed.
		return false;
	}
	
	private boolean isSDJsonFileExists(String keyName) {
		File f = new File(this.getStandardKeyFileName(keyName));		
		return f.exists();
	}
	
	private String getStandardKeyFileName(String fileName) {
		// The file name is the MD5 of the device identifier, appended to the key-map path.
		return FileUtils.getKeyMapPath(mContext) + Encrypt.encryptToMD5(fileName);
	}

	private void loadStandardKeyFromSD(String padKeyAndFileName) {

		String fileName = getStandardKeyFileName(padKeyAndFileName);
		JSONObject jsonObj = this.readJsonFromSD(fileName);
		// A missing or undecodable file makes readJsonFromSD return null, which
		// parseStandardKeyMapFromJson ignores, so the device stays unloaded.
		this.parseStandardKeyMapFromJson(jsonObj, padKeyAndFileName);
	}

	private void parseStandardKeyMapFromJson(JSONObject jsonObj,
			String padKeyAndFileName) {

		if (jsonObj == null) {
			return;
		}
		// Set before the fields are checked, so it holds this text even when a required field
		// below is missing.
		displayAdaptKeyString = jsonObj.toString();

		JSONObject keyObj = null; 
		String axisX = null;
		String axisY = null;
		String axisRX = null;
		String axisRY = null;
		String axisXoffset = null;
		String axisYoffset = null;
		String axisRXoffset = null;
		String axisRYoffset = null;

		// STANDARD_KEYS and the four axis names are required; if any is absent, the method logs it
		// and adds nothing.
		try {
			keyObj = (JSONObject) jsonObj.get("STANDARD_KEYS");
			axisX = (String) jsonObj.get(AXIS_X_KEY);
			axisY = (String) jsonObj.get(AXIS_Y_KEY);
			axisRX = (String) jsonObj.get(AXIS_RX_KEY);
			axisRY = (String) jsonObj.get(AXIS_RY_KEY);
		} catch (JSONException e) {
			LOG.e(TAG, "parseStandardKeyMapFromJson e = " + e.getMessage());
			return;
		}
		
		// Each offset is optional and read in its own try, so an absent offset leaves only that
		// offset at zero.
		try {
			axisXoffset = (String) jsonObj.get(AXIS_X_OFFSET);
		} catch (JSONException e) {
			LOG.w(TAG, "parseStandardKeyMapFromJson e = " + e.getMessage());
		}
		try {
			axisYoffset = (String) jsonObj.get(AXIS_Y_OFFSET);
		} catch (JSONException e) {
			LOG.w(TAG, "parseStandardKeyMapFromJson e = " + e.getMessage());
		}
		try {
			axisRXoffset = (String) jsonObj.get(AXIS_RX_OFFSET);
		} catch (JSONException e) {
			LOG.w(TAG, "parseStandardKeyMapFromJson e = " + e.getMessage());
		}
		try {
			axisRYoffset = (String) jsonObj.get(AXIS_RY_OFFSET);
		} catch (JSONException e) {
			LOG.w(TAG, "parseStandardKeyMapFromJson e = " + e.getMessage());
		}

		StandardKeyInfo info = new StandardKeyInfo();
		info.gamepadKey = padKeyAndFileName;

		info.transedAxisX = Integer.parseInt(axisX);
		info.transedAxisY = Integer.parseInt(axisY);
		info.transedAxisRX = Integer.parseInt(axisRX);
		info.transedAxisRY = Integer.parseInt(axisRY);
		// The literal string "null" counts as absent and keeps the 0.0 default.
		if (!TextUtils.isEmpty(axisXoffset) && !axisXoffset.equals("null"))
			info.axisXoffset = Double.parseDouble(axisXoffset);
		if (!TextUtils.isEmpty(axisYoffset) && !axisYoffset.equals("null"))
			info.axisYoffset = Double.parseDouble(axisYoffset);
		if (!TextUtils.isEmpty(axisRXoffset) && !axisRXoffset.equals("null"))
			info.axisRXoffset = Double.parseDouble(axisRXoffset);
		if (!TextUtils.isEmpty(axisRYoffset) && !axisRYoffset.equals("null"))
			info.axisRYoffset = Double.parseDouble(axisRYoffset);

		// Maps each raw key code (the value) to its standard key code (the name)
		Iterator<String> iterator = keyObj.keys();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			// Entries whose value is not a numeric string are logged and skipped, and a repeated
			// raw code overwrites the earlier one. Example: name "96" with value "188" maps raw
			// 188 to 96.
			try {
				info.keytransKeyMaps.put(
						Integer.valueOf((String) keyObj.get(key)),
						Integer.valueOf(key));
			} catch (NumberFormatException e) {
				LOG.e(TAG, "e = " + e.getMessage());
			} catch (JSONException e) {
				LOG.e(TAG, "e = " + e.getMessage());
			}
		}

		// Appended without removing an earlier entry for the same key; updateStandardKeyList
		// checks isGamepadLoaded first and removeKeysMapAndReload removes first.
		standardKeyList.add(info);
	}

	/**
	 * Returns the standard code for the event's raw key code. When the device has no entry or the
	 * key is unmapped, the raw code comes back unchanged. It loads nothing itself, so
	 * updateStandardKeyList must already have run for the device.
	 */
	public int dispatchkey(KeyEvent event) {

		int rawKeyCode = event.getKeyCode();

		InputDevice dev = event.getDevice();
		String gamepadKey = getGamepadKeyWithoutSpacing(dev);
		StandardKeyInfo info = getStandardKeyInfo(gamepadKey);
		
		if (info != null) {
			if (info.keytransKeyMaps.containsKey(rawKeyCode)) {
				return info.keytransKeyMaps.get(rawKeyCode);
			}
		}
		return rawKeyCode;
	}

	/**
	 * The file holds Base64 text, which is decoded and then DES-decrypted with a key from
	 * Utils.getSignaturesMD5 before JSON parsing. Line breaks are dropped while the lines are
	 * joined.
	 */
	private JSONObject readJsonFromSD(String inFile) {
		JSONObject json = null;
		try {
			FileInputStream in = new FileInputStream(new File(inFile));

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			StringBuffer sjson = new StringBuffer();
			String readStr;
			try {
				while ((readStr = br.readLine()) != null) {
					sjson.append(readStr);
				}
			} finally {
				br.close();
			}

			byte[] da = Base64Coder.decode(sjson.toString().toCharArray());
			String signStr = Utils.getSignaturesMD5(mContext);
			byte[] dec = Encrypt.desDecrypt(da, signStr);
			json = new JSONObject(new String(dec));

		} catch (IOException e) {
			LOG.e(TAG, "readJsonFromSD IOException e = " + e.getMessage());
		} catch (JSONException e) {
			LOG.e(TAG, "readJsonFromSD JSONException e = " + e.getMessage());
		} catch (Exception e) {
			// Any other failure, including in decryption, is logged, and null is returned.
			LOG.e(TAG, "readJsonFromSD Exception e = " + e.getMessage());
		}
		return json;
	}

	public static StandardKeyInfo getStandardKeyInfo(String gamepadKey) {
		for (StandardKeyInfo info : standardKeyList) {
			if (info.gamepadKey.equals(gamepadKey))
				return info;
		}
		return null;
	}
	
	/**
	 * Removes the last matching entry; if none matches, remove(null) leaves the list unchanged.
	 */
	public void removeLoadedGamepad(String gamepadKey){
		StandardKeyInfo infoTemp = null;
		for (StandardKeyInfo info : standardKeyList) {
			if (info.gamepadKey.equals(gamepadKey))
                infoTemp = info;
		}
		standardKeyList.remove(infoTemp);
	}

	/**
	 * Reports the last parsed JSON, or a fixed message if nothing has been parsed yet.
	 */
	public String getKeyAdaptString() {
		return (this.displayAdaptKeyString == null ? "adaptKey is null"
				: this.displayAdaptKeyString);
	}

}
