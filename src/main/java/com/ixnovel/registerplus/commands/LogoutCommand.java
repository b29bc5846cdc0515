/*
 * Handles /logout for a logged-in player. It adds them back to the not-logged set and sets
 * registerplus.logado to false through a new permission attachment. It then teleports them to the
 * first lobby, if one is configured, and confirms with a message and a sound.
 */
package com.ixnovel.registerplus.commands;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LogoutCommand implements CommandExecutor {

    private final RegisterPlus plugin = RegisterPlus.getInstance();
    private final LobbyManager lobbyManager = plugin.getLobbyManager();
    private final PlayerStorage storage = plugin.getPlayerStorage();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtils.send(sender, "geral.comando-apenas-jogador");
            return true;
        }

        UUID uuid = player.getUniqueId();

        // Já deslogado?
        if (plugin.getPlayerNotLogged().contains(uuid)) {
            MessageUtils.send(player, "logout.nao-logado");
            return true;
        }

        // Marca como não logado
        plugin.getPlayerNotLogged().add(uuid);
        player.addAttachment(plugin, "registerplus.logado", false);

        // Teleporta para o lobby principal
        Location lobby = lobbyManager.getFirstLobby();
        // Without a lobby location the player stays where they are. The success message is sent
        // either way.
        if (lobby != null) {
            player.teleport(lobby);
            MessageUtils.send(player, "logout.teleportado");
        }

        // Feedback do sucesso
        MessageUtils.send(player, "logout.sucesso");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.2f);

        return true;
    }
}
