/*
 * Downloads the APK from the link cached in LocalCacher and opens the system installer for it.
 * checkUpdate starts a background thread that runs downloadApk, then posts back to the main looper
 * through mHandler, where installApk launches the install screen or a failure toast is shown.
 */
package com.dallafen.znaj.view.round;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载缓存的新版本链接，下载完成后打开安装界面
 */
public class UpdateManager {

    private static final String APK_NAME = "update.apk";

    private Context mContext;
    /**
     * Bound to the main looper so the result reaches the UI thread whichever thread created the
     * manager.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        // 下载期间界面可能已关闭，用 Application 的 Context
        this.mContext = context.getApplicationContext();
    }

    /**
     * 检测软件更新：子线程下载，主线程安装
     */
    public void checkUpdate() {
        final String url = LocalCacher.getVersionUrl();
        // The toast is shown on the calling thread, so checkUpdate must be called from a thread
        // with a looper, normally the main thread.
        Config.setToast(mContext, "正在下载新版本，请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apkFile = downloadApk(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apkFile != null) {
                            installApk(apkFile);
                        } else {
                            Config.setToast(mContext, "下载失败，请稍后再试");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载安装包，失败返回 null
     */
    private File downloadApk(String urlStr) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Ten seconds to connect and thirty seconds per read before an IOException ends the
            // download with null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.connect();
            // Any status other than 200 returns null without writing a file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File dir = mContext.getExternalFilesDir(null);
            // Shared storage can be unavailable and then gives null, so app-internal storage is
            // used instead.
            if (dir == null) {
                dir = mContext.getFilesDir();
            }
            // The same file name is reused, so each download overwrites the previous one.
            File apkFile = new File(dir, APK_NAME);
            is = conn.getInputStream();
            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return apkFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 打开安装界面
     */
    private void installApk(File apkFile) {
        try {
            // The authority must match a FileProvider declared for this package, and the file's
            // directory must be one it shares, or getUriForFile throws and the failure toast is
            // shown.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the Application context is not an Activity; the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Config.setToast(mContext, "安装失败，请稍后再试");
        }
    }
}
