/*
 * Turns a stream of frame timestamps in milliseconds into jank events, per-second frame counts and
 * session statistics, and sends them in batches to a second handler. start resets all state and
 * creates the FpsCombBean that every other method writes into, so it must run before load, stop or
 * processFrame. processFrame keeps the last four frame intervals in n1 to n4, a rolling buffer of
 * recent frame keys and a buffer of per-second keys. When a jank is seen or a buffer fills, it
 * sends clones of them with what codes 1, 2 and 3. No field is synchronized, and FpsMonitor makes
 * every call from this handler's looper thread.
 */
package com.elvano.uapm.internal.fps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvano.uapm.UAPM;
import com.elvano.uapm.internal.pss.Pss;
import com.elvano.uapm.utils.PreferenceTools;

import java.util.ArrayDeque;

public class FPSHandler extends Handler {
    /**
     * Cap on frameBuffer; when it is reached, the oldest frame key is dropped for each new one.
     */
    public static final int MAX_FRAME_SIZE = 100;
    /**
     * Number of one-second entries gathered before an fps batch, a memory sample and a config are
     * sent, so about ten seconds of frames.
     */
    public static final int MAX_FPS_SIZE = 10;

    /**
     * Timestamp in ms of the previous frame; 0 means no frame has arrived since start.
     */
    long prv = 0;
    /**
     * n1 to n4 hold the four latest intervals, oldest first; 0 marks a slot not yet filled, so
     * jank and fps checks wait until all four are set.
     */
    long n1 = 0;
    long n2 = 0;
    long n3 = 0;
    long n4 = 0;
    long current = 0;
    /**
     * z_time sums interval ms in the current one-second window and z_count counts the intervals in
     * it; z_count is the fps value once z_time reaches 1000.
     */
    long z_time = 0;
    int z_count = 0;
    /**
     * The last second's frame count, used for the shake check; start does not reset it.
     */
    int prv_fps = 0;
    long fps_count = 0;
    /**
     * Recent frame keys of the form "currentTime_interval", newest at the tail.
     */
    ArrayDeque<String> frameBuffer = new ArrayDeque<>(MAX_FRAME_SIZE);
    /**
     * Worst jank level seen in the current second: 0 none, 1 an interval over 83.33 ms, 2 over 125
     * ms; cleared after each second.
     */
    int jank = 0;
    /**
     * Set by a jank so that the next time frameBuffer is full it is sent again.
     */
    boolean isCollect = false;
    int jankCount = 0;
    Bundle frameBundle = null;
    Bundle fpsBundle = null;
    Bundle configBundle = null;
    /**
     * Wall-clock ms, refreshed only once the interval window is full; it stays 0 after start until
     * then.
     */
    long currentTime;
    long appPss;

    FpsCombBean fpsBean;
    /**
     * One key per second of the form "currentTime_frames_jank".
     */
    ArrayDeque<String> fpsBeanBuffer = new ArrayDeque<>(MAX_FPS_SIZE);

    public FPSHandler(Looper looper) {
        super(looper);
    }

    /**
     * A new FpsCombBean drops the counters and averages of any earlier session; prv_fps is kept.
     */
    public void start(String sceneName, String levelId, int quality) {
        /**
         * 清楚状态及缓存
         */
        prv = 0;
        n1 = 0;
        n2 = 0;
        n3 = 0;
        n4 = 0;
        z_time = 0;
        z_count = 0;
        current = 0;
        fps_count = 0;
        //new fpsBean
        fpsBean = new FpsCombBean();
        frameBuffer.clear();
        fpsBeanBuffer.clear();
        jank = 0;
        jankCount = 0;
        frameBundle = new Bundle();
        fpsBundle = new Bundle();
        configBundle = new Bundle();
        currentTime = 0;
        appPss = -1;
        fpsBean.setScene_name(sceneName);
        fpsBean.setQuality(quality);
        fpsBean.setLevel_id(levelId);
        fpsBean.setLevel_start_time(String.valueOf(System.currentTimeMillis()));
        // Must follow setLevel_id, because setUserId builds oss_file_name from level_id at call
        // time; called first, the name would contain "null".
        fpsBean.setUserId(UAPM.userId);
        // Without a context deviceInfo_id stays null.
        if (UAPM.getContext() != null) {
            fpsBean.setDeviceInfo_id(PreferenceTools.getString(UAPM.getContext(), "key_device_id"));
        }
    }

    /**
     * fpsBean is only created in start; called before it, this throws NullPointerException.
     */
    public void load() {
        fpsBean.setLevel_load_time(String.valueOf(System.currentTimeMillis()));
    }

    public void stop() {
        fpsBean.setLevel_complete_time(String.valueOf(System.currentTimeMillis()));
    }

    // 统计项：fps
    public void startCollectFPS(Handler mJankHandler) {
        // Sessions missing a user id, scene name or level id never send a batch.
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        // The message keeps the bundle until the jank thread reads it, so each send gets a new one.
        fpsBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 2;
        // The clone gives jankThread a fixed copy while the original is cleared below and keeps
        // filling on this thread.
        fpsBundle.putSerializable("fpsItemBean", fpsBeanBuffer.clone());
        fpsBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(fpsBundle);
        mJankHandler.sendMessage(msg);
        fpsBeanBuffer.clear();
    }

