/*
 * Loads the plugin's message texts from mensagens.yml in its data folder, first copying the
 * bundled file there if it is not yet present. getMensagem returns the text at a dotted key, or
 * null when the key is absent.
 */
package com.ixnovel.registerplus.utils;

import com.ixnovel.registerplus.RegisterPlus;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {

    private static final String ARQUIVO = "mensagens.yml";

    private final RegisterPlus plugin;
    private FileConfiguration mensagens;

    public LanguageManager(RegisterPlus plugin) {
        this.plugin = plugin;
        // Passing false keeps an existing file, so edited messages are not overwritten.
        plugin.saveResource(ARQUIVO, false);
        reload();
    }

    public void reload() {
        // Reads the file from disk again, replacing every previously loaded text.
        mensagens = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), ARQUIVO));
    }

    public String getMensagem(String chave) {
        return mensagens.getString(chave);
    }
}
