package com.dallafen.znaj;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lock device as the phone sees it: its SMS arrive as an SMS_RECEIVED broadcast with a
 * GSM deliver PDU (UCS2 text), and as an unread row of the SMS inbox (content://sms/inbox)
 * followed by a change notification on content://sms/.
 */
public final class LockSms {
    private LockSms() {
    }

    /**
     * Delivers SMS_RECEIVED with the deliver PDU of text from the number to the receivers the
     * manifest declares, as the system does (this Robolectric setup registers no manifest
     * receivers for sendBroadcast), then idles.
     */
    public static void deliver(Context context, String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        intent.putExtra("format", "3gpp");
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds an unread SMS from the number to the inbox, notifies content://sms/, then idles. */
    public static void inbox(String from, String text) {
        Context app = RuntimeEnvironment.getApplication();
        if (Inbox.app != app) {   // a new test: a new, empty inbox
            Inbox.app = app;
            Inbox.rows.clear();
            Robolectric.setupContentProvider(Inbox.class, "sms");
        }
        Inbox.rows.add(0, new Object[]{Inbox.rows.size() + 101, from, 0, text, System.currentTimeMillis()});
        app.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the last SMS sent: ShadowSmsManager's record outlives a test. */
    public static void clearSent() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** SMS-DELIVER PDU (3GPP TS 23.040) with no SMSC, UCS2 user data, fixed time stamp. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(0x00);                           // no SMSC address
        out.write(0x04);                           // SMS-DELIVER, no more messages
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {  // semi-octets, swapped
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);                           // TP-PID
        out.write(0x08);                           // TP-DCS: UCS2
        byte[] stamp = {0x42, 0x10, 0x20, 0x30, 0x40, 0x50, 0x23}; // 2024-01-02 03:04:05 +08
        out.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** The phone's SMS provider (authority "sms"): its unread rows, newest first. */
    public static class Inbox extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        static Context app;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "read", "body", "date"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
