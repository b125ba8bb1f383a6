/*
 * The listener gets only 0 or 1 here. A missing file or a failed package lookup also gives 1. The
 * Update button only opens the URL with an ACTION_VIEW intent.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.common.UmengServer;

import org.json.JSONObject;

/**
 * Replacement for Umeng's update agent, whose server can't be had: update() asks the update entry
 * of the local server file (see com.umeng.common.UmengServer) after the call has returned, and
 * offers it when its version code is above the app's.
 */
public class UmengUpdateAgent {
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener = null;

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        sUpdateAutoPopup = updateAutoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject update = UmengServer.read("update");
                UpdateResponse response = null;
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (update.optInt("versionCode") > versionCode) {
                        response = new UpdateResponse(update.optString("updateLog"), update.optString("url"));
                    }
                } catch (Exception ex) {
                }
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(response != null ? 0 : 1, response);
                }
                if (response != null && sUpdateAutoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("New version").setMessage(response.updateLog)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton("Later", null).create().show();
    }
}
