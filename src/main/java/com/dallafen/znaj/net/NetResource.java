/*
 * Wraps the Retrofit service for the backend: each public method builds one call on NetService and
 * hands it, with the caller's Subscriber, to toSubscribe, which runs it on an io thread and
 * delivers results on the main thread. Replies are raw Gson maps, so callers read keys such as
 * "msg" themselves. Token-protected calls read the token from LocalCacher at the moment of the
 * call, so it must be cached before they run.
 */
package com.dallafen.znaj.net;

import android.content.Context;

import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络请求入口：io 线程请求，主线程回调。
 * 需要 token 的接口由这里从 LocalCacher 取，调用方不传
 */
public class NetResource {

    private NetService mNetService;

    public NetResource(Context context) {
        // Every NetResource builds its own Retrofit and service from the base_url string resource;
        // Gson converts replies, and the RxJava adapter makes each endpoint an Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // The service is the only state kept, so one NetResource can be reused for any number of
        // calls.
        mNetService = retrofit.create(NetService.class);
    }

    /**
     * Private funnel shared by every endpoint method, so thread handling changes in one place;
     * subscribing happens immediately, so the request starts as soon as the public method is
     * called.
     */
    private void toSubscribe(Observable<Map<String, Object>> observable, Subscriber<Map<String, Object>> subscriber) {
        // The request and its unsubscription run on Schedulers.io(), while onNext, onError and
        // onCompleted are called on the Android main thread, so subscribers may touch views
        // directly.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //请求验证码
    public void verificationCode(Subscriber<Map<String, Object>> subscriber, String tell) {
        // Sends no token; the calls that pass none are verificationCode, register, getSignin,
        // backPassword, getIdentity, getVersion, upInfo, bootPage and aboutUs.
        toSubscribe(mNetService.verificationCode(tell), subscriber);
    }

    //注册
    public void register(Subscriber<Map<String, Object>> subscriber, String tell, String password, String lock) {
        toSubscribe(mNetService.register(tell, password, lock), subscriber);
    }

    //登陆
    public void getSignin(Subscriber<Map<String, Object>> subscriber, String tell, String password) {
        toSubscribe(mNetService.signin(tell, password), subscriber);
    }

    //找回密码
    public void backPassword(Subscriber<Map<String, Object>> subscriber, String tell, String password) {
        toSubscribe(mNetService.backPassword(tell, password), subscriber);
    }

    //修改密码
    public void modifyPassword(Subscriber<Map<String, Object>> subscriber, String user_id, String tell, String pwd,
                               String pwd1, String id, String type, String locknumber) {
        // The token is inserted as the second service argument; keep argument order exactly as the
        // service declares it, since all values are strings and a swap would still compile.
        toSubscribe(mNetService.modifyPassword(user_id, LocalCacher.getToken(), tell, pwd, pwd1, id, type, locknumber), subscriber);
    }

    //根据用户手机号获取该手机号的身份
    public void getIdentity(Subscriber<Map<String, Object>> subscriber, String tell) {
        // Used by Config.getIdentity with the phone number from LocalCacher.getWtell.
        toSubscribe(mNetService.getIdentity(tell), subscriber);
    }

    //设置锁钥匙
    public void unlockSettings(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber, String tell) {
        toSubscribe(mNetService.unlockSettings(user_id, LocalCacher.getToken(), locknumber, tell), subscriber);
    }

    //检测更新
    public void getVersion(Subscriber<Map<String, Object>> subscriber) {
        toSubscribe(mNetService.getVersion(), subscriber);
    }

    //修改联系人信息
    public void upInfo(Subscriber<Map<String, Object>> subscriber, String tell, String user_id, String address,
                       String phone, String doornumber, String pid, String province,
                       String city, String area, String name) {
        // Every other call that takes user_id also sends the token, but this one does not.
        toSubscribe(mNetService.upInfo(tell, user_id, address, phone, doornumber, pid, province, city, area, name), subscriber);
    }

    //APP引导页
    public void bootPage(Subscriber<Map<String, Object>> subscriber) {
        toSubscribe(mNetService.bootPage(), subscriber);
    }

    //告警记录查询
    public void noticeRecordQuery(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber, String p) {
        toSubscribe(mNetService.noticeRecordQuery(user_id, LocalCacher.getToken(), locknumber, p), subscriber);
    }

    //APP关于我们
    public void aboutUs(Subscriber<Map<String, Object>> subscriber) {
        toSubscribe(mNetService.aboutUs(), subscriber);
    }

    //查询开锁设置
    public void unlockQuery(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber) {
        toSubscribe(mNetService.unlockQuery(user_id, LocalCacher.getToken(), locknumber), subscriber);
    }

    //查询电话开锁记录
    public void unlockRecord(Subscriber<Map<String, Object>> subscriber, String user_id, String command, String p, String locknumber) {
        toSubscribe(mNetService.unlockRecord(user_id, LocalCacher.getToken(), command, p, locknumber), subscriber);
    }

    //开锁记录上传
    public void unlockInformation(Subscriber<Map<String, Object>> subscriber, String user_id, String messg, String locknumber) {
        toSubscribe(mNetService.unlockInformation(user_id, LocalCacher.getToken(), messg, locknumber), subscriber);
    }

    //安全检测时间设置/解除
    public void detectionModification(Subscriber<Map<String, Object>> subscriber, String type, String user_id, int detetime,
                                      String command, String locknumber) {
        // Here the token sits after command instead of second, and detetime is an int; keep this
        // order when editing.
        toSubscribe(mNetService.detectionModification(type, user_id, detetime, command, LocalCacher.getToken(), locknumber), subscriber);
    }

    //安全检测查询
    public void getTesting(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber) {
        toSubscribe(mNetService.getTesting(user_id, LocalCacher.getToken(), locknumber), subscriber);
    }

    //获取物业信息
    public void getProperty(Subscriber<Map<String, Object>> subscriber) {
        // Needs only the token, with no user or lock.
        toSubscribe(mNetService.getProperty(LocalCacher.getToken()), subscriber);
    }

    //白名单修改
    public void whiteModify(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber,
                            String types, String wtell, String type, String id) {
        // types and type are two distinct values passed in this order, so they must not be
        // swapped.
        toSubscribe(mNetService.whiteModify(user_id, LocalCacher.getToken(), locknumber, types, wtell, type, id), subscriber);
    }

    //查询白名单列表
    public void whiteQuery(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber, String tell, String type) {
        toSubscribe(mNetService.whiteQuery(user_id, LocalCacher.getToken(), locknumber, tell, type), subscriber);
    }

    //恢复出厂设置
    public void factorySettings(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber) {
        toSubscribe(mNetService.factorySettings(user_id, LocalCacher.getToken(), locknumber), subscriber);
    }

    //红外/门磁报警设置
    public void infraredWarningSettings(Subscriber<Map<String, Object>> subscriber, String user_id, String type,
                                        String types, String command, String locknumber) {
        toSubscribe(mNetService.infraredWarningSettings(user_id, LocalCacher.getToken(), type, types, command, locknumber), subscriber);
    }

    //红外报警查询
    public void infraredWarningQuery(Subscriber<Map<String, Object>> subscriber, String user_id, String locknumber) {
        toSubscribe(mNetService.infraredWarningQuery(user_id, LocalCacher.getToken(), locknumber), subscriber);
    }

    //指令短信提醒
    public void commandSMSNotice(Subscriber<Map<String, Object>> subscriber, String user_id, String command,
                                 String type, String time, String locknumber) {
        toSubscribe(mNetService.commandSMSNotice(user_id, LocalCacher.getToken(), command, type, time, locknumber), subscriber);
    }

    //指令短信开关
    public void commandSMSdoor(Subscriber<Map<String, Object>> subscriber, String user_id, String command,
                               String type, String time, String locknumber) {
        toSubscribe(mNetService.commandSMSdoor(user_id, LocalCacher.getToken(), command, type, time, locknumber), subscriber);
    }

    //告警记录上传
    public void noticeRecord(Subscriber<Map<String, Object>> subscriber, String user_id, String messg, String locknumber) {
        // Like unlockInformation, this uploads a message for a lock, taking user_id, messg and
        // locknumber and adding the token after user_id.
        toSubscribe(mNetService.noticeRecord(user_id, LocalCacher.getToken(), messg, locknumber), subscriber);
    }
}
