/*
 * Builds and handles the one-row e-mail change menu. Slot 2 asks for the new address, slot 4 for
 * its confirmation, and slot 6 applies the change. Each click closes the menu and hands control to
 * EmailInputManager. That manager reopens this menu once the chat input arrives, so the player
 * goes back and forth between menu and chat until they confirm.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.utils.MessageUtils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TrocarEmailGUI {

    /**
     * The inventory listener recognises this menu by comparing the view title with this exact
     * string, so editing it changes what gets matched.
     */
    public static final String GUI_TITULO = "§6✉ Trocar E-mail";

    public static void abrir(Player player, RegisterPlus plugin) {
        // Nine slots make one row, so raw slots 0 to 8 are this menu.
        Inventory gui = Bukkit.createInventory(null, 9, GUI_TITULO);

        gui.setItem(2, criarItem(Material.PAPER, "§e✉ Digitar novo e-mail",
                List.of("§7Clique para digitar seu novo e-mail")));
        gui.setItem(4, criarItem(Material.BOOK, "§b🔄 Confirmar e-mail",
                List.of("§7Clique para confirmar o e-mail")));
        gui.setItem(6, criarItem(Material.EMERALD, "§a✅ Aplicar mudança",
                List.of("§7Clique para trocar seu e-mail")));

        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    public static void tratarClique(Player player, InventoryClickEvent event, RegisterPlus plugin) {
        // The click is cancelled first so no item can be taken or moved, even when the click is
        // then ignored.
        event.setCancelled(true);
        // Raw slots of 9 or more belong to the player's own inventory, and negative values mean a
        // click outside the window.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= 9) return;

        switch (event.getRawSlot()) {
            case 2 -> {
                // The menu is closed so the player can type in chat, and it comes back after their
                // message is captured.
                player.closeInventory();
                plugin.getEmailInputManager().solicitarNovoEmail(player);
                MessageUtils.send(player, "email.gui-digite-novo");
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            }
            case 4 -> {
                player.closeInventory();
                plugin.getEmailInputManager().solicitarConfirmacaoEmail(player);
                MessageUtils.send(player, "email.gui-digite-confirmacao");
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            }
            case 6 -> {
                player.closeInventory();
                // confirmarTroca sends its own result message, and this sound plays whether or not
                // the change succeeded.
                plugin.getEmailInputManager().confirmarTroca(player);
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.6f);
            }
        }
    }

    private static ItemStack criarItem(Material mat, String nome, List<String> lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        // When no meta is available, the item is returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName(nome);
            meta.setLore(lore);
            it.setItemMeta(meta);
        }
        return it;
    }
}
