package com.ixnovel.registerplus.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Mutable holder for one row of the players table. Each field maps to one column in the storages.
 */
public class PlayerData {

    // --- DADOS BÁSICOS DO JOGADOR ---

    // UUID do jogador (identificador principal)
    private UUID uuid;

    // Nick do jogador
    private String nick;

    // Senha salva do jogador
    private String senha;

    // Email opcional
    private String email;

    // IP atual usado no último login
    private String ipAtual;

    // Data de cadastro
    private long dataRegistro;

    // Momento do último login
    private long ultimoLogin;

    // Lista de IPs antigos
    private List<String> ipsAntigos;


    // --- CONSTRUTORES ---

    // Construtor vazio
    public PlayerData() {
        // uuid stays null here. Every storage calls getUuid().toString() on save, so uuid must be
        // set first.
        this.ipsAntigos = new ArrayList<>();
    }

    // Construtor completo
    public PlayerData(UUID uuid, String nick, String senha, String email, String ipAtual,
                      long dataRegistro, long ultimoLogin, List<String> ipsAntigos) {
        this.uuid = uuid;
        this.nick = nick;
        this.senha = senha;
        this.email = email;
        this.ipAtual = ipAtual;
        this.dataRegistro = dataRegistro;
        this.ultimoLogin = ultimoLogin;
        // The given list is kept as is, not copied, so later changes made by the caller show up
        // here.
        this.ipsAntigos = ipsAntigos != null ? ipsAntigos : new ArrayList<>();
    }

    // Construtor simplificado, só com UUID e nick
    public PlayerData(UUID uuid, String nick) {
        // senha stays null. The storages declare senha NOT NULL, so it must be set before
        // savePlayer.
        this(uuid, nick, null, null, null, 0, 0, new ArrayList<>());
    }


    // --- GETTERS ---

    public UUID getUuid() { return uuid; }
    public String getNick() { return nick; }
    public String getSenha() { return senha; }
    public String getEmail() { return email; }
    public String getIpAtual() { return ipAtual; }
    public long getDataRegistro() { return dataRegistro; }
    public long getUltimoLogin() { return ultimoLogin; }
    /**
     * Returns the internal list. When it was loaded from storage it is fixed-size, so add/remove
     * on it throw.
     */
    public List<String> getIpsAntigos() { return ipsAntigos; }


    // --- SETTERS ---

    // Atualiza UUID
    public void setUuid(UUID uuid) { this.uuid = uuid; }

    // Atualiza o nick
    public void setNick(String nick) { this.nick = nick; }

    // Atualiza a senha
    public void setSenha(String senha) { this.senha = senha; }

    // Define/atualiza email
    public void setEmail(String email) { this.email = email; }

    // Atualiza IP atual
    public void setIpAtual(String ipAtual) { this.ipAtual = ipAtual; }

    // Define a data de cadastro
    public void setDataRegistro(long dataRegistro) { this.dataRegistro = dataRegistro; }

    // Atualiza último login
    public void setUltimoLogin(long ultimoLogin) { this.ultimoLogin = ultimoLogin; }

    // Atualiza histórico de IPs (null vira lista vazia)
    public void setIpsAntigos(List<String> ipsAntigos) {
        // As in the constructor, the list is stored without copying.
        this.ipsAntigos = ipsAntigos != null ? ipsAntigos : new ArrayList<>();
    }
}
