package NL.bellavel.PrefiX.Bungee;

import NL.bellavel.PrefiX.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Lazily created singleton, the proxy twin of BukkitFileManager. The first getInstance call loads
 * messages.yml and config.yml, copying the bundled ones into the data folder when absent.
 */
public class BungeeFileManager {

    private static BungeeFileManager instance;
    private Configuration messagesConfig = null;
    private Configuration config;

    /**
     * Synchronized: the update check, which the proxy starts at once on another thread, sends
     * through it too.
     */
    public static synchronized BungeeFileManager getInstance() {
        if (instance == null) {
            instance = new BungeeFileManager();
        }
        return instance;
    }

    public void printInitData() {
        // Counts section nodes as well as leaf messages, as Bukkit's getKeys(true) does.
        Messages.sendConsole("Loading " + countKeys(messagesConfig) + " messages.");
    }

    private BungeeFileManager() {
        reloadMessages();
        reloadConfig();
    }

    public Configuration getConfig() {
        return config;
    }

    public String getMessage(String path) {
        // Same lookup as BukkitFileManager: "prefix" at the root, every other key under
        // "messages.", and the input itself for a missing key.
        if (messagesConfig == null) return path;
        if (path.equalsIgnoreCase("prefix")) {
            // Only "prefix" has its own fallback, "&ePrefix ", instead of the key. The root key is
            // read as typed, so "Prefix" matches this branch but reads the key "Prefix".
            return messagesConfig.getString(path, "&ePrefix ");
        } else
            return messagesConfig.getString("messages." + path, path);
    }

    public void reloadMessages() {
        messagesConfig = load("messages.yml");
    }

    public void reloadConfig() {
        config = load("config.yml");
    }

    public void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, new File(Main.get().getDataFolder(), "config.yml"));
        } catch (IOException e) {
            Messages.sendConsoleWarning("Couldn't save config.yml: " + e.getMessage());
        }
    }

    private Configuration load(String name) {
        File file = new File(Main.get().getDataFolder(), name);
        try {
            // An existing file is never overwritten, so keys added to the bundled file do not
            // reach it.
            if (!file.exists()) {
                // A failed mkdirs shows up as an IOException from the copy, which is caught below.
                file.getParentFile().mkdirs();
                try (InputStream bundled = Main.get().getResourceAsStream(name)) {
                    Files.copy(bundled, file.toPath());
                }
            }
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            Messages.sendConsoleWarning("Couldn't load " + name + ": " + e.getMessage());
            // An empty section keeps every getter working: each lookup then gives its default.
            return new Configuration();
        }
    }

    /**
     * Counts nested keys too, e.g. "messages: {a: x, b: y}" counts 3.
     */
    private static int countKeys(Configuration section) {
        int count = 0;
        for (String key : section.getKeys()) {
            count++;
            if (section.get(key) instanceof Configuration) count += countKeys(section.getSection(key));
        }
        return count;
    }
}
