// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, OAK_PLANKS, OAK_LOG, GLASS, RED_BED, NETHER_STAR(false), IRON_SWORD(false),
    IRON_HELMET(false), IRON_CHESTPLATE(false), IRON_LEGGINGS(false), IRON_BOOTS(false);

    private final boolean block;

    Material() { this(true); }
    Material(boolean block) { this.block = block; }

    public boolean isBlock() { return block; }

    /** The material of that name in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
