/*
 * Lazily created singleton that reads settings from either the proxy or the server file manager,
 * chosen by Statics.isProxy on every call. Building it loads the files, writes a default for each
 * of the six known keys that is missing, and saves once only if at least one default was added.
 * Later reloads go through reloadConfig alone, so defaults are filled in only on the first
 * getInstance call.
 */
package NL.bellavel.PrefiX;

import NL.bellavel.PrefiX.Bukkit.BukkitFileManager;
import NL.bellavel.PrefiX.Bungee.BungeeFileManager;

import java.util.List;

public class ConfigData {
    private static ConfigData instance;
    /**
     * Config paths; the constructor uses them to check for and fill in missing entries.
     */
    final  String PREFIX_START_CHAR = "prefix.start-character",
    PREFIX_END_CHAR = "prefix.end-character",
    PREFIX_MAX_LENGTH = "prefix.max-length",
    PREFIX_WHITE_AS_BLACK = "prefix.use-whitelist-as-blacklist",
    PREFIX_WHITELIST = "prefix.whitelist-unicode",
    BLACKLIST = "blacklist";

    public static ConfigData getInstance() {
        // Creation is lazy, so the first call also loads the files and fills in defaults.
        if (instance == null) {
            instance = new ConfigData();
        }
        return instance;
    }

    public void printInitData() {
        Messages.sendConsole("Loaded config");
    }


    private ConfigData() {
        // Loading comes first so the checks below see what the files already contain.
        reloadConfig();

        boolean saveConfig = false;
        // setNotExists sits left of || so it runs for every key; with saveConfig first, one
        // missing key would make the rest skip. Example: if only the max-length and blacklist keys
        // are missing, two warnings are logged, two defaults set and one save follows.
        saveConfig = setNotExists(PREFIX_START_CHAR, "[") || saveConfig;
        saveConfig = setNotExists(PREFIX_END_CHAR, "] ") || saveConfig;
        saveConfig = setNotExists(PREFIX_MAX_LENGTH, 16) || saveConfig;
        saveConfig = setNotExists(PREFIX_WHITE_AS_BLACK, false) || saveConfig;
        saveConfig = setNotExists(PREFIX_WHITELIST, new String[]{"\\w", "\\p{Punct}"}) || saveConfig;
        saveConfig = setNotExists(BLACKLIST, "[]") || saveConfig;

        if (saveConfig) {
            saveConfig();
        }
    }

    void reloadConfig() {
        // On both platforms messages are reloaded before the config.
        if (Statics.isProxy) {
            BungeeFileManager.getInstance().reloadMessages();
            BungeeFileManager.getInstance().reloadConfig();
        } else {
            BukkitFileManager.getInstance().loadMessagesConfig();
            BukkitFileManager.getInstance().reloadConfig();
        }
    }

     String getString(String path) {
        if (Statics.isProxy) {
            // A missing path reads as the empty string, not null.
            return BungeeFileManager.getInstance().getConfig().getString(path, "");
        }
        return BukkitFileManager.getInstance().getConfig().getString(path, "");
    }

    boolean getBoolean(String path, boolean def) {
        if (Statics.isProxy) {
            return BungeeFileManager.getInstance().getConfig().getBoolean(path, def);
        }
        return BukkitFileManager.getInstance().getConfig().getBoolean(path, def);
    }

    int getInt(String path, int def) {
        if (Statics.isProxy) {
            return BungeeFileManager.getInstance().getConfig().getInt(path, def);
        }
        return BukkitFileManager.getInstance().getConfig().getInt(path, def);
    }

    List<String> getStringList(String path) {
        if (Statics.isProxy) {
            return BungeeFileManager.getInstance().getConfig().getStringList(path);
        }
        return BukkitFileManager.getInstance().getConfig().getStringList(path);
    }

    void saveConfig() {
        if (Statics.isProxy) {
            BungeeFileManager.getInstance().saveConfig();
        } else {
            BukkitFileManager.getInstance().saveConfig();
        }
    }

    private boolean setNotExists(String path, Object defaultValue) {
        if (isSet(path)) {
            return false;
        }
        // Each missing key logs its own warning before its default is set; nothing is saved here,
        // and the constructor saves once at the end.
        Messages.sendConsoleWarning("Missing data at '" + path + "'. Setting the default now...");
        set(path, defaultValue);
        return true;
    }

    /**
     * The proxy config is asked with contains and the server config with isSet, so what counts as
     * present follows each library's own rule.
     */
    private boolean isSet(String path) {
        if (Statics.isProxy) {
            return BungeeFileManager.getInstance().getConfig().contains(path);
        }
        return BukkitFileManager.getInstance().getConfig().isSet(path);
    }

    private void set(String path, Object object) {
        if (Statics.isProxy) {
            BungeeFileManager.getInstance().getConfig().set(path, object);
        } else {
            BukkitFileManager.getInstance().getConfig().set(path, object);
        }
    }
}
