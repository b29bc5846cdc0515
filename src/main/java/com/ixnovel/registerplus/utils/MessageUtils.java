/*
 * Sends localized texts. Each method looks up a key through the plugin's LanguageManager; if the
 * text is missing, it logs a warning and shows the key itself. Chat messages can have {name}
 * placeholders filled in, while titles and action bars read from their own titulos and actionbar
 * sections. setup must be called with a logger before a missing key is met.
 */
package com.ixnovel.registerplus.utils;

import com.ixnovel.registerplus.RegisterPlus;

import java.util.Map;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessageUtils {

    private static Logger logger;

    public static void setup(Logger log) {
        logger = log;
    }

    public static void send(CommandSender sender, String chave) {
        send(sender, chave, Map.of());
    }

    public static void send(CommandSender sender, String chave, Map<String, String> placeholders) {
        String mensagem = texto(chave);
        for (Map.Entry<String, String> ph : placeholders.entrySet()) {
            // Replaces every occurrence: with nick mapped to Steve, "Olá {nick}" becomes "Olá
            // Steve". A null value in the map makes replace throw.
            mensagem = mensagem.replace("{" + ph.getKey() + "}", ph.getValue());
        }
        sender.sendMessage(mensagem);
    }

    // Títulos e action bars têm suas próprias seções: "registro" e "login" também são prefixos de mensagens
    public static void sendTitle(Player player, String chave, int fadeIn, int stay, int fadeOut) {
        // For the key "registro" this reads titulos.registro.titulo and
        // titulos.registro.subtitulo, and each falls back to its key separately.
        player.sendTitle(texto("titulos." + chave + ".titulo"), texto("titulos." + chave + ".subtitulo"),
                fadeIn, stay, fadeOut);
    }

    public static void sendActionBar(Player player, String chave) {
        // Uses the Spigot action-bar channel, because plain sendMessage only reaches the chat.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(texto("actionbar." + chave)));
    }

    private static String texto(String chave) {
        String mensagem = RegisterPlus.getInstance().getLanguageManager().getMensagem(chave);
        if (mensagem == null) {
            logger.warning("Mensagem não encontrada: " + chave);
            // Showing the key tells the reader which entry is missing from mensagens.yml.
            return chave;
        }
        return mensagem;
    }
}
