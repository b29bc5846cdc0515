/*
 * Changes a player's password. It checks the current password against the hash stored under
 * "<uuid>.senha" in players.yml and rejects a weak new password. On success it writes a fresh hash
 * back to the same file and saves it.
 */
package com.ixnovel.registerplus;

import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SenhaChangeHandler {

    private final RegisterPlus plugin;

    public SenhaChangeHandler(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    public void trocarSenha(Player player, String senhaAtual, String novaSenha) {
        UUID uuid = player.getUniqueId();
        String senhaSalva = plugin.getPlayersConfig().getString(uuid + ".senha");

        // A missing stored hash is treated like a wrong password, so an unregistered player gets
        // the same message.
        if (senhaSalva == null || !PasswordUtils.checkPassword(senhaAtual, senhaSalva)) {
            MessageUtils.send(player, "senha.atual-incorreta");
            return;
        }

        if (!ValidatorUtils.isSenhaForte(novaSenha)) {
            MessageUtils.send(player, "senha.fraca");

            return;
        }

        String hashNova = PasswordUtils.hashPassword(novaSenha);
        plugin.getPlayersConfig().set(uuid + ".senha", hashNova);
        plugin.savePlayersConfig();

        MessageUtils.send(player, "senha.trocada-sucesso");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
    }
}
