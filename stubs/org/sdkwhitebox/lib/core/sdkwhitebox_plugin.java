/* Stand-in for the game engine's plug-in interface (the engine is not rebuilt here). */
package org.sdkwhitebox.lib.core;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public interface sdkwhitebox_plugin {
    void init(Activity activity);

    String getName();

    boolean callCommand(String command, JSONObject args, JSONObject result);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onConncectionStatusChanged(boolean status);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    boolean onBackPressed();
}
