/*
 * Keeps the plugin's two YAML sources, config.yml and messages.yml, in a lazily created singleton.
 * Creating the instance loads messages.yml, copying the bundled default if needed, and then makes
 * sure config.yml exists and reloads it. Message lookups fall back to the requested key, so
 * callers always get a string even when a key is absent.
 */
package NL.bellavel.PrefiX.Bukkit;

import NL.bellavel.PrefiX.Messages;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BukkitFileManager {

    private static BukkitFileManager instance;
    /**
     * Static and filled by loadMessagesConfig; while it is still null, getMessage returns each key
     * unchanged.
     */
    private static FileConfiguration messagesConfig = null;

    public static BukkitFileManager getInstance() {
        if (instance == null) {
            instance = new BukkitFileManager();
        }
        return instance;
    }

    /**
     * getKeys(true) counts nested keys too, so a file with a messages section holding two entries
     * reports 3.
     */
    public void printInitData() {
        Messages.sendConsole("Loading " + messagesConfig.getKeys(true).size() + " messages.");
    }

    private BukkitFileManager() {
        loadMessagesConfig();
        reloadConfig();
    }

    public FileConfiguration getConfig() {
        return Main.get().getConfig();
    }

    /**
     * The prefix key is read from the top level with a default of "&ePrefix ". Every other key is
     * read under messages, so getMessage("x") reads messages.x and returns "x" when it is missing.
     */
    public String getMessage(String path) {
        if (messagesConfig == null) return path;
        if (path.equalsIgnoreCase("prefix")) {
            return messagesConfig.getString(path, "&ePrefix ");
        } else
            return messagesConfig.getString("messages." + path, path);
    }

    public void loadMessagesConfig() {

        File messagesFile = new File(Main.get().getDataFolder(), "/messages.yml");

        // The bundled copy is written only when no file exists, so a server owner's edits are
        // kept.
        if (!messagesFile.exists())
            Main.get().saveResource("messages.yml", false);

        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public void reloadConfig() {
        // This writes config.yml only if it is missing; the reload then reads it from disk.
        Main.get().saveDefaultConfig();
        Main.get().reloadConfig();
    }

    public void saveConfig() {
        Main.get().saveConfig();
    }

}
