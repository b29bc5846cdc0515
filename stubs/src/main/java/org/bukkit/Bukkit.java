// Stand-in for the Bukkit API (org.bukkit.Bukkit): static access to the stand-in Server.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    /** The owner is always null in the plugin. */
    public static Inventory createInventory(Object owner, int size, String title) {
        // The owner is ignored here; Bukkit keeps it as the holder and rejects sizes that are not
        // a multiple of 9.
        return new Inventory(size, title);
    }
}
