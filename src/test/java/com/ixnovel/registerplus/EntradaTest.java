/*
 * Exercises joining, /register, /login from a known and a new IP, /logout, and lobby teleports. A
 * GreenMail SMTP server receives the verification mail, so the new-IP test reads the real message
 * and extracts the code. It then enters the code through the digit menu. Other tests check the
 * weak-password and mismatch cases, the attempt counter and lockout, the registerplus.logado
 * permission, and that lobby points survive a plugin restart.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.verification.TwoFAGUIManager;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Entrada, registro, login (IP conhecido e novo) e logout. */
class EntradaTest extends PluginTeste {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Test
    void quemEntraNaoEstaLogadoEOuveOQueFazer() throws Exception {
        Player novo = entra("Steve", "127.0.0.2");
        assertFalse(plugin.isLogged(novo.getUniqueId()));
        // A newcomer gets the register title and the register hint on the action bar right on
        // join.
        assertTrue(novo.getReceived().contains(titulo("registro")));
        assertTrue(novo.getReceived().contains("[action_bar] " + msg("actionbar.registro-dica")));

        digita(novo, "/register senha1 senha1");
        server.quit(novo);
        Player volta = entra("Steve", "127.0.0.2");
        assertFalse(plugin.isLogged(volta.getUniqueId()));
        // A registered player rejoining from the same IP is still not logged in and is told to log
        // in.
        assertTrue(volta.getReceived().contains(msg("login.entrar")));
    }

    @Test
    void registro() throws Exception {
        Player steve = entra("Steve", "127.0.0.2");
        // Mismatched passwords only bring back the register title.
        assertTrue(digita(steve, "/register senha1 senha2").contains(titulo("registro")));
        // "fraca" has five letters and no digit, so it fails the strength check.
        assertTrue(digita(steve, "/register fraca fraca").contains(msg("registro.senha-fraca")));
        assertFalse(plugin.getPlayerStorage().isRegistered(steve.getUniqueId()));

        assertTrue(digita(steve, "/register senha1 senha1").contains(titulo("registro-sucesso")));
        assertTrue(plugin.isLogged(steve.getUniqueId()));
        PlayerData dados = plugin.getPlayerStorage().loadPlayer(steve.getUniqueId());
        // The stored password is a hash that checkPassword accepts for the original text.
        assertTrue(PasswordUtils.checkPassword("senha1", dados.getSenha()));
        assertEquals("127.0.0.2", dados.getIpAtual());

        assertTrue(digita(steve, "/register senha1 senha1").contains(msg("registro.ja-existe")));
    }

    @Test
    void loginDoIpConhecidoSenhaErradaEBloqueio() throws Exception {
        Player alex = entra("Alex", "127.0.0.4");
        // /login on an unregistered account answers with the register title.
        assertTrue(digita(alex, "/login senha1").contains(titulo("registro")));

        server.quit(registrado("Steve", "127.0.0.2", "senha1"));
        Player steve = entra("Steve", "127.0.0.2");
        List<String> viu = digita(steve, "/login errada1");
        assertTrue(viu.contains(msg("login.incorreto")));
        // One wrong password leaves 4 tries, so the limit in the default config is 5.
        assertTrue(viu.contains(msg("login.restantes", "restantes", "4")));
        assertTrue(digita(steve, "/login senha1").contains(titulo("login")));
        assertTrue(plugin.isLogged(steve.getUniqueId()));
        assertTrue(steve.hasPermission("registerplus.logado"));

        // o login certo zera as tentativas; 5 erradas bloqueiam, até a senha certa
        for (int i = 0; i < 4; i++) digita(steve, "/login errada1");
        // Four wrong tries plus this fifth one reach the limit, and the reply is the immediate
        // lockout message.
        assertTrue(digita(steve, "/login errada1").contains(msg("login.bloqueado-imediato")));
        // The right password is refused while locked. Only the text before the first "{" is
        // compared, because the remaining time varies.
        assertTrue(digita(steve, "/login senha1").get(0).startsWith(msg("login.bloqueado").split("\\{")[0]));
    }

