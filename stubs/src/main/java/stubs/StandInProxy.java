// Stand-in for a BungeeCord proxy (stubs/), not a proxy: the served bungeecord-api's PluginManager
// loads the plugin from its jar; players join and their typed commands are run. Start:
// java -cp stubs/target/stubs.jar stubs.StandInProxy <plugin jar> <folder> [--no-luckperms] [Name[:permission,...]]...
package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer implements Host {
    public final Sender console = new Sender("CONSOLE", Set.of("*"), CommandSender.class);
    private final Logger logger = Host.logger(console);
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Sender> online = new ConcurrentHashMap<>();
    private final File pluginsFolder;
    /**
     * Only runAsync runs its task, on a new daemon thread, and it returns null where BungeeCord
     * returns a ScheduledTask; other scheduler calls do nothing.
     */
    private final TaskScheduler scheduler = Host.implement(TaskScheduler.class, (self, method, args) -> {
        if (method.getName().equals("runAsync")) Host.runAsync((Runnable) args[1]);
        return null;
    });
    /**
     * Every ProxyConfig method gives null or zero, not the values that BungeeCord reads from its
     * config.
     */
    private final ProxyConfig config = Host.implement(ProxyConfig.class, (self, method, args) -> null);

    public static void main(String[] args) throws Exception {
        Host.start(args, StandInProxy::new);
    }

    /**
     * Loads the plugins of the jar's folder, with their data folders under folder/plugins, and
     * enables them.
     */
    public StandInProxy(File jar, File folder) {
        pluginsFolder = new File(folder, "plugins");
        ProxyServer.setInstance(this);
        pluginManager.detectPlugins(jar.getAbsoluteFile().getParentFile());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    @Override
    public Sender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : online.get(name.toLowerCase());
    }

    @Override
    public Sender join(String name, Set<String> permissions) {
        Sender player = new Sender(name, permissions, ProxiedPlayer.class);
        StandInLuckPerms.login(player.uuid);
        online.put(name.toLowerCase(), player);
        // The target server is null here, where BungeeCord passes the server the player is sent
        // to.
        pluginManager.callEvent(new PostLoginEvent((ProxiedPlayer) player.self, null, (event, error) -> {
        }));
        return player;
    }

    @Override
    public void dispatch(Sender sender, String commandLine) {
        // BungeeCord sends a player's command that no plugin handles on to the backend server.
        if (!pluginManager.dispatchCommand((CommandSender) sender.self, commandLine)) sender.receive("Unknown command");
    }

    @Override
    public List<String> complete(Sender sender, String commandLine) {
        List<String> completions = new ArrayList<>();
        pluginManager.dispatchCommand((CommandSender) sender.self, commandLine, completions);
        return completions;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return online.values().stream().map(player -> (ProxiedPlayer) player.self).toList();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        Sender player = online.get(name.toLowerCase());
        return player == null ? null : (ProxiedPlayer) player.self;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CommandSender getConsole() {
        return (CommandSender) console.self;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    // What neither the plugin nor the PluginManager calls does nothing.

    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        // Online players are not found by UUID here, unlike BungeeCord.
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Map.of();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void stop(String reason) {
    }

    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return List.of();
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public int getOnlineCount() {
        return online.size();
    }

    @Override
    public void broadcast(String message) {
    }

    @Override
    public void broadcast(BaseComponent... message) {
    }

    @Override
    public void broadcast(BaseComponent message) {
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        // Nothing matches here, while BungeeCord gives the player with that exact name or else
        // those whose names start with it.
        return List.of();
    }

    @Override
    public Title createTitle() {
        return null;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }
}
