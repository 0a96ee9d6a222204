// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Only four of Bukkit's methods.
 */
public interface Inventory {
    void setItem(int index, ItemStack item);
    ItemStack getItem(int index);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void clear();
}
