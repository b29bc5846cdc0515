package com.ixnovel.registerplus;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Liga o plugin no servidor substituto, como o console faz, numa pasta de dados temporária. */
abstract class PluginTeste {

    /**
     * A fresh folder for each test. config.yml, mensagens.yml and player data live here.
     */
    @TempDir
    File pasta;
    Server server;
    RegisterPlus plugin;
    FileConfiguration mensagens;

    @BeforeEach
    void ligar() throws Exception {
        // Every test starts from the default config with no keys changed.
        configurar(Map.of());
        iniciar();
    }

    /** Grava o config.yml padrão com as chaves dadas trocadas. */
    void configurar(Map<String, Object> chaves) throws Exception {
        File config = new File(pasta, "config.yml");
        // The default is copied from the test classpath over any earlier copy, so keys set by an
        // earlier call do not carry over.
        try (InputStream padrao = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(padrao, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        chaves.forEach(yaml::set);
        yaml.save(config);
    }

    void iniciar() throws Exception {
        // A new server over the same folder, so stored data survives reiniciar.
        server = new Server(pasta);
        plugin = (RegisterPlus) server.enablePlugin();
        // Loaded after the plugin is enabled, from the copy in the data folder.
        mensagens = YamlConfiguration.loadConfiguration(new File(pasta, "mensagens.yml"));
    }

    void reiniciar() throws Exception {
        server.disablePlugin();
        iniciar();
    }

    /** O texto de uma chave do arquivo de mensagens, com os placeholders (nome, valor, ...). */
    String msg(String chave, String... ph) {
        String texto = mensagens.getString(chave);
        // Placeholders come in name and value pairs: msg("k", "nome", "Alex") replaces {nome} with
        // Alex. An odd count throws.
        for (int i = 0; i < ph.length; i += 2) texto = texto.replace("{" + ph[i] + "}", ph[i + 1]);
        return texto;
    }

    String titulo(String chave) {
        // Matches the "[title] title | subtitle" line recorded for the player.
        return "[title] " + msg("titulos." + chave + ".titulo") + " | " + msg("titulos." + chave + ".subtitulo");
    }

    Player entra(String nick, String ip) throws Exception {
        return server.join(nick, ip);
    }

    /** O jogador digita uma linha; devolve o que ele viu em seguida. */
    List<String> digita(Player jogador, String linha) {
        // Cleared first, so only this line's output is returned. The live list is returned, and a
        // later digita empties it.
        jogador.getReceived().clear();
        server.type(jogador, linha);
        return jogador.getReceived();
    }

    Player registrado(String nick, String ip, String senha) throws Exception {
        Player jogador = entra(nick, ip);
        digita(jogador, "/register " + senha + " " + senha);
        return jogador;
    }
}
