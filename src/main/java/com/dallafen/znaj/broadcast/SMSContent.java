/*
 * Watches the SMS store and turns replies and alarms from the configured lock into app actions.
 * Each onChange queries unread inbox messages newest first, keeps only the newest one if its
 * sender matches the cached lock number and its _id differs from the cached _id, then posts its
 * body to the inner Handler. The handler matches the whole body and shows a toast, sends a local
 * broadcast on one of five actions, or builds an alarm record. Alarm records are uploaded with any
 * cached ones through NetResource when the network is up, otherwise appended to the notice cache
 * in LocalCacher.
 */
package com.dallafen.znaj.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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

/**
 * 监听短信变化的ContentObserver
 */
public class SMSContent extends ContentObserver {

    /**
     * Serves as the context for the inbox query, toasts, network checks and local broadcasts.
     */
    private Activity activity;
    private Uri uri;
    /**
     * Kept in a field so that messClose can close the cursor from the latest query.
     */
    private Cursor cursor = null;

    private NetResource mNetResource;
    /**
     * Pending alarm records for an upload; replaced by the parsed cache when one exists, otherwise
     * new records are appended to its current contents.
     */
    private List<String> msgList = new ArrayList<>();
    /**
     * Records built while offline, written back to the notice cache as a JSON array.
     */
    private List<String> locaList = new ArrayList<>();

