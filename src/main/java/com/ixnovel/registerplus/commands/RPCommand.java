/*
 * Handles the plugin's main command by dispatching on the first argument (matched
 * case-insensitively) to help, account reset, reload, status, password and e-mail change menus,
 * and lobby teleport or set. Reset and status share one lookup that turns a typed name or UUID
 * into a player UUID, trying an online player, then the stored players config, then a raw UUID.
 * All feedback goes through MessageUtils keys, and every branch returns true.
 */
package com.ixnovel.registerplus.commands;

import com.ixnovel.registerplus.RegisterPlus;
import com.ixnovel.registerplus.gui.TrocarEmailGUI;
import com.ixnovel.registerplus.gui.TrocarSenhaGUI;
import com.ixnovel.registerplus.storage.PlayerData;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.utils.PermissionUtils;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RPCommand implements CommandExecutor {
    private final RegisterPlus plugin;
    /**
     * Fetched once from the plugin at construction and reused by reset and status for registration
     * checks, removal and loading.
     */
    private final PlayerStorage storage;

    public RPCommand(RegisterPlus plugin) {
        this.plugin = plugin;
        this.storage = plugin.getPlayerStorage();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command with no subcommand only sends a hint; args[0] below is safe because of
        // this check.
        if (args.length == 0) {
            MessageUtils.send(sender, "rp.ajuda-sugestao");
            return true;
        }

        // Lowercasing lets "Reset" and "RESET" reach the same case.
        String sub = args[0].toLowerCase();
        // Fetched up front for every subcommand, though only the four lobby cases use it.
        var lobbyManager = plugin.getLobbyManager();

        switch (sub) {
            case "help" -> {
                MessageUtils.send(sender, "rp.ajuda-titulo");
                // Sends the numbered keys rp.comando-1 through rp.comando-11, eleven lines in all;
                // adding a help line means raising the bound.
                for (int i = 1; i <= 11; i++) MessageUtils.send(sender, "rp.comando-" + i);
                if (isOp(sender)) {
                    MessageUtils.send(sender, "rp.comando-reload");
                }
                return true;
            }
			case "emailchange" -> {
					if (sender instanceof Player p) {
						// The change menu opens only for players whose UUID the plugin reports as
						// logged in.
						if (!plugin.isLogged(p.getUniqueId())) {
							MessageUtils.send(p, "geral.precisa-estar-logado");
							return true;
						}
						TrocarEmailGUI.abrir(p, plugin);
						return true;
					}
					else {
						MessageUtils.send(sender, "geral.comando-apenas-jogador");
						return true;
					}
				} case "reset" -> {
					// Console and players alike go through the permission check; the target must
					// be the single second argument.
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

					// 1. Tenta encontrar jogador online
					Player alvo = Bukkit.getPlayerExact(nome);
					// An online player with that exact name wins, and their UUID is used even if
					// storage has no record for it.
					if (alvo == null) {
						// 2. Tenta encontrar jogador offline via config de jogadores (campo "nome")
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
						uuid = alvo.getUniqueId(); // Jogador está online
					}

					// 3. Como fallback, tenta via UUID direto
					if (uuid == null) {
						try {
							UUID possibleUUID = UUID.fromString(nome);
							if (storage.isRegistered(possibleUUID)) {
								uuid = possibleUUID;
							}
						} catch (Exception ignored) {}
					}

					// Verifica se conseguiu identificar o UUID corretamente
					if (uuid == null) {
						MessageUtils.send(sender, "rp.reset-nao-encontrado");
						return true;
					}

					// Remove registro e atualiza arquivo
					storage.removePlayer(uuid);
					plugin.savePlayersConfig();

					// Se estiver online, kicka
					Player online = Bukkit.getPlayer(uuid);
					if (online != null) {
						online.kickPlayer("\u00a7cSua conta foi resetada pelo administrador.");
					}

					// Mensagem de sucesso
					MessageUtils.send(sender, "rp.reset-sucesso", java.util.Map.of("nome", nome));

					return true;
				} case "reload" -> {
					// Uses isOp below, so the console always passes and players need operator
					// status.
					if (!isOp(sender)) {
						MessageUtils.send(sender, "geral.sem-permissao");
						return true;
					}
					// Player data is reloaded before the language, and the confirmation is sent
					// after both.
					plugin.reloadPlayersConfig();
					plugin.reloadPluginLanguage();
					MessageUtils.send(sender, "config-recarregada");
					return true;
				}
            case "passwordchange" -> {
                if (sender instanceof Player player) {
                    if (!plugin.isLogged(player.getUniqueId())) {
                        MessageUtils.send(player, "geral.precisa-estar-logado");
                        return true;
                    }
                    TrocarSenhaGUI.abrir(player, plugin);
                    return true;
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                    return true;
                }
            }
            case "lobby" -> {
                if (sender instanceof Player player) {
                    // With no lobby set the player gets a notice and stays where they are.
                    Location lobby = lobbyManager.getLobby();
                    if (lobby == null) {
                        MessageUtils.send(player, "lobby.nao-definido");
                        return true;
                    }
                    player.teleport(lobby);
                    MessageUtils.send(player, "lobby.teleportado");
                    return true;
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                    return true;
                }
            }
            case "setlobby" -> {
                if (sender instanceof Player player) {
                    if (!PermissionUtils.has(player, "rp.admin.setlobby")) {
                        MessageUtils.send(player, "geral.sem-permissao", java.util.Map.of("perm", "rp.admin.setlobby"));
                        return true;
                    }
                    // The lobby becomes the admin's exact current location, including facing
                    // direction.
                    lobbyManager.setLobby(player.getLocation());
                    MessageUtils.send(player, "lobby.definido");
                    return true;
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                    return true;
                }
            }
            case "firstslobby" -> {
                if (sender instanceof Player player) {
                    // Same flow as "lobby", but for the separate first-join lobby location.
                    Location firstLobby = lobbyManager.getFirstLobby();
                    if (firstLobby == null) {
                        MessageUtils.send(player, "lobby.nao-definido");
                        return true;
                    }
                    player.teleport(firstLobby);
                    MessageUtils.send(player, "lobby.teleportado");
                    return true;
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                    return true;
                }
            }
            case "setfirstslobby" -> {
                if (sender instanceof Player player) {
                    if (!PermissionUtils.has(player, "rp.admin.setfirstslobby")) {
                        MessageUtils.send(player, "geral.sem-permissao", java.util.Map.of("perm", "rp.admin.setfirstslobby"));
                        return true;
                    }
                    lobbyManager.setFirstLobby(player.getLocation());
                    MessageUtils.send(player, "lobby.definido");
                    return true;
                } else {
                    MessageUtils.send(sender, "geral.comando-apenas-jogador");
                    return true;
                }
            }
			case "status" -> {
					if (!PermissionUtils.has(sender, "rp.admin.status")) {
						MessageUtils.send(sender, "rp.status-sem-permissao");
						return true;
					}
					// The lookup below repeats the reset lookup step for step, with
					// status-specific not-found messages.
					if (args.length != 2) {
						MessageUtils.send(sender, "rp.status-uso");
						return true;
					}
					String nome = args[1];
					UUID uuid = null;

					// 1. Tenta encontrar jogador online
					Player alvo = Bukkit.getPlayerExact(nome);
					if (alvo == null) {
						// 2. Tenta encontrar jogador offline via config de jogadores (campo "nome")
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
						uuid = alvo.getUniqueId(); // Jogador está online
					}

					// 3. Como fallback, tenta via UUID direto
					if (uuid == null) {
						try {
							UUID possibleUUID = UUID.fromString(nome);
							if (storage.isRegistered(possibleUUID)) {
								uuid = possibleUUID;
							}
						} catch (Exception ignored) {}
					}

					// Verifica se conseguiu identificar o UUID corretamente
					if (uuid == null) {
						MessageUtils.send(sender, "rp.status-nao-encontrado");
						return true;
					}

					// Coleta status do jogador
					PlayerData dados = storage.loadPlayer(uuid);
					// A UUID can be found in config or online yet have no loadable record, which
					// also reports not found.
					if (dados == null) {
						MessageUtils.send(sender, "rp.status-nao-encontrado");
						return true;
					}
					String nick = dados.getNick() != null ? dados.getNick() : "N/A";
					String ipAtual = dados.getIpAtual() != null ? dados.getIpAtual() : "N/A";
					String email = dados.getEmail();
					java.util.List<String> ipsAntigos = dados.getIpsAntigos();
					long dataRegistro = dados.getDataRegistro();
					long ultimoLogin = dados.getUltimoLogin();
					// A player counts as logged in when the plugin's not-logged set lacks their
					// UUID, so offline players also show as logged.
					boolean logado = !plugin.getPlayerNotLogged().contains(uuid);

					// Formatar datas
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					// A stored time of 0 (for example a last login that never happened) prints
					// "N/A" instead of the 1970 epoch date.
					String dataRegistroFmt = dataRegistro > 0 ? sdf.format(new java.util.Date(dataRegistro)) : "N/A";
					String ultimoLoginFmt = ultimoLogin > 0 ? sdf.format(new java.util.Date(ultimoLogin)) : "N/A";

					// Informações condicionais
					MessageUtils.send(sender, "rp.status-titulo");
					MessageUtils.send(sender, "rp.status-nome", java.util.Map.of("nome", nick));
					MessageUtils.send(sender, "rp.status-ip", java.util.Map.of("ip", ipAtual));
					MessageUtils.send(sender, logado ? "rp.status-logado" : "rp.status-nao-logado");
					if (email != null && !email.isEmpty()) {
						MessageUtils.send(sender, "rp.status-email", java.util.Map.of("email", email));
					} else {
						// An empty string stands in for a null e-mail because Map.of rejects null
						// values.
						MessageUtils.send(sender, "rp.status-sem-email", java.util.Map.of("email", email != null ? email : ""));
					}
					MessageUtils.send(sender, "rp.status-data-registro", java.util.Map.of("data_registro", dataRegistroFmt));
					MessageUtils.send(sender, "rp.status-ultimo-login", java.util.Map.of("ultimo_login", ultimoLoginFmt));
					// The past-IP line is omitted when the list is null or empty; otherwise IPs
					// are joined as "a, b, c".
					if (ipsAntigos != null && !ipsAntigos.isEmpty()) {
						MessageUtils.send(sender, "rp.status-ips", java.util.Map.of("ips", String.join(", ", ipsAntigos)));
					}
					return true;
				}
            default -> {
                MessageUtils.send(sender, "rp.comando-desconhecido");
                return true;
            }
        }
    }

    /**
     * Non-player senders such as the console always count as operators; players count only if
     * flagged op.
     */
    private boolean isOp(CommandSender sender) {
        return !(sender instanceof Player p) || p.isOp();
    }
}
