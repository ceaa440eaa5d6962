// Stand-in for a Bukkit server (stubs/), not a Minecraft server: it loads the plugin from its jar as
// a server does, lets players join and runs their typed commands. Start:
// java -cp stubs/target/stubs.jar stubs.StandInServer <plugin jar> <folder> [--no-luckperms] [Name[:permission,...]]...
package stubs;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Host, PluginManager, BukkitScheduler {
    public final Sender console = new Sender("CONSOLE", Set.of("*"), CommandSender.class);
    public final JavaPlugin plugin;
    private final Logger logger = Host.logger(console);
    private final Map<String, Sender> online = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> waitingTasks = new ArrayList<>();
    private boolean ticking;

    public static void main(String[] args) throws Exception {
        Host.start(args, StandInServer::new);
    }

    /**
     * Loads the plugin from its jar with its data folder under folder/plugins, then enables it.
     */
    public StandInServer(File jar, File folder) throws Exception {
        Bukkit.setServer(this);
        try (JarFile file = new JarFile(jar)) {
            PluginDescriptionFile description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(description, new File(folder, "plugins/" + description.getName()), logger);
        }
        plugin.setEnabled(true);
        ticking = true;
        waitingTasks.forEach(Host::runAsync);
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values().stream().map(player -> (Player) player.self).toList();
    }

    /**
     * Only an exact name, in any case, is found here, while Bukkit also takes the closest player
     * whose name starts with it.
     */
    public Player getPlayer(String name) {
        Sender player = online.get(name.toLowerCase());
        return player == null ? null : (Player) player.self;
    }

    @Override
    public Sender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : online.get(name.toLowerCase());
    }

    @Override
    public Sender join(String name, Set<String> permissions) {
        Sender player = new Sender(name, permissions, Player.class);
        StandInLuckPerms.login(player.uuid);
        online.put(name.toLowerCase(), player);
        PlayerJoinEvent event = new PlayerJoinEvent((Player) player.self);
        for (Listener listener : listeners) {
            // Only public handler methods are found, in no priority order, whereas Bukkit orders
            // handlers by priority and also finds the listener's non-public ones.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        logger.log(Level.SEVERE, "Could not pass PlayerJoinEvent to " + listener, e);
                    }
                }
            }
        }
        return player;
    }

    @Override
    public void dispatch(Sender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.receive("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute((CommandSender) sender.self, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.receive("An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
        }
    }

    @Override
    public List<String> complete(Sender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = command(words[0]);
        // The first word is not completed here, while Bukkit completes command names.
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete((CommandSender) sender.self, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin is not checked here, while Bukkit throws when it is not enabled.
        listeners.add(listener);
    }

    /**
     * As in registerEvents, the plugin is not checked, while Bukkit refuses a task from a disabled
     * plugin.
     */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // As on a server, a task starts on the scheduler's next tick: after the plugin is enabled.
        if (ticking) Host.runAsync(task);
        else waitingTasks.add(task);
        return new BukkitTask() {
        };
    }

    /**
     * A command of the plugin's plugin.yml, while the plugin is enabled.
     */
    private PluginCommand command(String name) {
        return plugin.isEnabled() ? plugin.getCommand(name) : null;
    }
}
