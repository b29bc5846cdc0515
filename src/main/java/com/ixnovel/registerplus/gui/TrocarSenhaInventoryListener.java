/*
 * Passes inventory clicks to TrocarSenhaGUI.tratarClique, together with the plugin given to the
 * constructor, but only when a player clicks in a view titled TrocarSenhaGUI.GUI_TITULO. Clicks in
 * any other inventory are ignored.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class TrocarSenhaInventoryListener implements Listener {

    private final RegisterPlus plugin;

    public TrocarSenhaInventoryListener(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInvClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Views are matched by title text alone, and this listener does not cancel the event
        // itself.
        if (!event.getView().getTitle().equals(TrocarSenhaGUI.GUI_TITULO)) return;
        TrocarSenhaGUI.tratarClique(player, event, plugin);
    }
}
