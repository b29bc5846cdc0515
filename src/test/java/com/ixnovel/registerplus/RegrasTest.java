/*
 * Unit tests, with no server, for the rules the commands rely on: the attempt counter with its
 * lockout and expiry, the password-strength and e-mail checks, and password hashing.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnovel.registerplus.session.LoginAttemptManager;
import com.ixnovel.registerplus.utils.PasswordUtils;
import com.ixnovel.registerplus.utils.ValidatorUtils;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** As regras em que os comandos se apoiam. */
class RegrasTest {

    @Test
    void bloqueioDeTentativasEExpiracao() throws Exception {
        UUID uuid = UUID.randomUUID();
        // With a limit of 2 attempts, the second failure locks; the 150 ms sleep outlasts the 100
        // passed here.
        LoginAttemptManager tentativas = new LoginAttemptManager(2, 100);
        tentativas.registrarTentativa(uuid);
        assertFalse(tentativas.estaBloqueado(uuid));
        tentativas.registrarTentativa(uuid);
        assertTrue(tentativas.estaBloqueado(uuid));
        assertTrue(tentativas.tempoRestante(uuid) > 0);

        Thread.sleep(150);
        assertFalse(tentativas.estaBloqueado(uuid));
        // Expiry also resets the count to 0.
        assertEquals(0, tentativas.getTentativas(uuid));

        tentativas.registrarTentativa(uuid);
        tentativas.limpar(uuid);
        tentativas.registrarTentativa(uuid);
        // limpar clears the count, so two attempts separated by it stay below the limit.
        assertFalse(tentativas.estaBloqueado(uuid));
    }

    @Test
    void senhaForteEEmailValido() {
        assertTrue(ValidatorUtils.isSenhaForte("abc123"));
        // A five-character password fails on length; letters-only and digits-only passwords fail
        // the letter-and-digit rule.
        assertFalse(ValidatorUtils.isSenhaForte("ab123"));
        assertFalse(ValidatorUtils.isSenhaForte("abcdef"));
        assertFalse(ValidatorUtils.isSenhaForte("123456"));
        assertTrue(ValidatorUtils.isEmailValido("steve.mc+1@mail.com.br"));
        // The domain needs a dot after the at sign, and a space is not matched by \w.
        assertFalse(ValidatorUtils.isEmailValido("steve@mail"));
        assertFalse(ValidatorUtils.isEmailValido("steve mail@x.com"));
    }

    @Test
    void hashDeSenha() {
        String hash = PasswordUtils.hashPassword("abc123");
        assertNotEquals("abc123", hash);
        // Two hashes of the same password differ, yet each verifies with checkPassword.
        assertNotEquals(hash, PasswordUtils.hashPassword("abc123"));
        assertTrue(PasswordUtils.checkPassword("abc123", hash));
        assertFalse(PasswordUtils.checkPassword("abc124", hash));
    }
}
