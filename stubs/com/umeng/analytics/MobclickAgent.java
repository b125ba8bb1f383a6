/*
 * Nothing leaves the device here, unlike Umeng's agent, which reports to Umeng's servers. Page and
 * event timings are kept in one shared map keyed by kind, ID and label. An end with no matching
 * begin is logged as "not started" rather than failing. Only the "params" section of the local
 * file is read, and each value is stored as a string.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.common.UmengServer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Replacement for Umeng's analytics agent, whose server can't be had. Each call is recorded
 * through android.util.Log under the tag "MobclickAgent" with its arguments; an end is recorded
 * with the time since its start. Online parameters are fetched from the local server file (see
 * com.umeng.common.UmengServer) after the call has returned, and cached in the app's
 * SharedPreferences.
 */
public class MobclickAgent {
    public static final String TAG = "MobclickAgent";
    private static final String PREFERENCES = "umeng_online_config";
    private static final Map<String, Long> sStarts = new HashMap<String, Long>();
    private static UmengOnlineConfigureListener sOnlineConfigureListener = null;

    public static void onResume(Context context) {
        record("onResume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        begin("page " + pageName);
        record("onPageStart", pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd", pageName, end("page " + pageName));
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, int accumulation) {
        record("onEvent", eventId, accumulation);
    }

    public static void onEvent(Context context, String eventId, String label, int accumulation) {
        record("onEvent", eventId, label, accumulation);
    }

    public static void onEventBegin(Context context, String eventId) {
        begin("event " + eventId);
        record("onEventBegin", eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        record("onEventEnd", eventId, end("event " + eventId));
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        begin("event " + eventId + " " + label);
        record("onEventBegin", eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        record("onEventEnd", eventId, label, end("event " + eventId + " " + label));
    }

    public static void onEventDuration(Context context, String eventId, int millisecond) {
        record("onEventDuration", eventId, millisecond + " ms");
    }

    public static void onEventDuration(Context context, String eventId, String label, int millisecond) {
        record("onEventDuration", eventId, label, millisecond + " ms");
    }

    public static void updateOnlineConfig(final Context context) {
        record("updateOnlineConfig");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = UmengServer.read("params");
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    editor.putString(key, params.optString(key));
                }
                editor.commit();
                if (sOnlineConfigureListener != null) {
                    sOnlineConfigureListener.onDataReceived(params);
                }
            }
        });
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        sOnlineConfigureListener = listener;
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    private static synchronized void begin(String key) {
        sStarts.put(key, SystemClock.elapsedRealtime());
    }

    private static synchronized String end(String key) {
        Long start = sStarts.remove(key);
        return start == null ? "not started" : (SystemClock.elapsedRealtime() - start) + " ms";
    }

    private static void record(String call, Object... args) {
        Log.i(TAG, call + "(" + TextUtils.join(", ", args) + ")");
    }
}
