/*
 * Keeps one process-wide list of open activities behind a single eagerly created instance, so
 * screens can register themselves and later all be finished in one call. The list is static and
 * has no locking of its own.
 */
package com.dallafen.znaj.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理容器，双击返回键时关闭所有界面
 */
public class AtyContainer {

    private static AtyContainer instance = new AtyContainer();
    private static List<Activity> activityStack = new ArrayList<>();

    private AtyContainer() {
    }

    public static AtyContainer getInstance() {
        return instance;
    }

    //    添加界面
    public void addActivity(Activity aty) {
        activityStack.add(aty);
    }

    //    移除界面
    public void removeActivity(Activity aty) {
        activityStack.remove(aty);
    }

    /**
     * 关闭所有界面。先复制再清空，onDestroy 里的 removeActivity 不会影响遍历
     */
    public void finishAllActivity() {
        List<Activity> list = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : list) {
            // Null entries and activities that are already finishing are skipped, so finish is
            // never called twice on the same screen.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
