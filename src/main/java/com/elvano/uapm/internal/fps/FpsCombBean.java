/*
 * Gathers one session's statistics, including scene and level identity, timestamps as millisecond
 * strings, fps and memory figures and event counters, and renders them as JSON for the config
 * file. Setters for counters take no argument and add one, while the fps and pss setters fold each
 * sample into a maximum or a running average instead of assigning it. isValid gates every batch
 * FPSHandler sends.
 */
package com.elvano.uapm.internal.fps;

import android.text.TextUtils;

import com.elvano.uapm.utils.MD5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FpsCombBean implements Serializable {

    private String scene_name;
    private String level_id;
    private String level_start_time;
    private String level_load_time;
    private String level_complete_time;
    private int quality;
    private float max_fps;
    private float avg_fps;
    private int shake_fps_num;
    private int low_fps_num;
    /**
     * Changed only through setLong_fps_num, which assigns instead of counting.
     */
    private int long_fps_num;
    private int caton_fps_num;
    /**
     * Filled only by setFps_data and left out of toJsonString.
     */
    private List<String> fps_data = new ArrayList<>();
    private String deviceInfo_id;//用户的设备ID
    private long max_pss;
    private long avg_pss;
    /**
     * Written to JSON under the key "tag".
     */
    private String collect_tag = "collect_uapm_statistics";

    private String user_id;
    private String oss_file_name;
    /**
     * Reused by every toJsonString call; each put replaces the previous value under the same key.
     */
    private JSONObject jsonObject = new JSONObject();

    public FpsCombBean() {
    }

    public void setUserId(String userId) {
        user_id = userId;
        // The file name is the MD5 hex of the user id, a slash and the level id, as in
        // "<hash>/L1.zip".
        oss_file_name = MD5Utils.md5Hex(userId) + "/" + level_id + ".zip";
    }

    public String getDeviceInfo_id() {
        return deviceInfo_id;
    }

    public void setDeviceInfo_id(String deviceInfo_id) {
        this.deviceInfo_id = deviceInfo_id;
    }

    public String getOss_file_name() {
        return oss_file_name;
    }

    public void setOss_file_name(String oss_file_name) {
        this.oss_file_name = oss_file_name;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getLevel_start_time() {
        return level_start_time;
    }

    public void setLevel_start_time(String level_start_time) {
        this.level_start_time = level_start_time;
    }

    public String getLevel_load_time() {
        return level_load_time;
    }

    public void setLevel_load_time(String level_load_time) {
        this.level_load_time = level_load_time;
    }

    public String getLevel_complete_time() {
        return level_complete_time;
    }

    public void setLevel_complete_time(String level_complete_time) {
        this.level_complete_time = level_complete_time;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public float getMax_fps() {
        return max_fps;
    }

    public void setMax_fps(int max_fps) {
        // Keeps the largest count seen; starts at 0.
        if (max_fps > this.max_fps)
            this.max_fps = max_fps;
    }

    public float getAvg_fps() {
        return avg_fps;
    }

    public long getAvg_pss() {
        return avg_pss;
    }

    public void setAvg_pss(long avg_pss) {
        // 0 means no sample yet; each later sample is averaged with the stored value in integer
        // math, so 100000 then 100001 gives 100000.
        if (this.avg_pss == 0)
            this.avg_pss = avg_pss;
        else
            this.avg_pss = (this.avg_pss + avg_pss) / 2;
    }

    public long getMax_pss() {
        return max_pss;
    }

    public void setMax_pss(long max_pss) {
        if (max_pss > this.max_pss)
            this.max_pss = max_pss;
    }

    public void setAvg_fps(int avg_fps) {
        // Not a true mean: 60, 30, 60 give 45 and then 52.5, while the mean is 50, because each
        // new sample weighs half.
        if (this.avg_fps == 0)
            this.avg_fps = avg_fps;
        else
            this.avg_fps = (this.avg_fps + avg_fps) / 2;
    }

    public int getShake_fps_num() {
        return shake_fps_num;
    }

    public void setShake_fps_num() {
        this.shake_fps_num++;
    }

    public int getLow_fps_num() {
        return low_fps_num;
    }

    public void setLow_fps_num() {
        this.low_fps_num++;
    }

    public int getLong_fps_num() {
        return long_fps_num;
    }

    public void setLong_fps_num(int long_fps_num) {
        this.long_fps_num = long_fps_num;
    }

    public int getCaton_fps_num() {
        return caton_fps_num;
    }

    public void setCaton_fps_num() {
        this.caton_fps_num++;
    }

    public List<String> getFps_data() {
        return fps_data;
    }

    public String setFps_data() {
        // Builds a "level_id_ms" key, stores it and returns it.
        String key = level_id + "_" + System.currentTimeMillis();
        this.fps_data.add(key);
        return key;
    }

    @Override
    public String toString() {
        return "FpsBean{" +
                "scene_name='" + scene_name + '\'' +
                ", level_id='" + level_id + '\'' +
                ", level_start_time='" + level_start_time + '\'' +
                ", level_load_time='" + level_load_time + '\'' +
                ", level_complete_time='" + level_complete_time + '\'' +
                ", quality=" + quality +
                ", max_fps=" + max_fps +
                ", avg_fps=" + avg_fps +
                ", shake_fps_num=" + shake_fps_num +
                ", low_fps_num=" + low_fps_num +
                ", long_fps_num=" + long_fps_num +
                ", caton_fps_num=" + caton_fps_num +
                ", fps_data=" + fps_data +
                '}';
    }

    public String toJsonString() {
        try {
            // With Android's org.json, a null value removes the key, so a field still null, such
            // as the load time before load, is left out.
            jsonObject.put("deviceInfo_id", deviceInfo_id);
            jsonObject.put("scene_name", scene_name);
            jsonObject.put("level_id", level_id);
            jsonObject.put("level_start_time", level_start_time);
            jsonObject.put("level_load_time", level_load_time);
            jsonObject.put("level_complete_time", level_complete_time);
            jsonObject.put("quality", quality);
            jsonObject.put("max_fps", max_fps);
            jsonObject.put("avg_fps", avg_fps);
            jsonObject.put("shake_fps_num", shake_fps_num);
            jsonObject.put("low_fps_num", low_fps_num);
            jsonObject.put("long_fps_num", long_fps_num);
            jsonObject.put("caton_fps_num", caton_fps_num);
            jsonObject.put("max_memory", max_pss);
            jsonObject.put("avg_memory", avg_pss);
            jsonObject.put("oss_file_name", oss_file_name);
            jsonObject.put("user_id", user_id);
            jsonObject.put("tag", collect_tag);
        } catch (Throwable e) {
        }
        // If a put throws, the fields added before it are still returned.
        return jsonObject.toString();
    }

    public boolean isValid() {
        // TextUtils.isEmpty is true for null as well as "".
        return !TextUtils.isEmpty(user_id)
                && !TextUtils.isEmpty(scene_name)
                && !TextUtils.isEmpty(level_id);
    }

}
