/*
 * Forwards the host's Application and Activity calls to a fixed list of modules, front to back,
 * and routes the game's named function calls to a module by its name. attachBaseContext must run
 * first: it stores the context that getContext later hands to CollectHandler and others, and it
 * splits the config asset into one JSON section per module. init wraps the game's listener, so any
 * result a module reports reaches the game and then every module's onModuleCallback, including the
 * module that reported it.
 */
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.module.collect.CollectModule;
import com.elvano.bcore.module.config.ConfigModule;
import com.elvano.bcore.module.push.fcm.FcmImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's entry to BCore: its Application and Activity forward their calls here, and each
 * module gets them in list order. The config module comes first, since the others ask it while
 * attaching.
 */
public class BCoreModuleManager {
    private static final String CONFIG_FILE = "bcore_module_config.json";
    /**
     * Created lazily by the synchronized getInstance, so two threads making the first call still
     * share one manager.
     */
    private static BCoreModuleManager instance;
    /**
     * Arrays.asList gives a fixed-size list, and every forwarding method walks it in this order,
     * so moving an entry changes which module sees each call first.
     */
    private final List<BCoreModule> modules = Arrays.asList(ConfigModule.getInstance(),
            CollectModule.getInstance(), FcmImpl.getInstance());
    /**
     * Null until attachBaseContext runs, so anything that calls getContext before then gets null.
     */
    private Context mContext;

    public static synchronized BCoreModuleManager getInstance() {
        if (null == instance) {
            instance = new BCoreModuleManager();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Hands each module its section of assets/bcore_module_config.json, named by its module name.
     */
    public void attachBaseContext(Application application, Context context) {
        // Stored before the modules attach, so a module can already reach the context through
        // getContext while it attaches.
        mContext = context;
        // Starts empty, so a missing or malformed asset still ends with each module getting "{}"
        // below.
        JSONObject config = new JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
            config = new JSONObject(text.toString());
        } catch (Exception e) {
            BCoreLog.e("read " + CONFIG_FILE + " failed: " + e.getMessage());
        }
        for (BCoreModule module : modules) {
            // optJSONObject gives null when the name is absent or its value isn't an object. For
            // example, with {"config":{"collect_url":"u"}}, the config module gets
            // {"collect_url":"u"} and a module with no entry gets "{}".
            JSONObject section = config.optJSONObject(module.getModuleName());
            module.attachBaseContext(application, context, section == null ? "{}" : section.toString());
        }
    }

    public void appOnCreate(Context context) {
        for (BCoreModule module : modules) {
            module.appOnCreate(context);
        }
    }

    /**
     * Each module's result goes to the game and to every module's onModuleCallback.
     */
    public void init(Activity activity, Map<String, String> config, final OnModuleListener gameListener) {
        OnModuleListener listener = new OnModuleListener() {
            @Override
            public void onResult(String callFunc, String info) {
                // The game may pass no listener, as the tests do; the modules are still told.
                if (gameListener != null) {
                    gameListener.onResult(callFunc, info);
                }
                // The reporting module is in this list too, so it receives its own results.
                for (BCoreModule module : modules) {
                    module.onModuleCallback(callFunc, info);
                }
            }
        };
        for (BCoreModule module : modules) {
            module.init(activity, config, listener);
        }
    }

    /**
     * @return the named module's answer, or null when no module has that name
     */
    public Object invoke(String moduleName, String functionName, Map<String, Object> params) {
        // The first module whose name equals moduleName answers; a null moduleName matches none.
        for (BCoreModule module : modules) {
            if (module.getModuleName().equals(moduleName)) {
                return module.callFunction(functionName, params);
            }
        }
        // Callers can't tell this case from a function that returned null.
        BCoreLog.e("no module " + moduleName);
        return null;
    }

    public void onStart() {
        for (BCoreModule module : modules) {
            module.onStart();
        }
    }

    public void onResume() {
        for (BCoreModule module : modules) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BCoreModule module : modules) {
            module.onPause();
        }
    }

    public void onStop() {
        for (BCoreModule module : modules) {
            module.onStop();
        }
    }

    public void onRestart() {
        for (BCoreModule module : modules) {
            module.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BCoreModule module : modules) {
            module.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (BCoreModule module : modules) {
            module.onDestroy();
        }
    }
}
