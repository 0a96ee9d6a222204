// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private String displayName;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /** A copy of the item's meta; changes apply once it is set back. */
    public ItemMeta getItemMeta() {
        String[] name = {displayName};
        return new ItemMeta() {
            public String getDisplayName() { return name[0]; }
            public void setDisplayName(String newName) { name[0] = newName; }
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta.getDisplayName();
        return true;
    }

    @Override
    public String toString() {
        return displayName == null ? type.name() : type + "(" + displayName + ")";
    }
}
