/*
 * Handles /login. It first checks for a lockout, then verifies the typed password against the
 * stored hash, counting each failure. On success from a known IP it records the IP, nick and login
 * time, removes the player from the not-logged set, grants registerplus.logado and teleports them
 * to the lobby. If email verification is on, the account has an email and the IP differs from the
 * saved one, it takes a different path. It emails a code and, after a five-second countdown, opens
 * the two-factor GUI, leaving the player not logged in.
 */
package com.ixnovel.registerplus.commands;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.session.LoginAttemptManager;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.verification.EmailVerificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final RegisterPlus plugin = RegisterPlus.getInstance();
    private final LobbyManager lobbyManager = plugin.getLobbyManager();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtils.send(sender, "geral.comando-apenas-jogador");
            return true;
        }

        if (args.length != 1) {
            MessageUtils.send(player, "login.uso.1");
            MessageUtils.send(player,"login.uso.2");
            return true;
        }

        UUID uuid = player.getUniqueId();
        PlayerStorage storage = plugin.getPlayerStorage();
        LoginAttemptManager attemptManager = plugin.getLoginAttemptManager();
        EmailVerificationManager emailManager = plugin.getEmailVerificationManager();

        if (attemptManager.estaBloqueado(uuid)) {
            // Remaining block time comes in milliseconds. For example, 125,000 ms becomes 125 s,
            // shown as 2 minutes and 5 seconds.
            long rest = attemptManager.tempoRestante(uuid) / 1000L;
            long min = rest / 60;
            long sec = rest % 60;
            Map<String,String> ph = Map.of(
                    "minutos", String.valueOf(min),
                    "segundos",String.valueOf(sec)
            );
            MessageUtils.send(player, "login.bloqueado", ph);
            return true;
        }

        PlayerData dados = storage.loadPlayer(uuid);
        // No record or no password means the player never registered. They are shown the register
        // title instead, and no attempt is counted.
        if (dados == null || dados.getSenha() == null) {
            MessageUtils.sendTitle(player, "registro", 10,60,10);
            MessageUtils.sendActionBar(player, "registro-dica");
            return true;
        }

        boolean senhaValida = PasswordUtils.checkPassword(args[0], dados.getSenha());
        if (!senhaValida) {
            attemptManager.registrarTentativa(uuid);
            MessageUtils.send(player, "login.incorreto");
            // Checked again after counting this failure, so the attempt that reaches the limit
            // reports the block immediately.
            if (attemptManager.estaBloqueado(uuid)) {
                MessageUtils.send(player, "login.bloqueado-imediato");
            } else {
                int max = plugin.getConfig().getInt("max-login-attempts", 5);
                // With max 5 and 2 recorded failures this shows 3 remaining. The max is re-read
                // from config here.
                int rest = max - attemptManager.getTentativas(uuid);
                MessageUtils.send(player, "login.restantes", Map.of("restantes", String.valueOf(rest)));
            }
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 1.0f, 0.6f);
            return true;
        }

        String ipAtual   = player.getAddress().getAddress().getHostAddress();
        String ipSalvo   = dados.getIpAtual();
        boolean verificarEmail = plugin.getConfig()
                .getBoolean("email-verification.enabled", true);

        // Sem e-mail na conta não há para onde mandar o código: login normal
        if (verificarEmail && dados.getEmail() != null && (ipSalvo == null || !ipSalvo.equals(ipAtual))) {
            String codigo = emailManager.gerarCodigo(uuid);
            // The player is kept in the not-logged set while waiting for the code. The failure
            // counter is not cleared on this path.
            plugin.getPlayerNotLogged().add(uuid);
            emailManager.marcarAguardando(uuid);

            MessageUtils.send(player, "login.novo-ip.1");
            // O código vai só para o e-mail da conta, nunca para o chat
            if (!emailManager.enviarCodigo(dados.getEmail(), codigo)) {
                // If sending fails, the player stays marked as waiting and not logged in, and no
                // GUI opens.
                MessageUtils.send(player, "login.novo-ip.falha-envio");
                return true;
            }
            MessageUtils.send(player, "login.novo-ip.2");
            MessageUtils.send(player, "login.novo-ip.3",
                    Map.of("email", dados.getEmail())
            );

            // A one-element array lets the lambda decrement the counter, since captured locals
            // must be effectively final.
            int[] secs = {5};
            // Runs immediately and then every 20 ticks, about one second apart. The first five
            // runs print 5, 4, 3, 2, 1, and the sixth opens the GUI and cancels the task.
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                if (secs[0] == 0) {
                    plugin.getTwoFAGUIManager().abrirInterface(player);
                    player.playSound(player.getLocation(),
                            Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
                    task.cancel();
                } else {
                    player.sendMessage("§7⌛ Código em: §e" + secs[0] + "s");
                    player.playSound(player.getLocation(),
                            Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1f);
                    secs[0]--;
                }
            }, 0, 20);
            return true;
        }

        // IP já conhecido, conta sem e-mail ou verificação desativada → login normal

        // 1) Carrega lista existente
        List<String> ipsAntigos = dados.getIpsAntigos() != null
                ? new ArrayList<>(dados.getIpsAntigos())
                : new ArrayList<>();

        // 2) Adiciona o IP atual se ainda não estiver na lista
        if (!ipsAntigos.contains(ipAtual)) {
            // The contains check keeps each address only once in the history.
            ipsAntigos.add(ipAtual);
        }

        // 3) Remove entradas vazias
        ipsAntigos.removeIf(String::isBlank);

        // 4) Seta também o IP atual
        dados.setIpAtual(ipAtual);

        dados.setNick(player.getName());

        dados.setUltimoLogin(System.currentTimeMillis());

        // 5) Persiste a lista atualizada
        dados.setIpsAntigos(ipsAntigos);
        storage.savePlayer(dados);

        // The player is marked logged in and the failure count reset only after the data has been
        // saved.
        plugin.getPlayerNotLogged().remove(uuid);
        attemptManager.limpar(uuid);
        // Adds a permission attachment for this plugin that grants registerplus.logado. Logout
        // adds one that sets it to false.
        player.addAttachment(plugin, "registerplus.logado", true);

        Location lobby = lobbyManager.getLobby();
        if (lobby != null) {
            player.teleport(lobby);
            MessageUtils.send(player, "lobby.teleportado");
        }

        MessageUtils.sendTitle(player, "login", 10, 70, 20);
        MessageUtils.sendActionBar(player, "login-dica");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        return true;
    }
}
