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

/**
 * Same contract as the other storages, over one SQLite JDBC connection. SQLExceptions are logged,
 * never thrown.
 */
public class SQLitePlayerStorage implements PlayerStorage {

    // Conexão JDBC com o SQLite
    private final Connection conexao;

    public SQLitePlayerStorage(Connection conexao) {
        // Guarda a conexão passada
        this.conexao = conexao;
        // Garante que a tabela exista
        criarTabelaSeNaoExistir();
    }

    /**
     * SQLite column types are affinities, not strict types. INTEGER stores up to 64 bits, so
     * millisecond timestamps fit.
     */
    private void criarTabelaSeNaoExistir() {
        // SQL de criação da tabela no formato do SQLite
        String sql =
                "CREATE TABLE IF NOT EXISTS players (" +
                        "uuid TEXT PRIMARY KEY, " +     // UUID vira TEXT no SQLite
                        "nome TEXT NOT NULL, " +        // Nome do jogador
                        "senha TEXT NOT NULL, " +       // Senha
                        "email TEXT, " +                // Email opcional
                        "ultimo_ip TEXT, " +            // Último IP usado
                        "data_registro INTEGER, " +     // Timestamp registro
                        "ultimo_login INTEGER, " +      // Timestamp último login
                        "ips TEXT" +                    // IPs separados por vírgula
                        ");";

        // Statement simples para executar o CREATE TABLE
        try (Statement stmt = conexao.createStatement()) {
            // A failure here is only logged. Every later query then fails and logs its own error.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            // Log caso dê erro ao criar tabela
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao criar tabela players (SQLite): " + e.getMessage()
            );
        }
    }

    @Override
    public PlayerData loadPlayer(UUID uuid) {
        // SELECT para pegar a linha referente a esse UUID
        String sql = "SELECT * FROM players WHERE uuid = ?";

        // Uso de PreparedStatement para segurança
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            // Define o UUID como parâmetro da query
            stmt.setString(1, uuid.toString());

            // Executa SELECT
            ResultSet rs = stmt.executeQuery();

            // Se existir pelo menos uma linha, o jogador está cadastrado
            if (rs.next()) {

                // Extrai os dados da tabela
                String nick           = rs.getString("nome");
                String senha          = rs.getString("senha");
                String email          = rs.getString("email");
                String ipAtual        = rs.getString("ultimo_ip");
                // getLong returns 0 when the column is NULL, so a row without timestamps loads
                // with 0.
                long dataRegistro     = rs.getLong("data_registro");
                long ultimoLogin      = rs.getLong("ultimo_login");
                String ipsAntigosStr  = rs.getString("ips");

                List<String> ipsAntigos;

                // Desmembra lista de IPs se disponível
                if (ipsAntigosStr != null && !ipsAntigosStr.isBlank()) {
                    // split(",") keeps inner empty pieces ("a,,b" gives three entries) and drops
                    // trailing ones. The resulting list is fixed-size, so add/remove throw on it.
                    ipsAntigos = Arrays.asList(ipsAntigosStr.split(","));
                } else {
                    ipsAntigos = new ArrayList<>();
                }

                // Retorna o objeto PlayerData montado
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
            // Log de erro caso dê problema no SELECT
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao carregar jogador do SQLite: " + e.getMessage()
            );
            e.printStackTrace();
        }

        // Retorna null se não encontrou ou deu erro
        return null;
    }

    /**
     * REPLACE removes any row with the same uuid, then inserts, so all columns are overwritten. A
     * null nome or senha breaks NOT NULL and is only logged.
     */
    @Override
    public void savePlayer(PlayerData dados) {
        // REPLACE INTO substitui o INSERT caso exista a mesma PK
        String sql =
                "REPLACE INTO players (uuid, nome, senha, email, ultimo_ip, data_registro, ultimo_login, ips) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        // PreparedStatement para segurança nos parâmetros
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            // getUuid() must not be null. The NullPointerException is not caught, since only
            // SQLException is handled.
            stmt.setString(1, dados.getUuid().toString());      // UUID
            stmt.setString(2, dados.getNick());                 // Nome
            stmt.setString(3, dados.getSenha());                // Senha
            stmt.setString(4, dados.getEmail());                // Email
            stmt.setString(5, dados.getIpAtual());              // Último IP
            stmt.setLong(6, dados.getDataRegistro());           // Timestamp registro
            stmt.setLong(7, dados.getUltimoLogin());            // Último login

            // Converte lista de IPs para string separada por vírgula
            stmt.setString(8, String.join(",",
                    dados.getIpsAntigos() != null ? dados.getIpsAntigos() : new ArrayList<>()
            ));

            // Executa o REPLACE
            stmt.executeUpdate();

        } catch (SQLException e) {
            // Log de erro ao salvar
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao salvar jogador no SQLite: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public void removePlayer(UUID uuid) {
        // DELETE simples para remover o jogador
        String sql = "DELETE FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            // Removing a uuid that does not exist changes no rows and logs nothing.
            stmt.executeUpdate();

        } catch (SQLException e) {
            // Log de erro ao excluir
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao remover jogador do SQLite: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRegistered(UUID uuid) {
        // Seleciona apenas "1" para apenas verificar existência
        String sql = "SELECT 1 FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();

            // Se existir pelo menos uma linha, o UUID está registrado
            return rs.next();

        } catch (SQLException e) {
            // Log de erro na consulta
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao verificar registro do jogador no SQLite: " + e.getMessage()
            );
            e.printStackTrace();
            // A query error gives the same false as "not registered".
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // Fecha a conexão se ainda estiver aberta
            if (conexao != null && !conexao.isClosed()) {
                // If the connection is already closed, nothing happens.
                conexao.close();
            }
        } catch (SQLException e) {
            // Log de erro ao fechar
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao fechar conexão SQLite: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }
}
