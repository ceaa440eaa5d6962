// Stand-in for the Bukkit API (stubs/): only the member that the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

public class YamlConfiguration extends FileConfiguration {

    /**
     * A missing or unreadable file gives an empty configuration, as on a server.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Bukkit logs read errors; this doesn't.
            config.data = YAML.load(file);
        } catch (IOException ignored) {
        }
        return config;
    }
}
