// Stand-in for the Minecraft server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.libraryaddict.disguise.DisguiseAPI;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer implements org.bukkit.entity.Player {
    private final StandInServer server;
    private final String name;
    final StandInInventory inventory = new StandInInventory(36, "Inventory");
    StandInInventory view = inventory;
    Location location;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean online = true;
    private double health = 20;
    private int food = 20;
    private Scoreboard scoreboard;

    StandInPlayer(StandInServer server, String name, Location spawn) {
        this.server = server;
        this.name = name;
        location = spawn;
        scoreboard = server.getMainScoreboard();
    }

    /**
     * Derived from the bare name, so stable per name; offline-mode servers hash "OfflinePlayer:"
     * with the name instead.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public Location getLocation() { return location.clone(); }
    public String getName() { return name; }
    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setFoodLevel(int value) { food = value; }
    public double getHealth() { return health; }
    /**
     * Takes any value, where Bukkit throws outside zero to the maximum health.
     */
    public void setHealth(double value) { health = value; }
    public boolean isOnline() { return online; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }
    public boolean performCommand(String command) { return server.dispatch(this, command); }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

    /**
     * Fires no PlayerTeleportEvent, so no handler can cancel it, and always reports success.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        System.out.println("[tp] " + name + " " + to);
        return true;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        System.out.println("[sound] " + name + " " + sound);
    }

    /** Closes what is open first, as a server does. */
    public InventoryView openInventory(Inventory opened) {
        closeInventory();
        // No InventoryOpenEvent is fired before the view changes, unlike Bukkit.
        view = (StandInInventory) opened;
        System.out.println("[open] " + name + " " + view);
        return view;
    }

    public void closeInventory() {
        if (view == inventory) return;
        server.callEvent(new InventoryCloseEvent(this, view));
        System.out.println("[close] " + name + " " + view.getTitle());
        view = inventory;
    }

    /** What "NAME show" prints. */
    String describe() {
        return name + " health " + health + ", food " + food + ", at " + location + ", " + gameMode
                + "\n  inventory: " + inventory + "\n  open: " + view.getTitle() + "\n  sidebar: " + scoreboard
                + "\n  disguise: " + DisguiseAPI.getDisguise(this);
    }

    @Override
    public String toString() { return name; }
}
