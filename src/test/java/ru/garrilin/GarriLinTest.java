/*
 * Exercises the plugin end to end: each test starts a fresh StandInServer in its own temporary
 * folder, feeds it console lines, most naming a player and what that player does, and checks the
 * text the server printed to the captured standard output. ARENA and ROUND are reused as setup,
 * and single entries are picked out where only part of them is wanted. Checks are substring
 * matches, so they ignore the order of lines. Saved state is checked by reading the YAML files
 * under plugins/GarriLin. A few tests rewrite config.yml or edit the plugin's in-memory arena
 * configuration directly.
 */
package ru.garrilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Drives GarriLin through the stand-in server's console, as its README does, and reads what the
 * players are shown.
 */
class GarriLinTest {
    /** Arena "a": lobby 0.5 64 0.5, return point 100 70 100, hunters 10 64 10, blocks 20 64 20. */
    private static final String[] ARENA = {"join admin", "op admin", "admin /bh create a", "admin /bh setlobby",
        "admin move 100 70 100", "admin /bh setreturn", "admin move 10 64 10", "admin /bh a setspawn hunters",
        "admin move 20 64 20", "admin /bh a setspawn blocks", "join bob", "join eve"};
    /** bob joins first and hunts, eve hides; the round starts on the 31st second. */
    private static final String[] ROUND = {"bob /bh join a", "eve /bh join a", "wait 31"};

    /**
     * JUnit gives each test a new empty folder, used as the server directory; the plugin's files
     * land in plugins/GarriLin under it.
     */
    @TempDir
    File dir;
    /**
     * Collects all server printing: chat as "[name] text", and teleports, sounds, menus and events
     * in their own bracketed forms.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new StandInServer(dir);
        // Loads the plugin from target/classes relative to the working directory, so the main code
        // must be compiled first.
        server.load(new File("target/classes"));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Drops earlier output, so a check cannot be met by text from before these lines.
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * A new server on the same folder, so only what the plugin saved to disk carries over.
     */
    private void restart() throws Exception {
        run("stop");
        start();
    }