    /**
     * The handler given to super decides which thread onChange runs on; the handler field below is
     * a separate Handler that receives the parsed body.
     */
    public SMSContent(Handler handler, Activity activity) {
        super(handler);
        this.activity = activity;
        // One NetResource per observer, reused by every upload made from noticeRecord.
        mNetResource = new NetResource(activity);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        //读取收件箱中的未读短信，最新的在前
        cursor = activity.managedQuery(Uri.parse("content://sms/inbox"), new String[]{
                "_id", "address", "read", "body"}, "read=?",
                new String[]{"0"}, "date desc");
        // When there are no unread inbox messages, moveToFirst is false and nothing happens.
        if (cursor != null && cursor.moveToFirst()) {
            String phone = cursor.getString(cursor.getColumnIndex("address"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // The next check skips a message whose _id equals the cached one, so repeated onChange
            // calls for the same SMS are handled once; the sender must equal the lock number,
            // "+86" plus the lock number, or the type-lock value.
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            //只处理来自门锁号码的新短信
            if (!LocalCacher.getMessNumber().equals(_id) && (phone.equals(LocalCacher.getLocknumber()) || phone.equals("+86" + LocalCacher.getLocknumber())|| phone.equals(LocalCacher.getTypeLock()))) {
                // With no _id cached yet, the first matching message only seeds the cache and is
                // not handled; e.g. empty cache and _id "57" stores "57" with no action, then a
                // later "58" is stored and posted.
                if (LocalCacher.getMessNumber().isEmpty()) {
                    LocalCacher.cacheMessNumber(_id);
                } else {
                    LocalCacher.cacheMessNumber(_id);
                    // what 1 is the only code handleMessage acts on; the body travels as msg.obj.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = body;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * built this object, and messageJudge runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("处理接收的短信", msg.obj + "");
                    // Builds the "time" fragment that is spliced into alarm records, using
                    // Config.getTitle() with no argument rather than the message's own timestamp.
                    String titleStr = "\"time\":\"" +Config.getTitle() + "\"";
                    // msg.obj + "" turns a null body into the text "null", which falls to the
                    // default case.
                    messageJudge(msg.obj + "", titleStr);
                    break;
            }
        }
    };

    /**
     * Closes only the cursor held from the most recent onChange query.
     */
    public void messClose() {
        if (cursor != null)
            cursor.close();
    }

    private void messageJudge(String mess, String title) {
        // Matches the whole body exactly and case-sensitively, so any extra text or whitespace
        // falls to the default "unrecognized" toast.
        switch (mess) {
            //---------设置类--------
            case "set lock number ok"://设置门锁成功
                // Reports success on the "zhi-neng-an-ju-ms" action; failure only shows a toast.
                setDoorLock();
                break;
            case "set lock number fail"://设置门锁失败
                Config.setToast(activity, "门锁设置失败");
                break;
            case "clearopenanswer ok"://关闭 来电开锁/开门通知
                // The switch reply is passed on as its literal text so listeners on the initial
                // action can tell which setting changed.
                initialChangMessage("clearopenanswer ok");
                break;
            case "setopenanswer ok"://开启 来电开锁/开门通知
                initialChangMessage("setopenanswer ok");
                break;
            case "setalarmsms ok"://设置 进出报警
                initialChangMessage("setalarmsms ok");
                break;
            case "clearalarmsms ok"://关闭 进出布防
                initialChangMessage("clearalarmsms ok");
                break;
            case "set admin number ok"://设置 主人
                // Owner and member results go to the "zhi-neng-an-ju" action, the same one used
                // for the phone-format failures below.
                processCustomMessage("set admin number ok");
                break;
            case "set member number ok"://设置 成员
                processCustomMessage("set member number ok");
                break;
            case "openred ok"://启用红外
                // Infrared and door-magnet switch replies go to the alert action as their literal
                // text.
                alertMessage("openred ok");
                break;
            case "closered ok"://禁用红外
                alertMessage("closered ok");
                break;
            case "openmagnet ok"://启用门磁
                alertMessage("openmagnet ok");
                break;
            case "closemagnet ok"://禁用门磁
                alertMessage("closemagnet ok");
                break;
            case "setsafetime ok"://设置安全模式定时
                Config.setToast(activity, "开启成功");
                break;
            case "clearsafetime ok"://取消安全模式定时
                Config.setToast(activity, "取消成功");
                break;
            case "reset ok"://恢复出厂
                initialChangMessage("reset ok");
                break;
            //-----------进入学习模式-------------
            case "openredlearn ok"://进入学习模式
                // Entering and leaving learn mode both forward the unchanged body on the study
                // action.
                processStudyMessage(mess);
                break;
            case "opensmokelearn ok"://进入学习模式
                processStudyMessage(mess);
                break;
            case "opengaslearn ok"://进入学习模式
                processStudyMessage(mess);
                break;
            case "openmagnetlearn ok"://进入学习模式
                processStudyMessage(mess);
                break;
            case "openwaterlearn ok":
                processStudyMessage(mess);
                break;
            case "learn ok"://退出学习模式
                processStudyMessage(mess);
                break;

            //---------短信报警---------------
            case "红外警报1"://红外警报
                // First argument is the alarm category (1 infrared, 2 smoke, 3 gas, 4 door magnet,
                // 5 water, per the case labels), second is the trailing sensor digit; e.g. "烟雾警报3"
                // gives ("2", "3").
                policeMessagHandle("1", "1", title);
                break;
            case "红外警报2"://红外警报
                policeMessagHandle("1", "2", title);
                break;
            case "红外警报3"://红外警报
                policeMessagHandle("1", "3", title);
                break;
            case "红外警报4"://红外警报
                policeMessagHandle("1", "4", title);
                break;
            case "红外警报5"://红外警报
                policeMessagHandle("1", "5", title);
                break;
            case "红外警报6"://红外警报
                policeMessagHandle("1", "6", title);
                break;
            case "红外警报7"://红外警报
                policeMessagHandle("1", "7", title);
                break;
            case "红外警报8"://红外警报
                policeMessagHandle("1", "8", title);
                break;
            case "烟雾警报1"://烟雾警报
                policeMessagHandle("2", "1", title);
                break;
            case "烟雾警报2"://烟雾警报
                policeMessagHandle("2", "2", title);
                break;
            case "烟雾警报3"://烟雾警报
                policeMessagHandle("2", "3", title);
                break;
            case "烟雾警报4"://烟雾警报
                policeMessagHandle("2", "4", title);
                break;
            case "烟雾警报5"://烟雾警报
                policeMessagHandle("2", "5", title);
                break;
            case "烟雾警报6"://烟雾警报
                policeMessagHandle("2", "6", title);
                break;
            case "烟雾警报7"://烟雾警报
                policeMessagHandle("2", "7", title);
                break;
            case "烟雾警报8"://烟雾警报
                policeMessagHandle("2", "8", title);
                break;
            case "燃气警报1"://燃气警报
                policeMessagHandle("3", "1", title);
                break;
            case "燃气警报2"://燃气警报
                policeMessagHandle("3", "2", title);
                break;
            case "燃气警报3"://燃气警报
                policeMessagHandle("3", "3", title);
                break;
            case "燃气警报4"://燃气警报
                policeMessagHandle("3", "4", title);
                break;
            case "燃气警报5"://燃气警报
                policeMessagHandle("3", "5", title);
                break;
            case "燃气警报6"://燃气警报
                policeMessagHandle("3", "6", title);
                break;
            case "燃气警报7"://燃气警报
                policeMessagHandle("3", "7", title);
                break;
            case "燃气警报8"://燃气警报
                policeMessagHandle("3", "8", title);
                break;
            case "门磁警报1"://门磁警报
                policeMessagHandle("4", "1", title);
                break;
            case "门磁警报2"://门磁警报
                policeMessagHandle("4", "2", title);
                break;
            case "门磁警报3"://门磁警报
                policeMessagHandle("4", "3", title);
                break;
            case "门磁警报4"://门磁警报
                policeMessagHandle("4", "4", title);
                break;
            case "门磁警报5"://门磁警报
                policeMessagHandle("4", "5", title);
                break;
            case "门磁警报6"://门磁警报
                policeMessagHandle("4", "6", title);
                break;
            case "门磁警报7"://门磁警报
                policeMessagHandle("4", "7", title);
                break;
            case "门磁警报8"://门磁警报
                policeMessagHandle("4", "8", title);
                break;
            case "漏水警报1"://漏水警报
                policeMessagHandle("5", "1", title);
                break;
            case "漏水警报2"://漏水警报
                policeMessagHandle("5", "2", title);
                break;
            case "漏水警报3"://漏水警报
                policeMessagHandle("5", "3", title);
                break;
            case "漏水警报4"://漏水警报
                policeMessagHandle("5", "4", title);
                break;
            case "漏水警报5"://漏水警报
                policeMessagHandle("5", "5", title);
                break;
            case "漏水警报6"://漏水警报
                policeMessagHandle("5", "6", title);
                break;
            case "漏水警报7"://漏水警报
                policeMessagHandle("5", "7", title);
                break;
            case "漏水警报8"://漏水警报
                policeMessagHandle("5", "8", title);
                break;

            //------------提醒-----------
            case "error wakeup open":// 参数设置错误，请检查
            // Both parameter errors fall through to the same failure toast.
            case "number format error":// 参数设置错误，请检查
                Config.setToast(activity, "设置失败");
                break;
            case "setphone fail"://手机号码格式错误：
                processCustomMessage("setphone fail");
                break;
            case "set admin number fail"://设置主人格式错误
                processCustomMessage("set admin number fail");
                break;

            //----------白名单------------
            case "白名单":

                // "白名单" and "开锁记录" are matched but do nothing, which only keeps them from reaching
                // the default toast.
                break;
            case "开锁记录":
                break;
            default:
                Config.setToast(activity, "短信内容无法识别");
                break;

        }
    }

    /**
     * 信息反馈
     */
    private void processCustomMessage(String str) {
        // Listeners must register with LocalBroadcastManager for this exact action and read the
        // "message" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju");
        mIntent.putExtra("message", str);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * 学习模式反馈
     */
    private void processStudyMessage(String str) {
        // Study-mode replies use their own action and the "message_study" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju-study");
        mIntent.putExtra("message_study", str);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * 报警开关反馈
     */
    private void alertMessage(String str) {
        // Alarm switch replies use the alert action and the "message_alert" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju-alert");
        mIntent.putExtra("message_alert", str);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * alarm初始化
     */
    private void initialChangMessage(String str) {
        // Reset and notification or alarm switch replies share this action and the
        // "message_initial" extra.
        Intent mIntent = new Intent("zhi-neng-an-ju-initial");
        mIntent.putExtra("message_initial", str);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * 设置门锁
     */
    private void setDoorLock() {
        // The door-lock result carries a fixed text in "message_success" rather than the reply
        // body.
        Intent mIntent = new Intent("zhi-neng-an-ju-ms");
        mIntent.putExtra("message_success", "成功");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * 报警短信处理
     */
    private void policeMessagHandle(String code, String number, String title) {
        // Builds the record by string concatenation in the order mtell, time, number, alarmmode,
        // locknumber; e.g. code "2" and number "3" give
        // {"mtell":"…","time":"…","number":"3","alarmmode":"2","locknumber":"…"}.
        String alarmmodeStr = "\"alarmmode\":\"" + code + "\""; //报警类型分类
        String numberStr = "\"number\":\"" + number + "\""; //报警类型
        // The phone and lock numbers are sent as Config.getBase64 output.
        String mtellStr = "\"mtell\":\"" + Config.getBase64(LocalCacher.getWtell()) + "\""; //手机号
        String locknumberStr = "\"locknumber\":\"" + Config.getBase64(LocalCacher.getLocknumber()) + "\""; //设备号
        String messg = "{" + mtellStr + "," + title + "," + numberStr + "," + alarmmodeStr + "," + locknumberStr + "}";
        // The network check alone picks between uploading now and appending to the cache.
        if (Config.isNetWorkAvailables(activity)) {
            noticeRecord(messg);
        } else {
            localStorage(messg);
        }
    }

    /**
     * 短信发送通知服务器
     */
    private void noticeRecord(String messg) {
        // Prefixing "" turns a null cache into the text "null", which is why the test below
        // compares with "null" rather than checking for null.
        String jsonStr = "" + LocalCacher.getNotice();
        Gson gson = new Gson();
        if (!"null".equals(jsonStr)) {
            // The cached JSON list replaces msgList, so the new record is uploaded together with
            // every record stored while offline.
            msgList = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
            }.getType());
            msgList.add(messg);
        } else {
            // With no cache, the record is appended to whatever msgList already holds from earlier
            // calls.
            msgList.add(messg);
        }
        // The list is sent as its toString form, e.g. "[{…}, {…}]", along with the user id and
        // lock number.
        mNetResource.noticeRecord(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("e----->", e + "");
                // On error the whole list, old records plus the new one, is cached again so it
                // goes out with the next upload.
                LocalCacher.cacheNotice(gson.toJson(msgList));
            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("--map--->", map + "");
                String success = map.get("msg") + "";
                // Only a "msg" value of exactly "success" counts; a missing key becomes "null" and
                // is treated as a failure.
                if ("success".equals(success)) {

                    //数据上传服务器成功，则清空本地数据
                    LocalCacher.clearNotice();
                    msgList.clear();
                } else {
                    // Any other server reply keeps the full list cached for a later upload.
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
        // Appends to the cached array and writes it back; e.g. a cache of ["A"] and a new record B
        // gives ["A","B"].
        if (!"null".equals(jsonStr)) {
            locaList = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
            }.getType());
            locaList.add(str);
        } else {
            // Starts a fresh list, so the cache then holds only this record.
            locaList = new ArrayList<>();
            locaList.add(str);
        }
        String dataStr = gson.toJson(locaList);
        LocalCacher.cacheNotice(dataStr);
    }
}
