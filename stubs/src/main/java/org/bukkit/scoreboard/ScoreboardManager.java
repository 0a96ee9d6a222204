// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getNewScoreboard();
    Scoreboard getMainScoreboard();
}
