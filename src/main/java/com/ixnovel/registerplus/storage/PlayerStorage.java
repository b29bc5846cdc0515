package com.ixnovel.registerplus.storage;

import java.util.UUID;

/**
 * The MySQL, PostgreSQL and SQLite versions share the same players table layout. loadPlayer
 * returns null both when the player is not found and on error. isRegistered returns false in both
 * cases.
 */
public interface PlayerStorage {

    // Busca o jogador no storage pelo UUID
    PlayerData loadPlayer(UUID uuid);

    // Salva (cria ou atualiza) os dados do jogador
    void savePlayer(PlayerData dados);

    // Remove o jogador do storage
    void removePlayer(UUID uuid);

    // Verifica se o jogador já está registrado
    boolean isRegistered(UUID uuid);

    // Método usado para fechar conexões/manipuladores quando o storage não é mais necessário
    void close();
}
