// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * No dropped item here, unlike Bukkit's event.
 */
public class PlayerDropItemEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public PlayerDropItemEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
