/*
 * Runs a per-player password change through chat. A menu click flags the player as waiting for
 * either the current or the new password. The chat listener checks that flag and passes the next
 * message to registrarEntrada, which stores it and reopens the menu. confirmarTroca then checks
 * the stored current password against the saved hash, checks the strength of the new one and saves
 * its hash. The order of calls is solicitar*, then estaAguardandoEntrada and registrarEntrada from
 * the chat listener, then confirmarTroca. Every piece of state is keyed by player UUID.
 */
package com.ixnovel.registerplus.gui;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ChatInputManager {

    private final RegisterPlus plugin;
    private final PlayerStorage storage;

    /**
     * These are pending-input flags where only the presence of a key matters, since the value is
     * always true. The maps are concurrent because the chat listener writes to them from an async
     * thread while clicks arrive on the main thread.
     */
    private final Map<UUID, Boolean> aguardandoSenhaAtual = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> aguardandoNovaSenha = new ConcurrentHashMap<>();
    /**
     * Typed values outlive failed confirmations and are cleared only after a successful change, so
     * a player can redo one field and confirm again.
     */
    private final Map<UUID, String> senhaAtualDigitada = new ConcurrentHashMap<>();
    private final Map<UUID, String> novaSenhaDigitada = new ConcurrentHashMap<>();

    public ChatInputManager(RegisterPlus plugin) {
        this.plugin = plugin;
        this.storage = plugin.getPlayerStorage();
    }

    public void solicitarSenhaAtual(Player player) {
        aguardandoSenhaAtual.put(player.getUniqueId(), true);
    }

    public void solicitarNovaSenha(Player player) {
        aguardandoNovaSenha.put(player.getUniqueId(), true);
    }

    /**
     * The chat listener calls this to decide whether to cancel a message and capture it.
     */
    public boolean estaAguardandoEntrada(Player player) {
        UUID uuid = player.getUniqueId();
        return aguardandoSenhaAtual.containsKey(uuid) || aguardandoNovaSenha.containsKey(uuid);
    }

    public void registrarEntrada(Player player, String entrada) {
        UUID uuid = player.getUniqueId();

        // remove returns non-null only when the flag was set, so this both tests and consumes it
        // and exactly one message is captured per click. If both flags are set, one message fills
        // only the current password.
        if (aguardandoSenhaAtual.remove(uuid) != null) {
            senhaAtualDigitada.put(uuid, entrada);
            MessageUtils.send(player, "senha.gui-senha-atual-salva");

            // Reabre o GUI logo após digitar a senha, com o som, na thread principal (o chat chega em outra)
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                TrocarSenhaGUI.abrir(player, plugin);
            });
            return;
        }

        if (aguardandoNovaSenha.remove(uuid) != null) {
            novaSenhaDigitada.put(uuid, entrada);
            MessageUtils.send(player, "senha.gui-senha-nova-salva");

            // Reabre o GUI logo após digitar a nova senha, com o som, na thread principal (o chat chega em outra)
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1.3f);
                TrocarSenhaGUI.abrir(player, plugin);
            });
        }
    }

    public void confirmarTroca(Player player) {
        UUID uuid = player.getUniqueId();
        String senhaAtual = senhaAtualDigitada.get(uuid);
        String novaSenha = novaSenhaDigitada.get(uuid);

        if (senhaAtual == null || novaSenha == null) {
            MessageUtils.send(player, "senha.gui-incompleta");
            return;
        }

        // A missing player record gets the same wrong-password message as a failed check.
        PlayerData dados = storage.loadPlayer(uuid);
        if (dados == null) {
            MessageUtils.send(player, "senha.atual-incorreta");
            return;
        }

        String senhaSalva = dados.getSenha();
        // The saved value is a hash, so the typed plain text is compared through checkPassword
        // rather than with equals.
        if (senhaSalva == null || !PasswordUtils.checkPassword(senhaAtual, senhaSalva)) {
            MessageUtils.send(player, "senha.atual-incorreta");
            return;
        }

        if (!ValidatorUtils.isSenhaForte(novaSenha)) {
            MessageUtils.send(player, "senha.fraca");
            return;
        }

        // Only the hash of the new password is persisted, and the typed values are dropped once it
        // is saved.
        dados.setSenha(PasswordUtils.hashPassword(novaSenha));
        storage.savePlayer(dados);
        senhaAtualDigitada.remove(uuid);
        novaSenhaDigitada.remove(uuid);

        MessageUtils.send(player, "senha.trocada-sucesso");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
    }
}
