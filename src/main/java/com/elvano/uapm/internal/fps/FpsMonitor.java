/*
 * Connects frame callbacks to two background threads: monitorThread runs the FPSHandler logic for
 * start, load, stop and frame messages, and jankThread writes the batches it sends to files.
 * start, load and stop only post messages, so the caller's thread never touches collector state.
 * HANDLER_START registers this object as a frame listener and HANDLER_STOP removes it; in between,
 * every doFrame posts one timestamp. Frame and fps batches go to monitor/<user hash>_<scene
 * id>/frame and /fps under UAPM.getRootPath(), and the config JSON goes to configs/<user
 * hash>_<scene id>.
 */
package com.elvano.uapm.internal.fps;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.elvano.uapm.UAPM;
import com.elvano.uapm.callback.FrameCallback;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.YZFileUtils;

import java.io.File;
import java.util.ArrayDeque;

public class FpsMonitor implements FrameCallback {
    /**
     * what codes for messages to mMonitorHandler.
     */
    private static final int HANDLER_START = 0;
    private static final int HANDLER_PROCESS = 1;
    private static final int HANDLER_STOP = 2;
    private static final int HANDLER_LOAD = 3;

    private FPSHandler mMonitorHandler;
    private JankHandler mJankHandler;


    public FpsMonitor() {
        HandlerThread handlerThread = new HandlerThread("monitorThread");
        HandlerThread jankHandlerThread = new HandlerThread("jankThread");
        // getLooper waits until each started thread has prepared its looper, so the handlers below
        // get live loopers.
        handlerThread.start();
        jankHandlerThread.start();
        // Inside this subclass, unqualified start, load, stop and startCollect calls resolve to
        // FPSHandler's methods, not FpsMonitor's.
        mMonitorHandler = new FPSHandler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if (msg.what == HANDLER_START) {
                        //开始
                        String scene_name = msg.getData().getString("scene_name", "");
                        String level_id = msg.getData().getString("level_id", "");
                        int quality = msg.getData().getInt("quality", 0);
                        // With an empty scene or level nothing is reset or registered, so no
                        // frames arrive for this request.
                        if (TextUtils.isEmpty(scene_name)
                                || TextUtils.isEmpty(level_id)) {
                            return;
                        }
                        // State is reset before the listener is added, so the first frame sees a
                        // fresh session.
                        start(scene_name, level_id, quality);
                        //注册屏幕刷新监听
                        FrameUpdateManager.instance().addFrameListener(FpsMonitor.this);
                        // 统计项：config
                        startCollectConfig(mJankHandler);
                    } else if (msg.what == HANDLER_STOP) {
                        // The completion time is set before the final config so that it appears in
                        // it.
                        mMonitorHandler.stop();
                        //移除屏幕刷新监听
                        FrameUpdateManager.instance().removeFrameListener(FpsMonitor.this);
                        // 统计项：config
                        startCollectConfig(mJankHandler);
                        // 统计项：fps
                        startCollectFPS(mJankHandler);
                    } else if (msg.what == HANDLER_PROCESS) {
                        try {
                            // A failure is logged and only this frame is lost; state stays as it
                            // was at the failure.
                            processFrame(msg, mJankHandler);
                        } catch (Throwable e) {
                            BCoreLog.e("UAPM processFrame 处理帧数据异常:" + e.getMessage());
                        }
                    } else if (msg.what == HANDLER_LOAD) {
                        load();
                    }

                } catch (Throwable e) {
                }


            }
        };

        // Codes here mean something different from mMonitorHandler's: 1 is a frame batch, 2 an fps
        // batch and 3 config. They match the what values set in FPSHandler.
        mJankHandler = new JankHandler(jankHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLER_PROCESS) {
                    //采集帧数据
                    try {
                        String scene_id = msg.getData().getString("scene_id");
                        ArrayDeque<String> arr = (ArrayDeque<String>) msg.getData().getSerializable("jankFpsBuffer");
                        // A frame batch is written only with a scene id and at least one key.
                        if (scene_id != null && arr != null && arr.size() > 0)
                            writeFrame(scene_id, arr);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == HANDLER_STOP) {
                    try {

                        //统计fps
                        ArrayDeque<String> arr = (ArrayDeque<String>) msg.getData().getSerializable("fpsItemBean");
                        String scene_id = msg.getData().getString("scene_id");
                        if (arr != null && arr.size() > 0)
                            writeFPS(scene_id, arr);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == HANDLER_LOAD) {
                    //统计config
                    try {
                        String configJson = msg.getData().getString("configJson");
                        String scene_id = msg.getData().getString("scene_id");
                        writeConfig(scene_id, configJson);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Caps frame-batch writes per session; the check passes for counts 0 to 10, so eleven writes.
     */
    int frameWriteCount = 0;

    private void writeFrame(String scene_id, ArrayDeque<String> arr) {
        // 最多写十次
        if (frameWriteCount > 10) {
            return;
        }
        // Example: root + "monitor/" + user hash + "_L1/frame".
        String filePath = UAPM.getRootPath() + "monitor/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id + File.separator + "frame";
        File file = new File(filePath);
        // mkdirs creates the whole path, leaf included, as directories; deleting the empty leaf
        // keeps the parents and frees the name for a file.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            file.delete();
        }

        // Each key is followed by "|", as in "0_16|0_17|".
        StringBuffer writerString = new StringBuffer();
        for (String a : arr) {
            writerString.append(a);
            writerString.append("|");
        }
        YZFileUtils.write(writerString.toString(), file);
        BCoreLog.v("采集帧数据 写入文件path:" + filePath);
        // arr is the clone taken from the message, so clearing it leaves FPSHandler's buffer
        // untouched.
        arr.clear();
        frameWriteCount++;
    }

    /**
     * Unlike writeFrame, fps writes are not capped.
     */
    private void writeFPS(String scene_id, ArrayDeque<String> arr) {
        String filePath = UAPM.getRootPath() + "monitor/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id + File.separator + "fps";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            file.delete();
        }

        StringBuffer writerString = new StringBuffer();
        for (String a : arr) {
            writerString.append(a);
            writerString.append("|");
        }
        YZFileUtils.write(writerString.toString(), file);
        BCoreLog.v("采集FPS 写入文件path:" + filePath);
        arr.clear();
    }


    private void writeConfig(String scene_id, String configJson) {
        String filePath = UAPM.getRootPath() + "configs/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            file.delete();
        }

        // An existing config file at this path is removed before writing.
        if (file.exists()) {
            file.delete();
        }

        YZFileUtils.write(configJson, file);
        BCoreLog.v("采集Config 写入文件path:" + filePath);
    }

    public void start(String scene_name, String level_id, int quality) {
        // Reset on jankThread, the only thread that reads and counts it.
        mJankHandler.post(() -> frameWriteCount = 0);
        if (mMonitorHandler != null) {
            Message msg = mMonitorHandler.obtainMessage();
            msg.what = HANDLER_START;
            Bundle bundle = new Bundle();
            bundle.putString("scene_name", scene_name);
            bundle.putString("level_id", level_id);
            bundle.putInt("quality", quality);
            msg.setData(bundle);
            // Sent after the reset was posted, so any batch from this session queues behind the
            // reset on jankThread.
            mMonitorHandler.sendMessage(msg);
        }

    }

    public void load() {
        if (mMonitorHandler != null) {
            mMonitorHandler.sendEmptyMessage(HANDLER_LOAD);
        }
    }

    public void stop() {
        if (mMonitorHandler != null) {
            mMonitorHandler.sendEmptyMessage(HANDLER_STOP);
        }
    }

    /**
     * The timestamp is boxed into msg.obj and unboxed in processFrame, so obj must stay a Long.
     * FPSHandler counts in milliseconds, so the frame time is converted here.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if (mMonitorHandler != null) {
            Message msg = mMonitorHandler.obtainMessage();
            msg.what = HANDLER_PROCESS;
            // Integer division truncates, e.g. 5_000_016_700_000 ns gives 5_000_016 ms, so
            // intervals can be off by 1 ms.
            msg.obj = frameTimeNanos / 1000000;
            mMonitorHandler.sendMessage(msg);
        }
    }
}
