/*
 * Registers a player who types the password twice: it checks the sender, argument count, match,
 * strength and prior registration, then hashes the password and saves a new record. Once saved,
 * the player is removed from the plugin's not-logged set, which counts them as logged in, sent to
 * the lobby if one is set, and greeted with a title, action bar and sound.
 */
package com.ixnovel.registerplus.commands;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor {
    private final RegisterPlus plugin;
    private final LobbyManager lobbyManager;
    
    /**
     * Uses the plugin singleton, so this must be built only after RegisterPlus.getInstance()
     * returns the plugin and its lobby manager exists.
     */
    public RegisterCommand() {
        this.plugin = RegisterPlus.getInstance();
        this.lobbyManager = plugin.getLobbyManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtils.send(sender, "geral.comando-apenas-jogador");
            return true;
        }

        if (args.length != 2) {
            MessageUtils.send(player, "registro.uso");
            return true;
        }

        String senha = args[0];
        String confirma = args[1];

        // A mismatch shows a title and action-bar hint instead of a chat line, and nothing is
        // saved.
        if (!senha.equals(confirma)) {
            MessageUtils.sendTitle(player, "registro", 10, 60, 10);
            MessageUtils.sendActionBar(player, "registro-dica");
            return true;
        }

        // Strength is checked before registration, so an already registered player with a weak
        // password sees the weak-password message.
        if (!ValidatorUtils.isSenhaForte(senha)) {
            MessageUtils.send(player, "registro.senha-fraca");
            return true;
        }

        UUID uuid = player.getUniqueId();
        PlayerStorage storage = plugin.getPlayerStorage();
        if (storage.isRegistered(uuid)) {
            MessageUtils.send(player, "registro.ja-existe");
            return true;
        }

        String hash = PasswordUtils.hashPassword(senha);
        String ipAtual = player.getAddress().getAddress().getHostAddress();
        String nick = player.getName();
        long dataRegistro = System.currentTimeMillis();
        // The past-IP history starts with the registration IP itself.
        List<String> ipsAntigos = new ArrayList<>();
        ipsAntigos.add(ipAtual);

        // Last login starts at 0, which the status command prints as "N/A" until a real login is
        // stored.
        PlayerData dados = new PlayerData(
                uuid,
                nick,
                hash,
                null, // email ainda não definido
                ipAtual,
                dataRegistro,
                0L,
                ipsAntigos
        );

        storage.savePlayer(dados);

        // Remove do set e teleporta
        plugin.getPlayerNotLogged().remove(uuid);
        // Without a lobby the player stays in place but still gets the success title and sound.
        Location lobby = lobbyManager.getLobby();
        if (lobby != null) {
            player.teleport(lobby);
            MessageUtils.send(player, "lobby.teleportado");
        }

        MessageUtils.sendTitle(player, "registro-sucesso", 10, 70, 20);
        MessageUtils.sendActionBar(player, "login-dica");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        return true;
    }
}
