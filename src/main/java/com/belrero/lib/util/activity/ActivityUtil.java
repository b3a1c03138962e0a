/*
 * Starts another activity by class through an explicit Intent built from the calling activity.
 */
package com.belrero.lib.util.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转。
 */
public class ActivityUtil {

    public static void openActivity(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }
}
