/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each achievement's unlocked, revealed and step state by id; refuses while signed out. An
 * incremental achievement unlocks at STEPS_TO_UNLOCK steps.
 */
public class AchievementsClient {
    /**
     * One fixed step count for every achievement here, unlike Play Games, where each incremental
     * achievement has its own step count.
     */
    public static final int STEPS_TO_UNLOCK = 10;

    public static final class State {
        public boolean unlocked;
        public boolean revealed;
        public int steps;
    }

    static final Map<String, State> achievements = new HashMap<>();

    public static State getState(String id) {
        return achievements.computeIfAbsent(id, key -> new State());
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String id) {
        Task<Void> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        State state = getState(id);
        state.unlocked = true;
        state.revealed = true;
        return Tasks.forResult(null);
    }

    public Task<Void> revealImmediate(String id) {
        Task<Void> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        getState(id).revealed = true;
        return Tasks.forResult(null);
    }

    /**
     * The result tells whether the achievement is unlocked now.
     */
    public Task<Boolean> incrementImmediate(String id, int steps) {
        return setStepsImmediate(id, getState(id).steps + steps);
    }

    public Task<Boolean> setStepsImmediate(String id, int steps) {
        Task<Boolean> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        State state = getState(id);
        state.steps = Math.max(state.steps, Math.min(steps, STEPS_TO_UNLOCK));
        if (state.steps == STEPS_TO_UNLOCK) {
            state.unlocked = true;
            state.revealed = true;
        }
        return Tasks.forResult(state.unlocked);
    }
}
