/*
 * Issues six-digit codes per player UUID, mails them over SMTP with Jakarta Mail, and checks the
 * code a player enters. A caller generates a code with gerarCodigo, sends it with enviarCodigo,
 * then calls marcarAguardando. verificarCodigo accepts a match only once the UUID is marked as
 * waiting. limpar drops both the code and the waiting mark.
 */
package com.ixnovel.registerplus.verification;

import com.ixnovel.registerplus.RegisterPlus;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class EmailVerificationManager {

    private final SecureRandom random = new SecureRandom();

    // UUID -> código de 6 dígitos enviado por e-mail
    private final Map<UUID, String> codigos = new HashMap<>();

    // Jogadores que ainda precisam digitar o código
    private final Set<UUID> aguardando = new HashSet<>();

    public String gerarCodigo(UUID uuid) {
        // nextInt(1_000_000) gives 0 to 999999, and %06d pads with zeros, so 4213 becomes "004213"
        // and every code has six characters. Calling this again for the same UUID replaces the
        // earlier code.
        String codigo = String.format("%06d", random.nextInt(1_000_000));
        codigos.put(uuid, codigo);
        return codigo;
    }

    // Manda o código ao e-mail pelo servidor SMTP de email-verification.smtp; false se não conseguiu
    public boolean enviarCodigo(String email, String codigo) {
        // Host, port and sender are read from the plugin config on every send; missing keys fall
        // back to localhost and port 25.
        FileConfiguration config = RegisterPlus.getInstance().getConfig();
        Properties props = new Properties();
        props.put("mail.smtp.host", config.getString("email-verification.smtp.host", "localhost"));
        props.put("mail.smtp.port", String.valueOf(config.getInt("email-verification.smtp.port", 25)));
        // Both timeouts are 10000 ms, so an unreachable server makes the send fail with an
        // exception instead of blocking the caller indefinitely.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try {
            MimeMessage mensagem = new MimeMessage(Session.getInstance(props));
            mensagem.setFrom(config.getString("email-verification.smtp.from", "registerplus@localhost"));
            mensagem.setRecipients(Message.RecipientType.TO, email);
            mensagem.setSubject("Código de verificação", "UTF-8");
            mensagem.setText("Seu código para entrar de um IP novo: " + codigo, "UTF-8");
            // Transport.send blocks until delivery. A bad address from setFrom or setRecipients
            // raises an AddressException, which is a MessagingException, so it also lands in the
            // catch and yields false.
            Transport.send(mensagem);
            return true;
        } catch (MessagingException e) {
            Bukkit.getLogger().severe("[RegisterPlus] Erro ao enviar o código por e-mail: " + e.getMessage());
            return false;
        }
    }

    public void marcarAguardando(UUID uuid) {
        aguardando.add(uuid);
    }

    public boolean verificarCodigo(UUID uuid, String codigo) {
        // Calling equals on the entered code gives false when no code was generated for the UUID.
        // A UUID that is not marked as waiting is rejected even if its code matches.
        return aguardando.contains(uuid) && codigo.equals(codigos.get(uuid));
    }

    /**
     * Removing both entries keeps an old code from passing on a later login. It does nothing when
     * nothing is stored.
     */
    public void limpar(UUID uuid) {
        codigos.remove(uuid);
        aguardando.remove(uuid);
    }
}
