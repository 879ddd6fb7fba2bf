/*
 * Posts the device data plus an app id as JSON to the configured collect URL, on a single worker
 * thread, so reports run one after another in call order. The reply's fingerprint_id goes to
 * DeviceInfoUtil, and checkToken reads it back to decide whether to report again. It needs
 * BCoreModuleManager.attachBaseContext to have run, for both the context and the URL.
 */
package com.elvano.bcore.module.collect;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the device data to the collection server, one report at a time on a background thread,
 * and keeps the fingerprint id that the server answers.
 */
public class CollectHandler {
    private static final CollectHandler instance = new CollectHandler();
    /**
     * Runs one report at a time in call order; the tests rely on this to know that a later report
     * arrives after earlier ones.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Null until the first report, so a checkToken before then reports a null id, which org.json's
     * put drops from the body.
     */
    private String appId;

    public static CollectHandler getInstance() {
        return instance;
    }

    public void report(final String appId) {
        this.appId = appId;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                send(appId);
            }
        });
    }

    /**
     * Reports again, for the app id of the last report, when forced or when no fingerprint is kept.
     */
    public void checkToken(boolean force) {
        // getFingerprintId gives "" when nothing is kept, so the first run after install reports.
        if (force || TextUtils.isEmpty(DeviceInfoUtil.getFingerprintId(BCoreModuleManager.getInstance().getContext()))) {
            report(appId);
        }
    }

    public void onDestroy() {
        // shutdown lets queued reports finish but refuses new ones; report called after this
        // throws RejectedExecutionException.
        worker.shutdown();
    }

    private void send(String appId) {
        Context context = BCoreModuleManager.getInstance().getContext();
        try {
            JSONObject data = DeviceInfoUtil.getDeviceInfo(context);
            data.put("app_id", appId);
            // A null URL from the config makes the URL constructor throw, which lands in the catch
            // below.
            HttpURLConnection connection = (HttpURLConnection) new URL(BCoreUrls.getInstance().getCollectUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for error statuses of 400 and above, so the kept
            // fingerprint stays unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            connection.disconnect();
            // getString throws when the reply has no fingerprint_id, so nothing is stored then.
            String fingerprintId = new JSONObject(answer.toString()).getString("fingerprint_id");
            DeviceInfoUtil.setFingerprintId(context, fingerprintId);
            BCoreLog.d("DeviceInfo fingerprint_id==" + fingerprintId);
        } catch (Exception e) {
            // The failure is only logged; nothing retries until report or checkToken runs again.
            BCoreLog.e("DeviceInfo 上报失败:" + e);
        }
    }
}
