// Stand-in for the Minecraft server.
package standin;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** A scoreboard with at most one objective, which is the scoreboard itself. */
public class Sidebar implements Scoreboard, Objective {
    private String title;
    private DisplaySlot slot;
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        title = displayName;
        return this;
    }

    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public Score getScore(String entry) { return score -> scores.put(entry, score); }

    /** The sidebar's title and its lines, highest score first. */
    @Override
    public String toString() {
        if (slot != DisplaySlot.SIDEBAR) return "";
        return title + scores.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .map(e -> " | " + e.getKey()).collect(Collectors.joining());
    }
}
