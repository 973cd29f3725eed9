/*
 * Static feature switches held in string fields. Each isX method returns true only when its string
 * equals "true" exactly, so any other text reads as false. isTestEnvironment is the inverse of the
 * isInject switch, and it forces isInjectMouse and isInjectOpt on. Other classes call these
 * methods to choose file paths and UI behaviour.
 */
package com.torbeRel.adapt.control;

import android.text.TextUtils;

public abstract class InjectKeys {
    public static final String STV_SDK_VERSION = "20";
    public static String secretKey = "YOUR_SECRET_KEY";

    private static String isInject = "isInjectValue";

    private static String editModelSwitch = "editModelSwitchValue";

    private static String leftStickerMoveMode = "leftStickerMoveModeValue";

    private static String injectLogoSwich = "injectLogoSwichValue";

    /**
     * As shown, this switch and the mouse, opt and statistics switches are the only ones set to
     * "true".
     */
    private static String supportKeyOnAndOn = "true";

    private static String injectMouseSwich = "true";

    private static String injectOptSwich = "true";

    private static String enableDownloadXiaoYSwich = "enableDownloadXioaYSwichValue";

    private static String addStatisticsSwich = "true";

    private static String forceDownloadXiaoY = "forceDownloadXiaoYValue";

    private static String disableSystemBack = "disableSystemBackValue";

    private static String alertDismissPointer = "alertDismissPointerValue";

    public static boolean isEditMode() {
        return editModelSwitch.equals("true");
    }

    public static boolean isTestEnvironment() {
        // True whenever isInject holds anything other than exactly "true".
        return !isInject.equals("true");
    }

    public static String getLeftStickerMode() {
        // Turns a null or empty mode into "", so callers never receive null.
        return (TextUtils.isEmpty(leftStickerMoveMode)) ? "" : leftStickerMoveMode;
    }

    public static boolean isForceDownloadXiaoy() {
        return forceDownloadXiaoY.equals("true");
    }

    public static boolean isInjectLogo() {
        return injectLogoSwich.equals("true");
    }

    public static boolean isInjectMouse() {
        // In a test environment this returns true regardless of injectMouseSwich, and isInjectOpt
        // below works the same way.
        return isTestEnvironment() || injectMouseSwich.equals("true");
    }

    public static boolean isInjectOpt() {
        return isTestEnvironment() || injectOptSwich.equals("true");
    }

    public static boolean isEnableDownloadXiaoY() {
        return enableDownloadXiaoYSwich.equals("true");
    }

    public static boolean isAddStatistics() {
        return addStatisticsSwich.equals("true");
    }

    public static Class<?> getGameActivity() {
        // Always returns null, so callers get no game activity class from here.
        return null;
    }

    public static boolean isDisableBackBtn() {
        return disableSystemBack.equals("true");
    }

    public static boolean isSupportKeyOnAndOn() {
        return supportKeyOnAndOn.equals("true");
    }

    public static boolean isAlertDisPointer() {
        return alertDismissPointer.equals("true");
    }
}
