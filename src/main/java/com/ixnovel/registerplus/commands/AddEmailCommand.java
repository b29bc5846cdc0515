/*
 * Handles /addemail: a logged-in player types the address twice. If both match ignoring case, the
 * address is valid and no other player in players.yml already uses it, it is stored on the
 * player's record through the configured storage backend. Every outcome, including usage errors,
 * returns true, so the server never prints its own usage text.
 */
package com.ixnovel.registerplus.commands;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AddEmailCommand implements CommandExecutor {

    /**
     * Both fields are captured when the executor is built, so RegisterPlus must already have
     * created its storage by then.
     */
    private final RegisterPlus plugin = RegisterPlus.getInstance();
    private final PlayerStorage storage = plugin.getPlayerStorage();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtils.send(sender, "geral.comando-apenas-jogador");
            return true;
        }


        if (args.length != 2) {
            MessageUtils.send(player, "addemail.uso");
            return true;
        }

        UUID uuid = player.getUniqueId();
        if (!plugin.isLogged(uuid)) {
            MessageUtils.send(player, "addemail.precisa-logado");
            return true;
        }

        String email1 = args[0];
        String email2 = args[1];

        if (!email1.equalsIgnoreCase(email2)) {
            MessageUtils.send(player, "addemail.nao-coincidem");
            return true;
        }

        if (!ValidatorUtils.isEmailValido(email1)) {
            MessageUtils.send(player, "addemail.invalido");
            return true;
        }

        for (String key : plugin.getPlayersConfig().getKeys(false)) {
            if (key.equals(uuid.toString())) continue;
            String emailSalvo = plugin.getPlayersConfig().getString(key + ".email");
            if (emailSalvo != null && email1.equalsIgnoreCase(emailSalvo)) {
                MessageUtils.send(player, "addemail.ja-utilizado");
                return true;
            }
        }

        PlayerData dados = storage.loadPlayer(uuid);

        // A null record means storage has no entry for this UUID, so nothing is saved.
        if (dados == null) {
            MessageUtils.send(player, "erro-desconhecido");
            return true;
        }

        dados.setEmail(email1);
        storage.savePlayer(dados);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("email", email1);
        MessageUtils.send(player, "addemail.sucesso", placeholders);
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1.0f, 1.2f);

        return true;
    }
}
