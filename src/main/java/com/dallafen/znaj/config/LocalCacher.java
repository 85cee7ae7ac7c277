/*
 * Persists the app's login session, lock settings and cached server data as key/value entries in
 * one private SharedPreferences file named by APP_ID, so they survive restarts. Every accessor is
 * static and uses the two static fields that init sets, so init must run before any other call or
 * those fields are still null and the call throws NullPointerException. Each cache and clear
 * method writes through the one shared editor and commits at once, and each getter returns a fixed
 * default for its key when no entry exists. Almost all values are strings; only the SIM type is
 * stored as an int.
 */
package com.dallafen.znaj.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存到本地的类，下次启动直接从本地读取
 */

public class LocalCacher {

    /**
     * Used as the preferences file name; if this string changed, a different, empty file would be
     * opened and every value saved under the old name would no longer be found.
     */
    public static final String APP_ID = "com.dallafen.znaj";

    public final static String KEY_TOKEN = "token";
    public final static String KEY_TYPE = "type";//模式
    public final static String KEY_LOGINWTELL = "LoginWtell";//手机号
    public final static String KEY_LOGINID = "LoginId";//手机设备号
    public final static String KEY_JURISDICTION = "MaximumAuthority";//最高权限
    public final static String KEY_LOGINSTATUS = "LoginStatus";//登录状态
    public final static String KEY_MODIFYID = "modifyId";//修改标记
    public final static String KEY_LOCKNUMBER = "locknumber";//锁编号
    public final static String KEY_FIRST = "first";//第一次开机
    public final static String KEY_UPLOADDATA = "uploadData";//离线数据
    public final static String KEY_NOTICE = "NoticeInformation";//通知
    public final static String KEY_LOGINUSERID = "LoginUserId";//用户id
    public final static String KEY_SIM = "SelectedSIM";//sim卡类型
    public final static String KEY_MESS_NUMBER = "messNumber";//消息数量
    /**
     * Read and written only by cacheLock, getLock and clearLock, whatever the key's name suggests.
     */
    public final static String KEY_VERSION_URL = "versionUrl";
    public final static String KEY_LOCK = "lock";
    public final static String KEY_TEMP_LOCK = "temporary_lock";//临时锁类型

    /**
     * Shared by every getter; it stays null until init runs.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every write; each put or remove is committed right away, so edits
     * are never batched.
     */
    private static SharedPreferences.Editor mEditor;


    /**
     * Calling this again simply replaces both fields with a fresh handle on the same file, so the
     * values already stored are kept.
     */
    public static final void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

//  第一次开机
    public static void setFirst(String first){
        // commit writes synchronously on the calling thread; its boolean result is not checked
        // here.
        mEditor.putString(KEY_FIRST,first).commit();
    }

    public static String getFirst(){
        // Returns "0" until setFirst stores a value, so "0" also means that nothing has been
        // stored yet.
        return mSharedPreferences.getString(KEY_FIRST,"0");
    }

    //    登录状态
    public static void cacheLoginStatus(String status) {
        mEditor.putString(KEY_LOGINSTATUS, status).commit();
    }

    public static String getLoginStatus() {
        // Returns "0" when no status is stored, which is also what callers see after
        // clearLoginStatus.
        return mSharedPreferences.getString(KEY_LOGINSTATUS, "0");
    }

    public static void clearLoginStatus() {
        mEditor.remove(KEY_LOGINSTATUS).commit();
    }
//    最高权限
    public static void cacheHighest(String number) {
        mEditor.putString(KEY_JURISDICTION, number).commit();
    }

    public static String getHighest() {
        return mSharedPreferences.getString(KEY_JURISDICTION, "");
    }

    public static void clearHighest() {
        mEditor.remove(KEY_JURISDICTION).commit();
    }

//    token
    public static void cacheToken(String token) {
        mEditor.putString(KEY_TOKEN, token).commit();
    }

    public static String getToken() {
        // Returns null, not an empty string, when no token is cached, so callers must check for
        // null.
        return mSharedPreferences.getString(KEY_TOKEN, null);
    }

    public static void clearToken() {
        mEditor.remove(KEY_TOKEN).commit();
    }
//    模式
    public static void cacheRole(String Role) {
        mEditor.putString(KEY_TYPE, Role).commit();
    }

    public static String getRole() {
        return mSharedPreferences.getString(KEY_TYPE, null);
    }

    public static void clearRole() {
        mEditor.remove(KEY_TYPE).commit();
    }

//    电话号码
    public static void cacheWtell(String tell) {
        mEditor.putString(KEY_LOGINWTELL, tell).commit();
    }

