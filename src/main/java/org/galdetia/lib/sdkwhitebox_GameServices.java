/*
 * Connects a command-and-event plugin interface to the Play Games services for sign-in,
 * achievements, leaderboards and saved games. callCommand dispatches named commands with JSON
 * parameters. The "init" command has to come first: it fills the name-to-id maps and starts the
 * authentication check, and that check's callback creates the clients and sets the flag the
 * achievement, leaderboard, player and snapshot operations test. Most operations return at once
 * and report their outcome later through sdkwhitebox.raiseSDKWhiteboxEvent under the game_services
 * key. Saving and loading share one path that waits for earlier handles on a snapshot, opens it
 * and resolves conflicts by keeping the side with the larger "greatest_lvl". The saved level is
 * also stored as the snapshot's progress value, which loading uses to choose the newest snapshot.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.sdkwhitebox.lib.core.sdkwhitebox;
import org.sdkwhitebox.lib.core.sdkwhitebox_plugin;

/**
 * Task listeners here are added without an executor, so under the Tasks API they run on the main
 * thread, the same thread that touches the fields below.
 */
public class sdkwhitebox_GameServices implements sdkwhitebox_plugin {

    /**
     * Event names passed to raiseSDKWhiteboxEvent. Listeners must match each string exactly as it
     * is written here, spelling included.
     */
    private final static String ON_ACHIEVEMENTS_UNLOCKED_KEY = "onAchievementsUnlocked";

    private final static String ON_ACHIEVEMENTS_UNLOCKED_ERR_KEY = "onAchievementUnlockError";

    private final static String ON_REVEAL_KEY = "onReveal";

    private final static String ON_REVEAL_ERR_KEY = "onRevealError";

    private final static String ON_SET_ACHIEVEMENT_STEPS_KEY = "onSetAchievementSteps";

    private final static String ON_SET_ACHIEVEMENT_STEPS_ERR_KEY = "onSetAchievementStepsError";

    private final static String ON_INCREMENTED_ACHIEVEMENT_STEP_KEY = "onIncrementedAchievementStep";

    private final static String ON_INCREMENTED_ACHIEVEMENT_ERR_KEY = "onIncrementedAchievementError";

    /**
     * Raised by loadAchievements on every call made while signed in.
     */
    private final static String ON_LOAD_ACHIEVEMENTS_ERR_KEY = "onLoadAchievementsError";

    /**
     * Carries the requested board name, time span, collection type and, when the player has one,
     * the raw score.
     */
    private final static String ON_MY_SCORE_KEY = "onMyScore";

    private final static String ON_MY_SCORE_ERR_KEY = "onMyScoreError";

    private final static String ON_SCORE_SUBMITTED_KEY = "onScoreSubmitted";

    private final static String ON_SCORE_SUBMITTED_ERR_KEY = "onScoreSubmittedError";

    private final static String ON_SIGN_IN_COMPLETED_KEY = "onSignInCompleted";

    private final static String ON_LOAD_DATA_COMPLETED_KEY = "onLoadDataCompleted";

    /**
     * Raised only after writeSnapshot's commit task succeeds. The string must be matched exactly
     * as written.
     */
    private final static String ON_SAVE_DATA_SUCCESS_KEY = "onSaveDataSucces";

    /**
     * Covers a failed open, unparsable save data, a null snapshot after conflict handling and a
     * failed commit.
     */
    private final static String ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY = "onSaveDataFailureWithWriteIssue";

    /**
     * Raised when a save is requested before sign-in has created the snapshots client.
     */
    private final static String ON_SAVE_DATA_FAILURE_WITH_AUTH_ISSUE_KEY = "onSaveDataFailureWithAuthIssue";

    /**
     * Serves as the name from getName, the log tag and the source key of every raised event.
     */
    private static final String SDK_KEY = "game_services";

    /**
     * Request codes passed to startActivityForResult. onActivityResult acts only on
     * REQUEST_RESOLVE_ERROR, so results that come back under the other codes are ignored.
     */
    private static final int REQUEST_LEADERBOARD = 578234;

    private static final int REQUEST_ALL_LEADERBOARD = 578235;

    private static final int REQUEST_ACHIEVEMENTS = 34423423;

    private static final int REQUEST_RESOLVE_ERROR = 12321;

    /**
     * Used only when loadSnapshot is asked for the debug picker UI.
     */
    private static final int RC_SAVED_GAMES = 9009;

    /**
     * Each client stays null until the sign-in check reports an authenticated player. Methods test
     * the client as well as mIsAuthenticated before using it.
     */
    private AchievementsClient mAchievementsClient = null;

    private LeaderboardsClient mLeaderboardsClient = null;

    /**
     * Package-private, but created and read like the other clients.
     */
    SnapshotsClient mSnapshotsClient = null;

    /**
     * Set to true only in handleSignInResult. It is private and nothing in this class sets it back
     * to false.
     */
    private boolean mIsAuthenticated = false;

