/*
 * Runs a per-player e-mail change through chat, in the same way the password flow does. A menu
 * click flags which field the next chat message fills: the new address or its confirmation.
 * registrarEntrada stores the message and reopens the menu on the main thread. confirmarTroca
 * requires both values, a valid format and a case-insensitive match before it writes the address
 * to the player's stored record.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class EmailInputManager {

    private final RegisterPlus plugin;
    private final PlayerStorage storage;

    /**
     * These are presence-only flags per UUID telling which field the next chat message fills, and
     * the value is always true.
     */
    private final Map<UUID, Boolean> aguardandoNovo = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> aguardandoConfirm = new ConcurrentHashMap<>();
    /**
     * Entered values are kept across failed confirmations and removed only after a successful
     * save.
     */
    private final Map<UUID, String> novoEmail = new ConcurrentHashMap<>();
    private final Map<UUID, String> confirmEmail = new ConcurrentHashMap<>();

    public EmailInputManager(RegisterPlus plugin) {
        this.plugin = plugin;
        this.storage = plugin.getPlayerStorage();
    }

    public void solicitarNovoEmail(Player p) {
        aguardandoNovo.put(p.getUniqueId(), true);
    }

    public void solicitarConfirmacaoEmail(Player p) {
        aguardandoConfirm.put(p.getUniqueId(), true);
    }

    public boolean estaAguardando(Player p) {
        UUID u = p.getUniqueId();
        return aguardandoNovo.containsKey(u) || aguardandoConfirm.containsKey(u);
    }

    public void registrarEntrada(Player p, String msg) {
        UUID u = p.getUniqueId();
        // remove tests and clears the flag in one step, so each click captures one message. When
        // both flags are pending, the new-address field wins.
        if (aguardandoNovo.remove(u) != null) {
            novoEmail.put(u, msg);
            MessageUtils.send(p, "email.gui-novo-salvo");

            // Reabre o GUI logo após digitar, com o som, na thread principal (o chat chega em outra)
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                TrocarEmailGUI.abrir(p, plugin);
            });
            return;
        }

        if (aguardandoConfirm.remove(u) != null) {
            confirmEmail.put(u, msg);
            MessageUtils.send(p, "email.gui-confirmacao-salva");

            // Reabre o GUI logo após digitar, com o som, na thread principal (o chat chega em outra)
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1.3f);
                TrocarEmailGUI.abrir(p, plugin);
            });
        }
    }

    public void confirmarTroca(Player p) {
        UUID u = p.getUniqueId();
        String ne = novoEmail.get(u);
        String ce = confirmEmail.get(u);

        if (ne == null || ce == null) {
            MessageUtils.send(p, "email.gui-incompleta");
            return;
        }
        if (!ValidatorUtils.isEmailValido(ne)) {
            MessageUtils.send(p, "email.invalido");
            return;
        }
        if (!ne.equalsIgnoreCase(ce)) {
            MessageUtils.send(p, "email.nao-coincidem");
            return;
        }
        // A missing record is reported with the invalid-email message.
        PlayerData dados = storage.loadPlayer(u);
        if (dados == null) {
            MessageUtils.send(p, "email.invalido");
            return;
        }
        dados.setEmail(ne);
        storage.savePlayer(dados);
        novoEmail.remove(u);
        confirmEmail.remove(u);
        MessageUtils.send(p, "email.trocado-sucesso");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
    }
}
