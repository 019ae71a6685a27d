// Stand-in for the Minecraft server that hosts Bukkit plug-ins, which cannot be had here: it plays
// the host from a console, with the members the plug-ins call and no game.
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.CachedServerIcon;

/**
 * The server, its plugin manager, services manager and scheduler, with one world. Console lines
 * are the verbs of {@link #console(String)}; each call is one step, and {@link #tick()} advances
 * the clock that delayed tasks wait for.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final List<Handler> handlers = new ArrayList<Handler>();
    private final List<Task> tasks = new ArrayList<Task>();
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
    private final List<StandInPlayer> online = new ArrayList<StandInPlayer>();
    private final Map<String, Double> balances = new HashMap<String, Double>();
    private final StandInWorld world = new StandInWorld();
    private final CommandSender console = new Console();
    private long currentTick;

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private record Task(Plugin plugin, Runnable task, long due) {
    }

    private record Icon(BufferedImage image) implements CachedServerIcon {
    }

    private static class StandInWorld implements World {
        long time;

        @Override
        public long getTime() {
            return time;
        }
    }

    private static class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    /**
     * A server on the folder, with plug-ins in folder/plugins. With vault, a stand-in plug-in named
     * Vault and an Economy service whose balances the balance verb sets.
     */
    public StandInServer(File folder, boolean vault) {
        this.folder = folder;
        Bukkit.setServer(this);
        if (vault) {
            plugins.put("Vault", new Plugin() {
                private final PluginDescriptionFile description = new PluginDescriptionFile("Vault", "stand-in", getClass().getName());

                @Override
                public PluginDescriptionFile getDescription() {
                    return description;
                }

                @Override
                public void onEnable() {
                }

                @Override
                public void onDisable() {
                }
            });
            services.put(Economy.class, (Economy) name -> balances.getOrDefault(name, 0.0));
        }
    }

    /** Loads a plug-in jar (or classes folder) by its plugin.yml and declares its commands. */
    public Plugin load(File file) throws Exception {
        Plugin plugin = JavaPluginLoader.loadPlugin(file, new File(folder, "plugins"));
        plugins.put(plugin.getDescription().getName(), plugin);
        for (String name : plugin.getDescription().getCommands().keySet()) {
            // Names are lowercased and a later plug-in's command replaces an earlier one of the
            // same name, whereas Bukkit keeps both under a pluginname: prefix.
            commands.put(name.toLowerCase(), new PluginCommand(name));
        }
        return plugin;
    }

    /** Loads every jar in folder/plugins, then enables them. */
    public void start() throws Exception {
        List<Plugin> loaded = new ArrayList<Plugin>();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loaded.add(load(jar));
        }
        loaded.forEach(this::enablePlugin);
    }

    public void stop() {
        new ArrayList<Plugin>(plugins.values()).forEach(this::disablePlugin);
    }

    /** Advances the clock by one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.due() <= currentTick).toList();
        tasks.removeAll(due);
        for (Task task : due) {
            try {
                task.task().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** A player known by this name, online or not; made on first use. */
    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name));
    }

    /**
     * Runs one console line: join, op, perm, ban, set, time, ping, sign, balance, "name: text"
     * (chat, or a command when the text starts with /), or else a command run as the console.
     */
    public void console(String line) throws Exception {
        String[] words = line.trim().split(" +");
        if (words[0].endsWith(":") && line.contains(": ")) {
            StandInPlayer player = player(words[0].substring(0, words[0].length() - 1));
            String text = line.substring(line.indexOf(": ") + 2);
            if (text.startsWith("/")) {
                dispatchCommand(player, text.substring(1));
            } else {
                player.chat(text);
            }
            return;
        }
        switch (words[0]) {
            case "join" -> join(player(words[1]), words.length > 2 ? words[2] : "127.0.0.1");
            case "op" -> player(words[1]).op = true;
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "ban" -> player(words[1]).banned = true;
            case "set" -> set(player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
            case "time" -> world.time = Long.parseLong(words[1]);
            case "ping" -> {
                ServerListPingEvent event = ping(words[1]);
                System.out.println("MOTD: " + event.getMotd());
                if (event.getServerIcon() != null) {
                    File png = new File(folder, "ping-icon.png");
                    ImageIO.write(((Icon) event.getServerIcon()).image(), "png", png);
                    System.out.println("Icon: " + png.getAbsolutePath());
                }
            }
            case "sign" -> {
                String[] parts = line.trim().split(" +", 3);
                SignChangeEvent event = sign(player(parts[1]), parts.length > 2 ? parts[2] : "");
                for (int i = 0; i < 4; i++) {
                    System.out.println("Sign line " + (i + 1) + ": " + event.getLine(i));
                }
            }
            case "balance" -> {
                if (plugins.containsKey("Vault")) {
                    balances.put(words[1], Double.parseDouble(words[2]));
                } else {
                    System.out.println("No Vault: start the server with --vault");
                }
            }
            default -> dispatchCommand(console, line.trim());
        }
    }

    private void join(StandInPlayer player, String ip) throws Exception {
        player.address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        if (!online.contains(player)) {
            online.add(player);
        }
        callEvent(new PlayerJoinEvent(player));
    }

    private void set(StandInPlayer player, String what, String[] values) {
        switch (what) {
            case "level" -> player.level = Integer.parseInt(values[0]);
            case "exp" -> player.exp = Float.parseFloat(values[0]);
            case "fly" -> player.allowFlight = Boolean.parseBoolean(values[0]);
            case "loc" -> player.location = new Location(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]));
            default -> throw new IllegalArgumentException("set takes level, exp, fly or loc");
        }
    }

    /** A server-list ping from the address; the event holds the MOTD and icon the client gets. */
    public ServerListPingEvent ping(String ip) throws Exception {
        // The MOTD always starts as this fixed text, where the real server starts it from its
        // configured motd.
        return callEvent(new ServerListPingEvent(InetAddress.getByName(ip), "A Minecraft Server", online.size()));
    }

    /** The player writes a sign; lines are separated by |. */
    public SignChangeEvent sign(Player player, String text) {
        String[] lines = Arrays.copyOf(text.split("\\|", -1), 4);
        for (int i = 0; i < 4; i++) {
            lines[i] = lines[i] == null ? "" : lines[i];
        }
        return callEvent(new SignChangeEvent(player, lines));
    }

    void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = callEvent(new AsyncPlayerChatEvent(player, message));
        // Every online player gets "<name> message" here, whereas Bukkit sends the message in the
        // event's format to the event's recipient set.
        for (StandInPlayer receiver : online) {
            receiver.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
        }
    }

    /** Calls every registered handler whose parameter takes the event, and returns the event. */
    public <T> T callEvent(T event) {
        for (Handler handler : new ArrayList<Handler>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getDescription().getName());
                    (e.getCause() == null ? e : e.getCause()).printStackTrace();
                }
            }
        }
        return event;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, where Bukkit also finds handler methods the listener
        // class declares as non-public.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        // No enabled state is kept, so a second call runs onEnable again, whereas Bukkit enables a
        // plug-in only when it is not already enabled.
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            System.out.println("Error occurred while enabling " + plugin.getDescription().getName());
            e.printStackTrace();
        }
    }

    /** Runs onDisable, then drops the plug-in's listeners and pending tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        // Likewise onDisable runs on every call, even for a plug-in that was loaded but never
        // enabled; Bukkit disables only enabled plug-ins.
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        handlers.removeIf(handler -> handler.plugin() == plugin);
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return services.containsKey(service) ? new RegisteredServiceProvider<T>(service.cast(services.get(service))) : null;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + delay));
        // This returns the count of pending tasks, not a unique task id as Bukkit does, so two
        // tasks can get the same number.
        return tasks.size();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public List<World> getWorlds() {
        // An immutable list here, where Bukkit returns a new list the caller may change.
        return List.of(world);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<StandInPlayer>(online);
    }

    @Override
    public String getBukkitVersion() {
        // A fixed string, where the real server reports its own build.
        return "1.8.8-R0.1-SNAPSHOT";
    }

    /**
     * Runs a command line without its slash: tellraw hands its JSON to the player as it stands;
     * any other name goes to the executor of the plug-in command of that name.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase();
        if (label.equals("tellraw") && args.length > 2) {
            Player target = getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("No player was found");
            } else {
                target.sendMessage(commandLine.split(" ", 3)[2]);
            }
            return target != null;
        }
        // Only names declared in plugin.yml are looked up; aliases, the permission check and the
        // usage message Bukkit sends when the executor returns false are absent here.
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Player getPlayer(String name) {
        // Only a whole name matches, ignoring case, while Bukkit's getPlayer(String) also accepts
        // the start of an online player's name.
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public boolean getOnlineMode() {
        // Always true here; the real server reports its online-mode setting.
        return true;
    }

    @Override
    public CachedServerIcon loadServerIcon(BufferedImage image) {
        if (image == null || image.getWidth() != 64 || image.getHeight() != 64) {
            throw new IllegalArgumentException("The server icon must be a 64x64 image");
        }
        return new Icon(image);
    }

    /**
     * java -jar standin-server.jar folder [--vault]: loads folder/plugins/*.jar, ticks 20 times a
     * second and runs the console lines of standard input until stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        if (args.length == 0) {
            System.out.println("usage: java -jar standin-server.jar <server folder> [--vault]");
            return;
        }
        StandInServer server = new StandInServer(new File(args[0]), Arrays.asList(args).contains("--vault"));
        server.start();
        System.out.println("Done. Type stop to end.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                nextTick += 50;
            } else if (line.trim().equals("stop")) {
                break;
            } else if (!line.isBlank()) {
                try {
                    server.console(line);
                } catch (Exception e) {
                    System.out.println("Could not run \"" + line + "\": " + e);
                }
            }
        }
        server.stop();
    }
}
