/*
 * Receives incoming SMS broadcasts and handles those sent from the cached lock number, with or
 * without the "+86" prefix. Each PDU is parsed and its display body matched exactly: setting
 * replies mostly show toasts, while owner or member, study and reset replies are sent on the same
 * local broadcast actions as SMSContent. Alarm texts carry no sensor digit here, so their records
 * hold no "number" field, and the time comes from the SMS timestamp. Records are uploaded with any
 * cached ones through NetResource when the network is up, otherwise appended to the notice cache
 * in LocalCacher.
 */
package com.dallafen.znaj.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class SmsReceivers extends BroadcastReceiver {
    /**
     * Rebuilt on each onReceive with the receiving context before any upload can use it.
     */
    private NetResource mNetResource;
    /**
     * Pending records for an upload, replaced by the parsed cache when one exists.
     */
    private List<String> msgList = new ArrayList<>();
    /**
     * Records built while offline, written back to the notice cache as a JSON array.
     */
    private List<String> locaList = new ArrayList<>();


    @Override
    public void onReceive(Context context, Intent intent) {

        mNetResource = new NetResource(context);
        Bundle bundle = intent.getExtras();        //传来信息的集合bundle
        if (bundle != null) {
            // "pdus" holds the raw PDUs of the broadcast; each is parsed and matched on its own,
            // so each part of a multipart SMS is matched as a separate body.
            Object[] smsObj = (Object[]) bundle.get("pdus");
            for (Object object : smsObj) {
                SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
                // Unlike the inbox observer, there is no type-lock match and no _id check, so
                // every matching PDU is handled.
                if (msg.getOriginatingAddress().equals(LocalCacher.getLocknumber()) || msg.getOriginatingAddress().equals("+86" + LocalCacher.getLocknumber())) {//判断是否是自己设置的门锁号码发来的短信
                    Log.e("短信号码-a---->", msg.getOriginatingAddress());
                    Log.e("短信内容-a---->", msg.getDisplayMessageBody());
                    Log.e("短信时间-a---->", Config.getTitle(msg.getTimestampMillis()));
                    String information = msg.getDisplayMessageBody();
                    // The time fragment uses the message's own timestamp, formatted by
                    // Config.getTitle.
                    String titleStr = "\"time\":\"" + Config.getTitle(msg.getTimestampMillis()) + "\"";//时间
                    messageJudge(context, information, titleStr);
                }
            }
        }
    }

    private void messageJudge(Context context, String mess, String title) {
        // The whole body must match exactly; any other text shows the "unrecognized" toast.
        switch (mess) {
            //---------设置类--------
            case "clearopenanswer ok"://关闭 来电开锁/开门通知
                // Notification, alarm, sensor and safe-time switch replies only show a toast here,
                // with no broadcast.
                Config.setToast(context, "关闭成功");
                break;
            case "setopenanswer ok"://开启 来电开锁/开门通知
                Config.setToast(context, "开启成功");
                break;
            case "setalarmsms ok"://设置 进出报警
                Config.setToast(context, "开启成功");
                break;
            case "clearalarmsms ok"://关闭 进出布防
                Config.setToast(context, "关闭成功");
                break;
            case "set admin number ok"://设置 主人
                // Owner and member results go to the "zhi-neng-an-ju" action with the "message"
                // extra.
                processCustomMessage(context, "set admin number ok");
                break;
            case "set member number ok"://设置 成员
                processCustomMessage(context, "set member number ok");
                break;
            case "openred ok"://启用红外
                Config.setToast(context, "开启成功");
                break;
            case "closered ok"://禁用红外
                Config.setToast(context, "关闭成功");
                break;
            case "openmagnet ok"://启用门磁
                Config.setToast(context, "开启成功");
                break;
            case "closemagnet ok"://禁用门磁
                Config.setToast(context, "关闭成功");
                break;
            case "setsafetime ok"://设置安全模式定时
                Config.setToast(context, "开启成功");
                break;
            case "clearsafetime ok"://取消安全模式定时
                Config.setToast(context, "取消成功");
                break;
            case "reset ok"://恢复出厂
                // Reset is forwarded on the initial action so listeners can reinitialize.
                initialChangMessage(context, "reset ok");
                break;
            //-----------进入学习模式-------------
            case "openredlearn ok"://进入学习模式
                // Study-mode replies forward the unchanged body on the study action.
                processStudyMessage(context, mess);
                break;
            case "opensmokelearn ok"://进入学习模式
                processStudyMessage(context, mess);
                break;
            case "opengaslearn ok"://进入学习模式
                processStudyMessage(context, mess);
                break;
            case "openmagnetlearn ok"://进入学习模式
                processStudyMessage(context, mess);
                break;
            case "openwaterlearn ok":
                processStudyMessage(context, mess);
                break;
            case "learn ok"://退出学习模式
                processStudyMessage(context, mess);
                break;

            //---------短信报警---------------
            case "红外告警"://红外警报
                // Alarm category codes 1 to 5 match SMSContent's, but these texts carry no sensor
                // digit.
                policeMessagHandle(context, "1", title);
                break;
            case "烟雾告警"://烟雾警报
                policeMessagHandle(context, "2", title);
                break;
            case "燃气告警"://燃气警报
                policeMessagHandle(context, "3", title);
                break;
            case "门磁告警"://门磁警报
                policeMessagHandle(context, "4", title);
                break;
            case "漏水告警"://漏水警报
                policeMessagHandle(context, "5", title);
                break;

            //------------提醒-----------
            case "error wakeup open":// 参数设置错误，请检查
            // Both parameter errors fall through to the same failure toast.
            case "number format error":// 参数设置错误，请检查
                Config.setToast(context, "设置失败");
                break;
            case "setphone fail"://手机号码格式错误：
                processCustomMessage(context, "setphone fail");
                break;
            case "set admin number fail"://设置主人格式错误
                processCustomMessage(context, "set admin number fail");
                break;

            //----------白名单------------
            case "白名单":

                // These two texts are matched only to keep them from reaching the default toast.
                break;
            case "开锁记录":
                break;
            default:
                Config.setToast(context, "短信内容无法识别");
                break;

        }
    }


    /**
     * 报警短信处理
     */
    private void policeMessagHandle(Context context, String code, String title) {
        String alarmmodeStr = "\"alarmmode\":\"" + code + "\""; //报警类型分类
        String mtellStr = "\"mtell\":\"" + Config.getBase64(LocalCacher.getWtell()) + "\""; //手机号
        String locknumberStr = "\"locknumber\":\"" + Config.getBase64(LocalCacher.getLocknumber()) + "\""; //设备号
        // Field order is mtell, time, alarmmode, locknumber; e.g. code "4" gives
        // {"mtell":"…","time":"…","alarmmode":"4","locknumber":"…"}.
        String messg = "{" + mtellStr + "," + title + "," + alarmmodeStr + "," + locknumberStr + "}";

        Log.e("-0告警记录上传--->", messg);
        // The network check alone picks between uploading now and appending to the cache.
        if (Config.isNetWorkAvailables(context)) {
            noticeRecord(messg);
        } else {
            localStorage(messg);
        }
    }

    /**
     * 短信发送通知服务器
     */
    private void noticeRecord(String messg) {
        // A null cache becomes the text "null" through the "" prefix, hence the comparison below.
        String jsonStr = "" + LocalCacher.getNotice();
        Gson gson = new Gson();
        if (!"null".equals(jsonStr)) {
            // The cached list replaces msgList so the new record is uploaded with all earlier
            // offline ones.
            msgList = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
            }.getType());
            msgList.add(messg);
        } else {
            msgList.add(messg);
        }
        Log.e("-l告警记录上传--->", msgList.toString());
        // Sends the list's toString form with the user id and lock number.
        mNetResource.noticeRecord(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("e----->", e + "");
                // On error the full list is cached again for the next upload.
                LocalCacher.cacheNotice(gson.toJson(msgList));
            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("--map--->", map + "");
                String success = map.get("msg") + "";
                // Only a "msg" of exactly "success" clears the cache and the list; anything else,
                // including a missing key, keeps the list cached.
                if ("success".equals(success)) {
                    //数据上传服务器成功，则清空本地数据
                    LocalCacher.clearNotice();
                    msgList.clear();
                } else {
                    LocalCacher.cacheNotice(gson.toJson(msgList));
                }
            }

        }, LocalCacher.getUserId(), msgList.toString(), LocalCacher.getLocknumber());

    }

    /**
     * 本地缓存
     */
    private void localStorage(String str) {
        //本地先存储
        String jsonStr = "" + LocalCacher.getNotice();
        Gson gson = new Gson();
        // Appends to the cached array and writes it back; e.g. ["A"] plus B gives ["A","B"].
        if (!"null".equals(jsonStr)) {
            locaList = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
            }.getType());
            locaList.add(str);
        } else {
            // With no cache, the record is appended to whatever locaList already holds.
            locaList.add(str);
        }
        String dataStr = gson.toJson(locaList);
        LocalCacher.cacheNotice(dataStr);
    }

    /**
     * 信息反馈
     */
    private void processCustomMessage(Context context, String str) {
        // Listeners read the result from the "message" extra on this action.
        Intent mIntent = new Intent("zhi-neng-an-ju");
        mIntent.putExtra("message", str);
        Log.e("--更改白名单--->", str);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }

    private void processStudyMessage(Context context, String str) {
        // Study-mode replies use their own action and the "message_study" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju-study");
        mIntent.putExtra("message_study", str);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }

    /**
     * alarm初始化
     */
    private void initialChangMessage(Context context, String str) {
        // Reset replies use this action and the "message_initial" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju-initial");
        mIntent.putExtra("message_initial", str);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }
}
