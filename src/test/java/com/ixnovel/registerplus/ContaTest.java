/*
 * Tests e-mail and password management for an account. For /addemail they cover the mismatch,
 * format, duplicate and not-logged cases. For the change menus, each field is set by clicking a
 * slot and typing the value in chat. The helpers click, type and tick so the menu is back before
 * the next step. confirma clears the received lines before clicking, so it returns only the
 * confirmation's output.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnovel.registerplus.gui.TrocarSenhaGUI;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** E-mail e senha da conta: /addemail e as interfaces de troca com entrada pelo chat. */
class ContaTest extends PluginTeste {

    private String email(Player jogador) {
        // Reads the stored e-mail straight from storage rather than from command output.
        return plugin.getPlayerStorage().loadPlayer(jogador.getUniqueId()).getEmail();
    }

    /** Clica no item da interface e digita a resposta no chat; a interface reabre no tick seguinte. */
    private void responde(Player jogador, int slot, String texto) {
        server.click(jogador, slot);
        digita(jogador, texto);
        server.tick(1);
    }

    private List<String> confirma(Player jogador) {
        jogador.getReceived().clear();
        // Slot 6 is the confirm item in both change menus.
        server.click(jogador, 6);
        return jogador.getReceived();
    }

    @Test
    void addEmail() throws Exception {
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        assertTrue(digita(steve, "/addemail a@b.com c@d.com").contains(msg("addemail.nao-coincidem")));
        assertTrue(digita(steve, "/addemail ruim ruim").contains(msg("addemail.invalido")));
        // The two addresses differ only in case yet count as matching, and the stored value is
        // lowercase.
        assertTrue(digita(steve, "/addemail steve@mail.com STEVE@mail.com")
                .contains(msg("addemail.sucesso", "email", "steve@mail.com")));
        assertEquals("steve@mail.com", email(steve));

        Player alex = registrado("Alex", "127.0.0.4", "senha1");
        assertTrue(digita(alex, "/addemail Steve@Mail.com Steve@Mail.com").contains(msg("addemail.ja-utilizado")));
        digita(alex, "/logout");
        assertTrue(digita(alex, "/addemail alex@mail.com alex@mail.com").contains(msg("addemail.precisa-logado")));
        // After /logout the command is refused and nothing is stored, hence null.
        assertEquals(null, email(alex));
    }

    @Test
    void trocaDeSenhaPelaInterfaceEChat() throws Exception {
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        Player alex = entra("Alex", "127.0.0.4");
        // The first line received is the inventory-open record carrying the menu title.
        assertTrue(digita(steve, "/rp passwordchange").get(0).startsWith("[inventory] " + TrocarSenhaGUI.GUI_TITULO));

        // Slot 2 takes the current password and slot 4 the new one; a wrong current password fails
        // on confirm.
        responde(steve, 2, "errada1");
        responde(steve, 4, "nova123");
        assertTrue(confirma(steve).contains(msg("senha.atual-incorreta")));

        digita(steve, "/rp passwordchange");
        // Only slot 2 is refilled. nova123, typed before the failed confirm, is still held, and
        // the later login with it proves this.
        responde(steve, 2, "senha1");
        assertTrue(confirma(steve).contains(msg("senha.trocada-sucesso")));
        // o que foi digitado para a interface não vai para o chat
        assertFalse(alex.getReceived().stream().anyMatch(l -> l.contains("senha1") || l.contains("nova123")));

        server.quit(steve);
        Player volta = entra("Steve", "127.0.0.2");
        assertTrue(digita(volta, "/login senha1").contains(msg("login.incorreto")));
        // After rejoining, the old password is refused and the new one logs in.
        assertTrue(digita(volta, "/login nova123").contains(titulo("login")));
    }

    @Test
    void trocaDeEmailPelaInterfaceEChat() throws Exception {
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        digita(steve, "/rp emailchange");
        responde(steve, 2, "novo@mail.com");
        responde(steve, 4, "outro@mail.com");
        // Slots 2 and 4 take the new e-mail and its repeat; differing values fail on confirm.
        assertTrue(confirma(steve).contains(msg("email.nao-coincidem")));

        digita(steve, "/rp emailchange");
        responde(steve, 4, "novo@mail.com");
        assertTrue(confirma(steve).contains(msg("email.trocado-sucesso")));
        assertEquals("novo@mail.com", email(steve));
    }
}
