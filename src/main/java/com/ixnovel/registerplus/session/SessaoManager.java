package com.ixnovel.registerplus.session;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.utils.MessageUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Logs out players whose last recorded activity is older than session-timeout-minutes. The check
 * runs every 1200 ticks on the main server thread.
 */
public class SessaoManager {

    private static final long CHECK_INTERVAL_TICKS = 1200L; // 1200 ticks = 1 minuto

    private final RegisterPlus plugin;
    private final LobbyManager lobbyManager;

    private final Map<UUID, Long> ultimaAtividade;
    private final long tempoLimiteMillis;

    public SessaoManager(RegisterPlus plugin) {
        this.plugin = plugin;
        this.lobbyManager = plugin.getLobbyManager();
        this.ultimaAtividade = new HashMap<>();

        int minutos = plugin.getConfig().getInt("session-timeout-minutes", 5);
        // The long literals keep the math in long. Example: 5 minutes becomes 5 * 60 * 1000 =
        // 300000 ms.
        this.tempoLimiteMillis = minutos * 60L * 1000L;

        // The timer starts here, so this must be built when the plugin can already schedule tasks.
        iniciarVerificacao();
    }

    /**
     * Atualiza o "último horário visto" do jogador.
     */
    public void atualizarAtividade(UUID uuid) {
        ultimaAtividade.put(uuid, System.currentTimeMillis());
    }

    public void remover(UUID uuid) {
        ultimaAtividade.remove(uuid);
    }

    /**
     * Loop que roda a cada X ticks e verifica quem está inativo há muito tempo.
     */
    private void iniciarVerificacao() {
        // The first check happens one interval after construction. Because checks are a minute
        // apart, a session can outlive the limit by up to about one minute, or more if ticks run
        // slow.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long agora = System.currentTimeMillis();

            Iterator<Map.Entry<UUID, Long>> iterator = ultimaAtividade.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Long> entry = iterator.next();
                UUID uuid = entry.getKey();

                // Só verifica quem está logado
                if (!plugin.isLogged(uuid)) {
                    // The entries of players who are not logged in stay in the map and are looked
                    // at again on every run.
                    continue;
                }

                long ultima = entry.getValue();

                if (agora - ultima >= tempoLimiteMillis) {
                    // Tempo estourou -> deslogar
                    deslogarPorInatividade(uuid);
                    // The entry is removed through the iterator because the loop is still walking
                    // the map. deslogarPorInatividade must not change ultimaAtividade itself, or
                    // the loop fails with ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }, CHECK_INTERVAL_TICKS, CHECK_INTERVAL_TICKS);
    }

    private void deslogarPorInatividade(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // If the player is offline, nothing is changed, but the caller still drops the activity
        // entry.
        if (player == null || !player.isOnline()) return;

        // 1) Marca como deslogado
        plugin.getPlayerNotLogged().add(uuid);

        // 2) Apaga "autenticado" do config
        plugin.getPlayersConfig().set(uuid + ".autenticado", null);

        // 3) Garante que ele saiu do modo de troca de senha
        plugin.getChangingPassword().remove(uuid);

        // 4) Salva config
        plugin.savePlayersConfig();

        // 5) Teleporta pro lobby principal (se existir)
        Location primary = lobbyManager.getFirstLobby();
        // Without a configured lobby the player stays where he is and only gets the messages.
        if (primary != null) {
            player.teleport(primary);
        }

        // 6) Mensagens
        MessageUtils.send(player, "sessao.expirada");
        MessageUtils.send(player, "sessao.refazer-login");
    }

}
