/*
 * Runs one hide-and-seek arena: players join a lobby, a countdown starts once two are present,
 * then the first player to join becomes the single hunter and the rest become blocks who pick a
 * disguise. GarriLin calls tick every second, and tick moves the arena through its states. The
 * per-role lists (players, blocks, hunters, fullyDisguised) are the shared state that the plugin's
 * listener and scheduler read through the getters. Caught blocks move to the hunters. endGame
 * sends everyone to the return spawn and resets the arena to WAITING so it can be joined again.
 */
package ru.garrilin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;
import me.libraryaddict.disguise.disguisetypes.MiscDisguise;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class Arena {
    private final String name;
    public enum GameState { WAITING, STARTING, IN_GAME, ENDING }
    /**
     * addPlayer moves the state from WAITING to STARTING, startGame moves it to IN_GAME, and
     * endGame returns it to WAITING; ENDING only holds while endGame is running.
     */
    private GameState state = GameState.WAITING;
    /**
     * In seconds: the lobby countdown while STARTING and the time left while IN_GAME. It is reset
     * to 30 each time the arena goes back to WAITING or STARTING.
     */
    private int timer = 30;
    /**
     * Join order matters here: index 0 becomes the hunter in startGame. blocks and hunters are
     * filled from this list once the game starts.
     */
    private final List<Player> players = new ArrayList<>();
    private final List<Player> blocks = new ArrayList<>();
    private final List<Player> hunters = new ArrayList<>();
    /**
     * Players who confirmed a disguise. checkSolidBlocks in GarriLin only handles blocks listed
     * here.
     */
    private final List<Player> fullyDisguised = new ArrayList<>();
    /**
     * This field initializer reads the static singleton, so GarriLin must set its instance before
     * any Arena is constructed.
     */
    private final GarriLin plugin = GarriLin.getInstance();
    /**
     * Read from config at each startGame, so a config change applies from the next game on.
     */
    private int gameDuration;
    private int swordDelay;

    public Arena(String name) {
        this.name = name;
    }

    private MessageManager getMsg() {
        return plugin.getMessageManager();
    }

    /**
     * Runs once per scheduler pass, which GarriLin sets to every 20 ticks (one second). In
     * STARTING it announces at multiples of 10 and at 5..1, so 30, 20, 10, 5, 4, 3, 2, 1. The game
     * starts on the pass after the timer reaches 0.
     */
    public void tick() {
        if (state == GameState.STARTING) {
            // Players can leave during the countdown, so the two-player minimum is checked again
            // on every pass.
            if (players.size() < 2) {
                broadcastMessage("game.not_enough_players", null);
                state = GameState.WAITING;
                timer = 30;
                return;
            }
            if (timer <= 0) {
                startGame();
            } else {
                if (timer % 10 == 0 || timer <= 5) {
                    Map<String, String> vars = new HashMap<>();
                    vars.put("time", String.valueOf(timer));
                    broadcastMessage("game.starting_in", vars);
                    playSound(Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f);
                }
                timer--;
            }
        } else if (state == GameState.IN_GAME) {
            updateScoreboards();
            // The swords arrive once swordDelay seconds have elapsed. With the defaults 600 and
            // 300, that is when timer reaches 300. If swordDelay exceeds gameDuration, the target
            // is negative and the timer, which stops at 0, never meets it.
            if (timer == (gameDuration - swordDelay)) {
                giveSwordsToBlocks();
            }
            if (timer <= 0 || blocks.isEmpty() || hunters.isEmpty()) {
                // The hunters win only when no blocks remain. A timeout, or every hunter leaving,
                // counts as a win for the blocks.
                String winner = blocks.isEmpty() ? getMsg().getMessage("roles.hunters") : getMsg().getMessage("roles.blocks");
                endGame(winner);
            } else {
                timer--;
            }
        }
    }

    private void startGame() {
        Location hunterLoc = getLocation("hunters");
        Location blockLoc = getLocation("blocks");

        // Without both spawns the game is ended at once with a fixed winner text. Because endGame
        // removes every player, the arena returns to WAITING instead of staying in STARTING.
        if (hunterLoc == null || blockLoc == null) {
            broadcastMessage("game.spawns_not_set", null);
            endGame("Никто (ошибка настройки спавнов)");
            return;
        }

        this.gameDuration = plugin.getConfig().getInt("game_duration_seconds", 600);
        this.swordDelay = plugin.getConfig().getInt("sword_delay_seconds", 300);
        this.state = GameState.IN_GAME;
        this.timer = gameDuration;

        // tick only calls startGame with at least two players, so index 0 and at least one block
        // always exist.
        Player hunter = players.get(0);
        hunters.add(hunter);
        hunter.teleport(hunterLoc);
        equipHunter(hunter);

        for (int i = 1; i < players.size(); i++) {
            Player p = players.get(i);
            this.blocks.add(p);
            getMsg().sendMessage(p, "game.role_block");
            // Each block gets the disguise menu right away. The menu title includes the arena
            // name.
            openBlockSelector(p);
        }

        broadcastMessage("game.started", null);
        playSound(Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f);
    }

    public void openBlockSelector(Player p) {
        Inventory inv = Bukkit.createInventory(null, 54, "Маскировка: " + name);
        // The block list lives under arenas.<name>.blocks_list. If it is empty, the menu offers
        // only oak log.
        List<String> blockNames = plugin.getArenasConfig().getStringList("arenas." + name + ".blocks_list");
        if (blockNames.isEmpty()) {
        	blockNames.add("OAK_LOG");
        }

        // Slot i matches list entry i. A name that does not resolve to a Material leaves its slot
        // empty, and entries past the 54 slots of a six-row chest are ignored.
        for (int i = 0; i < blockNames.size() && i < 54; i++) {
            Material mat = Material.matchMaterial(blockNames.get(i));
            if (mat != null) inv.setItem(i, new ItemStack(mat));
        }
        p.openInventory(inv);
    }

    public void confirmDisguise(Player p) {
        // Repeat confirmations are ignored, so the teleport and disguise happen only once per
        // player.
        if (fullyDisguised.contains(p)) return;
        fullyDisguised.add(p);
        Location blockLoc = getLocation("blocks");
        if (blockLoc != null) p.teleport(blockLoc);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The disguise is applied 2 ticks later, so a player who left in between is skipped. A
            // player with no recorded choice is disguised as oak log.
            if (!players.contains(p)) return;
            Material mat = plugin.selectedBlocks.getOrDefault(p.getUniqueId(), Material.OAK_LOG);
            MiscDisguise disguise = new MiscDisguise(DisguiseType.FALLING_BLOCK, mat);
            // The player does not see their own disguise; only other players see the falling
            // block.
            disguise.setViewSelfDisguise(false);
            DisguiseAPI.disguiseToAll(p, disguise);
            getMsg().sendMessage(p, "game.disguised");
        }, 2L);
    }

    public void catchBlock(Player p) {
        // The block switches sides: out of blocks and fullyDisguised, into hunters. When the last
        // block is caught, the next tick ends the game in the hunters' favour.
        blocks.remove(p);
        hunters.add(p);
        fullyDisguised.remove(p);

        // Failures from the disguise library are swallowed so the conversion to hunter still
        // completes.
        try { DisguiseAPI.undisguiseToAll(p); } catch (Exception e) {}

        p.setHealth(20.0);
        p.setFoodLevel(20);

        Location hunterLoc = getLocation("hunters");
        if (hunterLoc != null) p.teleport(hunterLoc);

        equipHunter(p);
        Map<String, String> vars = new HashMap<>();
        vars.put("player", p.getName());
        broadcastMessage("game.block_caught", vars);
        playSound(Sound.ENTITY_ZOMBIE_VILLAGER_CURE, 1.0f);
    }

    private void equipHunter(Player p) {
        p.getInventory().clear();
        // Bukkit's armour array order is boots, leggings, chestplate, helmet. The inventory is
        // cleared first, so any earlier items are lost.
        p.getInventory().setArmorContents(new ItemStack[]{new ItemStack(Material.IRON_BOOTS), new ItemStack(Material.IRON_LEGGINGS), new ItemStack(Material.IRON_CHESTPLATE), new ItemStack(Material.IRON_HELMET)});
        p.getInventory().addItem(new ItemStack(Material.IRON_SWORD));
        getMsg().sendMessage(p, "game.role_hunter");
    }

    private void giveSwordsToBlocks() {
        broadcastMessage("game.swords_given", null);
        playSound(Sound.ENTITY_PLAYER_LEVELUP, 1.0f);
        for (Player p : blocks) p.getInventory().addItem(new ItemStack(Material.IRON_SWORD));
    }

    public void endGame(String winnerName) {
        // The end message and sound go out while the players are still listed, because
        // removePlayer takes them out of the broadcast lists.
        this.state = GameState.ENDING;
        Map<String, String> vars = new HashMap<>();
        vars.put("winner", winnerName);
        broadcastMessage("game.ended", vars);
        playSound(Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f);
        
        Location returnLoc = plugin.getArenasConfig().getLocation("return_spawn");
        // The loop works on a copy because removePlayer modifies players during the iteration.
        for (Player p : new ArrayList<>(players)) {
            removePlayer(p);
            if (returnLoc != null) p.teleport(returnLoc);
        }
        this.state = GameState.WAITING;
        this.timer = 30;
    }

    private void updateScoreboards() {
        String title = getMsg().getMessage("scoreboard.title");
        for (Player p : players) {
            // A new scoreboard is built for each player on every tick, so stale lines never
            // linger. The objective name only has to be unique within this board.
            Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
            Objective obj = board.registerNewObjective("bh", "dummy", title);
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);

            // Anyone not in blocks is shown as a hunter.
            String roleName = blocks.contains(p) ? getMsg().getMessage("roles.blocks") : getMsg().getMessage("roles.hunters");
            // As minutes and seconds, for example a timer of 125 shows as 02:05.
            String formattedTime = String.format("%02d:%02d", timer / 60, timer % 60);

            Map<String, String> vars = new HashMap<>();
            vars.put("arena", name);
            vars.put("role", roleName);
            vars.put("time", formattedTime);

            // Higher scores appear higher in the sidebar, so the lines run top to bottom from
            // score 4 down to 0.
            obj.getScore(getMsg().getMessage("scoreboard.footer")).setScore(4);
            obj.getScore(getMsg().getMessage("scoreboard.arena_line", vars)).setScore(3);
            obj.getScore(getMsg().getMessage("scoreboard.role_line", vars)).setScore(2);
            obj.getScore(getMsg().getMessage("scoreboard.time_line", vars)).setScore(1);
            // The bottom footer gets a trailing space because a sidebar entry text can appear only
            // once on a board.
            obj.getScore(getMsg().getMessage("scoreboard.footer") + " ").setScore(0);

            p.setScoreboard(board);
        }
    }

    public void addPlayer(Player p) {
        // A player listed in any arena, this one or another, can't join again.
        if (plugin.getArenas().values().stream().anyMatch(a -> a.getPlayers().contains(p))) {
            getMsg().sendMessage(p, "commands.already_in_game");
            return;
        }
        // Without a lobby spawn the player is not added at all.
        Location lobby = plugin.getArenasConfig().getLocation("lobby_spawn");
        if (lobby == null) {
            p.sendMessage("§cОшибка: Лобби не установлено! Установите его через /bh setlobby");
            return;
        }
        players.add(p);
        p.setHealth(20.0);
        p.setFoodLevel(20);
        p.getInventory().clear();
        ItemStack leaveBed = new ItemStack(Material.RED_BED);
        ItemMeta bedMeta = leaveBed.getItemMeta();
        if (bedMeta != null) {
            bedMeta.setDisplayName(getMsg().getMessage("gui.leave_bed_name"));
            leaveBed.setItemMeta(bedMeta);
        }
        // The leave bed goes in slot 8, the last hotbar slot.
        p.getInventory().setItem(8, leaveBed);
        p.teleport(lobby);

        // Only the second join starts the countdown, from 30. Later joins during STARTING leave
        // the timer running.
        if (players.size() >= 2 && state == GameState.WAITING) {
            state = GameState.STARTING;
            timer = 30;
        }
    }

    public void removePlayer(Player p) {
        players.remove(p);
        blocks.remove(p);
        hunters.remove(p);
        fullyDisguised.remove(p);
        // Clears the player's block choice and the idle-tracking entries held by GarriLin, so
        // nothing carries over into another game.
        plugin.cleanupPlayerValues(p.getUniqueId());
        try { DisguiseAPI.undisguiseToAll(p); } catch (Exception e) {}
        p.getInventory().clear();
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    private void broadcastMessage(String path, Map<String, String> placeholders) {
        for (Player p : players) getMsg().sendMessage(p, path, placeholders);
    }

    private void playSound(Sound sound, float pitch) {
        for (Player p : players) p.playSound(p.getLocation(), sound, 1.0f, pitch);
    }

    private Location getLocation(String type) {
        // Reads arenas.<name>.<type>, where the spawn types are the hunters and blocks keys
        // written by the setspawn command.
        return plugin.getArenasConfig().getLocation("arenas." + name + "." + type);
    }

    public boolean isDisguised(Player p) { return fullyDisguised.contains(p); }
    /**
     * The getters return the live lists, so callers see and can change the arena's own state.
     */
    public List<Player> getPlayers() { return players; }
    public List<Player> getBlocks() { return blocks; }
    public List<Player> getHunters() { return hunters; }
    public GameState getState() { return state; }
    public String getName() { return name; }
}
