/*
 * Keeps player accounts in one YAML configuration, with one section per UUID string. Each section
 * holds the name, password, email, last IP, a comma-joined list of old IPs, the registration time
 * and the last login. Every save or removal writes the entire file at once, so close has nothing
 * to flush. Loads read only the in-memory configuration.
 */
package com.ixnovel.registerplus.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class YamlPlayerStorage implements PlayerStorage {

    // players.yml: uma seção por UUID
    private final FileConfiguration config;
    private final File arquivo;

    public YamlPlayerStorage(FileConfiguration config, File arquivo) {
        this.config = config;
        this.arquivo = arquivo;
    }

    @Override
    public PlayerData loadPlayer(UUID uuid) {
        String base = uuid.toString();
        // An unknown UUID gives null, not an empty record.
        if (!config.isConfigurationSection(base)) return null;

        // IPs separados por vírgula, como nos bancos SQL
        String ipsStr = config.getString(base + ".ips");
        List<String> ips = new ArrayList<>();
        // A missing or blank value gives an empty list; otherwise "a,b" becomes two entries, with
        // any spaces kept.
        if (ipsStr != null && !ipsStr.isBlank()) {
            // Copied into an ArrayList so the list can grow; Arrays.asList alone is fixed-size.
            ips = new ArrayList<>(Arrays.asList(ipsStr.split(",")));
        }

        // Missing timestamps read as 0, and missing strings read as null.
        return new PlayerData(
                uuid,
                config.getString(base + ".nome"),
                config.getString(base + ".senha"),
                config.getString(base + ".email"),
                config.getString(base + ".ultimo-ip"),
                config.getLong(base + ".data-registro", 0),
                config.getLong(base + ".ultimo-login", 0),
                ips
        );
    }

    @Override
    public void savePlayer(PlayerData dados) {
        String base = dados.getUuid().toString();
        config.set(base + ".nome", dados.getNick());
        config.set(base + ".senha", dados.getSenha());
        config.set(base + ".email", dados.getEmail());
        config.set(base + ".ultimo-ip", dados.getIpAtual());
        // An empty list is stored as "", which loadPlayer reads back as an empty list.
        config.set(base + ".ips", String.join(",", dados.getIpsAntigos()));
        config.set(base + ".data-registro", dados.getDataRegistro());
        config.set(base + ".ultimo-login", dados.getUltimoLogin());
        salvar();
    }

    @Override
    public void removePlayer(UUID uuid) {
        // Setting the UUID section to null removes it together with all its keys.
        config.set(uuid.toString(), null);
        salvar();
    }

    @Override
    public boolean isRegistered(UUID uuid) {
        // Only the password key counts, so a section without one is unregistered, even though
        // loadPlayer would still return it.
        return config.contains(uuid + ".senha");
    }

    @Override
    public void close() {
        // Nada a fechar: cada mudança já foi salva
    }

    private void salvar() {
        try {
            // A failed save is only logged: the in-memory change stays and the caller is not told.
            config.save(arquivo);
        } catch (IOException e) {
            Bukkit.getLogger().severe("[RegisterPlus] Erro ao salvar players.yml: " + e.getMessage());
        }
    }
}
