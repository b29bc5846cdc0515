// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration).
package org.bukkit.configuration.file;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Bukkit;

/**
 * Loads the file only if it exists, and logs any load failure instead of throwing it.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
