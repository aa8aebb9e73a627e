/*
 * Drives sdkwhitebox_GameServices through callCommand against the Play Games classes. Their static
 * setSignedIn, clear and addConflict methods set up each case. call gives every command a fresh
 * output object and settles before it returns, so events raised by the command's tasks are already
 * recorded when the assertions run. Saves go to the snapshot named "snapshot", and load reports
 * the data of the stored snapshot with the highest progress value. Each test starts signed in with
 * no snapshots and uses ids made unique by a random suffix.
 */
package org.galdetia.lib;

import static org.galdetia.lib.PluginHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sdkwhitebox.lib.core.sdkwhitebox;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final sdkwhitebox_GameServices plugin = new sdkwhitebox_GameServices();
    private final List<String> events = new ArrayList<>();
    /**
     * Achievement and leaderboard ids carry this suffix, so any state AchievementsClient keeps per
     * id cannot carry over from one test to another.
     */
    private final String suffix = UUID.randomUUID().toString();
    /**
     * Used by store and by the coordinator test to write snapshots directly, without going through
     * the plug-in.
     */
    private final SnapshotsClient snapshots = PlayGames.getSnapshotsClient(activity);
    private JSONObject output;

    @Before
    public void setUp() {
        sdkwhitebox.setActivity(activity);
        sdkwhitebox.setEventListener((sdk, event, data) -> events.add(event + " " + data));
        // Tests that need to be signed out, or need stored snapshots, change this after setUp.
        GamesSignInClient.setSignedIn(true);
        SnapshotsClient.clear();
    }

    private boolean call(String command, String args) throws Exception {
        output = new JSONObject();
        boolean returned = plugin.callCommand(command, new JSONObject(args), output);
        // Settling after every command makes sure the completion listeners have fired, and their
        // events are recorded, before the caller inspects them.
        settle();
        return returned;
    }

    private void init() throws Exception {
        // init maps the plug-in names main and win to the suffixed ids; later commands refer only
        // to main and win.
        assertTrue(call("init", "{config:{leaderboards:{main:{id:'board_" + suffix + "'}},achievements:{win:{id:'ach_" + suffix + "'}}}}"));
    }

    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    private String save(String data, boolean overwrite) throws Exception {
        events.clear();
        call("save", new JSONObject().put("data", data).put("overwrite", overwrite).toString());
        return events.toString();
    }

    private String loaded() throws Exception {
        call("load", "{debug_ui:false}");
        // Parses the JSON that follows the event name. With null as the default, a load that
        // returns no data comes back as null.
        return new JSONObject(lastEvent().substring("onLoadDataCompleted ".length())).optString("data", null);
    }

    private void store(String name, String data, long progress) {
        // Opens with createIfNotFound, so any name can be stored with the given progress value and
        // be available for load to choose from.
        Snapshot snapshot = snapshots.open(name, true, 4).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.US_ASCII));
        snapshots.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setProgressValue(progress).build());
    }

    @Test
    public void initSignsInAndFillsThePlayerCommands() throws Exception {
        init();
        // When init succeeds, the sign-in result is the only event it raises.
        assertEquals(Collections.singletonList("onSignInCompleted {\"sign_in\":true}"), events);
        assertTrue(call("isConnected", "{}") && output.getBoolean("status"));
        assertTrue(call("isAvailable", "{}") && output.getBoolean("status"));
        assertTrue(call("getIdentifier", "{}"));
        String id = output.getString("id");
        assertTrue(call("getPlayerAccountField", "{}"));
        assertEquals(id, output.getString("player_id"));
        assertTrue(output.has("display_name") && output.has("icon_image_uri") && output.has("retrieved_timestamp"));
        assertTrue(call("logStatus", "{message:'level 2'}"));
        assertTrue(call("getVersion", "{}"));
        assertEquals("17.0.0", output.getString("version"));
    }

    @Test
    public void initWithoutAchievementsReturnsFalse() throws Exception {
        // A config without achievements makes init return false and raise no sign-in event, and
        // the player commands still refuse afterwards.
        assertFalse(call("init", "{config:{leaderboards:{}}}"));
        assertTrue(events.isEmpty());
        assertFalse(call("getIdentifier", "{}"));
    }

    @Test
    public void withoutSignInCommandsFailAndSavesReportAuthIssues() throws Exception {
        GamesSignInClient.setSignedIn(false);
        init();
        assertEquals("onSignInCompleted {\"sign_in\":false}", lastEvent());
        // Signed out, isAvailable still returns true but reports status false.
        assertTrue(call("isAvailable", "{}") && !output.getBoolean("status"));
        assertFalse(call("unlockAchievement", "{ach_name:'win'}"));
        assertFalse(call("submitScore", "{board_name:'main',score:1}"));
        assertFalse(call("showAllLeaderboards", "{}"));
        assertFalse(call("loadAchievements", "{}"));
        // Signed out, a save reports an auth issue, and a load completes with status false and no
        // data.
        assertEquals("[onSaveDataFailureWithAuthIssue {}]", save("{greatest_lvl:1}", false));
        assertEquals(null, loaded());
        assertEquals("onLoadDataCompleted {\"status\":false}", lastEvent());
    }

    @Test
    public void achievementCommandsRaiseTheirEvents() throws Exception {
        init();
        events.clear();
        assertTrue(call("revealAchievement", "{ach_name:'win'}"));
        assertTrue(call("incrementAchievement", "{ach_name:'win',increment:4}"));
        assertTrue(call("setAchievementSteps", "{ach_name:'win',steps:6}"));
        assertTrue(call("unlockAchievement", "{ach_name:'win'}"));
        assertTrue(call("loadAchievements", "{}"));
        // Each achievement command raises its own success event, in the order of the calls. The
        // unlock reports first_time true.
        assertEquals(Arrays.asList("onReveal {\"name\":\"win\"}", "onIncrementedAchievementStep {\"name\":\"win\"}",
                "onSetAchievementSteps {\"name\":\"win\"}", "onAchievementsUnlocked {\"first_time\":true}",
                "onLoadAchievementsError {\"error\":\"this function didn't implemented\"}"), events);
        assertTrue(AchievementsClient.getState("ach_" + suffix).unlocked);
        // Trace: incrementAchievement by 4, then setAchievementSteps 6, leaves 6 stored steps, not
        // 10.
        assertEquals(6, AchievementsClient.getState("ach_" + suffix).steps);
        // An achievement name that is not in the config throws instead of raising an event. An
        // increment without an "increment" argument returns false.
        assertThrows(NullPointerException.class, () -> call("unlockAchievement", "{ach_name:'unknown'}"));
        assertFalse(call("incrementAchievement", "{ach_name:'win'}"));
    }

    @Test
    public void refusedCallsRaiseTheirErrorEvents() throws Exception {
        init();
        // Signing out after init lets the commands reach the client and fail there, so each one
        // raises its error event.
        GamesSignInClient.setSignedIn(false);
        events.clear();
        call("unlockAchievement", "{ach_name:'win'}");
        call("incrementAchievement", "{ach_name:'win',increment:1}");
        call("setAchievementSteps", "{ach_name:'win',steps:2}");
        call("revealAchievement", "{ach_name:'win'}");
        call("submitScore", "{board_name:'main',score:7}");
        call("getMyScore", "{board_name:'main',span:0,collection_type:0}");
        call("save", "{data:'{greatest_lvl:1}',overwrite:false}");
        String[] names = {"onAchievementUnlockError", "onIncrementedAchievementError", "onSetAchievementStepsError",
                "onRevealError", "onScoreSubmittedError", "onMyScoreError", "onSaveDataFailureWithWriteIssue"};
        assertEquals(names.length, events.size());
        for (int i = 0; i < names.length; i++) {
            // Every error event except the save's, at index 6, carries the SIGN_IN_REQUIRED status
            // text.
            assertTrue(events.get(i), events.get(i).startsWith(names[i] + " {") && (i == 6 || events.get(i).contains("SIGN_IN_REQUIRED")));
        }
        // The score error event keeps the score that was submitted.
        assertTrue(events.get(4).contains("\"score\":7"));
    }

    @Test
    public void showCommandsStartThePlayGamesScreens() throws Exception {
        init();
        assertTrue(call("showAchievements", "{}"));
        // Each show command starts its screen for a result with its own request code, and the
        // codes are read back in call order.
        assertEquals(34423423, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(call("showLeaderboard", "{board_name:'main'}"));
        assertEquals(578234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(call("showAllLeaderboards", "{}"));
        assertEquals(578235, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scoresReportNewBestsAndTheBestScore() throws Exception {
        init();
        assertTrue(call("getMyScore", "{board_name:'main',span:2,collection_type:0}"));
        // Before any score has been submitted, the event carries the board, span and collection
        // type but no score field.
        assertEquals("onMyScore {\"name\":\"main\",\"time_span\":2,\"collection_type\":0}", lastEvent());
        events.clear();
        call("submitScore", "{board_name:'main',score:500}");
        call("submitScore", "{board_name:'main',score:300}");
        call("submitScore", "{board_name:'main',score:800}");
        // Trace: 500 is a new best for all three spans. 300 is below 500, so all three flags are
        // false. 800 beats 500, so all three are true again.
        assertEquals(Arrays.asList(
                "onScoreSubmitted {\"name\":\"main\",\"is_max_score_all_time\":true,\"is_max_score_week\":true,\"is_max_score_today\":true}",
                "onScoreSubmitted {\"name\":\"main\",\"is_max_score_all_time\":false,\"is_max_score_week\":false,\"is_max_score_today\":false}",
                "onScoreSubmitted {\"name\":\"main\",\"is_max_score_all_time\":true,\"is_max_score_week\":true,\"is_max_score_today\":true}"), events);
        assertTrue(call("getMyScore", "{board_name:'main',span:1,collection_type:3}"));
        // With span 1 and collection type 3, the event reports the best score so far, 800.
        assertEquals("onMyScore {\"name\":\"main\",\"time_span\":1,\"collection_type\":3,\"score\":800}", lastEvent());
    }

    @Test
    public void getMyScoreChecksItsArguments() throws Exception {
        init();
        // A span of 5 or a collection type of 1 is rejected with InvalidParameterException. A
        // board name missing from init's config throws NullPointerException.
        assertThrows(InvalidParameterException.class, () -> call("getMyScore", "{board_name:'main',span:5,collection_type:0}"));
        assertThrows(InvalidParameterException.class, () -> call("getMyScore", "{board_name:'main',span:0,collection_type:1}"));
        assertThrows(NullPointerException.class, () -> call("getMyScore", "{board_name:'other',span:0,collection_type:0}"));
    }

    @Test
    public void saveKeepsTheGreatestLevelUnlessOverwritten() throws Exception {
        init();
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:5,coins:1}", false));
        assertEquals("{greatest_lvl:5,coins:1}", loaded());
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:5,coins:2}", false));
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:7}", false));
        // Without overwrite, greatest_lvl 3 below the stored 7 is dropped with no event at all,
        // and load still returns the level-7 save.
        assertEquals("[]", save("{greatest_lvl:3}", false));
        assertEquals("{greatest_lvl:7}", loaded());
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:3}", true));
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:-1}", false));
        assertEquals("{greatest_lvl:-1}", loaded());
        // Data that is not JSON, or that lacks greatest_lvl, fails with a write issue even when
        // overwriting, and the stored save stays as it was.
        assertEquals("[onSaveDataFailureWithWriteIssue {}]", save("not json", true));
        assertEquals("[onSaveDataFailureWithWriteIssue {}]", save("{coins:3}", true));
        assertEquals("{greatest_lvl:-1}", loaded());
    }

    @Test
    public void saveOverAnEmptyOrUnreadableStoredSave() throws Exception {
        init();
        // An empty stored save lets a plain save succeed. Unreadable stored data makes even an
        // overwriting save fail and is still what load returns.
        store("snapshot", "", 0);
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:2}", false));
        store("snapshot", "garbage", 0);
        assertEquals("[onSaveDataFailureWithWriteIssue {}]", save("{greatest_lvl:3}", true));
        assertEquals("garbage", loaded());
    }

    @Test
    public void loadTakesTheHighestProgressValue() throws Exception {
        init();
        assertEquals(null, loaded());
        assertEquals("onLoadDataCompleted {\"status\":false}", lastEvent());
        // Trace: the stored progress values are 5, 9, 7 and 9, so b's data is chosen.
        store("a", "first", 5);
        store("b", "highest", 9);
        store("c", "third", 7);
        store("d", "tie", 9);
        // The tie at 9 with d, which was stored later, still yields b's data, and the event
        // reports status true.
        assertEquals("highest", loaded());
        assertTrue(new JSONObject(lastEvent().substring("onLoadDataCompleted ".length())).getBoolean("status"));
    }

    @Test
    public void conflictsKeepTheGreaterLevel() throws Exception {
        // Each row holds the stored data, the conflicting data and the data processConflict must
        // keep. The higher greatest_lvl wins, an equal level keeps the stored side, and unreadable
        // conflicting data loses.
        String[][] cases = {{"{greatest_lvl:4}", "{greatest_lvl:9}", "{greatest_lvl:9}"},
                {"{greatest_lvl:4}", "{greatest_lvl:4,b:1}", "{greatest_lvl:4}"},
                {"{greatest_lvl:4}", "{greatest_lvl:1}", "{greatest_lvl:4}"},
                {"{greatest_lvl:4}", "broken", "{greatest_lvl:4}"}};
        for (String[] c : cases) {
            SnapshotsClient.clear();
            store("snapshot", c[0], 1);
            SnapshotsClient.addConflict("snapshot", c[1].getBytes(StandardCharsets.US_ASCII));
            // processConflict is called directly on the result of an open that carries the
            // conflict added just before.
            Snapshot kept = plugin.processConflict(snapshots.open("snapshot", true, 4).getResult());
            assertEquals(c[2], new String(kept.getSnapshotContents().readFully(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void saveResolvesAConflictSoLaterSavesStay() throws Exception {
        init();
        save("{greatest_lvl:5}", false);
        // Once the save has resolved the conflict, load returns the overwriting level-3 save
        // rather than the conflicting level 9.
        SnapshotsClient.addConflict("snapshot", "{greatest_lvl:9}".getBytes(StandardCharsets.US_ASCII));
        assertEquals("[onSaveDataSucces {}]", save("{greatest_lvl:3}", true));
        assertEquals("{greatest_lvl:3}", loaded());
    }

    @Test
    public void resolveErrorResultSignsInAgain() throws Exception {
        init();
        int before = GamesSignInClient.signInRequests;
        // Neither result is reported as handled, and the two results together add exactly one
        // sign-in request.
        assertFalse(plugin.onActivityResult(12321, Activity.RESULT_OK, null));
        assertFalse(plugin.onActivityResult(578234, Activity.RESULT_OK, null));
        assertEquals(before + 1, GamesSignInClient.signInRequests);
    }

    @Test
    public void coordinatorWaitsUntilTheNameIsClosed() throws Exception {
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();
        // Opening through the coordinator marks the name as open. The snapshot stays open until
        // discardAndClose is called.
        Snapshot snapshot = coordinator.open(snapshots, "slot" + suffix, true, 4).getResult().getData();
        Task<Result> closed = coordinator.waitForClosed("slot" + suffix);
        settle();
        // Settling does not complete the waiter while the name is open, whereas a name that was
        // never opened counts as closed at once.
        assertFalse(closed.isComplete());
        assertTrue(coordinator.waitForClosed("other" + suffix).isComplete());
        coordinator.discardAndClose(snapshots, snapshot);
        settle();
        assertTrue(closed.isSuccessful());
        // After the close, a new waitForClosed finds no entry and gets a fresh task, yet both
        // tasks complete with the shared CLOSED result.
        assertSame(closed.getResult(), coordinator.waitForClosed("slot" + suffix).getResult());
    }
}
