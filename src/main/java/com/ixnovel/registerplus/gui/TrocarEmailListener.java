/*
 * Captures chat from a player waiting for e-mail input and passes the trimmed text to
 * EmailInputManager instead of broadcasting it. Messages from players who are not waiting pass
 * through untouched.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class TrocarEmailListener implements Listener {

    private final RegisterPlus plugin;

    public TrocarEmailListener(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        EmailInputManager emailInput = plugin.getEmailInputManager();

        if (!emailInput.estaAguardando(player)) return;

        // Cancela imediatamente para evitar enviar ao chat
        event.setCancelled(true);

        String texto = event.getMessage().trim();
        // A blank message is swallowed but leaves the pending flag set, so the player's next
        // message is still captured.
        if (texto.isEmpty()) return;

        emailInput.registrarEntrada(player, texto);
    }
}
