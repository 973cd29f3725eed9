package com.torbeRel.adapt.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private Context mContext;

    private ToastUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A light wrapper over the current context, so it is made afresh on each call.
     */
    public static ToastUtil getInstance(Context context) {
        return new ToastUtil(context);
    }

    public void makeText(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