    private static void has(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), () -> "no \"" + part + "\" in:\n" + output);
    }

    private String arenasFile() throws Exception {
        return Files.readString(new File(dir, "plugins/GarriLin/arenas.yml").toPath());
    }

    @Test
    void startCopiesResourcesAndRegistersCommand() {
        // Read directly, as run would reset the buffer that holds the start-up log.
        has(out.toString(StandardCharsets.UTF_8), "[GarriLin] INFO: GarriLin успешно запущен!");
        for (String name : List.of("config.yml", "arenas.yml", "messages.yml")) {
            assertTrue(new File(dir, "plugins/GarriLin/" + name).exists(), name);
        }
        has(run("join bob", "bob /bh"), "[bob] §eПомощь по GarriLin...");
        has(run("console /bh"), "[console] Только для игроков!");
    }

    @Test
    void stopEndsRunningRounds() {
        run(ARENA);
        run(ROUND);
        has(run("stop"), "[eve] §6Игра окончена! Победители: §eПерезагрузка сервера", "[tp] bob 100.0 70.0 100.0");
    }

    @Test
    void arenaAndPointsSurviveRestart() throws Exception {
        run(ARENA);
        run("admin /bh a pos1", "admin move 30 64 30", "admin /bh a pos2");
        // Point keys come out sorted, hence pitch before world and x.
        has(arenasFile(), "arenas:\n  a:\n    created: true\n    hunters:\n", "    pos2:\n      pitch: 0.0\n      world: world\n      x: 30.0\n");
        restart();
        // ARENA[10] and ARENA[11] rejoin bob and eve; the lobby and return point are read back
        // from the file.
        has(run(ARENA[10], ARENA[11], "bob /bh join a", "bob /bh leave"), "[tp] bob 0.5 64.0 0.5", "[tp] bob 100.0 70.0 100.0");
        has(run(ROUND), "[tp] bob 10.0 64.0 10.0", "[eve] §aИгра началась!");
    }

    @Test
    void blockEditorSavesOnlyBlocks() throws Exception {
        String editor = run("join admin", "op admin", "admin /bh a blocks add", "admin put 1 STONE", "admin put 2 IRON_SWORD",
                "admin put 3 DIRT", "admin click 0");
        has(editor, "[open] admin Блоки: a {0=NETHER_STAR(§aСохранить и закрыть)}", "[close] admin Блоки: a",
                "[admin] §aСписок блоков успешно сохранен!");
        // IRON_SWORD is no block, so only STONE and DIRT are kept, in slot order.
        has(arenasFile(), "    blocks_list:\n    - STONE\n    - DIRT\n");
    }

    @Test
    void adminCommandsNeedPermission() throws Exception {
        has(run("join bob", "bob /bh create x"), "[bob] §cУ вас нет прав!");
        assertFalse(arenasFile().contains("x:"));
    }

    @Test
    void tabCompletionFollowsPermissionAndPosition() {
        run(ARENA);
        has(run("admin tab /bh "), "[tab] [create, setreturn, setlobby, a, join, leave]");
        has(run("bob tab /bh "), "[tab] [join, leave]");
        has(run("admin tab /bh a "), "[tab] [pos1, pos2, setspawn, blocks]");
        has(run("admin tab /bh join "), "[tab] []");
        has(run("admin tab /bh a setspawn "), "[tab] [blocks, hunters]");
        has(run("admin tab /bh a blocks "), "[tab] [add]");
        has(run("bob tab /bh a "), "[tab] []");
    }

    @Test
    void joinChecksLobbyArenaAndState() {
        // Arena a exists, but without a lobby the join is refused.
        has(run("join admin", "op admin", "admin /bh create a", "join bob", "bob /bh join a"), "[bob] §cОшибка: Лобби не установлено!");
        run(ARENA);
        has(run("bob /bh join b"), "[bob] §cАрена не найдена!");
        has(run("admin /bh join a", "admin show"), "[tp] admin 0.5 64.0 0.5", "inventory: Inventory {8=RED_BED(§cПокинуть арену)}");
        has(run("admin /bh join a"), "[admin] §cВы уже в игре!");
        has(run("admin /bh create b", "admin /bh join b"), "[admin] §cВы уже в игре!");
        // bob and admin make two players, so the round starts and ann is turned away.
        has(run(ROUND[0], ROUND[2], "join ann", "ann /bh join a"), "[ann] §cИгра на этой арене уже идёт!");
    }

    @Test
    void countdownAnnouncesAndResetsUnderTwoPlayers() {
        run(ARENA);
        String countdown = run(ROUND[0], ROUND[1], "wait 30");
        String seconds = Pattern.compile("\\[bob] §eИгра начнётся через §6(\\d+)").matcher(countdown).results()
                .map(m -> m.group(1)).collect(Collectors.joining(" "));
        assertEquals("30 20 10 5 4 3 2 1", seconds);
        // A split yields one piece more than the matches, so 8 means one pling per announcement.
        assertEquals(8, countdown.split("\\[sound] bob BLOCK_NOTE_BLOCK_PLING").length - 1);
        // With eve gone one player is left, and the next second stops the countdown.
        has(run("eve /bh leave", "wait 1"), "[bob] §cНедостаточно игроков, отсчёт остановлен!");
        has(run("eve /bh join a", "wait 1"), "[bob] §eИгра начнётся через §630");
    }

    @Test
    void roundStartHandsOutRoles() {
        run(ARENA);
        // With no block list set, eve's menu offers only OAK_LOG.
        has(run(ROUND), "[tp] bob 10.0 64.0 10.0", "[bob] §cВы — охотник!", "[eve] §aВы — блок!",
                "[open] eve Маскировка: a {0=OAK_LOG}", "[eve] §aИгра началась!", "[sound] eve ENTITY_ENDER_DRAGON_GROWL");
        has(run("bob show"), "{0=IRON_SWORD} armour [IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET]");
    }

    @Test
    void roundWithoutSpawnsIsAborted() {
        run(ARENA);
        run("admin /bh a setspawn blocks");
        // Removes the hunter spawn in memory only, so the round finds a spawn missing and ends
        // with no winner.
        GarriLin.getInstance().getArenasConfig().set("arenas.a.hunters", null);
        has(run(ROUND), "[bob] §cСпавны арены не установлены!", "Победители: §eНикто (ошибка настройки спавнов)");
    }

    @Test
    void selectorDisguisesTheChosenBlockOrOakLog() {
        run(ARENA);
        // Case is ignored, NOPE is skipped, and each valid entry keeps its list index as its menu
        // slot, so DIRT lands in slot 2.
        GarriLin.getInstance().getArenasConfig().set("arenas.a.blocks_list", List.of("stone", "NOPE", "DIRT"));
        has(run("join ann", ROUND[0], ROUND[1], "ann /bh join a", ROUND[2]), "[open] eve Маскировка: a {0=STONE, 2=DIRT}");
        // Choosing teleports eve at once, but the disguise comes a tick later.
        String chosen = run("eve click 0", "tick 1");
        has(chosen, "[close] eve Маскировка: a", "[tp] eve 20.0 64.0 20.0");
        assertFalse(chosen.contains("[disguise]"));
        has(run("tick 1"), "[disguise] eve FALLING_BLOCK STONE", "[eve] §aВы замаскированы!");
        // Closing without a choice falls back to OAK_LOG.
        has(run("ann close", "tick 2"), "[disguise] ann FALLING_BLOCK OAK_LOG");
    }

    @Test
    void standingStillMakesASolidBlock() {
        run(ARENA);
        run(ROUND);
        run("eve click 0", "tick 2");
        // Three still seconds are not enough; the fourth makes eve solid and centres her on the
        // block, 20 + 0.5 on x and z.
        assertFalse(run("wait 3").contains("твёрдым"));
        has(run("wait 1"), "[tp] eve 20.5 64.0 20.5", "[eve] §aВы стали твёрдым блоком!");
        assertFalse(run("wait 1").contains("твёрд"));
        has(run("eve move 25 64 25", "wait 1"), "[eve] §eВы больше не твёрдый блок!");
        // Moving restarts the stillness count, so three seconds later she is not solid again.
        assertFalse(run("wait 3").contains("твёрдым"));
    }

    @Test
    void sidebarShowsArenaRoleAndTimeLeft() {
        run(ARENA);
        run(ROUND);
        has(run("wait 1", "bob show"), "sidebar: §6§lGarriLin | §7---------- | §fАрена: §ea | §fРоль: §eОхотники | §fВремя: §e10:00 | §7---------- \n");
        // 65 seconds after the 10:00 reading: 600 − 65 = 535 seconds, or 08:55.
        has(run("wait 65", "eve show"), "§fРоль: §eБлоки | §fВремя: §e08:55");
    }

    @Test
    void blocksGetSwordsAfterTheConfiguredDelay() throws Exception {
        run(ARENA);
        // Rewritten after start-up with only this key, so the check relies on the delay being read
        // when the round runs.
        Files.writeString(new File(dir, "plugins/GarriLin/config.yml").toPath(), "sword_delay_seconds: 2\n");
        run(ROUND);
        assertFalse(run("wait 2").contains("мечи"));
        // Swords arrive on the third second, in slot 0, with the bed kept in slot 8.
        has(run("wait 1", "eve show"), "[eve] §eБлоки получили мечи!", "[sound] eve ENTITY_PLAYER_LEVELUP", "{0=IRON_SWORD, 8=RED_BED");
    }

    @Test
    void combatFollowsRolesAndState() {
        run(ARENA);
        has(run("bob /bh join a", "eve hit bob 5"), "[event] EntityDamageByEntityEvent cancelled");
        // bob hunts; eve and ann are blocks.
        run("join ann", ROUND[1], "ann /bh join a", "wait 31");
        has(run("eve hit ann 5"), "EntityDamageByEntityEvent cancelled");
        assertFalse(run("eve hit ann 20").contains("пойман"));
        // A hunter's hit goes through: 20 − 5 leaves eve at 15.
        has(run("bob hit eve 5", "eve show"), "EntityDamageByEntityEvent allowed", "eve health 15.0");
        // A lethal hit on a block makes it a hunter at the hunter spawn, healed and armoured.
        has(run("bob hit ann 20", "ann show"), "[bob] §eБлок §6ann §eпойман и стал охотником!", "[tp] ann 10.0 64.0 10.0",
                "ann health 20.0", "armour [IRON_BOOTS");
        has(run("ann hit bob 5"), "EntityDamageByEntityEvent cancelled");
        // Blocks may hit back; a lethal hit sends bob to the hunter spawn at full health.
        has(run("eve hit bob 25", "bob show"), "[tp] bob 10.0 64.0 10.0", "bob health 20.0");
    }

    @Test
    void roundEndsWithEachWinCondition() throws Exception {
        run(ARENA);
        Files.writeString(new File(dir, "plugins/GarriLin/config.yml").toPath(), "game_duration_seconds: 3\n");
        run(ROUND);
        // Catching the last block gives the hunters the win; players return with inventory and
        // sidebar cleared.
        has(run("bob hit eve 20", "wait 1", "eve show"), "[eve] §6Игра окончена! Победители: §eОхотники",
                "[tp] eve 100.0 70.0 100.0", "inventory: Inventory {}\n", "sidebar: \n");
        run(ROUND);
        has(run("bob quit", "wait 1"), "[eve] §6Игра окончена! Победители: §eБлоки");
        run("join bob", ROUND[0], ROUND[1], ROUND[2], "eve click 0", "wait 3");
        // With 3 seconds set, time runs out on the fourth and the blocks win; disguises are
        // removed.
        has(run("wait 1"), "[bob] §6Игра окончена! Победители: §eБлоки", "[undisguise] eve");
    }

    @Test
    void leaveReturnsPlayerWithCooldown() {
        run(ARENA);
        has(run("bob /bh join a", "bob /bh leave"), "[bob] §aВы покинули арену!", "[tp] bob 100.0 70.0 100.0");
        // An immediate second join and leave draws a wait message.
        has(run("bob /bh join a", "bob /bh leave"), "[bob] §cПодождите");
    }

    @Test
    void leaveBedLeavesTheArena() {
        run(ARENA);
        has(run("bob /bh join a", "bob use 8"), "[event] PlayerInteractEvent cancelled", "[bob] §aВы покинули арену!");
    }

    @Test
    void arenaPlayersCannotBuildDropClickOrUseCommands() {
        run(ARENA);
        // In an arena bob cannot build, drop or click, every command but /bh leave is refused, and
        // the bed stays.
        has(run("bob /bh join a", "bob break", "bob place STONE", "bob drop 8", "bob click 8", "bob /bh create x", "bob show"),
                "BlockBreakEvent cancelled", "BlockPlaceEvent cancelled", "PlayerDropItemEvent cancelled",
                "InventoryClickEvent cancelled", "[bob] §cВо время игры доступна только команда /bh leave!", "{8=RED_BED");
        has(run("admin /bh join a", "admin gamemode CREATIVE", "admin break"), "BlockBreakEvent allowed");
    }

    @Test
    void quittingRemovesThePlayer() {
        run(ARENA);
        has(run(ROUND[0], ROUND[1], "bob quit", "wait 1"), "[eve] §cНедостаточно игроков, отсчёт остановлен!");
    }
}
