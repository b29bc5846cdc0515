// Stand-in for a Minecraft server running Bukkit (org.bukkit.Server). It loads the plugin named by the
// plugin.yml on its classpath, lets a person (the console) or a test act as players, and prints, per
// player, every message, title, action bar, sound, teleport, opened inventory and kick.
//
// Console lines:
//   join <nick> <address>     a player joins (use 127.0.0.x)
//   <nick> /<command> ...     the player types a command
//   <nick> <text>             the player chats
//   click <nick> <slot>       the player clicks a slot of the open inventory
//   move <nick> <x> <y> <z>   the player walks
//   quit <nick>               the player leaves
//   op <nick>                 makes the nick an operator
//   stop                      disables the plugin and ends (so does the end of input)
//   anything else             a console command, e.g. rp status Steve
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File dataFolder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<String> consoleReceived = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleReceived.add(message);
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private PrintStream out = System.out;
    private JavaPlugin plugin;

    /** A server whose plugin keeps its files in dataFolder. */
    public Server(File dataFolder) {
        this.dataFolder = dataFolder;
        Bukkit.setServer(this);
    }

    /** Loads the plugin from plugin.yml (main class and commands) and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enablePlugin() throws Exception {
        ClassLoader loader = Server.class.getClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), dataFolder);
        plugin.onEnable();
        return plugin;
    }

    public synchronized void disablePlugin() {
        plugin.onDisable();
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        // Only one world, named world, exists here; Bukkit returns any loaded world by its name.
        return world.getName().equals(name) ? world : null;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase());
        // Bukkit's getPlayerExact ignores case, but this stub returns null unless the case matches
        // too.
        return player != null && player.getName().equals(name) ? player : null;
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Stand-in only: every line shown to the console. */
    public List<String> getConsoleReceived() {
        return consoleReceived;
    }

    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    // ---- what players and the console do ----

    public synchronized Player join(String name, String address) throws Exception {
        Player player = new Player(this, name, new InetSocketAddress(InetAddress.getByName(address), 25565),
                new Location(world, 0, 64, 0, 0, 0));
        players.put(name.toLowerCase(), player);
        print(name + " joined from " + address);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player types a line: a /command or chat. */
    public synchronized void type(Player player, String text) {
        if (text.startsWith("/")) {
            // The event is not given the command text, so listeners cannot read or rewrite it as
            // they can in Bukkit.
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // Fired on the caller's thread under the server lock, whereas Bukkit fires this chat event
        // asynchronously; the line then goes to every online player.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) players.values().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
    }

    public synchronized void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        // The result of onCommand is ignored and no permission is checked, whereas Bukkit sends
        // the usage text when it returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public synchronized void click(Player player, int slot) {
        if (player.getOpenInventory() == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), slot));
    }

    public synchronized void move(Player player, double x, double y, double z) {
        player.walkTo(new Location(world, x, y, z, 0, 0));
        pluginManager.callEvent(new PlayerMoveEvent(player));
    }

    public synchronized void quit(Player player) {
        if (players.remove(player.getName().toLowerCase()) == null) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        print(player.getName() + " left");
    }

    public synchronized void op(String name) {
        ops.add(name.toLowerCase());
    }

    public synchronized void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** One console line (see the top of this file). */
    public synchronized void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        Player player = words.length > 1 ? getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words[2]);
            case "op" -> op(words[1]);
            case "quit", "click", "move" -> {
                if (player == null) print("No player " + (words.length > 1 ? words[1] : ""));
                else if (words[0].equals("quit")) quit(player);
                else if (words[0].equals("click")) click(player, Integer.parseInt(words[2]));
                else {
                    String[] xyz = words[2].split("\\s+");
                    move(player, Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
                }
            }
            default -> {
                Player speaker = getPlayerExact(words[0]);
                if (speaker != null && words.length > 1) type(speaker, line.trim().substring(words[0].length()).trim());
                else dispatch(console, line);
            }
        }
    }

    /** java -cp bukkit-standin.jar:RegisterPlus.jar org.bukkit.Server [data folder] */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        for (Handler handler : Logger.getLogger("").getHandlers()) handler.setEncoding("UTF-8");
        Server server = new Server(new File(args.length > 0 ? args[0] : "plugins/RegisterPlus"));
        server.out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        server.enablePlugin();
        Thread ticker = new Thread(() -> {
            while (true) {
                server.tick(1);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.command(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.disablePlugin();
        System.exit(0);
    }
}
