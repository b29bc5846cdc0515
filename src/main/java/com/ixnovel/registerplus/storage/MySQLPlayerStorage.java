/*
 * Stores player records in a MySQL table keyed by the UUID string, using one JDBC Connection that
 * is passed in and kept for the object's lifetime. The constructor creates the table before any
 * query runs, so the other methods can assume it exists. loadPlayer and savePlayer convert between
 * table rows and PlayerData, turning the IP list into one comma-joined string and back. Every SQL
 * failure is logged and swallowed: lookups then return null or false and writes return normally,
 * so callers cannot tell a missing player from a database error.
 */
package com.ixnovel.registerplus.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

public class MySQLPlayerStorage implements PlayerStorage {

    // Conexão principal com o MySQL
    private final Connection conexao;

    /**
     * If the table DDL fails, the error is only logged and the object is still built; later
     * queries then log their own errors.
     */
    public MySQLPlayerStorage(Connection conexao) {
        this.conexao = conexao;
        criarTabelaSeNaoExistir();
    }

    // Cria a tabela players no MySQL se não existir
    private void criarTabelaSeNaoExistir() {
        // The 36-character key fits the hyphenated form from UUID.toString(), which is the form
        // every query here binds, and 45 characters fits a textual IPv6 address.
        String sql =
                "CREATE TABLE IF NOT EXISTS players (" +
                        "uuid VARCHAR(36) PRIMARY KEY, " +
                        "nome VARCHAR(32) NOT NULL, " +
                        "senha VARCHAR(100) NOT NULL, " +
                        "email VARCHAR(120), " +
                        "ultimo_ip VARCHAR(45), " +
                        "data_registro BIGINT, " +
                        "ultimo_login BIGINT, " +
                        "ips TEXT" +
                        ");";

        try (Statement stmt = conexao.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao criar tabela players: " + e.getMessage()
            );
        }
    }

    @Override
    public PlayerData loadPlayer(UUID uuid) {
        String sql = "SELECT * FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            stmt.setString(1, uuid.toString());
            // uuid is the primary key, so this returns at most one row and the single next() call
            // is enough.
            ResultSet rs = stmt.executeQuery();

            // Se achou jogador, monta o PlayerData
            if (rs.next()) {

                String nick       = rs.getString("nome");
                String senha      = rs.getString("senha");
                String email      = rs.getString("email");
                String ipAtual    = rs.getString("ultimo_ip");
                // getLong returns 0 when the column is SQL NULL, so an unset timestamp comes back
                // as 0 rather than failing.
                long dataRegistro = rs.getLong("data_registro");
                long ultimoLogin  = rs.getLong("ultimo_login");
                String ipsAntigosStr = rs.getString("ips");

                List<String> ipsAntigos = new ArrayList<>();
                if (ipsAntigosStr != null && !ipsAntigosStr.isBlank()) {
                    ipsAntigos = Arrays.asList(ipsAntigosStr.split(","));
                }

                // Usa o construtor completo do PlayerData
                return new PlayerData(
                        uuid,
                        nick,
                        senha,
                        email,
                        ipAtual,
                        dataRegistro,
                        ultimoLogin,
                        ipsAntigos
                );
            }

        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao carregar jogador do MySQL: " + e.getMessage()
            );
            e.printStackTrace();
        }

        // Se não achou nada ou deu erro, devolve null
        return null;
    }

    @Override
    public void savePlayer(PlayerData dados) {
        // REPLACE INTO removes any row with the same uuid and inserts this one, so every column
        // takes the value from this PlayerData; a null email or IP clears what was stored.
        String sql =
                "REPLACE INTO players (uuid, nome, senha, email, ultimo_ip, data_registro, ultimo_login, ips) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        // Salva (cria ou atualiza) o jogador no MySQL
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            // A null UUID throws NullPointerException here, which the SQLException handler does
            // not catch.
            stmt.setString(1, dados.getUuid().toString());
            stmt.setString(2, dados.getNick());
            stmt.setString(3, dados.getSenha());
            stmt.setString(4, dados.getEmail());
            stmt.setString(5, dados.getIpAtual());
            stmt.setLong  (6, dados.getDataRegistro());
            // The IP list is saved joined with commas, the inverse of the split in loadPlayer, so
            // an IP containing a comma would not round-trip.
            stmt.setLong  (7, dados.getUltimoLogin());

            // Junta a lista de IPs em uma string separada por vírgula
            stmt.setString(8, String.join(",",
                    dados.getIpsAntigos() != null ? dados.getIpsAntigos() : new ArrayList<>()
            ));

            stmt.executeUpdate();

        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao salvar jogador no MySQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public void removePlayer(UUID uuid) {
        String sql = "DELETE FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.executeUpdate();

        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao remover jogador do MySQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRegistered(UUID uuid) {
        // Selecting a constant only checks existence; on error the method returns false, the same
        // answer as "not registered".
        String sql = "SELECT 1 FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();

            // next() retorna true se encontrar pelo menos uma linha
            return rs.next();

        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao verificar registro do jogador no MySQL: " + e.getMessage()
            );
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // The isClosed check makes repeated close calls harmless; after closing, every other
            // method fails and logs.
            if (conexao != null && !conexao.isClosed()) {
                conexao.close();
            }
        } catch (SQLException e) {
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao fechar conexão MySQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }
}
