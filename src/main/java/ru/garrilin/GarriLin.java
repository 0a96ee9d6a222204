/*
 * Plugin entry point that keeps the arena registry by name and the per-player maps shared with
 * Arena and the listener. onEnable sets the singleton, loads config.yml, arenas.yml and the
 * messages, rebuilds arenas from arenas.yml, and registers the command and event handlers. A
 * repeating task then ticks every arena and runs the idle check once a second. That check turns a
 * disguised block that stands still long enough into a solid block and reverts it when the block
 * moves.
 */
package ru.garrilin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GarriLin extends JavaPlugin {
    /**
     * It is set first in onEnable, because Arena's field initializer and MessageManager
     * construction rely on it.
     */
    private static GarriLin instance;
    private MessageManager messageManager;
    private FileConfiguration arenasConfig;
    private File arenasFile;

    private final Map<String, Arena> arenas = new HashMap<>();
    /**
     * These maps are keyed by player UUID: the chosen disguise block, the position at the last
     * check, the count of consecutive still checks, and the players currently solid.
     * cleanupPlayerValues clears all four.
     */
    public final Map<UUID, Material> selectedBlocks = new HashMap<>();
    public final Map<UUID, Location> lastLocations = new HashMap<>();
    public final Map<UUID, Integer> idleTime = new HashMap<>();
    public final Set<UUID> solidPlayers = new HashSet<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        createArenasConfig();
        messageManager = new MessageManager(this);
        loadArenas();

        CommandHandler handler = new CommandHandler(this);
        getCommand("bh").setExecutor(handler);
        getCommand("bh").setTabCompleter(handler);
        
        getServer().getPluginManager().registerEvents(new GameListener(this), this);

        // The task starts immediately and repeats every 20 ticks, about once per second, which is
        // the unit Arena's timers count in.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Arena arena : arenas.values()) {
                // Each arena's tick is caught separately, so one failing arena does not stop the
                // others or the idle check; only the exception message is logged.
                try {
                    arena.tick();
                } catch (Exception e) {
                    getLogger().severe("Ошибка в таймере арены " + arena.getName() + ": " + e.getMessage());
                }
            }
            checkSolidBlocks();
        }, 0L, 20L);

        getLogger().info("GarriLin успешно запущен!");
    }

    @Override
    public void onDisable() {
        for (Arena arena : arenas.values()) {
            // Ending every game returns players to the return spawn before the maps are cleared.
            arena.endGame("Перезагрузка сервера");
        }
        arenas.clear();
        selectedBlocks.clear();
        lastLocations.clear();
        idleTime.clear();
        solidPlayers.clear();
    }

    private void checkSolidBlocks() {
        for (Arena arena : arenas.values()) {
            if (arena.getState() != Arena.GameState.IN_GAME) continue;
            for (Player p : arena.getBlocks()) {
                if (!p.isOnline() || !arena.isDisguised(p)) continue;

                UUID uuid = p.getUniqueId();
                Location current = p.getLocation();
                Location last = lastLocations.get(uuid);

                // The first check, or a change of world, only records the position; no idle time
                // is counted.
                if (last == null || last.getWorld() != current.getWorld()) {
                    lastLocations.put(uuid, current);
                    continue;
                }

                double distSq = Math.pow(last.getX() - current.getX(), 2) +
                               Math.pow(last.getY() - current.getY(), 2) +
                               Math.pow(last.getZ() - current.getZ(), 2);

                boolean isSolid = solidPlayers.contains(uuid);

                // A squared distance under 0.0001 means the player moved less than 0.01 blocks
                // since the last check.
                if (distSq < 0.0001) {
                    int time = idleTime.getOrDefault(uuid, 0) + 1;
                    idleTime.put(uuid, time);
                    // The player turns solid on the fourth consecutive still check: the counts go
                    // 1, 2, 3, 4, so about four seconds without moving.
                    if (time >= 4 && !isSolid) {
                        solidPlayers.add(uuid);
                        // Snaps to the block centre (+0.5 on x and z) while keeping the facing
                        // direction. The centre becomes the reference point, so the snap is no
                        // movement.
                        Location center = current.getBlock().getLocation().add(0.5, 0, 0.5);
                        center.setYaw(current.getYaw());
                        center.setPitch(current.getPitch());
                        p.teleport(center);
                        current = center;
                        messageManager.sendMessage(p, "game.solid_block_activated");
                    }
                } else {
                    // Any movement resets the idle count to 0. The deactivation message is sent
                    // only if the player was solid or had reached the threshold.
                    if (isSolid || idleTime.getOrDefault(uuid, 0) >= 4) {
                        solidPlayers.remove(uuid);
                        messageManager.sendMessage(p, "game.solid_block_deactivated");
                    }
                    idleTime.put(uuid, 0);
                }
                // The stored position becomes the comparison point for the next second's check.
                lastLocations.put(uuid, current);
            }
        }
    }

    public static GarriLin getInstance() { return instance; }
    public MessageManager getMessageManager() { return messageManager; }
    public FileConfiguration getArenasConfig() { return arenasConfig; }
    
    public void saveArenasConfig() {
        // A failed save is logged and not rethrown, so the in-memory config and the file can
        // differ.
        try { arenasConfig.save(arenasFile); } catch (IOException e) { getLogger().severe("Не удалось сохранить arenas.yml: " + e.getMessage()); }
    }

    private void createArenasConfig() {
        arenasFile = new File(getDataFolder(), "arenas.yml");
        if (!arenasFile.exists()) {
            arenasFile.getParentFile().mkdirs();
            // On first run the arenas.yml bundled in the plugin jar is copied out, but an existing
            // file is never overwritten.
            saveResource("arenas.yml", false);
        }
        arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
    }

    private void loadArenas() {
        if (arenasConfig.contains("arenas")) {
            // Each direct key under arenas becomes an Arena with that name, whether or not its
            // spawns are set.
            for (String key : arenasConfig.getConfigurationSection("arenas").getKeys(false)) {
                arenas.put(key, new Arena(key));
            }
        }
    }

    public Arena getArena(String name) { return arenas.get(name); }
    public Map<String, Arena> getArenas() { return arenas; }

    /**
     * Called from Arena.removePlayer so a player leaving a game keeps no block choice or idle
     * state.
     */
    public void cleanupPlayerValues(UUID uuid) {
        selectedBlocks.remove(uuid);
        lastLocations.remove(uuid);
        idleTime.remove(uuid);
        solidPlayers.remove(uuid);
    }
}
