package com.torbeRel.adapt.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities so they can all be closed at once.
 */
public class MyActiviyManager {
    private static MyActiviyManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private MyActiviyManager() {
    }

    public static MyActiviyManager getActivityManager() {
        if (instance == null) {
            instance = new MyActiviyManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The last added activity that is still tracked, or null when none is.
     */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void exitSystem(Context context) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * The top running task's top component, such as "com.example/com.example.Main", or "" when
     * none is known.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.flattenToString();
    }
}
