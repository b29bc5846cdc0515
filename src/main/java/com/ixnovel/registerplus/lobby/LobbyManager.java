/*
 * Stores two teleport points, the lobby and the first lobby, in the plugin's config.yml. Each
 * point is a section holding the world name, x, y, z, yaw and pitch. The setters write every field
 * and save the file at once. The getters rebuild a new Location from the loaded config on each
 * call.
 */
package com.ixnovel.registerplus.lobby;

import com.ixnovel.registerplus.RegisterPlus;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public class LobbyManager {

    private final RegisterPlus plugin;

    public LobbyManager(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    public Location getLobby() {
        return ler("lobby");
    }

    public void setLobby(Location local) {
        salvar("lobby", local);
    }

    public Location getFirstLobby() {
        return ler("first-lobby");
    }

    public void setFirstLobby(Location local) {
        salvar("first-lobby", local);
    }

    // Lê o ponto salvo no config.yml (null enquanto não definido)
    private Location ler(String caminho) {
        FileConfiguration config = plugin.getConfig();
        // A missing path, or a plain value at that path, gives null.
        if (!config.isConfigurationSection(caminho)) return null;
        // The world is found by its stored name; if that world is not loaded, the point counts as
        // unset.
        World mundo = Bukkit.getWorld(config.getString(caminho + ".world"));
        if (mundo == null) return null;
        // Missing coordinates read as 0. Yaw and pitch are stored as doubles and narrowed back to
        // float here.
        return new Location(mundo, config.getDouble(caminho + ".x"), config.getDouble(caminho + ".y"),
                config.getDouble(caminho + ".z"), (float) config.getDouble(caminho + ".yaw"),
                (float) config.getDouble(caminho + ".pitch"));
    }

    private void salvar(String caminho, Location local) {
        FileConfiguration config = plugin.getConfig();
        // local.getWorld() must not be null, or this throws before any field is written.
        config.set(caminho + ".world", local.getWorld().getName());
        config.set(caminho + ".x", local.getX());
        config.set(caminho + ".y", local.getY());
        config.set(caminho + ".z", local.getZ());
        config.set(caminho + ".yaw", (double) local.getYaw());
        config.set(caminho + ".pitch", (double) local.getPitch());
        // Saves the whole config.yml, so any other unsaved changes to the config are written to
        // disk as well.
        plugin.saveConfig();
    }
}
