package com.umeng.update;

/**
 * Replacement for Umeng's update listener: respType 0 has an update, 1 has none.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int respType, UpdateResponse updateInfo);
}
