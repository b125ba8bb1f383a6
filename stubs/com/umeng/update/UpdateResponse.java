package com.umeng.update;

/**
 * Replacement for Umeng's update response: the update log and the download URL.
 */
public class UpdateResponse {
    public String updateLog;
    public String path;

    public UpdateResponse(String updateLog, String path) {
        this.updateLog = updateLog;
        this.path = path;
    }
}
