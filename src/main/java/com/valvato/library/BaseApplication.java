package com.valvato.library;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application Context for the library's static helpers.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
