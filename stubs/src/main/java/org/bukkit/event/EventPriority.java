// Stand-in for the Bukkit API.
package org.bukkit.event;

/** Handlers run in this order; only the priorities the plug-in uses are here. */
public enum EventPriority {
    NORMAL,
    HIGH
}
