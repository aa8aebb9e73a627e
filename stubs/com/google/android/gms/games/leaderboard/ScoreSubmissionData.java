/* Stand-in for Play Games Services v2 (not served here): a plain in-memory game service for one local player. */
package com.google.android.gms.games.leaderboard;

/**
 * What one submitted score did to each time span (0 daily, 1 weekly, 2 all-time).
 */
public class ScoreSubmissionData {
    public static final class Result {
        public final long rawScore;
        public final boolean newBest;

        Result(long rawScore, boolean newBest) {
            this.rawScore = rawScore;
            this.newBest = newBest;
        }
    }

    private final Result[] results = new Result[3];

    /**
     * The leaderboard id is ignored and not kept, unlike Play Games Services, whose result reports
     * it through getLeaderboardId.
     */
    public ScoreSubmissionData(String leaderboardId, long rawScore, boolean[] newBest) {
        for (int span = 0; span < 3; span++) {
            results[span] = new Result(rawScore, newBest[span]);
        }
    }

    public Result getScoreResult(int timeSpan) {
        return results[timeSpan];
    }
}
