/*
 * Checks how database.type selects storage. SQLite, MySQL and PostgreSQL each keep a registered
 * player in a players table while players.yml stays empty. A failed MySQL login falls back to YAML
 * storage. A config without a database section gets database.type set to yaml on start. The SQL
 * cases need the databases reachable on localhost with these credentials.
 */
package com.ixnovel.registerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnovel.registerplus.storage.YamlPlayerStorage;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/** Os armazenamentos escolhidos por database.type; MariaDB e PostgreSQL locais vêm do .ci/run. */
class StorageTest extends PluginTeste {

    /**
     * Restarts the plugin with a config pointing at the given backend; the database name and user
     * are both registerplus.
     */
    private void usar(String tipo, int porta, String senha) throws Exception {
        server.disablePlugin();
        configurar(Map.of("database.type", tipo, "database.port", porta, "database.host", "localhost",
                "database.name", "registerplus", "database.user", "registerplus", "database.password", senha));
        iniciar();
    }

    @ParameterizedTest
    @CsvSource({"sqlite, 0, jdbc:sqlite:", "mysql, 3306, jdbc:mysql://localhost:3306/registerplus",
            "postgresql, 5432, jdbc:postgresql://localhost:5432/registerplus"})
    void registroELoginNoBanco(String tipo, int porta, String url) throws Exception {
        // SQLite uses a file in the temp data folder, so its URL is built from that path.
        String jdbc = tipo.equals("sqlite") ? url + new File(pasta, "database.db") : url;
        try (Connection con = DriverManager.getConnection(jdbc, "registerplus", "registerplus")) {
            // Dropping the table first keeps rows from earlier runs out of the single-row check
            // below.
            con.createStatement().execute("DROP TABLE IF EXISTS players");
        }
        usar(tipo, porta, "registerplus");

        server.quit(registrado("Steve", "127.0.0.2", "senha1"));
        Player steve = entra("Steve", "127.0.0.2");
        assertTrue(digita(steve, "/login senha1").contains(titulo("login")));

        try (Connection con = DriverManager.getConnection(jdbc, "registerplus", "registerplus")) {
            ResultSet linha = con.createStatement().executeQuery("SELECT nome, ultimo_ip, ips FROM players");
            assertTrue(linha.next());
            assertEquals("Steve", linha.getString("nome"));
            // With one login IP, the ips column holds just that address.
            assertEquals("127.0.0.2", linha.getString("ips"));
        }
        // players.yml exists but is empty, so the YAML storage received nothing.
        assertEquals("", Files.readString(new File(pasta, "players.yml").toPath()));
    }

    @Test
    void falhaNaConexaoUsaYaml() throws Exception {
        usar("mysql", 3306, "errada");
        // The fallback store receives the registration under the player's UUID in players.yml.
        assertInstanceOf(YamlPlayerStorage.class, plugin.getPlayerStorage());
        Player steve = registrado("Steve", "127.0.0.2", "senha1");
        assertTrue(YamlConfiguration.loadConfiguration(new File(pasta, "players.yml"))
                .isSet(steve.getUniqueId() + ".senha"));
    }

    @Test
    void configSemDatabaseGanhaOTipoYaml() throws Exception {
        server.disablePlugin();
        // Only a timeout key is written, so the database section is absent when the plugin starts.
        Files.writeString(new File(pasta, "config.yml").toPath(), "session-timeout-minutes: 5\n");
        iniciar();
        assertEquals("yaml", YamlConfiguration.loadConfiguration(new File(pasta, "config.yml")).getString("database.type"));
    }
}
