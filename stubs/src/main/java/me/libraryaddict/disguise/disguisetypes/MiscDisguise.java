// Stand-in for LibsDisguises.
package me.libraryaddict.disguise.disguisetypes;

import org.bukkit.Material;

public class MiscDisguise extends Disguise {
    private final DisguiseType type;
    private final Material material;

    public MiscDisguise(DisguiseType type, Material material) {
        this.type = type;
        this.material = material;
    }

    @Override
    public String toString() {
        return type + " " + material + (isSelfDisguiseVisible() ? "" : ", unseen by self");
    }
}
