/*
 * Handles clicks in the two-factor GUI. A player's click in a view titled
 * TwoFAGUIManager.GUI_TITULO is cancelled, so no item moves, and the slot goes to the plugin's
 * TwoFAGUIManager.
 */
package com.ixnovel.registerplus.listeners;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.verification.TwoFAGUIManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class TwoFAGUIListener implements Listener {

    @EventHandler
    public void onInvClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(TwoFAGUIManager.GUI_TITULO)) return;
        event.setCancelled(true);
        // getRawSlot counts across the whole view, so slots past the top inventory's size are in
        // the player's own inventory.
        RegisterPlus.getInstance().getTwoFAGUIManager().tratarClique(player, event.getRawSlot());
    }
}