    // 统计项：config
    public void startCollectConfig(Handler mJankHandler) {
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        // The message keeps the bundle until the jank thread reads it, so each send gets a new one.
        configBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 3;
        // The whole bean goes out as JSON, so each config send holds the totals so far.
        configBundle.putString("configJson", fpsBean.toJsonString());
        configBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(configBundle);
        mJankHandler.sendMessage(msg);
    }

    // 统计项：帧
    public void startCollectFrame(Handler mJankHandler) {
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        // The message keeps the bundle until the jank thread reads it, so each send gets a new one.
        frameBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 1;
        frameBundle.putSerializable("jankFpsBuffer", frameBuffer.clone());
        frameBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(frameBundle);
        mJankHandler.sendMessage(msg);
    }

    /**
     * Resetting jankCount lets the jank check fire again, up to eleven more times, since it passes
     * for counts 0 to 10.
     */
    public void stopCollectFrame() {
        isCollect = false;
        jankCount = 0;

    }

    public void processFrame(Message message, Handler mJankHandler) throws Throwable {
        long frame = (long) message.obj;
        current = frame;
        // The first frame after start only records its time.
        if (prv == 0) {
            prv = frame;
        } else {
            // Example: frames at 1000, 1016, 1033, 1050 and 1066 give n1=16, n2=17, n3=17, n4=16;
            // from the sixth frame on the window slides.
            if (n1 == 0) {
                n1 = frame - prv;
            } else if (n2 == 0) {
                n2 = frame - prv;
            } else if (n3 == 0) {
                n3 = frame - prv;
            } else if (n4 == 0) {
                n4 = frame - prv;
            } else {

                n1 = n2;
                n2 = n3;
                n3 = n4;
                n4 = frame - prv;
                currentTime = System.currentTimeMillis();
                // Example: n1..n3 of 16, 17, 17 give 50/3=16 in integer math, times 2 is 32; n4=90
                // passes both tests and sets jank 1, n4=130 sets 2, n4=60 fails the 83.33 floor.
                if (n4 > (n1 + n2 + n3) / 3 * 2 && n4 > 83.33 && jankCount <= 10) {
                    jank = 1;
                    if (n4 > 125) {
                        jank = 2;
                    }
                    isCollect = true;
                    startCollectFrame(mJankHandler);
                    ++jankCount;
                    // After each of the first five jank events the sent frames are dropped, so the
                    // next full-buffer send holds only frames after the jank; later events keep
                    // the older frames.
                    if (jankCount <= 5) {
                        frameBuffer.clear();
                    }
                }

                // 如果要统计卡顿次数，则放下面的代码
                if (n4 > 100) {
                    fpsBean.setCaton_fps_num();
                }

                // Example: 60 intervals of 17 ms reach 1020, so 60 is recorded as this second's
                // fps; the 20 ms surplus is not carried into the next window.
                z_time += n4;
                z_count++;
                if (z_time >= 1000) {
                    fps_count++;
                    fpsBean.setAvg_fps(z_count);
                    fpsBean.setMax_fps(z_count);
                    if (z_count < 18)
                        fpsBean.setLow_fps_num();

                    if (prv_fps == 0)
                        prv_fps = z_count;
                    else {
                        // Example: 60 followed by 50 differs by 10 and counts as a shake; 60 then
                        // 55 does not.
                        if (Math.abs(z_count - prv_fps) >= 8)
                            fpsBean.setShake_fps_num();
                        prv_fps = z_count;
                    }

                    String innerkey = currentTime + "_" + z_count + "_" + jank;
                    // Checked before the offer: with ten keys stored they are sent and cleared by
                    // startCollectFPS, and the new key starts the next batch.
                    if (fpsBeanBuffer.size() >= MAX_FPS_SIZE) {
                        // 收集内存信息
                        if (UAPM.getContext() != null) {
                            appPss = Pss.instance().getPssInfo(UAPM.getContext());
                            fpsBean.setAvg_pss(appPss);
                            fpsBean.setMax_pss(appPss);
                        }
                        startCollectFPS(mJankHandler);
                        startCollectConfig(mJankHandler);

                    }
                    fpsBeanBuffer.offer(innerkey);

                    z_time = 0;
                    z_count = 0;
                    jank = 0;
                }
            }

            // A pending jank makes the full 100 keys go out once, then the oldest key is dropped
            // to stay at the cap.
            if (frameBuffer.size() >= MAX_FRAME_SIZE) {
                if (isCollect) {
                    startCollectFrame(mJankHandler);
                    stopCollectFrame();
                }
                frameBuffer.poll();
            }

            // The interval is taken before prv moves on; keys added while the window fills carry a
            // currentTime of 0.
            String key = currentTime + "_" + (current - prv);
            frameBuffer.offer(key);
            prv = current;
        }
    }
}