    @Test
    void loginDeIpNovoPedeOCodigoEnviadoPorEmail() throws Exception {
        configurar(Map.of("email-verification.smtp.port", smtp.getSmtp().getPort()));
        // The plugin was already enabled with the default config, so it restarts to pick up the
        // GreenMail port.
        reiniciar();
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        digita(steve, "/addemail steve@mail.com steve@mail.com");
        server.quit(steve);
        // conta sem e-mail: não há para onde mandar o código, entra direto
        server.quit(registrado("Alex", "127.0.0.4", "senha1"));
        assertTrue(digita(entra("Alex", "127.0.0.5"), "/login senha1").contains(titulo("login")));

        steve = entra("Steve", "127.0.0.3");
        List<String> viu = digita(steve, "/login senha1");
        // The reply names the address the code was sent to.
        assertTrue(viu.contains(msg("login.novo-ip.3", "email", "steve@mail.com")));
        MimeMessage[] emails = smtp.getReceivedMessages();
        assertEquals("steve@mail.com", emails[0].getAllRecipients()[0].toString());
        // The fixed mail text contains no digits, so stripping non-digits leaves just the code.
        String codigo = ((String) emails[0].getContent()).replaceAll("\\D", "");
        assertEquals(6, codigo.length());
        // o código vai só para o e-mail, nunca para o chat
        assertFalse(viu.stream().anyMatch(l -> l.contains(codigo)));
        assertFalse(plugin.isLogged(steve.getUniqueId()));

        // The menu opens after a delay: nothing is open at tick 100, and the title appears on tick
        // 101.
        server.tick(100);
        assertNull(steve.getOpenInventory());
        server.tick(1);
        assertEquals(TwoFAGUIManager.GUI_TITULO, steve.getOpenInventory().getTitle());

        // Changes only the first digit, so the wrong code differs in one place. For example,
        // 123456 gives 923456 and 987654 gives 087654.
        String errado = (codigo.charAt(0) == '9' ? "0" : "9") + codigo.substring(1);
        // d - '0' turns a digit character into its slot, since slots 0 to 9 hold digits 0 to 9.
        for (char d : errado.toCharArray()) server.click(steve, d - '0');
        steve.getReceived().clear();
        // Slot 14 confirms; the failure keeps the stored code, so the retry below can still pass.
        server.click(steve, 14);
        assertTrue(steve.getReceived().contains(msg("verificacao.codigo-incorreto")));
        assertFalse(plugin.isLogged(steve.getUniqueId()));

        // The failed confirm emptied the typed digits, so these six clicks form exactly the real
        // code.
        for (char d : codigo.toCharArray()) server.click(steve, d - '0');
        server.click(steve, 14);
        assertTrue(steve.getReceived().contains(titulo("login")));
        assertTrue(plugin.isLogged(steve.getUniqueId()));
        PlayerData dados = plugin.getPlayerStorage().loadPlayer(steve.getUniqueId());
        assertEquals("127.0.0.3", dados.getIpAtual());
        // The new IP is appended once after the earlier one.
        assertEquals(List.of("127.0.0.2", "127.0.0.3"), dados.getIpsAntigos());

        // sem servidor SMTP o jogador ouve que o código não foi enviado e nenhuma interface abre
        smtp.stop();
        server.quit(steve);
        steve = entra("Steve", "127.0.0.6");
        // With the mail server stopped, the send fails and the player hears so.
        assertTrue(digita(steve, "/login senha1").contains(msg("login.novo-ip.falha-envio")));
        server.tick(200);
        // Even after 200 ticks no menu is open and the player stays logged out.
        assertNull(steve.getOpenInventory());
        assertFalse(plugin.isLogged(steve.getUniqueId()));
    }

    @Test
    void logout() throws Exception {
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        assertTrue(digita(steve, "/logout").contains(msg("logout.sucesso")));
        assertFalse(plugin.isLogged(steve.getUniqueId()));
        assertFalse(steve.hasPermission("registerplus.logado"));
        assertTrue(digita(steve, "/logout").contains(msg("logout.nao-logado")));
    }

    @Test
    void lobbiesUsadosNoLoginENoLogoutEGuardadosAposReiniciar() throws Exception {
        // Steve is opped before joining so his lobby commands work, while Alex is refused below.
        server.op("Steve");
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        // setlobby records (10, 70, -5), the point used on login and by /rp lobby. setfirstslobby
        // records (1, 65, 1), used on join and logout.
        server.move(steve, 10, 70, -5);
        assertTrue(digita(steve, "/rp setlobby").contains(msg("lobby.definido")));
        server.move(steve, 1, 65, 1);
        digita(steve, "/rp setfirstslobby");
        Player alex = registrado("Alex", "127.0.0.4", "senha1");
        assertTrue(digita(alex, "/rp setlobby").contains(msg("geral.sem-permissao")));

        reiniciar();
        Player volta = entra("Steve", "127.0.0.2");
        // The expected strings follow Location.toString: world, x, y, z, yaw, pitch.
        assertTrue(volta.getReceived().contains("[teleport] world 1.0 65.0 1.0 0.0 0.0"));
        assertTrue(digita(volta, "/login senha1").contains("[teleport] world 10.0 70.0 -5.0 0.0 0.0"));
        assertTrue(digita(volta, "/logout").contains("[teleport] world 1.0 65.0 1.0 0.0 0.0"));
        assertTrue(digita(volta, "/rp lobby").contains("[teleport] world 10.0 70.0 -5.0 0.0 0.0"));
    }
}
