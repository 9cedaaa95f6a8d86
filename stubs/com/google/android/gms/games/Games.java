package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games: no games service here. Leaderboards keep the last score
 * submitted per leaderboard in memory, and the leaderboard intent carries it.
 */
public final class Games {
    public static final Object API = "games";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    public static void signOut(GoogleApiClient apiClient) {
        GoogleApiClient.signOutAccount();
        apiClient.disconnect();
    }

    public static final class LeaderboardsApi {
        public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
        private final Map<String, Long> scores = new HashMap<String, Long>();

        /**
         * Keeps the score only in memory and ignores the client, whereas Play Games sends it to
         * the games service for the signed-in player.
         */
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
            intent.putExtra("leaderboard_id", leaderboardId);
            if (scores.containsKey(leaderboardId))
                intent.putExtra("score", scores.get(leaderboardId).longValue());
            return intent;
        }
    }
}
