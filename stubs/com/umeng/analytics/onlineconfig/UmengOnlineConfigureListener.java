package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Replacement for Umeng's online config listener (see com.umeng.common.UmengServer).
 */
public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
