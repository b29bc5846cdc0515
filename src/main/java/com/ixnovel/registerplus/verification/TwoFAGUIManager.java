/*
 * Shows an 18-slot chest menu where a player enters the e-mailed code by clicking digit items, and
 * finishes the login when the code matches. abrirInterface builds the menu and resets the typed
 * digits. tratarClique receives the clicked slot and either appends a digit, clears the entry, or
 * confirms it against EmailVerificationManager.verificarCodigo. On a match, concluirLogin stores
 * the IP, clears the verification, not-logged and attempt state, grants registerplus.logado, and
 * teleports the player to the lobby if one is set.
 */
package com.ixnovel.registerplus.verification;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TwoFAGUIManager {

    public static final String GUI_TITULO = "§6🔐 Código de Verificação";

    // Slots 0 a 9 são os dígitos 0 a 9
    private static final int SLOT_LIMPAR = 12;
    /**
     * Slots 10, 11, 13 and 15 to 17 stay empty. A click there matches no branch of tratarClique
     * and does nothing.
     */
    private static final int SLOT_CONFIRMAR = 14;

    private final RegisterPlus plugin;

    // UUID -> dígitos já clicados
    private final Map<UUID, String> digitados = new HashMap<>();

    public TwoFAGUIManager(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    public void abrirInterface(Player player) {
        // The menu has two rows of nine. Digits 0 to 8 fill the first row, digit 9 starts the
        // second row, and clear and confirm sit at slots 12 and 14.
        Inventory gui = Bukkit.createInventory(null, 18, GUI_TITULO);

        for (int digito = 0; digito <= 9; digito++) {
            gui.setItem(digito, criarItem(Material.PAPER, "§e" + digito, "§7Clique para digitar " + digito));
        }
        gui.setItem(SLOT_LIMPAR, criarItem(Material.BARRIER, "§c✖ Limpar", "§7Apaga os dígitos digitados"));
        gui.setItem(SLOT_CONFIRMAR, criarItem(Material.EMERALD, "§a✅ Confirmar", "§7Envia o código recebido por e-mail"));

        // Reopening the menu always starts from an empty entry, which discards digits from an
        // earlier attempt.
        digitados.remove(player.getUniqueId());
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    public void tratarClique(Player player, int slot) {
        UUID uuid = player.getUniqueId();

        // The slot number doubles as the digit, so slot 7 appends "7". Digits accumulate with no
        // length limit.
        if (slot >= 0 && slot <= 9) {
            // getOrDefault starts from "" on the first click. For example, after "04", clicking
            // slot 2 stores "042".
            String codigo = digitados.getOrDefault(uuid, "") + slot;
            digitados.put(uuid, codigo);
            MessageUtils.send(player, "verificacao.digitado", Map.of("codigo", codigo));
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
        } else if (slot == SLOT_LIMPAR) {
            digitados.remove(uuid);
            MessageUtils.send(player, "verificacao.limpo");
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.8f);
        } else if (slot == SLOT_CONFIRMAR) {
            String codigo = digitados.getOrDefault(uuid, "");
            // The typed digits are removed before checking, so after a wrong code the player types
            // from scratch.
            digitados.remove(uuid);
            if (!plugin.getEmailVerificationManager().verificarCodigo(uuid, codigo)) {
                MessageUtils.send(player, "verificacao.codigo-incorreto");
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 1f, 0.6f);
                // The menu stays open. The stored code and waiting mark are kept, so the player
                // can retry.
                return;
            }
            player.closeInventory();
            concluirLogin(player);
        }
    }

    // Termina o login como o /login de um IP já conhecido
    private void concluirLogin(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerStorage storage = plugin.getPlayerStorage();
        PlayerData dados = storage.loadPlayer(uuid);
        // getHostAddress gives the textual IP, such as 127.0.0.3.
        String ip = player.getAddress().getAddress().getHostAddress();

        List<String> ips = new ArrayList<>(dados.getIpsAntigos());
        if (!ips.contains(ip)) ips.add(ip);
        dados.setIpsAntigos(ips);
        dados.setIpAtual(ip);
        dados.setNick(player.getName());
        dados.setUltimoLogin(System.currentTimeMillis());
        storage.savePlayer(dados);

        // Drops the code and waiting mark, the not-logged entry and the failed-attempt count, then
        // grants registerplus.logado through an attachment owned by the plugin.
        plugin.getEmailVerificationManager().limpar(uuid);
        plugin.getPlayerNotLogged().remove(uuid);
        plugin.getLoginAttemptManager().limpar(uuid);
        player.addAttachment(plugin, "registerplus.logado", true);

        Location lobby = plugin.getLobbyManager().getLobby();
        // getLobby gives null when no lobby is set; the teleport and its message are then skipped.
        if (lobby != null) {
            player.teleport(lobby);
            MessageUtils.send(player, "lobby.teleportado");
        }

        MessageUtils.send(player, "verificacao.sucesso");
        MessageUtils.sendTitle(player, "login", 10, 70, 20);
        MessageUtils.sendActionBar(player, "login-dica");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
    }

    private static ItemStack criarItem(Material material, String nome, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Bukkit returns null meta for AIR; the item is then returned without a name or lore.
        if (meta == null) return item;
        meta.setDisplayName(nome);
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }
}
