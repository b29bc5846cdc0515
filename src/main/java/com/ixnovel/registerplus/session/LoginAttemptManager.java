package com.ixnovel.registerplus.session;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Counts failed logins per UUID and blocks the player once the count reaches maxTentativas. Both
 * maps live only in memory.
 */
public class LoginAttemptManager {

    private final int maxTentativas;
    private final long tempoBloqueioMs;

    // UUID -> quantidade de tentativas
    private final Map<UUID, Integer> tentativas;

    // UUID -> timestamp até quando está bloqueado (System.currentTimeMillis)
    private final Map<UUID, Long> bloqueios;

    public LoginAttemptManager(int maxTentativas, long tempoBloqueioMs) {
        this.tentativas = new HashMap<>();
        this.bloqueios = new HashMap<>();
        this.maxTentativas = maxTentativas;
        this.tempoBloqueioMs = tempoBloqueioMs;
    }

    /**
     * Diz se o jogador está bloqueado agora.
     */
    public boolean estaBloqueado(UUID uuid) {
        Long expiracao = bloqueios.get(uuid);
        if (expiracao == null) return false;

        long agora = System.currentTimeMillis();

        // Se já passou o tempo de bloqueio, limpa e não está mais bloqueado
        if (agora > expiracao) {
            bloqueios.remove(uuid);
            tentativas.remove(uuid);
            return false;
        }

        return true;
    }

    /**
     * Retorna quantos milissegundos faltam pra desbloquear.
     */
    public long tempoRestante(UUID uuid) {
        Long expiracao = bloqueios.get(uuid);
        if (expiracao == null) return 0L;

        // Returns 0 both when the player was never blocked and when the block has passed but
        // estaBloqueado has not cleared it yet.
        long restante = expiracao - System.currentTimeMillis();
        return Math.max(restante, 0L);
    }

    /**
     * Registra 1 tentativa ruim de login.
     * Se atingir o máximo, bloqueia o jogador.
     */
    public void registrarTentativa(UUID uuid) {
        int atual = tentativas.getOrDefault(uuid, 0) + 1;
        tentativas.put(uuid, atual);

        // The counter keeps growing past the limit, so each further failure moves the expiry
        // forward. Example: with max 3 and a 60000 ms block, the 3rd failure blocks until now +
        // 60000, and a 4th failure 10 s later extends it to that moment + 60000.
        if (atual >= maxTentativas) {
            bloqueios.put(uuid, System.currentTimeMillis() + tempoBloqueioMs);
        }
    }

    /**
     * Limpa tentativas e bloqueio.
     */
    public void limpar(UUID uuid) {
        tentativas.remove(uuid);
        bloqueios.remove(uuid);
    }

    /**
     * Retorna quantas tentativas ruins o jogador já fez.
     */
    public int getTentativas(UUID uuid) {
        return tentativas.getOrDefault(uuid, 0);
    }
}
