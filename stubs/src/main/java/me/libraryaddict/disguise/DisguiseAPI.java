// Stand-in for LibsDisguises.
package me.libraryaddict.disguise;

import java.util.HashMap;
import java.util.Map;

import me.libraryaddict.disguise.disguisetypes.Disguise;
import org.bukkit.entity.Entity;

/** Keeps who is disguised as what and says so on the console; it draws nothing. */
public class DisguiseAPI {
    private static final Map<Entity, Disguise> disguises = new HashMap<>();

    public static void disguiseToAll(Entity entity, Disguise disguise) {
        disguises.put(entity, disguise);
        System.out.println("[disguise] " + entity + " " + disguise);
    }

    public static void undisguiseToAll(Entity entity) {
        if (disguises.remove(entity) != null) System.out.println("[undisguise] " + entity);
    }

    public static Disguise getDisguise(Entity entity) { return disguises.get(entity); }
}
