/*
 * Tracks live activities through lifecycle callbacks registered in onCreate, adding each one on
 * creation and removing it on destruction. exit finishes every tracked activity that is not
 * already finishing.
 */
package com.belrero.lib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，exit() 关闭全部页面。
 */
public class BaseApplication extends Application {

    /**
     * Holds strong references from creation to destruction, in creation order.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** 关闭所有打开的页面 */
    public void exit() {
        // Iterates over a copy, so the loop is unaffected if the list changes while activities are
        // being finished.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Activities already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
