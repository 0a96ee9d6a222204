// Stand-in for the Bukkit API.
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
