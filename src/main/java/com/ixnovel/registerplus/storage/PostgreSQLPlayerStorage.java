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
 * Same contract as the MySQL version, over one JDBC connection that this class closes.
 * SQLExceptions are logged, never thrown.
 */
public class PostgreSQLPlayerStorage implements PlayerStorage {

    // Conexão JDBC ativa com o banco
    private final Connection conexao;

    public PostgreSQLPlayerStorage(Connection conexao) {
        // Guarda a conexão recebida
        this.conexao = conexao;
        // Garante que a tabela exista antes de qualquer select/insert
        criarTabelaSeNaoExistir();
    }

    /**
     * Only nome has a length limit (32). senha, email and ultimo_ip are TEXT without a limit,
     * unlike the MySQL table.
     */
    private void criarTabelaSeNaoExistir() {
        // SQL de criação da tabela
        String sql =
                "CREATE TABLE IF NOT EXISTS players (" +
                        "uuid VARCHAR(36) PRIMARY KEY," +   // UUID do jogador (chave principal)
                        "nome VARCHAR(32) NOT NULL," +      // Nick/nome no servidor
                        "senha TEXT NOT NULL," +            // Senha do jogador
                        "email TEXT," +                     // Email opcional do jogador
                        "ultimo_ip TEXT," +                 // Último IP conhecido
                        "data_registro BIGINT," +           // Timestamp do registro
                        "ultimo_login BIGINT," +            // Timestamp do último login
                        "ips TEXT" +                        // IPs usados, separados por vírgula
                        ");";

        // Usa um Statement simples só para executar DDL
        try (Statement stmt = conexao.createStatement()) {
            // A failure here is only logged. Every later call then fails and logs on its own.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            // Log de erro se der problema ao criar a tabela
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao criar tabela players (PostgreSQL): " + e.getMessage()
            );
        }
    }

    @Override
    public PlayerData loadPlayer(UUID uuid) {
        // SQL para buscar dados de um jogador específico
        String sql = "SELECT * FROM players WHERE uuid = ?";

        // PreparedStatement evita SQL injection e facilita o uso de parâmetros
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            // Define o primeiro parâmetro (uuid) como string
            stmt.setString(1, uuid.toString());

            // Executa a query e pega o ResultSet com os dados (se existir)
            ResultSet rs = stmt.executeQuery();

            // Se houver pelo menos uma linha retornada, o jogador existe
            if (rs.next()) {

                // Lê os campos da tabela e preenche as variáveis
                String nick          = rs.getString("nome");
                String senha         = rs.getString("senha");
                String email         = rs.getString("email");
                String ipAtual       = rs.getString("ultimo_ip");
                // getLong gives 0 for a NULL column, so a missing timestamp reads as 0.
                long dataRegistro    = rs.getLong("data_registro");
                long ultimoLogin     = rs.getLong("ultimo_login");
                String ipsAntigosStr = rs.getString("ips");

                List<String> ipsAntigos;

                // Se existir string de IPs, separa novamente em lista
                if (ipsAntigosStr != null && !ipsAntigosStr.isBlank()) {
                    // split(",") keeps inner empty pieces ("a,,b" gives three entries) and drops
                    // trailing ones. The Arrays.asList result is fixed-size, unlike the ArrayList
                    // in the else branch.
                    ipsAntigos = Arrays.asList(ipsAntigosStr.split(","));
                } else {
                    // Se não houver, cria lista vazia para evitar null
                    ipsAntigos = new ArrayList<>();
                }

                // Monta o objeto PlayerData com todas as informações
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
            // Log de erro ao buscar o jogador
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao carregar jogador do PostgreSQL: " + e.getMessage()
            );
            e.printStackTrace();
        }

        // Se não achou jogador ou deu erro, retorna null
        return null;
    }

    /**
     * ON CONFLICT (uuid) needs a unique constraint on uuid, which the PRIMARY KEY provides. The
     * row is updated in place, but every column, including data_registro, is overwritten with the
     * given values. A null nome or senha fails NOT NULL and is only logged. The IP list is stored
     * comma-joined, with an empty list stored as "".
     */
    @Override
    public void savePlayer(PlayerData dados) {
        // INSERT com ON CONFLICT funciona como "REPLACE" do MySQL/SQLite
        String sql =
                "INSERT INTO players (uuid, nome, senha, email, ultimo_ip, data_registro, ultimo_login, ips) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?) " +
                        "ON CONFLICT (uuid) DO UPDATE SET " +
                        "nome = EXCLUDED.nome, " +
                        "senha = EXCLUDED.senha, " +
                        "email = EXCLUDED.email, " +
                        "ultimo_ip = EXCLUDED.ultimo_ip, " +
                        "data_registro = EXCLUDED.data_registro, " +
                        "ultimo_login = EXCLUDED.ultimo_login, " +
                        "ips = EXCLUDED.ips;";

        // PreparedStatement para enviar os dados com segurança
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {

            // uuid como string
            stmt.setString(1, dados.getUuid().toString());
            // nome/nick
            stmt.setString(2, dados.getNick());
            // senha
            stmt.setString(3, dados.getSenha());
            // email
            stmt.setString(4, dados.getEmail());
            // IP atual
            stmt.setString(5, dados.getIpAtual());
            // timestamp de registro
            stmt.setLong(6, dados.getDataRegistro());
            // timestamp do último login
            stmt.setLong(7, dados.getUltimoLogin());

            // Junta a lista de IPs em uma string com vírgula separando
            stmt.setString(8, String.join(",",
                    dados.getIpsAntigos() != null ? dados.getIpsAntigos() : new ArrayList<>()
            ));

            // Executa o insert/update
            stmt.executeUpdate();

        } catch (SQLException e) {
            // Log caso dê erro ao salvar o jogador
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao salvar jogador no PostgreSQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public void removePlayer(UUID uuid) {
        // SQL para apagar o jogador pelo UUID
        String sql = "DELETE FROM players WHERE uuid = ?";

        // PreparedStatement para passar o parâmetro
        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            // Deleting a uuid that does not exist is not an error. It just changes zero rows.
            stmt.executeUpdate();

        } catch (SQLException e) {
            // Log em caso de erro ao remover
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao remover jogador do PostgreSQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRegistered(UUID uuid) {
        // Seleciona só "1" pra não trazer dados desnecessários
        String sql = "SELECT 1 FROM players WHERE uuid = ?";

        try (PreparedStatement stmt = conexao.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            ResultSet rs = stmt.executeQuery();
            // Se rs.next() for true, o UUID existe na tabela
            return rs.next();

        } catch (SQLException e) {
            // Log em caso de erro no select
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao verificar registro do jogador no PostgreSQL: " + e.getMessage()
            );
            e.printStackTrace();
            // A query error gives the same false as "not registered".
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // Se a conexão ainda estiver aberta, fecha
            if (conexao != null && !conexao.isClosed()) {
                // After the connection is closed, calling close again does nothing.
                conexao.close();
            }
        } catch (SQLException e) {
            // Loga se der erro ao fechar
            Bukkit.getLogger().severe(
                    "[RegisterPlus] Erro ao fechar conexão PostgreSQL: " + e.getMessage()
            );
            e.printStackTrace();
        }
    }
}
