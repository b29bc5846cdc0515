/*
 * With a zero-minute timeout, a logged-in player is logged out with the expiry message exactly at
 * tick 1200. A player who never logged in receives nothing.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** A sessão expira sem atividade, na verificação de cada minuto (1200 ticks). */
class SessaoTest extends PluginTeste {

    @Test
    void sessaoExpiraSoParaQuemEstaLogado() throws Exception {
        server.disablePlugin();
        // A timeout of 0 makes the first check expire any logged-in session.
        configurar(Map.of("session-timeout-minutes", 0));
        iniciar();
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        Player alex = entra("Alex", "127.0.0.4");

        server.tick(1199);
        assertTrue(plugin.isLogged(steve.getUniqueId()));
        steve.getReceived().clear();
        alex.getReceived().clear();
        server.tick(1);
        assertFalse(plugin.isLogged(steve.getUniqueId()));
        assertTrue(steve.getReceived().contains(msg("sessao.expirada")));
        assertTrue(alex.getReceived().isEmpty());
    }
}