    /**
     * Starts as true, so isAvailable reports true before the sign-in check finishes. It turns
     * false when the check fails or finds no authenticated player.
     */
    private boolean mIsAvailable = true;

    /**
     * Filled by a separate request made after the sign-in event is raised. Until that request
     * completes, getIdentifier and getPlayerAccountField return false.
     */
    private Player mPlayer = null;

    /**
     * Maps the game's names to service ids, as read from the init config. Looking up a name that
     * is not present gives null, and callers turn that into a NullPointerException through
     * Objects.requireNonNull.
     */
    private final HashMap<String, String> mLeaderboards = new HashMap<>();

    private final HashMap<String, String> mAchievements = new HashMap<>();

    /**
     * Nothing is set up here. Setup waits for the "init" command, which carries the config.
     */
    public void init(Activity activity) {

    }

    /**
     * This name also serves as the log tag and as the source key of every event.
     */
    public String getName() {
        return SDK_KEY;
    }

    /**
     * Expects config of the form
     * {"leaderboards":{"name":{"id":"..."}},"achievements":{"name":{"id":"..."}}}. A missing
     * section or an entry without "id" throws JSONException, which logs and returns false before
     * the SDK is initialized or sign-in is tried. Entries read before the failure stay in the
     * maps. Running init again overwrites matching keys and does not clear the others.
     */
    private boolean initWithConfig(JSONObject config) {

        try {
            JSONObject ldbs = config.getJSONObject("leaderboards");
            Iterator<String> ldbsKeys = ldbs.keys();
            while (ldbsKeys.hasNext()) {
                String key = ldbsKeys.next();
                JSONObject value = ldbs.getJSONObject(key);
                String id = value.getString("id");
                mLeaderboards.put(key, id);
            }

            JSONObject achs = config.getJSONObject("achievements");
            Iterator<String> achsKeys = achs.keys();
            while (achsKeys.hasNext()) {
                String key = achsKeys.next();
                JSONObject value = achs.getJSONObject(key);
                String id = value.getString("id");
                mAchievements.put(key, id);
            }
        }
        catch (JSONException e) {
            Log.d(SDK_KEY, "Configuration error. Error: " + e.toString());
            return false;
        }

        // The SDK must be initialized before any PlayGames client is requested, including the
        // sign-in client on the next line.
        PlayGamesSdk.initialize(sdkwhitebox.getActivity());

        // Try to authenticate.
        PlayGames.getGamesSignInClient(sdkwhitebox.getActivity()).isAuthenticated().addOnCompleteListener(
            this::handleSignInResult
        );
        // Returns true as soon as the check has started. The actual sign-in result arrives later
        // as the onSignInCompleted event.
        return true;
    }

    /**
     * Returns true once the intent request is issued. If getting the intent fails, nothing is
     * reported to the caller.
     */
    private boolean showAchievements() {
        if (!mIsAuthenticated || mAchievementsClient == null) {
            return false;
        }

        mAchievementsClient.getAchievementsIntent().addOnSuccessListener(sdkwhitebox_GameServices::launchAchievementsIntent);
        return true;
    }

    /**
     * The name must be a key from the init config, otherwise requireNonNull throws a
     * NullPointerException that callCommand does not catch, since it catches only JSONException.
     * True means the request was sent, not that the unlock succeeded.
     */
    private boolean unlockAchievement(String ach_name) {
        if (!mIsAuthenticated || mAchievementsClient == null) {
            return false;
        }

        String id = mAchievements.get(ach_name);
        mAchievementsClient.unlockImmediate(Objects.requireNonNull(id))
                .addOnSuccessListener(sdkwhitebox_GameServices::logUnlockAchievementSuccess)
                .addOnFailureListener(sdkwhitebox_GameServices::logUnlockAchievementError);

        return true;
    }

    /**
     * The count is passed through unchanged. The achievement name is captured in the lambda so
     * that the success event can name the achievement.
     */
    private boolean incrementAchievement(String ach_name, int count) {
        if (!mIsAuthenticated || mAchievementsClient == null) {
            return false;
        }

        String id = mAchievements.get(ach_name);
        mAchievementsClient.incrementImmediate(Objects.requireNonNull(id), count)
                .addOnSuccessListener(result -> logIncrementAchievementSuccess(ach_name, result))
                .addOnFailureListener(sdkwhitebox_GameServices::logIncrementAchievementError);

        return true;
    }

    /**
     * Same preconditions as unlockAchievement. The steps value is passed through unchanged, and
     * the outcome arrives as a set-steps success or error event.
     */
    private boolean setAchievementSteps(String ach_name, int count) {
        if (!mIsAuthenticated || mAchievementsClient == null) {
            return false;
        }

        String id = mAchievements.get(ach_name);
        mAchievementsClient.setStepsImmediate(Objects.requireNonNull(id), count)
                .addOnSuccessListener(result -> logSetAchievementStepsSuccess(ach_name, result))
                .addOnFailureListener(sdkwhitebox_GameServices::logSetAchievementStepsError);

        return true;
    }

