// Stand-in for the Bukkit API (org.bukkit.entity.Player): an online player of the stand-in Server.
// Everything the player is shown is printed by the server and kept in getReceived().
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements HumanEntity, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private Location location;
    private InventoryView openInventory;

    public Player(Server server, String name, InetSocketAddress address, Location location) {
        this.server = server;
        this.name = name;
        // offline-mode UUID, the same for the same nick on every join
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.getOrDefault(permission, isOp());
    }

    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade times are ignored here; Bukkit passes them on to the client.
        show("[title] " + title + " | " + subtitle);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        show("[sound] " + sound);
    }

    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired and the teleport always succeeds, unlike Bukkit, where
        // listeners may cancel it.
        location = to;
        show("[teleport] " + to);
        return true;
    }

    /** Stand-in only: the player walks to a place (no teleport). */
    public void walkTo(Location to) {
        location = to;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        show("[inventory] " + inventory);
        return openInventory;
    }

    /** Null while no inventory is open. */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        openInventory = null;
    }

    public void kickPlayer(String reason) {
        show("[kick] " + reason);
        // Bukkit fires PlayerKickEvent before the player leaves; this stub goes straight to quit.
        server.quit(this);
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Stand-in only: every line shown to this player, in order. */
    public List<String> getReceived() {
        return received;
    }

    private void show(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    public class Spigot {

        public void sendMessage(ChatMessageType type, BaseComponent component) {
            show("[" + type.name().toLowerCase() + "] " + component.toPlainText());
        }
    }
}
