// Stand-in for the Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in jar as a server does and drives it from console lines, one action a line:
 * players, commands, clicks, hits and ticks. It has one world and no blocks, and prints what the
 * players see and undergo; it simulates nothing else.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    private final File folder;
    private final World world = () -> "world";
    private final Scoreboard mainScoreboard = new Sidebar();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Map<?, ?> permissions = Map.of();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println("[console] " + message); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
    };

    private static final class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long due;

        Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    /** The server's folder holds plugins/NAME, each plug-in's data folder. */
    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** java -jar stand-in-server.jar PLUGIN.jar, in the server's folder; console lines on standard input. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("."));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.run(line == null ? "stop" : line));
    }

    /** Reads plugin.yml, loads the main class in a class loader of the jar's own, and enables it. */
    public void load(File jar) throws Exception {
        Bukkit.setServer(this);
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(c -> commands.put(String.valueOf(c), new PluginCommand()));
        }
        if (description.get("permissions") instanceof Map<?, ?> declared) permissions = declared;
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        // Enabling fires no PluginEnableEvent here, unlike Bukkit.
        plugin.onEnable();
    }

    /** Runs one console line; false once the server stops. */
    public boolean run(String line) {
        String[] word = line.trim().split(" +");
        try {
            if (line.isBlank() || line.startsWith("#")) return true;
            if (word[0].equals("stop")) {
                plugin.onDisable();
                return false;
            }
            if (word[0].equals("console")) dispatch(console, line.substring(line.indexOf('/') + 1));
            else if (word[0].equals("join")) players.put(word[1], new StandInPlayer(this, word[1], new Location(world, 0.5, 64, 0.5, 0, 0)));
            else if (word[0].equals("op")) ops.add(word[1]);
            else if (word[0].equals("wait")) ticks(20 * Long.parseLong(word[1]));
            else if (word[0].equals("tick")) ticks(Long.parseLong(word[1]));
            else if (!players.containsKey(word[0])) System.out.println("Unknown action or player: " + line);
            else act(players.get(word[0]), word, line.substring(line.indexOf(' ') + 1));
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        return true;
    }

    private void act(StandInPlayer p, String[] word, String rest) {
        switch (word[1]) {
            case "gamemode" -> p.gameMode = GameMode.valueOf(word[2]);
            case "move" -> p.location = new Location(world, Double.parseDouble(word[2]), Double.parseDouble(word[3]),
                    Double.parseDouble(word[4]), p.location.getYaw(), p.location.getPitch());
            case "click" -> click(p, Integer.parseInt(word[2]), null);
            case "put" -> click(p, Integer.parseInt(word[2]), new ItemStack(Material.valueOf(word[3])));
            case "close" -> p.closeInventory();
            case "use" -> callEvent(new PlayerInteractEvent(p, p.inventory.getItem(Integer.parseInt(word[2]))));
            case "break" -> callEvent(new BlockBreakEvent(p));
            case "place" -> callEvent(new BlockPlaceEvent(p));
            case "drop" -> {
                if (!callEvent(new PlayerDropItemEvent(p))) p.inventory.setItem(Integer.parseInt(word[2]), null);
            }
            case "hit" -> {
                StandInPlayer victim = players.get(word[2]);
                double damage = Double.parseDouble(word[3]);
                // Raw damage with no armour reduction, and no death event when health reaches
                // zero.
                if (!callEvent(new EntityDamageByEntityEvent(p, victim, damage))) victim.setHealth(Math.max(0, victim.getHealth() - damage));
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(p));
                p.online = false;
                players.remove(p.getName());
            }
            case "show" -> System.out.println("[show] " + p.describe());
            case "tab" -> {
                String[] args = rest.substring(rest.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = commands.get(args[0]);
                System.out.println("[tab] " + command.getTabCompleter().onTabComplete(p, command, args[0], Arrays.copyOfRange(args, 1, args.length)));
            }
            default -> {
                if (!rest.startsWith("/")) System.out.println("Unknown action: " + rest);
                else if (!callEvent(new PlayerCommandPreprocessEvent(p, rest))) dispatch(p, rest.substring(1));
            }
        }
    }

    /** A click on a slot of the open inventory; an item put there lands unless the click is cancelled. */
    private void click(StandInPlayer p, int slot, ItemStack put) {
        StandInInventory view = p.view;
        if (!callEvent(new InventoryClickEvent(p, view, slot, view.getItem(slot))) && put != null) view.setItem(slot, put);
    }

    /** Runs a command line without its '/'. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // The command's permission from plugin.yml is not checked first, and no usage is sent when
        // the executor returns false; Bukkit does both.
        return command.getExecutor().onCommand(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    /** Permissions default as plugin.yml declares them: true, false, op or not op; undeclared ones are op-only. */
    boolean hasPermission(CommandSender who, String permission) {
        boolean op = ops.contains(who.getName());
        // Children declared under a permission are not granted with it, unlike Bukkit.
        Object def = permissions.get(permission) instanceof Map<?, ?> declared ? declared.get("default") : "op";
        return switch (String.valueOf(def)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Hands the event to each handler of its type or a supertype; true when it ends cancelled. */
    public boolean callEvent(Event event) {
        for (Map.Entry<Method, Listener> handler : handlers) {
            // Matching by isInstance lets a handler of any supertype receive the event, whereas
            // Bukkit routes it through the HandlerList that its class declares.
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.getKey().getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        System.out.println("[event] " + event.getClass().getSimpleName() + (event instanceof Cancellable ? cancelled ? " cancelled" : " allowed" : ""));
        return cancelled;
    }

    /**
     * Time passes only when a tick or wait line asks for it, not on a clock.
     */
    private void ticks(long count) {
        for (long i = 0; i < count; i++) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due != tick) continue;
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                try {
                    task.run.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, so a private handler is never registered, though Bukkit
        // also takes the class's declared methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(Map.entry(method, listener));
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
    }

    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A period of zero or below runs the task once here, while Bukkit repeats a zero period
        // every tick; tasks cannot be cancelled.
        Task scheduled = new Task(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) { return runTaskTimer(owner, task, delay, 0); }
    public PluginManager getPluginManager() { return this; }
    public BukkitScheduler getScheduler() { return this; }
    public ScoreboardManager getScoreboardManager() { return this; }
    public Scoreboard getNewScoreboard() { return new Sidebar(); }
    public Scoreboard getMainScoreboard() { return mainScoreboard; }
    /**
     * Any size is accepted and the holder dropped, where Bukkit requires a multiple of nine.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(size, title); }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
}
