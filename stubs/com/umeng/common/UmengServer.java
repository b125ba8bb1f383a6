package com.umeng.common;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Replacement for Umeng's server, which can't be had: one local JSON file, named by the Java
 * system property umeng.server, holds the online parameters ("params": name to string value) and
 * the newest version that the update server offers ("update": versionCode, updateLog, url).
 * With no file set there are no parameters and no update.
 */
public final class UmengServer {
    public static JSONObject read(String section) {
        String path = System.getProperty("umeng.server");
        try {
            if (path != null) {
                JSONObject entry = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")).optJSONObject(section);
                if (entry != null) {
                    return entry;
                }
            }
        } catch (Exception ex) {
        }
        return new JSONObject();
    }
}