    /**
     * Same preconditions as unlockAchievement. The success event carries the name the caller gave,
     * not the service id.
     */
    private boolean revealAchievement(String ach_name) {
        if (!mIsAuthenticated || mAchievementsClient == null) {
            return false;
        }

        String id = mAchievements.get(ach_name);
        mAchievementsClient.revealImmediate(Objects.requireNonNull(id)).addOnSuccessListener(
            result -> logRevealAchievementSuccess(ach_name, result)
        ).addOnFailureListener(sdkwhitebox_GameServices::logRevealAchievementError);
        return true;
    }

    /**
     * While signed in, this always raises the load-achievements error event with a fixed message
     * and returns true, and no achievement data is fetched. When not signed in it returns false
     * and raises no event.
     */
    private boolean loadAchievements() {
        if (!mIsAuthenticated) {
            return false;
        }

        JSONObject output = new JSONObject();
        try {
            output.put("error", "this function didn't implemented");
        }
        catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_LOAD_ACHIEVEMENTS_ERR_KEY, output);
        return true;
    }

    /**
     * Opens the board's UI once its intent arrives. An unknown board name throws from
     * requireNonNull, just as in the achievement methods.
     */
    private boolean showLeaderboard(String board_name) {
        if (!mIsAuthenticated || mLeaderboardsClient == null ) {
            return false;
        }

        String id = mLeaderboards.get(board_name);
        mLeaderboardsClient.getLeaderboardIntent(Objects.requireNonNull(id))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {

                        sdkwhitebox.getActivity().startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });

        return true;
    }

    /**
     * Shows the UI listing every leaderboard. A failure to get the intent goes unreported.
     */
    private boolean showAllLeaderboards() {
        if (!mIsAuthenticated || mLeaderboardsClient == null) {
            return false;
        }

        mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                sdkwhitebox.getActivity().startActivityForResult(intent, REQUEST_ALL_LEADERBOARD);
            }
        });

        return true;
    }

    /**
     * The score is an int, so the same value is echoed in the error event along with the board
     * name. That lets a listener tell which submission failed.
     */
    private boolean submitScore(String board_name, int score) {
        if (!mIsAuthenticated || mLeaderboardsClient == null) {
            return false;
        }

        String id = mLeaderboards.get(board_name);

        mLeaderboardsClient.submitScoreImmediate(Objects.requireNonNull(id), score)
                .addOnSuccessListener(result -> logSubmitScoreSuccess(board_name, result))
                .addOnFailureListener(e -> logSubmitScoreError(board_name, score, e));

        return true;
    }

    /**
     * Returns false without checking the arguments when not signed in. Once signed in, span must
     * be 0, 1 or 2 and collection_type must be 0 or 3. Any other value, for example span 3 or
     * collection_type 1, throws InvalidParameterException, which passes out through callCommand
     * uncaught.
     */
    private boolean getMyScore(String board_name, int span, int collection_type) {
        if (!mIsAuthenticated || mLeaderboardsClient == null) {
            return false;
        }

        if (span != 0 && span != 1 && span != 2) {
            throw new InvalidParameterException("span arg is invalid, value : " + String.valueOf(span));
        }

        if (collection_type != 0 && collection_type != 3) {
            throw new InvalidParameterException("collection_type arg is invalid, value : " + String.valueOf(collection_type));
        }

        String leaderboardId = mLeaderboards.get(board_name);

        // Fails fast on an unknown board name before any request is made.
        Objects.requireNonNull(leaderboardId);
        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, span, collection_type)
                .addOnSuccessListener(data -> {

                    // The request arguments are echoed so that a listener can match replies when
                    // several queries are in flight.
                    JSONObject output = new JSONObject();
                    try {
                        output.put("name", board_name);
                        output.put("time_span", span);
                        output.put("collection_type", collection_type);
                        LeaderboardScore labScore = data.get();
                        // The raw score is a long and is passed through without narrowing, even
                        // though submitScore only accepts an int. A player with no score on the
                        // board gets the event without a score.
                        if (labScore != null) {
                            long score = labScore.getRawScore();
                            output.put("score", score);
                        }

                    }
                    catch (JSONException e) {
                        Log.e(SDK_KEY, "Can not write output result");
                    }

                    sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_MY_SCORE_KEY, output);
                })
                .addOnFailureListener(sdkwhitebox_GameServices::logMyScoreError);

        return true;
    }

    /**
     * Unlike isConnected, this is true before sign-in has finished and turns false only after a
     * failed check.
     */
    private boolean isAvailable(){
        return mIsAvailable;
    }

    /**
     * True only after a successful sign-in check. It is reported through the isConnected command.
     */
    private boolean isConnected() {
        return mIsAuthenticated;
    }

    /**
     * Writes into the caller's output object. Returns false when not signed in, when the player
     * has not loaded yet, or when the put fails.
     */
    private boolean getIdentifier(JSONObject output) {
        if (!mIsAuthenticated || mPlayer == null) {
            return false;
        }

        try {
            output.put("id", mPlayer.getPlayerId());
        }
        catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns false on the first JSONException, and by then some keys may already have been
     * written into output.
     */
    private boolean getPlayerAccountField(JSONObject output) {
        if (!mIsAuthenticated || mPlayer == null) {
            return false;
        }

        try {
            output.put("display_name", mPlayer.getDisplayName());
            output.put("player_id", mPlayer.getPlayerId());
            output.put("title", mPlayer.getTitle());
            output.put("icon_image_uri", mPlayer.getIconImageUri());
            output.put("hires_image_uri", mPlayer.getHiResImageUri());
            output.put("last_play_timestamp", mPlayer.getLastPlayedWithTimestamp());
            output.put("retrieved_timestamp", mPlayer.getRetrievedTimestamp());
        }
        catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Left empty. Connection state is tracked only through handleSignInResult.
     */
    public void onConncectionStatusChanged(boolean connected) {

    }

    /**
     * Always returns false. Only when signed in and the request code is REQUEST_RESOLVE_ERROR does
     * it start an interactive sign-in, and the outcome of that sign-in is not captured here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!mIsAuthenticated) {
            return  false;
        }

        if (requestCode == REQUEST_RESOLVE_ERROR) {
            PlayGames.getGamesSignInClient(sdkwhitebox.getActivity()).signIn();
        }

        return false;
    }

    public void onStart() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Commands that delegate to a method return that method's result. Commands that only write
     * output_result keep result true. An unrecognised command also returns true and does nothing.
     * A missing or mistyped parameter throws JSONException, which prints the stack trace and
     * returns false. Other runtime exceptions pass through to the caller.
     */
    public boolean callCommand(String command, JSONObject params, JSONObject output_result) {
        boolean result = true;

        try {
            if (command.equals("init")) {
                // Params must contain a "config" object. See initWithConfig for its shape.
                return initWithConfig(params.getJSONObject("config"));
            }
            else if (command.equals("isConnected")) {
                output_result.put("status", isConnected());
            }
            else if (command.equals("isAvailable")) {
                output_result.put("status", isAvailable());
            }
            else if (command.equals("logStatus")) {
                Log.d(SDK_KEY, "status : " + params.getString("message"));
            }
            else if (command.equals("getIdentifier")) {
                return getIdentifier(output_result);
            }
            else if (command.equals("getPlayerAccountField")) {
                return getPlayerAccountField(output_result);
            }
            else if (command.equals("loadAchievements")) {
                return loadAchievements();
            }
            else if (command.equals("showAchievements")) {
                return showAchievements();
            }
            else if (command.equals("unlockAchievement")) {
                return unlockAchievement(params.getString("ach_name"));
            }
            else if (command.equals("incrementAchievement")) {
                return incrementAchievement(params.getString("ach_name"), params.getInt("increment"));
            }
            else if (command.equals("setAchievementSteps")) {
                return setAchievementSteps(params.getString("ach_name"), params.getInt("steps"));
            }
            else if (command.equals("revealAchievement")) {
                return revealAchievement(params.getString("ach_name"));
            }
            else if (command.equals("submitScore")) {
                return submitScore(params.getString("board_name"), params.getInt("score"));
            }
            else if (command.equals("getMyScore")) {
                return getMyScore(params.getString("board_name"), params.getInt("span"), params.getInt("collection_type"));
            }
            else if (command.equals("showLeaderboard")) {
                return showLeaderboard(params.getString("board_name"));
            }
            else if (command.equals("showAllLeaderboards")) {
                return showAllLeaderboards();
            }
            else if (command.equals("save")) {
                // Null metadata makes the save open the snapshot by its fixed name. The command
                // returns true at once, and the outcome arrives as a save event.
                checkAndSaveSnapshot(params.getString("data"), null, params.getBoolean("overwrite"));
            }
            else if (command.equals("load")) {
                // Returns true at once. The outcome always arrives as the onLoadDataCompleted
                // event.
                loadSnapshot(params.getBoolean("debug_ui"));
            }
            else if (command.equals("getVersion")) {
                output_result.put("version", getVersion());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private static void onSignInCompleted(JSONObject output) {
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SIGN_IN_COMPLETED_KEY, output);
    }

    private static void onLoadDataCompleted(JSONObject output) {
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_LOAD_DATA_COMPLETED_KEY, output);
    }

    /**
     * A failed task leaves mPlayer as it was, so player-based commands keep returning false.
     */
    private void setCurrentPlayer(Task<Player> task){

        if (task.isSuccessful()) {
            mPlayer = task.getResult();
        }

    }

    /**
     * Handles three outcomes: a failed task, an unauthenticated player and an authenticated
     * player. Each raises onSignInCompleted once with a boolean "sign_in". Only the authenticated
     * case creates clients and sets mIsAuthenticated.
     */
    private void handleSignInResult(Task<AuthenticationResult> task) {
        JSONObject output = new JSONObject();

        if (!task.isSuccessful()) {
            mIsAvailable = false;
            try {
                output.put("sign_in", false);
            }
            catch (JSONException e) {
                Log.e(SDK_KEY, "Can not write output result");
            }
            onSignInCompleted(output);
            return;
        }

        AuthenticationResult result = task.getResult();
        if (result.isAuthenticated()) {
            mIsAuthenticated = true;
            mIsAvailable = true;
            // The clients are created before the event is raised, so a command sent from the
            // sign-in listener finds them already set.
            mLeaderboardsClient = PlayGames.getLeaderboardsClient(sdkwhitebox.getActivity());
            mAchievementsClient = PlayGames.getAchievementsClient(sdkwhitebox.getActivity());
            mSnapshotsClient = PlayGames.getSnapshotsClient(sdkwhitebox.getActivity());
            try {
                output.put("sign_in", true);
            }
            catch (JSONException e) {
                Log.e(SDK_KEY, "Can not write output result");
            }
            onSignInCompleted(output);
            // The player is requested after the event, so mPlayer can still be null while the
            // listener handles onSignInCompleted.
            PlayGames.getPlayersClient(sdkwhitebox.getActivity()).getCurrentPlayer()
                    .addOnCompleteListener(this::setCurrentPlayer);
        }
        else {
            // Not authenticated
            mIsAvailable = false;
            try {
                output.put("sign_in", false);
            }
            catch (JSONException e) {
                Log.e(SDK_KEY, "Can not write output result");
            }
            onSignInCompleted(output);
        }

    }

    /**
     * A fixed string, reported by the getVersion command.
     */
    private String getVersion() {
        return "17.0.0";
    }

    /**
     * First stage of a save. It opens the current snapshot so that saveResolvedSnapshot can
     * compare levels before anything is written. A missing sign-in raises the auth-issue event,
     * and a failed open raises the write-issue event.
     */
    private void checkAndSaveSnapshot(String data, SnapshotMetadata metadata, boolean overwrite) {
        if (!mIsAuthenticated || mSnapshotsClient == null) {
            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_AUTH_ISSUE_KEY, new JSONObject());
            return;
        }
        waitForClosedAndOpen(metadata)
                .addOnSuccessListener(
                        result -> saveResolvedSnapshot(data, overwrite, result)
                )
                .addOnFailureListener(
                        e -> sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject())
                );
    }

    /**
     * Opens by the given metadata, or by the fixed name when metadata is null. A reported conflict
     * is resolved with the side that processConflict keeps. The returned task fails when the open
     * or the resolve fails. A failed wait alone does not fail it.
     */
    final Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata metadata) {
        final boolean hasMetadata = metadata != null;
        if (hasMetadata) {
            Log.i(SDK_KEY, "Opening snapshot using metadata: " + metadata);
        }
        else {
            Log.i(SDK_KEY, "Opening snapshot using currentSaveName: snapshot");
        }

        // Saves always use this fixed name. Loads pass metadata taken from the list of snapshots.
        String uniqueName = hasMetadata ? metadata.getUniqueName() : "snapshot";

        // continueWithTask runs the next step whether the wait succeeded or failed, so a failed
        // wait is only logged and the open still goes ahead.
        return SnapshotCoordinator.getInstance().waitForClosed(uniqueName)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(SDK_KEY, "There was a problem waiting for the file to close: " + e.toString());
                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task)  {
                        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask
                                = hasMetadata
                                ? SnapshotCoordinator.getInstance().open(mSnapshotsClient, metadata, 4)
                                : SnapshotCoordinator.getInstance().open(mSnapshotsClient, uniqueName, true, 4);

                        return openTask
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.e(SDK_KEY, "There was a problem to open snapshot: " + e.toString());
                                    }
                                })
                                .continueWithTask(opened -> opened.isSuccessful() && opened.getResult().isConflict()
                                        ? mSnapshotsClient.resolveConflict(opened.getResult().getConflict().getConflictId(), processConflict(opened.getResult()))
                                        : opened);
                    }
                });
    }

    /**
     * Second stage of a save. It reopens the same name and writes the data, with current_progress
     * as the snapshot's progress value. Each path raises exactly one event: auth issue, write
     * issue or success.
     */
    private void saveSnapshot(String data, SnapshotMetadata metadata, final long current_progress) {
        if (!mIsAuthenticated || mSnapshotsClient == null) {
            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_AUTH_ISSUE_KEY, new JSONObject());
            return;
        }

        waitForClosedAndOpen(metadata)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (!task.isSuccessful()) {
                            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
                            return;
                        }

                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        // Picks a side again in case resolving the conflict during the open
                        // produced a fresh conflict.
                        Snapshot snapshot = processConflict(result);

                        if (snapshot == null) {
                            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());

                        }
                        else {
                            Log.d(SDK_KEY, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                            // Characters outside US-ASCII are encoded as '?', and loadSnapshot
                            // decodes as US-ASCII too, so only ASCII data survives the round trip
                            // unchanged.
                            byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
                            if (bytes == null) {
                                Log.d(SDK_KEY, "Bytes array is empty - nothing to save!");
                                sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
                            }
                            else {
                                writeSnapshot(bytes, snapshot, current_progress).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                        if (task.isSuccessful()) {
                                            Log.i(SDK_KEY, "Snapshot saved!");
                                            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_SUCCESS_KEY, new JSONObject());
                                        }
                                        else {
                                            Log.i(SDK_KEY, "Snapshot can not be saved!");
                                            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Without a conflict, returns the opened data. With a conflict, reads both sides as US-ASCII
     * JSON and keeps the one with the larger integer "greatest_lvl". A read or parse failure on
     * either side leaves the first snapshot chosen.
     */
    public Snapshot processConflict(SnapshotsClient.DataOrConflict<Snapshot> result) {
        Snapshot snapshot = null;
        if (!result.isConflict()) {
            snapshot = result.getData();
        } else {
            Log.i(SDK_KEY, "Open resulted in a conflict!");
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
            Snapshot snapshot1 = conflict.getSnapshot();
            Snapshot snapshot2 = conflict.getConflictingSnapshot();
            snapshot = snapshot1;
            try {
                try {
                    byte[] bytes1 = snapshot1.getSnapshotContents().readFully();
                    String data1 = new String(bytes1, StandardCharsets.US_ASCII);
                    JSONObject json = new JSONObject(data1);
                    int greatest_lvl1 = json.getInt("greatest_lvl");

                    byte[] bytes2 = snapshot2.getSnapshotContents().readFully();
                    String data2 = new String(bytes2, StandardCharsets.US_ASCII);
                    json = new JSONObject(data2);
                    int greatest_lvl2 = json.getInt("greatest_lvl");
                    // With levels 4 and 6, the conflicting snapshot is kept. With 6 and 6, the
                    // strict comparison keeps the first snapshot.
                    snapshot = greatest_lvl2 > greatest_lvl1 ? snapshot2 : snapshot1;
                }
                catch (JSONException e) {
                    Log.e(SDK_KEY, "Error while parsing snapshot contents: " + e.getMessage());
                }
                Log.i(SDK_KEY, "Snapshot loaded.");
            }
            catch (IOException e) {
                Log.e(SDK_KEY, "Error while reading snapshot contents: " + e.getMessage());
            }
        }
        return  snapshot;
    }

    /**
     * Decides whether the new data should replace what is stored. Empty or missing stored data is
     * always replaced. A new level equal to or higher than the stored one replaces it. A lower
     * level replaces it only when overwrite is set or when the new level is -1.
     */
    private void saveResolvedSnapshot(String data, boolean overwrite, SnapshotsClient.DataOrConflict<Snapshot> result) {
        Snapshot snapshot = processConflict(result);
        int greatest_lvl;
        try {
            JSONObject json = new JSONObject(data);
            // The new data must be JSON with an integer "greatest_lvl". Otherwise the opened
            // handle is discarded and the write-issue event is raised.
            greatest_lvl = json.getInt("greatest_lvl");
        }
        catch (JSONException e) {
            Log.e(SDK_KEY, "Can't parse data: " + e.getMessage());
            SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                    .addOnFailureListener(sdkwhitebox_GameServices::logDiscardSnapshotError);
            sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
            return;
        }

        if (snapshot != null) {
            try {
                byte[] bytes1 = snapshot.getSnapshotContents().readFully();
                // Empty stored contents are replaced without any comparison. The finally block
                // still runs on this early return, so this handle is discarded as well.
                if (bytes1.length == 0) {
                    saveSnapshot(data, null, greatest_lvl);
                    return;
                }
                String data1 = new String(bytes1, StandardCharsets.US_ASCII);

                try {
                    JSONObject json = new JSONObject(data1);
                    boolean replace = false;
                    // For example, with a stored level of 5, a new level of 7 or 5 saves. A new
                    // level of 3 saves only when overwrite is true or the new level is -1.
                    if (greatest_lvl < json.getInt("greatest_lvl")) {
                        if (overwrite) {
                            replace = true;
                        }
                        else {
                            if (greatest_lvl == -1) {
                                replace = true;
                            }
                        }
                    } else {
                        replace = true;
                    }

                    // When replace stays false, nothing is saved and no event is raised, so the
                    // caller gets no reply for that save.
                    if (replace) {
                        saveSnapshot(data, null, greatest_lvl);
                    }
                }
                catch (JSONException e) {
                    Log.e(SDK_KEY, "Can't parse data: " + e.getMessage());
                    sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
                }
            }
            catch (IOException e) {
                Log.e(SDK_KEY, "Can't parse snapshot: " + e.getMessage());
                sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SAVE_DATA_FAILURE_WITH_WRITE_ISSUE_KEY, new JSONObject());
            }
            finally {
                // This handle is only used to look at the current contents. saveSnapshot opens the
                // same name again for the write and waits for this handle, which is released
                // without committing once its contents are read.
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                        .addOnFailureListener(sdkwhitebox_GameServices::logDiscardSnapshotError);
            }
        }
        else{
            // When no snapshot could be chosen, the data is saved without any comparison.
            saveSnapshot(data, null, greatest_lvl);
        }
    }

    /**
     * Replaces the whole contents with bytes and records the current time in the description. The
     * progress value stored is the saved "greatest_lvl", and loadSnapshot compares that value to
     * find the newest snapshot.
     */
    private Task<SnapshotMetadata> writeSnapshot(byte[] bytes, Snapshot snapshot, long current_progress) {
         snapshot.getSnapshotContents().writeBytes(bytes);
         SnapshotMetadataChange metadataChange
                 = new SnapshotMetadataChange.Builder()
                 .setDescription("Saved: " + Calendar.getInstance().getTime())
                 .setProgressValue(current_progress)
                 .build();
         return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    /**
     * Every path raises exactly one onLoadDataCompleted event. It carries "status" false, or
     * "status" true together with "data" holding the contents as a string.
     */
    private void loadSnapshot(final boolean debug_ui) {
        final JSONObject output = new JSONObject();
        if (!mIsAuthenticated || mSnapshotsClient == null) {
            try {
                output.put("status", false);
            }
            catch (JSONException e) {
                Log.e(SDK_KEY, "Can not write output result");
            }
            onLoadDataCompleted(output);
            return;
        }

        SnapshotCoordinator.getInstance()
                .load(mSnapshotsClient, true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                        if (!task.isSuccessful()) {
                            Log.e(SDK_KEY, "Error while requesting snapshots");
                            try {
                                output.put("status", false);
                            }
                            catch (JSONException e) {
                                Log.e(SDK_KEY, "Can not write output result");
                            }
                            onLoadDataCompleted(output);
                            return;
                        }

                        AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();

                        // Stale results are still used. They only produce a warning.
                        if (result.isStale()) {
                            Log.w(SDK_KEY, "The selected snapshot result was stale!");
                        }

                        SnapshotMetadataBuffer buffer = result.get();
                        SnapshotMetadata latestMetadata = null;

                        if (buffer != null) {
                            // Keeps the snapshot with the largest progress value, that is, the
                            // highest saved level. The strict comparison keeps the first one seen
                            // on a tie, so for progress values 3, 9, 9 the first 9 is chosen.
                            for (SnapshotMetadata snapshotMetadata : buffer) {
                                if (latestMetadata == null) {
                                    // freeze gives metadata that stays usable after
                                    // buffer.release() on the lines below, where it is later
                                    // passed to waitForClosedAndOpen.
                                    latestMetadata = snapshotMetadata.freeze();
                                }
                                else {
                                    if (latestMetadata.getProgressValue() < snapshotMetadata.getProgressValue()) {
                                        latestMetadata = snapshotMetadata.freeze();
                                    }
                                }
                            }
                            buffer.release();
                        }

                        // The picker starts alongside the load and has no effect on which snapshot
                        // is read.
                        if (debug_ui) {
                            mSnapshotsClient.getSelectSnapshotIntent("Saves", true, true, 5)
                                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                        @Override
                                        public void onSuccess(Intent intent) {
                                            sdkwhitebox.getActivity().startActivityForResult(intent, RC_SAVED_GAMES);
                                        }
                                    });
                        }

                        if (latestMetadata != null) {
                            waitForClosedAndOpen(latestMetadata)
                                    .addOnSuccessListener(
                                            snapshotOpenResult -> {
                                                // Resolves any conflict the open reported, using the
                                                // same level comparison as saving.
                                                Snapshot snapshot = processConflict(snapshotOpenResult);
                                                if (snapshot == null) {
                                                    try {
                                                        output.put("status", false);
                                                    }
                                                    catch (JSONException e) {
                                                        Log.e(SDK_KEY, "Can not write output result");
                                                    }
                                                    Log.e(SDK_KEY, "Conflict was not resolved automatically, waiting for user to resolve.");
                                                }
                                                else {
                                                    try {
                                                        try {
                                                            // Status is set to true before the read, and the
                                                            // IOException path below overwrites it with false.
                                                            output.put("status", true);
                                                            byte[] bytes = snapshot.getSnapshotContents().readFully();
                                                            String data = new String(bytes, StandardCharsets.US_ASCII);
                                                            output.put("data", data);
                                                        }
                                                        catch (JSONException e) {
                                                            Log.e(SDK_KEY, "Error while parsing snapshot contents: " + e.getMessage());
                                                        }
                                                        Log.i(SDK_KEY, "Snapshot loaded.");
                                                    }
                                                    catch (IOException e) {
                                                        try {
                                                            output.put("status", false);
                                                        }
                                                        catch (JSONException e2) {
                                                            Log.e(SDK_KEY, "Can not write output result");
                                                        }
                                                        Log.e(SDK_KEY, "Error while reading snapshot contents: " + e.getMessage());
                                                    }
                                                }
                                                // The event is raised first. The handle is then
                                                // discarded rather than committed, since nothing was
                                                // written, which releases the name for later opens.
                                                onLoadDataCompleted(output);
                                                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                                                        .addOnFailureListener(sdkwhitebox_GameServices::logDiscardSnapshotError);
                                            }
                                    )
                                    .addOnFailureListener(
                                            e -> {
                                                try {
                                                    output.put("status", false);
                                                }
                                                catch (JSONException e2) {
                                                    Log.e(SDK_KEY, "Can not write output result");
                                                }
                                                onLoadDataCompleted(output);
                                            }
                                    );
                        }
                        else {
                            // Reached when no snapshot exists or the buffer is null.
                            try {
                                output.put("status", false);
                            }
                            catch (JSONException e) {
                                Log.e(SDK_KEY, "Can not write output result");
                            }
                            onLoadDataCompleted(output);
                        }
                    }
                });
    }

    /**
     * Only logs. A discard failure does not change any event already raised.
     */
    private static void logDiscardSnapshotError(Exception e) {
        Log.e(SDK_KEY, "There was a problem discarding the snapshot: " + e.getMessage());
    }

    /**
     * Like the other error handlers below, this puts e.toString() under "error_description". If
     * the put fails it only logs, and the event is raised either way.
     */
    private static void logMyScoreError(Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_MY_SCORE_ERR_KEY, output);
    }

    private static void logIncrementAchievementError(Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_INCREMENTED_ACHIEVEMENT_ERR_KEY, output);
    }

    /**
     * The Boolean from the increment task is not forwarded. The event carries only the achievement
     * name.
     */
    private static void logIncrementAchievementSuccess(String achName, Boolean result) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", achName);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_INCREMENTED_ACHIEVEMENT_STEP_KEY, output);
    }

    /**
     * The result type is Void, so the event carries only the name.
     */
    private static void logRevealAchievementSuccess(final String achName, Void result) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", achName);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_REVEAL_KEY, output);
    }

    private static void logRevealAchievementError(Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_REVEAL_ERR_KEY, output);
    }

    /**
     * As with incrementing, the task's Boolean is dropped and only the name is sent.
     */
    private static void logSetAchievementStepsSuccess(String achName, Boolean result) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", achName);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SET_ACHIEVEMENT_STEPS_KEY, output);
    }

    private static void logSetAchievementStepsError(Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SET_ACHIEVEMENT_STEPS_ERR_KEY, output);
    }

    /**
     * Static so that it can serve as a method reference. It starts the UI under
     * REQUEST_ACHIEVEMENTS.
     */
    private static void launchAchievementsIntent(Intent intent) {
        sdkwhitebox.getActivity().startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
    }

    /**
     * Echoes the board name and score with the error, matching what submitScore captured.
     */
    private static void logSubmitScoreError(final String board_name, final int score, Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", board_name);
            output.put("score", score);
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SCORE_SUBMITTED_ERR_KEY, output);
    }

    private static void logUnlockAchievementError(Exception e) {
        JSONObject output = new JSONObject();
        try {
            output.put("error_description", e.toString());
        } catch (JSONException ex) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_ACHIEVEMENTS_UNLOCKED_ERR_KEY, output);
    }

    /**
     * The result at index 0 is reported as today's best, index 1 as the week's best and index 2 as
     * the all-time best. Each flag says whether this submission set a new best for that window.
     */
    private static void logSubmitScoreSuccess(String board_name, ScoreSubmissionData result) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", board_name);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }

        try {
            final boolean daily = result.getScoreResult(0).newBest;
            final boolean weekly = result.getScoreResult(1).newBest;
            final boolean allTime = result.getScoreResult(2).newBest;
            output.put("is_max_score_all_time", allTime);
            output.put("is_max_score_week", weekly);
            output.put("is_max_score_today", daily);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }

        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_SCORE_SUBMITTED_KEY, output);
    }

    /**
     * The result is Void, so "first_time" is always true whether or not the achievement was
     * already unlocked.
     */
    private static void logUnlockAchievementSuccess(Void result) {
        JSONObject output = new JSONObject();
        try {
            output.put("first_time", true);
        } catch (JSONException e) {
            Log.e(SDK_KEY, "Can not write output result");
        }
        sdkwhitebox.raiseSDKWhiteboxEvent(SDK_KEY, ON_ACHIEVEMENTS_UNLOCKED_KEY, output);
    }
}
