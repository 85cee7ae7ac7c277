/*
 * Sets up LocalCacher at process start, before any activity reads the cache.
 */
package com.dallafen.znaj;

import android.app.Application;

import com.dallafen.znaj.config.LocalCacher;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalCacher.init(this);

    }
}
