/*
 * Puts every joining player into the plugin's not-logged set, sends them to the first-lobby point
 * if one is configured, and greets them with the login prompt when the storage already knows their
 * UUID, or with the register title and action-bar hint otherwise. On quit the UUID is removed from
 * both the not-logged set and the password-change set, so a leaving player leaves no entry in
 * either.
 */
package com.ixnovel.registerplus;

import com.ixnovel.registerplus.utils.MessageUtils;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    /**
     * Read once, when the listener object is constructed, so the plugin instance must already
     * exist at that point.
     */
    private final RegisterPlus plugin = RegisterPlus.getInstance();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Todo jogador entra sem estar logado
        plugin.getPlayerNotLogged().add(uuid);

        Location firstLobby = plugin.getLobbyManager().getFirstLobby();
        // getFirstLobby gives null while the point is unset or its world is not loaded, and then
        // the player stays where they spawned.
        if (firstLobby != null) {
            player.teleport(firstLobby);
        }

        // isRegistered decides between the two greetings; in the YAML storage it means a password
        // is stored for this UUID.
        if (plugin.getPlayerStorage().isRegistered(uuid)) {
            MessageUtils.send(player, "login.entrar");
        } else {
            MessageUtils.sendTitle(player, "registro", 10, 60, 10);
            MessageUtils.sendActionBar(player, "registro-dica");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Removing a UUID that is absent does nothing, so quitting before login is harmless.
        plugin.getPlayerNotLogged().remove(uuid);
        plugin.getChangingPassword().remove(uuid);
    }
}
