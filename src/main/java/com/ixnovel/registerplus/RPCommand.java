/*
 * Dispatches the /rp subcommands: help listing, password and email change GUIs, admin account
 * reset and status lookup, config reload, and teleporting to or setting the lobby and first lobby.
 * onCommand lowercases the first argument and switches on it, and each branch checks the sender
 * type or a permission before acting on the plugin's players config, its LobbyManager or a GUI
 * class. Reset and status share the same name-to-UUID lookup over the players config, which is
 * keyed by UUID string with fields such as nome, senha, email and ultimo-ip. All replies go
 * through MessageUtils by message key.
 */
package com.ixnovel.registerplus;

import com.ixnovel.registerplus.gui.TrocarEmailGUI;
import com.ixnovel.registerplus.gui.TrocarSenhaGUI;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PermissionUtils;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Acts as a Bukkit CommandExecutor holding no state beyond the plugin reference, so each call
 * reads current data from the plugin.
 */
public class RPCommand implements CommandExecutor {

    /**
     * Source of the players config, login state, lobby manager and reload hooks used by the
     * branches.
     */
    private final RegisterPlus plugin;

    public RPCommand(RegisterPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the command's usage text;
     * errors are reported through message keys instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand, only a hint pointing at help is sent.
        if (args.length == 0) {
            MessageUtils.send(sender, "rp.ajuda-sugestao");
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "/rp RESET" matches "reset"; it uses
        // the default locale.
        String sub = args[0].toLowerCase();
        // Fetched once up front, but only the four lobby branches use it.
        LobbyManager lobbyManager = plugin.getLobbyManager();
        switch (sub) {
            case "help":
                MessageUtils.send(sender, "rp.ajuda-titulo");
                // Sends the fixed keys rp.comando-1 through rp.comando-11, so adding a help line
                // means adding a key and raising this bound.
                for (int i = 1; i <= 11; i++) {
                    MessageUtils.send(sender, "rp.comando-" + i);
                }
                // The reload line is shown only to console and op players, which matches the check
                // in the reload branch.
                if (isOp(sender)) {
                    MessageUtils.send(sender, "rp.comando-reload");
                }
                return true;

            case "passwordchange":
                // GUIs can only open for a player, so the console gets the players-only message.
                if (sender instanceof Player p) {
                    // Email and password changes are refused until plugin.isLogged is true for the
                    // player.
                    if (!plugin.isLogged(p.getUniqueId())) {
                        MessageUtils.send(p, "geral.precisa-estar-logado");
                        return true;
                    }
                    TrocarSenhaGUI.abrir(p, plugin);
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            case "emailchange":
                if (sender instanceof Player p) {
                    if (!plugin.isLogged(p.getUniqueId())) {
                        MessageUtils.send(p, "geral.precisa-estar-logado");
                        return true;
                    }
                    TrocarEmailGUI.abrir(p, plugin);
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            case "reset":
                // Permission is checked before the argument count, so a sender without it never
                // sees the usage hint.
                if (!PermissionUtils.has(sender, "rp.admin.reset")) {
                    MessageUtils.send(sender, "rp.reset-sem-permissao");
                    return true;
                }
                if (args.length != 2) {
                    MessageUtils.send(sender, "rp.reset-uso");
                    return true;
                }
                String nome = args[1];
                UUID uuid = null;

                // Lookup order is an online player with the exact name first, then a
                // case-insensitive match on the stored nome field, then the argument read as a raw
                // UUID.
                Player alvo = Bukkit.getPlayerExact(nome);
                if (alvo == null) {
                    // Scans top-level keys only; if a matching entry's key is not a valid UUID,
                    // fromString throws, the break is skipped and the scan goes on to the next
                    // key.
                    for (String key : plugin.getPlayersConfig().getKeys(false)) {
                        String nomeArmazenado = plugin.getPlayersConfig().getString(key + ".nome");
                        if (nomeArmazenado != null && nomeArmazenado.equalsIgnoreCase(nome)) {
                            try {
                                uuid = UUID.fromString(key);
                                break;
                            } catch (Exception ignored) {}
                        }
                    }
                } else {
                    uuid = alvo.getUniqueId();
                }

                // Fallback for offline accounts addressed by UUID, accepted only if that section
                // holds a senha value, so "/rp reset <uuid>" for a UUID without one ends in the
                // not-found message.
                if (uuid == null) {
                    try {
                        UUID possibleUUID = UUID.fromString(nome);
                        if (plugin.getPlayersConfig().contains(possibleUUID + ".senha")) {
                            uuid = possibleUUID;
                        }
                    } catch (Exception ignored) {}
                }

                if (uuid == null) {
                    MessageUtils.send(sender, "rp.reset-nao-encontrado");
                    return true;
                }

                // Setting the UUID section to null removes the whole account entry, including
                // password, email and IPs, and the change is saved right away via
                // savePlayersConfig.
                plugin.getPlayersConfig().set(uuid.toString(), null);
                plugin.savePlayersConfig();
                // Looked up by UUID rather than by the typed name, so a player found through the
                // stored name or a raw UUID is still kicked if online.
                Player online = Bukkit.getPlayer(uuid);
                if (online != null) {
                    online.kickPlayer("§cSua conta foi resetada pelo administrador.");
                }
                // Echoes the name as typed, which may be a UUID string.
                MessageUtils.send(sender, "rp.reset-sucesso", java.util.Map.of("nome", nome));
                return true;

            case "reload":
                // The console always passes this check through isOp.
                if (!isOp(sender)) {
                    MessageUtils.send(sender, "geral.sem-permissao");
                    return true;
                }

                // Players data is reloaded before the language, and the confirmation is sent only
                // after both calls return.
                plugin.reloadPlayersConfig();
                plugin.reloadPluginLanguage();

                MessageUtils.send(sender, "config-recarregada");
                return true;

            case "status":
                if (!PermissionUtils.has(sender, "rp.admin.status")) {
                    MessageUtils.send(sender, "rp.status-sem-permissao");
                    return true;
                }
                if (args.length != 2) {
                    MessageUtils.send(sender, "rp.status-uso");
                    return true;
                }
                String nomeStatus = args[1];
                UUID uuidStatus = null;

                // --- Lógica de busca ---
                Player alvoStatus = Bukkit.getPlayerExact(nomeStatus);
                // Same three-step lookup as reset, resolving the argument to uuidStatus.
                if (alvoStatus == null) {
                    for (String key : plugin.getPlayersConfig().getKeys(false)) {
                        String nomeArmazenado = plugin.getPlayersConfig().getString(key + ".nome");
                        if (nomeArmazenado != null && nomeArmazenado.equalsIgnoreCase(nomeStatus)) {
                            try {
                                uuidStatus = UUID.fromString(key);
                                break;
                            } catch (Exception ignored) {}
                        }
                    }
                } else {
                    uuidStatus = alvoStatus.getUniqueId();
                }

                if (uuidStatus == null) {
                    try {
                        UUID possibleUUID = UUID.fromString(nomeStatus);
                        if (plugin.getPlayersConfig().contains(possibleUUID + ".senha")) {
                            uuidStatus = possibleUUID;
                        }
                    } catch (Exception ignored) {}
                }

                if (uuidStatus == null) {
                    MessageUtils.send(sender, "rp.status-nao-encontrado");
                    return true;
                }
                // --- Fim da lógica de busca ---

                String nick = plugin.getPlayersConfig().getString(uuidStatus + ".nome", "N/A");
                String ipAtual = plugin.getPlayersConfig().getString(uuidStatus + ".ultimo-ip", "N/A");
                // Left without a default so that a missing email can be told apart from an empty
                // one below.
                String email = plugin.getPlayersConfig().getString(uuidStatus + ".email");
                String ipsAntigos = plugin.getPlayersConfig().getString(uuidStatus + ".ips", null);
                long dataRegistro = plugin.getPlayersConfig().getLong(uuidStatus + ".data-registro", 0);
                long ultimoLogin = plugin.getPlayersConfig().getLong(uuidStatus + ".ultimo-login", 0);
                // Logged state comes only from absence in the plugin's not-logged collection, not
                // from the config.
                boolean logado = !plugin.getPlayerNotLogged().contains(uuidStatus);

                // Stored values are epoch milliseconds, formatted in the JVM's default time zone;
                // a missing or zero value gives "N/A", so 0 becomes "N/A".
                String dataRegistroFmt = dataRegistro > 0 ? new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(dataRegistro)) : "N/A";
                String ultimoLoginFmt = ultimoLogin > 0 ? new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(ultimoLogin)) : "N/A";

                MessageUtils.send(sender, "rp.status-titulo");
                MessageUtils.send(sender, "rp.status-nome", java.util.Map.of("nome", nick));
                MessageUtils.send(sender, "rp.status-ip", java.util.Map.of("ip", ipAtual));
                MessageUtils.send(sender, logado ? "rp.status-logado" : "rp.status-nao-logado");
                // Map.of rejects null values, so a null email is replaced with an empty string; a
                // null or empty email picks the no-email key.
                MessageUtils.send(sender, (email == null || email.isEmpty()) ? "rp.status-sem-email" : "rp.status-email", java.util.Map.of("email", email != null ? email : ""));
                MessageUtils.send(sender, "rp.status-data-registro", java.util.Map.of("data_registro", dataRegistroFmt));
                MessageUtils.send(sender, "rp.status-ultimo-login", java.util.Map.of("ultimo_login", ultimoLoginFmt));
                // The previous-IPs line is skipped entirely when the field is absent or empty.
                if (ipsAntigos != null && !ipsAntigos.isEmpty()) {
                    MessageUtils.send(sender, "rp.status-ips", java.util.Map.of("ips", ipsAntigos));
                }
                return true;

            case "lobby":
                if (sender instanceof Player player) {
                    Location lobby = lobbyManager.getLobby();
                    // A teleport is attempted only once a lobby location exists; otherwise the
                    // not-defined message is sent.
                    if (lobby == null) {
                        MessageUtils.send(player, "lobby.nao-definido");
                        return true;
                    }
                    player.teleport(lobby);
                    MessageUtils.send(player, "lobby.teleportado");
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            case "setlobby":
                if (sender instanceof Player player) {
                    if (!PermissionUtils.has(player, "rp.admin.setlobby")) {
                        MessageUtils.send(player, "geral.sem-permissao", java.util.Map.of("perm", "rp.admin.setlobby"));
                        return true;
                    }
                    // The admin's current location, position and facing, is passed to setLobby.
                    lobbyManager.setLobby(player.getLocation());
                    MessageUtils.send(player, "lobby.definido");
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            case "firstslobby":
                // Same flow as lobby, but for the separate first-lobby location, and it reuses the
                // same not-defined and teleported messages.
                if (sender instanceof Player player) {
                    Location firstLobby = lobbyManager.getFirstLobby();
                    if (firstLobby == null) {
                        MessageUtils.send(player, "lobby.nao-definido");
                        return true;
                    }
                    player.teleport(firstLobby);
                    MessageUtils.send(player, "lobby.teleportado");
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            case "setfirstslobby":
                if (sender instanceof Player player) {
                    if (!PermissionUtils.has(player, "rp.admin.setfirstslobby")) {
                        MessageUtils.send(player, "geral.sem-permissao", java.util.Map.of("perm", "rp.admin.setfirstslobby"));
                        return true;
                    }
                    // Uses the same lobby.definido confirmation as setlobby.
                    lobbyManager.setFirstLobby(player.getLocation());
                    MessageUtils.send(player, "lobby.definido");
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                }
                return true;

            // Any unrecognized subcommand, such as a typo, lands here.
            default:
                MessageUtils.send(sender, "rp.comando-desconhecido");
                return true;
        }
    }

    /**
     * True for any non-player sender such as the console, and for players only when they are op.
     */
    private boolean isOp(CommandSender sender) {
        return !(sender instanceof Player p) || p.isOp();
    }
}
