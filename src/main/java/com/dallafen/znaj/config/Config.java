/*
 * Groups stateless helpers used across the app: toasts, network checks, SMS sending, Base64 text
 * conversion, time formatting, version lookup, phone-number and dual-SIM checks, asset reading,
 * and an identity request whose answer is written into LocalCacher. No helper keeps state between
 * calls; each takes what it needs as arguments.
 */
package com.dallafen.znaj.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dallafen.znaj.net.NetResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;

/**
 * 公共工具方法
 */
public class Config {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //    提示
    public static void setToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查网络，不可用时提示
     */
    public static boolean isNetWorkAvailables(Context context) {
        // Delegates to isNetworkAvailable and only adds the toast, so both methods always agree on
        // the result.
        boolean available = isNetworkAvailable(context);
        if (!available) {
            setToast(context, "网络不可用，请检查网络");
        }
        return available;
    }

    /**
     * 检查网络，不提示
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network instead of failing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which also counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 发送短信（门锁指令都很短，一条发完）
     *
     * @param context 上下文
     * @param text    短信内容
     * @param number  电话
     */
    public static void sendMessage(Context context, String text, String number) {
        // Sent as a single part with no sent or delivery intents, so the caller gets no report of
        // success, and text longer than one SMS is not split here.
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }

    /**
     * Base64 加密，NO_WRAP 不带换行，可直接拼进 json 和表单
     */
    public static String getBase64(String str) {
        // Null maps to an empty string instead of an exception, here and in getFromBase64.
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 解密，无法解码时原样返回
     */
    public static String getFromBase64(String str) {
        if (str == null) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 comes back unchanged, so a caller cannot tell decoded
            // text from undecodable input.
            return str;
        }
    }

    //    当前时间
    public static String getTitle() {
        return getTitle(System.currentTimeMillis());
    }

    //    指定时间
    public static String getTitle(long millis) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe; the
        // text uses the device time zone and locale and is always nineteen characters in this
        // pattern.
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(millis));
    }

    //    当前版本号
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown version when the package lookup fails.
            return 0;
        }
    }

    //    手机号格式
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly eleven digits starting with 1 and a second digit from 3 to 9:
        // "13912345678" matches, while "12912345678" or any twelve-digit number does not.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 是否双卡：与 MainActivity 拨号取卡一致，用 TelecomManager 的可通话账户数判断，
     * 没有 READ_PHONE_STATE 权限时 MainActivity 也不选卡，这里返回 false
     */
    public static boolean isMultiSim(Context context) {
        // The phone-account query used below needs API 23, so older devices count as single SIM.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // More than one call-capable account, for example two, means dual SIM; one or zero
            // means single.
            return telecomManager != null && telecomManager.getCallCapablePhoneAccounts().size() > 1;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取 assets 下的文件
     */
    public static String getJson(Context context, String fileName) {
        // Lines are appended without their line breaks, which is harmless for JSON; on an
        // IOException the text read so far is returned, or an empty string if opening failed.
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 账号身份确认，缓存身份和锁编号
     */
    public static void getIdentity(Context context) {
        // Runs asynchronously, so the method returns before the answer arrives; the result is only
        // cached, and failures are just logged.
        new NetResource(context).getIdentity(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e---->", "" + e);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Only a "success" reply is cached; values are turned into text with "" +, so a
                // missing key is stored as the text "null".
                if ("success".equals(map.get("msg"))) {
                    LocalCacher.cacheRole("" + map.get("type"));
                    LocalCacher.cacheLocknumber("" + map.get("locknumber"));
                }
            }
        }, LocalCacher.getWtell());
    }
}
