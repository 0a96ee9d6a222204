/*
 * Handles the bh command and its tab completion. Players with bh.player can join and leave arenas;
 * players with bh.admin can create arenas and store lobby, return, arena corner and spawn
 * locations in arenas.yml. Every location write saves the file at once. Arena-specific admin
 * actions take the form "<arena> <action>", and tab completion suggests the same forms according
 * to argument count and permission.
 */
package ru.garrilin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandHandler implements CommandExecutor, TabCompleter {
    private final GarriLin plugin;
    private final MessageManager msg;
    /**
     * The last leave time in milliseconds per player, used for the three-second leave cooldown. It
     * is only in memory.
     */
    private final Map<UUID, Long> leaveCooldowns = new HashMap<>();

    public CommandHandler(GarriLin plugin) {
        this.plugin = plugin;
        this.msg = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Только для игроков!");
            return true;
        }
        Player p = (Player) sender;

        if (args.length == 0) {
            p.sendMessage("§eПомощь по GarriLin...");
            return true;
        }

        // --- ДЛЯ ВСЕХ ИГРОКОВ ---
        if (args[0].equalsIgnoreCase("join") && p.hasPermission("bh.player")) {
            // Joining is allowed only while the arena is WAITING or STARTING; a running or ending
            // game turns the player away.
            if (args.length < 2) return true;
            Arena arena = plugin.getArena(args[1]);
            if (arena != null) {
                if (arena.getState() == Arena.GameState.WAITING || arena.getState() == Arena.GameState.STARTING) arena.addPlayer(p);
                else msg.sendMessage(p, "commands.game_already_started");
            } else msg.sendMessage(p, "commands.arena_not_found");
            return true;
        }

        if (args[0].equalsIgnoreCase("leave") && p.hasPermission("bh.player")) {
            // A leave within 3000 ms of the previous one is refused. The timestamp is recorded
            // even when the player is in no arena, so any leave attempt restarts the cooldown.
            if (leaveCooldowns.containsKey(p.getUniqueId()) && System.currentTimeMillis() - leaveCooldowns.get(p.getUniqueId()) < 3000) {
                msg.sendMessage(p, "commands.cooldown");
                return true;
            }
            leaveCooldowns.put(p.getUniqueId(), System.currentTimeMillis());
            // Every arena is checked, so the player is removed and sent to the return spawn
            // wherever they are listed.
            for (Arena arena : plugin.getArenas().values()) {
                if (arena.getPlayers().contains(p)) {
                    arena.removePlayer(p);
                    msg.sendMessage(p, "commands.leave_success");
                    Location returnLoc = plugin.getArenasConfig().getLocation("return_spawn");
                    if (returnLoc != null) p.teleport(returnLoc);
                }
            }
            return true;
        }

        // --- ТОЛЬКО ДЛЯ АДМИНОВ ---
        if (!p.hasPermission("bh.admin")) {
            // This is also reached by join or leave from a player without bh.player, who gets the
            // no-permission message.
            msg.sendMessage(p, "commands.no_permission");
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) return true;
            // A created flag is written so the arena name exists as a key under arenas. loadArenas
            // reads those keys to rebuild the arena on the next start.
            plugin.getArenasConfig().set("arenas." + args[1] + ".created", true);
            plugin.saveArenasConfig();
            plugin.getArenas().put(args[1], new Arena(args[1]));
            p.sendMessage("§aАрена " + args[1] + " успешно создана!");
            return true;
        }

        if (args[0].equalsIgnoreCase("setreturn")) {
            saveLoc(p.getLocation(), "return_spawn");
            p.sendMessage("§aТочка возврата установлена!");
            return true;
        }

        if (args[0].equalsIgnoreCase("setlobby")) {
            saveLoc(p.getLocation(), "lobby_spawn");
            p.sendMessage("§aЛобби установлено!");
            return true;
        }

        // Any first word that is not one of the fixed subcommands is taken as an arena name. The
        // name is not checked against existing arenas.
        if (args.length >= 2) {
            String arenaName = args[0];
            String action = args[1].toLowerCase();

            if (action.equals("pos1") || action.equals("pos2")) {
                saveLoc(p.getLocation(), "arenas." + arenaName + "." + action);
                p.sendMessage("§aТочка " + action + " установлена!");
            } 
            else if (action.equals("setspawn") && args.length == 3) {
                String type = args[2].toLowerCase();
                // The spawn type is stored lowercased under arenas.<arena>.<type>. Arena reads
                // only the hunters and blocks keys, so other types are saved but never used.
                saveLoc(p.getLocation(), "arenas." + arenaName + "." + type);
                p.sendMessage("§aСпавн для " + type + " установлен!");
            }
            else if (action.equals("blocks") && args.length == 3 && args[2].equalsIgnoreCase("add")) {
                // Opens an empty six-row chest with a nether star in slot 0 as the save button.
                // The title carries the arena name so the menu can be tied back to its arena.
                Inventory inv = Bukkit.createInventory(null, 54, "Блоки: " + arenaName);
                ItemStack star = new ItemStack(Material.NETHER_STAR);
                ItemMeta meta = star.getItemMeta(); meta.setDisplayName("§aСохранить и закрыть"); star.setItemMeta(meta);
                inv.setItem(0, star);
                p.openInventory(inv);
            }
        }
        return true;
    }

    private void saveLoc(Location loc, String path) {
        plugin.getArenasConfig().set(path, loc);
        plugin.saveArenasConfig();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // The first argument lists the fixed subcommands for the allowed permissions, plus every
        // arena key under arenas for admins.
        if (args.length == 1) {
            if (sender.hasPermission("bh.admin")) {
                completions.addAll(Arrays.asList("create", "setreturn", "setlobby"));
                if (plugin.getArenasConfig().contains("arenas")) {
                    completions.addAll(plugin.getArenasConfig().getConfigurationSection("arenas").getKeys(false));
                }
            }
            if (sender.hasPermission("bh.player")) {
                completions.addAll(Arrays.asList("join", "leave"));
            }
        } else if (args.length == 2) {
            if (sender.hasPermission("bh.admin")) {
                // The arena actions are suggested only when the first word is not a fixed
                // subcommand. This check is case-sensitive, unlike the command matching in
                // onCommand.
                if (!Arrays.asList("create", "setreturn", "setlobby", "join", "leave").contains(args[0])) {
                    completions.addAll(Arrays.asList("pos1", "pos2", "setspawn", "blocks"));
                }
            }
        } else if (args.length == 3) {
            if (sender.hasPermission("bh.admin")) {
                if (args[1].equalsIgnoreCase("setspawn")) {
                    completions.addAll(Arrays.asList("blocks", "hunters"));
                }
                if (args[1].equalsIgnoreCase("blocks")) {
                    completions.add("add");
                }
            }
        }

        return completions;
    }
}
