/*
 * Builds and handles the one-row password change menu. Slot 2 asks for the current password, slot
 * 4 for the new one, and slot 6 confirms. Each click closes the menu and hands off to
 * ChatInputManager. That manager reopens the menu after each chat entry and runs the final check
 * and save when confirmarTroca is called.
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

public class TrocarSenhaGUI {

    /**
     * This exact title is what identifies the menu, so any listener matching on it must use the
     * same text.
     */
    public static final String GUI_TITULO = "§6🔒 Trocar Senha";

    public static void abrir(Player player, RegisterPlus plugin) {
        Inventory gui = Bukkit.createInventory(null, 9, GUI_TITULO);

        gui.setItem(2, criarItem(Material.PAPER, "§e🔑 Digitar senha atual",
                List.of("§7Clique para digitar sua senha atual")));
        gui.setItem(4, criarItem(Material.BOOK, "§b🆕 Digitar nova senha",
                List.of("§7Clique para digitar sua nova senha")));
        gui.setItem(6, criarItem(Material.EMERALD, "§a✅ Confirmar troca",
                List.of("§7Trocar senha se ambas forem válidas")));

        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    public static void tratarClique(Player player, InventoryClickEvent event, RegisterPlus plugin) {
        // The click is cancelled before the slot is looked at, so menu items can never be moved.
        event.setCancelled(true);

        // No range check is needed here, because raw slots from the player's inventory are 9 or
        // more and never match 2, 4 or 6.
        int slot = event.getRawSlot();
        ChatInputManager inputManager = plugin.getChatInputManager();

        switch (slot) {
            case 2 -> {
                // The menu is closed so chat is free for typing, and ChatInputManager reopens it
                // once the text arrives.
                player.closeInventory();
                inputManager.solicitarSenhaAtual(player);
                MessageUtils.send(player, "senha.gui-digite-atual");
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            }
            case 4 -> {
                player.closeInventory();
                inputManager.solicitarNovaSenha(player);
                MessageUtils.send(player, "senha.gui-digite-nova");
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            }
            case 6 -> {
                player.closeInventory();
                inputManager.confirmarTroca(player);
                // This sound plays after confirmarTroca whatever the outcome, while the result
                // itself is reported by that method's message.
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.6f);
            }
        }
    }

    private static ItemStack criarItem(Material material, String nome, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // When no meta is available, the plain item is used without a name or lore.
        if (meta == null) return item;
        meta.setDisplayName(nome);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
