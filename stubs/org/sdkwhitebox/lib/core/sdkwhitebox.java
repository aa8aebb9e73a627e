/* Stand-in for the game engine's bridge (the engine is not rebuilt here): it holds the engine's Activity and
   hands each event a plug-in raises to one listener. */
package org.sdkwhitebox.lib.core;

import android.app.Activity;

import org.json.JSONObject;

public class sdkwhitebox {

    public interface EventListener {
        void onEvent(String sdk, String event, JSONObject data);
    }

    private static Activity activity;
    private static EventListener listener;

    public static void setActivity(Activity activity) {
        sdkwhitebox.activity = activity;
    }

    public static void setEventListener(EventListener listener) {
        sdkwhitebox.listener = listener;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void raiseSDKWhiteboxEvent(String sdk, String event, JSONObject data) {
        if (listener != null) {
            listener.onEvent(sdk, event, data);
        }
    }
}
