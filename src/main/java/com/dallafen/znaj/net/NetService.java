package com.dallafen.znaj.net;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * retrofit2的网络请求接口，所有请求
 * 方法都在此
 */

public interface NetService {
    /*所有网络请求方法*/

    //请求验证码
    @POST("Home/User/duanxin")
    @FormUrlEncoded
    Observable<Map<String, Object>> verificationCode(@Field("tell") String tell);

    //注册
    @POST("Home/User/register")
    @FormUrlEncoded
    Observable<Map<String, Object>> register(@Field("tell") String tell, @Field("password") String password, @Field("lock") String lock);

    //登陆
    @POST("Home/User/login")
    @FormUrlEncoded
    Observable<Map<String, Object>> signin(@Field("tell") String tell, @Field("password") String password);

    //找回密码
    @POST("Home/User/findpwd")
    @FormUrlEncoded
    Observable<Map<String, Object>> backPassword(@Field("tell") String tell, @Field("password") String password);

    //修改密码
    @POST("Home/User/xgpwd")
    @FormUrlEncoded
    Observable<Map<String, Object>> modifyPassword(@Field("user_id") String user_id, @Field("token") String token,
                                                   @Field("tell") String tell, @Field("pwd") String pwd, @Field("pwd1") String pwd1, @Field("Id") String Id, @Field("type") String type, @Field("locknumber") String locknumber);

    //根据用户手机号获取该手机号的身份
    @POST("Home/User/mianlogin")
    @FormUrlEncoded
    Observable<Map<String, Object>> getIdentity(@Field("tell") String tell);

    //设置锁钥匙
    @POST("Home/Index/locknumber")
    @FormUrlEncoded
    Observable<Map<String, Object>> unlockSettings(@Field("user_id") String user_id, @Field("token") String token, @Field("locknumber") String locknumber, @Field("tell") String tell);

    //检测更新
    @GET("Home/Index/banben")
    Observable<Map<String, Object>> getVersion();

    //修改联系人信息
    @FormUrlEncoded
    @POST("Home/User/upInfo")
    Observable<Map<String, Object>> upInfo(@Field("tell") String tell, @Field("user_id") String user_id, @Field("address") String address,
                                           @Field("phone") String phone, @Field("doornumber") String doornumber,
                                           @Field("pid") String pid, @Field("province") String province
            , @Field("city") String city, @Field("area") String area, @Field("name") String name);

    //APP引导页
    @GET("Home/Index/yindaoye")
    Observable<Map<String, Object>> bootPage();

    //电子围栏查询
    @POST("Home/Index/cxgaojing")
    @FormUrlEncoded
    Observable<Map<String, Object>> noticeRecordQuery(@Field("user_id") String user_id, @Field("token") String token, @Field("locknumber") String locknumber, @Query("p") String p );

    //APP关于我们
    @GET("Home/User/about")
    Observable<Map<String, Object>> aboutUs();

    //查询开锁蓝牙设备的配置
    @POST("Home/Index/chaxunshezhi")
    @FormUrlEncoded
    Observable<Map<String, Object>> unlockQuery(@Field("user_id") String user_id, @Field("token") String token,@Field("locknumber") String locknumber);

    //查询电话开锁记录
    @POST("Home/Index/ksunlockcord")
    @FormUrlEncoded
    Observable<Map<String, Object>> unlockRecord(@Field("user_id") String user_id,@Field("token") String token, @Field("command") String command,@Query("p") String p,@Field("locknumber") String locknumber);

    //开锁记录/防离丢提醒功能
    @POST("Home/Index/unlockcord")
    @FormUrlEncoded
    Observable<Map<String, Object>> unlockInformation(@Field("user_id") String user_id, @Field("token") String token, @Field("messg") String messg,@Field("locknumber") String locknumber);

    //启动/关闭防拆动/解绑密钥
    @POST("Home/Index/security")
    @FormUrlEncoded
    Observable<Map<String, Object>> detectionModification(@Field("type") String type, @Field("user_id") String user_id, @Field("detetime") int detetime, @Field("command") String command, @Field("token") String token,@Field("locknumber") String locknumber);

    //防拆动测试
    @POST("Home/Index/securitys")
    @FormUrlEncoded
    Observable<Map<String, Object>> getTesting(@Field("user_id") String user_id, @Field("token") String token,@Field("locknumber") String locknumber);

    //获取属性信息
    @POST("Home/Property")
    @FormUrlEncoded
    Observable<Map<String, Object>> getProperty(@Field("token") String token);

    //白名单修改
    @POST("Home/Index/editwhite")
    @FormUrlEncoded
    Observable<Map<String, Object>> whiteModify(@Field("user_id") String user_id, @Field("token") String token, @Field("locknumber") String locknumber
            , @Field("types") String types, @Field("wtell") String wtell, @Field("type") String type, @Field("id") String id);

    //查询白名单列表
    @POST("Home/Index/querywhitelist")
    @FormUrlEncoded
    Observable<Map<String, Object>> whiteQuery(@Field("user_id") String user_id, @Field("token") String token, @Field("locknumber") String locknumber
            , @Field("tell") String tell, @Field("type") String type);

    //恢复出厂设置
    @POST("Home/Index/restorefactory")
    @FormUrlEncoded
    Observable<Map<String, Object>> factorySettings(@Field("user_id") String user_id, @Field("token") String token,@Field("locknumber") String locknumber);

    //红外报警设置/解除
    @POST("Home/Index/redelectric")
    @FormUrlEncoded
    Observable<Map<String, Object>> infraredWarningSettings(@Field("user_id") String user_id, @Field("token") String token,@Field("type") String type
            ,@Field("types") String types, @Field("command") String command,@Field("locknumber") String locknumber);

    //红外报警查询
    @POST("Home/Index/queryred")
    @FormUrlEncoded
    Observable<Map<String, Object>> infraredWarningQuery(@Field("user_id") String user_id, @Field("token") String token,@Field("locknumber") String locknumber);


    //指令短信提醒
    @POST("Home/Index/comgaojing")
    @FormUrlEncoded
    Observable<Map<String, Object>> commandSMSNotice(@Field("user_id") String user_id, @Field("token") String token, @Field("command") String command,@Field("type") String type, @Field("time") String time,@Field("locknumber") String locknumber);

    //指令短信开关
    @POST("Home/Index/comduanxin")
    @FormUrlEncoded
    Observable<Map<String, Object>> commandSMSdoor(@Field("user_id") String user_id, @Field("token") String token, @Field("command") String command,@Field("type") String type, @Field("time") String time,@Field("locknumber") String locknumber);

    //操作记录
    @POST("Home/Index/gaojingjulu")
    @FormUrlEncoded
    Observable<Map<String, Object>> noticeRecord(@Field("user_id") String user_id, @Field("token") String token, @Field("messg") String messg,@Field("locknumber") String locknumber);
}
