// Stand-in for the Bukkit API (stubs/): YAML with dotted paths, handed on to bungeecord-config.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

public abstract class FileConfiguration {
    static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class);
    Configuration data = new Configuration();

    /**
     * A value that is no string, such as a number, gives def in this stub, where Bukkit gives its
     * text.
     */
    public String getString(String path, String def) {
        return data.getString(path, def);
    }

    public boolean getBoolean(String path, boolean def) {
        return data.getBoolean(path, def);
    }

    public int getInt(String path, int def) {
        return data.getInt(path, def);
    }

    public List<String> getStringList(String path) {
        return data.getStringList(path);
    }

    public boolean isSet(String path) {
        return data.contains(path);
    }

    public void set(String path, Object value) {
        data.set(path, value);
    }

    /**
     * With deep, the keys of every section below are listed too, by their full dotted path.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(data, "", deep, keys);
        return keys;
    }

    /**
     * Unlike Bukkit's save, this makes no missing parent folders.
     */
    public void save(File file) throws IOException {
        YAML.save(data, file);
    }

    private static void addKeys(Configuration section, String path, boolean deep, Set<String> keys) {
        for (String key : section.getKeys()) {
            keys.add(path + key);
            if (deep && section.get(key) instanceof Configuration) {
                addKeys(section.getSection(key), path + key + ".", true, keys);
            }
        }
    }
}
