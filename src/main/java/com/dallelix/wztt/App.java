package com.dallelix.wztt;

import android.app.Activity;
import android.app.Application;

import com.dallelix.wztt.utils.TGAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: registers its context (and with it the Realm) and keeps the screens that
 * added themselves, so that onTerminate can close them all.
 */
public class App extends Application {

    private static App mInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        TGAppHelper.registerContext(this);
    }

    public static App getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    @Override
    public void onTerminate() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
        super.onTerminate();
    }
}
