/*
 * Reports player activity to the SessaoManager. Joining, moving, chatting and typing a command
 * each call atualizarAtividade with the player's UUID. Quitting calls remover instead, so the
 * manager drops that player's entry.
 */
package com.ixnovel.registerplus.session;

import com.ixnovel.registerplus.RegisterPlus;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerActivityListener implements Listener {

    private final RegisterPlus plugin;

    public PlayerActivityListener(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        atividade(event);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // PlayerMoveEvent fires for every small step and head turn, so this path is hit very
        // often.
        atividade(event);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // This chat event usually runs off the main server thread, so atualizarAtividade can be
        // reached from another thread here.
        atividade(event);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        atividade(event);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getSessaoManager().remover(event.getPlayer().getUniqueId());
    }

    // O SessaoManager só desloga quem está logado
    private void atividade(PlayerEvent event) {
        plugin.getSessaoManager().atualizarAtividade(event.getPlayer().getUniqueId());
    }
}
