/*
 * Drives the /rp admin subcommands and checks what players and the console see. The tests cover
 * the help length for a non-op and an op, permission denials before op, and status lookups. They
 * also cover resets from a player and from the console, where the console reset kicks an online
 * target and unregisters it, and confirm that a reset issued after /rp reload still holds after a
 * restart.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /rp help, status, reset e reload. */
class AdminTest extends PluginTeste {

    @Test
    void ajudaComALinhaDoReloadSoParaOps() throws Exception {
        Player steve = entra("Steve", "127.0.0.2");
        // The list is copied because digita returns the player's received list, which the next
        // digita clears.
        List<String> viu = List.copyOf(digita(steve, "/rp help"));
        // A non-op sees 12 lines, indices 0 to 11. After op, the reload line appears at index 12.
        assertEquals(12, viu.size());
        assertEquals(msg("rp.comando-11"), viu.get(11));
        server.op("Steve");
        assertEquals(msg("rp.comando-reload"), digita(steve, "/rp help").get(12));
    }

    @Test
    void statusEResetComoOpEPeloConsole() throws Exception {
        // Steve registers and then quits, so status and reset act on an offline account.
        server.quit(registrado("Steve", "127.0.0.2", "senha1"));
        Player alex = registrado("Alex", "127.0.0.4", "senha1");
        assertTrue(digita(alex, "/rp status Steve").contains(msg("rp.status-sem-permissao")));
        assertTrue(digita(alex, "/rp reset Steve").contains(msg("rp.reset-sem-permissao")));
        assertTrue(digita(alex, "/rp reload").contains(msg("geral.sem-permissao")));

        server.op("Alex");
        List<String> viu = digita(alex, "/rp status Steve");
        assertTrue(viu.contains(msg("rp.status-nome", "nome", "Steve")));
        assertTrue(viu.contains(msg("rp.status-ip", "ip", "127.0.0.2")));
        assertTrue(digita(alex, "/rp status Ninguem").contains(msg("rp.status-nao-encontrado")));

        digita(alex, "/rp reset Steve");
        // The check uses a fresh join of Steve after the reset.
        assertFalse(plugin.getPlayerStorage().isRegistered(server.join("Steve", "127.0.0.2").getUniqueId()));

        server.dispatch(server.getConsoleSender(), "rp reset Alex");
        // The kick text is matched literally rather than through msg().
        assertTrue(alex.getReceived().contains("[kick] §cSua conta foi resetada pelo administrador."));
        assertFalse(alex.isOnline());
        assertTrue(server.getConsoleReceived().contains(msg("rp.reset-sucesso", "nome", "Alex")));
        assertFalse(plugin.getPlayerStorage().isRegistered(alex.getUniqueId()));
    }

    @Test
    void resetDepoisDoReloadApagaAConta() throws Exception {
        server.quit(registrado("Steve", "127.0.0.2", "senha1"));
        server.dispatch(server.getConsoleSender(), "rp reload");
        assertTrue(server.getConsoleReceived().contains(msg("config-recarregada")));
        server.quit(registrado("Alex", "127.0.0.4", "senha1"));
        server.dispatch(server.getConsoleSender(), "rp status Alex");
        assertTrue(server.getConsoleReceived().contains(msg("rp.status-nome", "nome", "Alex")));
        server.dispatch(server.getConsoleSender(), "rp reset Steve");

        reiniciar();
        // Getting the register title after the restart shows the post-reload reset reached
        // storage.
        assertTrue(entra("Steve", "127.0.0.2").getReceived().contains(titulo("registro")));
    }
}
