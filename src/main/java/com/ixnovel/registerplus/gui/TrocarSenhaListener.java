/*
 * Captures chat from a player waiting for password input and passes the trimmed text to
 * ChatInputManager, so the password never reaches public chat. Other players' messages are left
 * alone.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class TrocarSenhaListener implements Listener {

    private final RegisterPlus plugin;

    public TrocarSenhaListener(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ChatInputManager input = plugin.getChatInputManager();

        if (!input.estaAguardandoEntrada(player)) return;

        // Cancela imediatamente para evitar enviar ao chat
        event.setCancelled(true);

        String msg = event.getMessage().trim();
        // An empty message is dropped without clearing the pending flag, so the next message still
        // counts as the input.
        if (msg.isEmpty()) return;

        input.registrarEntrada(player, msg);
    }
}
