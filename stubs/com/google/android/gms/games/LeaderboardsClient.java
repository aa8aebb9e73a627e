/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the player's best score per leaderboard id and time span (0 daily, 1 weekly, 2 all-time);
 * refuses while signed out.
 */
public class LeaderboardsClient {
    static final Map<String, Long[]> bestScores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Task<ScoreSubmissionData> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        Long[] best = bestScores.computeIfAbsent(leaderboardId, key -> new Long[3]);
        boolean[] newBest = new boolean[3];
        for (int span = 0; span < 3; span++) {
            // A higher score always wins here, and the daily and weekly bests never reset, unlike
            // Play Games, where a board may rank lower scores first.
            newBest[span] = best[span] == null || score > best[span];
            if (newBest[span]) {
                best[span] = score;
            }
        }
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, score, newBest));
    }

    /**
     * The data holds null when the player has no score on that board.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        Task<AnnotatedData<LeaderboardScore>> refused = GamesSignInClient.refuseWhenSignedOut();
        if (refused != null) {
            return refused;
        }
        // leaderboardCollection is ignored here, while Play Games tells the public and friends
        // collections apart.
        Long[] best = bestScores.get(leaderboardId);
        Long score = best == null ? null : best[span];
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }
}