    public static String getWtell() {
        return mSharedPreferences.getString(KEY_LOGINWTELL, null);
    }

    public static void clearWtell() {
        mEditor.remove(KEY_LOGINWTELL).commit();
    }

//    修改标记
    public static void cacheModify(String id) {
        mEditor.putString(KEY_MODIFYID, id).commit();
    }

    public static String getModify() {
        // Defaults to an empty string when no mark is stored.
        return mSharedPreferences.getString(KEY_MODIFYID, "");
    }

    public static void clearModify() {
        mEditor.remove(KEY_MODIFYID).commit();
    }

//    锁编号
    public static void cacheLocknumber(String Locknumber) {
        mEditor.putString(KEY_LOCKNUMBER, Locknumber).commit();
    }

    public static String getLocknumber() {
        // Defaults to "0" when no lock number is stored.
        return mSharedPreferences.getString(KEY_LOCKNUMBER, "0");
    }
    public static void clearLocknumber() {
        mEditor.remove(KEY_LOCKNUMBER).commit();
    }

//    手机id
    public static void cacheId(String id) {
        mEditor.putString(KEY_LOGINID, id).commit();
    }

    public static String getId() {
        return mSharedPreferences.getString(KEY_LOGINID, null);
    }

    public static void clearId() {
        mEditor.remove(KEY_LOGINID).commit();
    }

//    用户id
    public static void cacheUserId(String userId) {
        mEditor.putString(KEY_LOGINUSERID, userId).commit();
    }

    public static String getUserId() {
        return mSharedPreferences.getString(KEY_LOGINUSERID, null);
    }

    public static void clearUserId() {
        mEditor.remove(KEY_LOGINUSERID).commit();
    }

//  缓存离线数据
    public static void cacheData(String dataStr) {
        mEditor.putString(KEY_UPLOADDATA, dataStr).commit();
    }

    public static String getData() {
        return mSharedPreferences.getString(KEY_UPLOADDATA, null);
    }

    public static void clearData() {
        mEditor.remove(KEY_UPLOADDATA).commit();
    }

//  缓存sim卡类型
    public static void cacheSIM(int code) {
        // Stored as an int, so it must be read with getInt as getCodeSIM does; reading this key
        // with getString would throw ClassCastException.
        mEditor.putInt(KEY_SIM,code).commit();
    }

    public static int getCodeSIM() {
        // Defaults to 1 when no SIM type has been cached.
        return mSharedPreferences.getInt(KEY_SIM, 1);
    }

//    通知
    public static void cacheNotice(String noticeStr) {
        mEditor.putString(KEY_NOTICE, noticeStr).commit();
    }

    public static String getNotice() {
        return mSharedPreferences.getString(KEY_NOTICE, null);
    }

    public static void clearNotice() {
        mEditor.remove(KEY_NOTICE).commit();
    }

//    消息数量
    public static void cacheMessNumber(String number) {
        mEditor.putString(KEY_MESS_NUMBER, number).commit();
    }

    public static String getMessNumber() {
        // Defaults to "1" when no count is stored.
        return mSharedPreferences.getString(KEY_MESS_NUMBER, "1");
    }
//    版本更新（存于 KEY_LOCK 下）
    public static void cacheVersion(String url) {
        mEditor.putString(KEY_LOCK, url).commit();
    }
    public static String getVersionUrl() {
        // Pairs with cacheVersion on the same key and defaults to an empty string.
        return mSharedPreferences.getString(KEY_LOCK, "");
    }

    public static void clearVersion() {
        mEditor.remove(KEY_LOCK).commit();
    }

//    锁（存于 KEY_VERSION_URL 下）
    public static void cacheLock(String lock) {
        mEditor.putString(KEY_VERSION_URL,lock).commit();
    }
    public static String getLock() {
        // Pairs with cacheLock on the same key and defaults to "1" when nothing is stored.
        return mSharedPreferences.getString(KEY_VERSION_URL, "1");
    }

    public static void clearLock() {
        mEditor.remove(KEY_VERSION_URL).commit();
    }

//    临时锁类型
    public static void cacheTypeLock(String lock) {
        mEditor.putString(KEY_TEMP_LOCK,lock).commit();
    }
    public static String getTypeLock() {
        // Defaults to "0" when no temporary lock type is stored.
        return mSharedPreferences.getString(KEY_TEMP_LOCK, "0");
    }

    public static void clearTypeLock() {
        mEditor.remove(KEY_TEMP_LOCK).commit();
    }
}
