/*
 * Bootstraps the plugin and holds its shared state. On enable it fills in missing config keys,
 * opens players.yml, picks a storage backend from config and builds the shared managers. It then
 * registers the commands and listeners, which later reach all of this through the static instance.
 * It also owns two UUID sets: players who have not logged in yet and players changing their
 * password. Login and logout handlers edit these sets in place through the getters. The order of
 * steps in onEnable matters, because each later step reads what an earlier one created.
 */
package com.ixnovel.registerplus;

import com.ixnovel.registerplus.commands.AddEmailCommand;
import com.ixnovel.registerplus.commands.LoginCommand;
import com.ixnovel.registerplus.commands.LogoutCommand;
import com.ixnovel.registerplus.commands.RPCommand;
import com.ixnovel.registerplus.commands.RegisterCommand;
import com.ixnovel.registerplus.gui.ChatInputManager;
import com.ixnovel.registerplus.gui.EmailInputManager;
import com.ixnovel.registerplus.gui.TrocarEmailInventoryListener;
import com.ixnovel.registerplus.gui.TrocarEmailListener;
import com.ixnovel.registerplus.gui.TrocarSenhaInventoryListener;
import com.ixnovel.registerplus.gui.TrocarSenhaListener;
import com.ixnovel.registerplus.listeners.JoinSoundListener;
import com.ixnovel.registerplus.listeners.TwoFAGUIListener;
import com.ixnovel.registerplus.lobby.LobbyManager;
import com.ixnovel.registerplus.session.LoginAttemptManager;
import com.ixnovel.registerplus.session.PlayerActivityListener;
import com.ixnovel.registerplus.session.SessaoManager;
import com.ixnovel.registerplus.storage.MySQLPlayerStorage;
import com.ixnovel.registerplus.storage.PlayerStorage;
import com.ixnovel.registerplus.storage.PostgreSQLPlayerStorage;
import com.ixnovel.registerplus.storage.SQLitePlayerStorage;
import com.ixnovel.registerplus.storage.YamlPlayerStorage;
import com.ixnovel.registerplus.utils.LanguageManager;
import com.ixnovel.registerplus.utils.MessageUtils;
import com.ixnovel.registerplus.verification.EmailVerificationManager;
import com.ixnovel.registerplus.verification.TwoFAGUIManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RegisterPlus extends JavaPlugin {

    /**
     * Set first thing in onEnable. Command executors read it in their field initializers, so it
     * must be non-null before any of them is constructed.
     */
    private static RegisterPlus instance;

    private File playersFile;
    private FileConfiguration playersConfig;

    /**
     * UUIDs of players who must still authenticate. isLogged is just the negation of membership,
     * so a UUID that was never added counts as logged in.
     */
    private final Set<UUID> notLoggedPlayers = new HashSet<>();
    /**
     * Handed out by getChangingPassword as the live set, so callers add and remove entries
     * directly.
     */
    private final Set<UUID> changingPassword = new HashSet<>();

    private PlayerStorage playerStorage;
    private EmailInputManager emailInputManager;
    private TwoFAGUIManager twoFAGUIManager;
    private SenhaChangeHandler senhaChangeHandler;
    private LobbyManager lobbyManager;
    private SessaoManager sessaoManager;
    private LoginAttemptManager loginAttemptManager;
    private EmailVerificationManager emailVerificationManager;
    private ChatInputManager chatInputManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // Runs before anything reads max-login-attempts, login-block-time-minutes or
        // database.type, so those reads see the filled-in values.
        loadMissingConfigDefaults();
        // Must come before setupPlayerStorage, because the YAML backend is built from
        // playersConfig and playersFile. That includes the fallback path taken on a database
        // error.
        createPlayersConfig();

        // Store: YAML ou SQL
        setupPlayerStorage();

        // Utilitários e gerenciadores
        this.languageManager = new LanguageManager(this);
        MessageUtils.setup(getLogger());
        this.twoFAGUIManager = new TwoFAGUIManager(this);
        this.lobbyManager = new LobbyManager(this);
        this.sessaoManager = new SessaoManager(this);
        // Block time is configured in minutes and converted to milliseconds. With the default of
        // 300 that is 300 × 60 × 1000 = 18,000,000 ms.
        this.loginAttemptManager = new LoginAttemptManager(
                getConfig().getInt("max-login-attempts", 5),
                getConfig().getLong("login-block-time-minutes", 300) * 60L * 1000L
        );
        this.emailVerificationManager = new EmailVerificationManager();
        this.senhaChangeHandler = new SenhaChangeHandler(this);
        this.chatInputManager = new ChatInputManager(this);
        this.emailInputManager = new EmailInputManager(this);


        // Comandos
        getCommand("login").setExecutor(new LoginCommand());
        // Executors are created only here, after storage and managers exist. LoginCommand,
        // LogoutCommand and AddEmailCommand copy the storage or lobby manager into final fields
        // when constructed, so building them earlier would leave those fields null.
        getCommand("register").setExecutor(new RegisterCommand());
        getCommand("addemail").setExecutor(new AddEmailCommand());
        getCommand("rp").setExecutor(new RPCommand(this));
        getCommand("logout").setExecutor(new LogoutCommand());

        // Listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerActivityListener(this), this);
        getServer().getPluginManager().registerEvents(new JoinSoundListener(), this);
        getServer().getPluginManager().registerEvents(new TwoFAGUIListener(), this);
        getServer().getPluginManager().registerEvents(new TrocarSenhaListener(this), this);
        getServer().getPluginManager().registerEvents(new TrocarSenhaInventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new TrocarEmailListener(this), this);
        getServer().getPluginManager().registerEvents(new TrocarEmailInventoryListener(this), this);

        getLogger().info("✅ RegisterPlus ativado com sucesso.");
    }


    @Override
    public void onDisable() {
        // Storage is still null if onEnable stopped before setupPlayerStorage, hence the check
        // before closing.
        if (playerStorage != null) playerStorage.close();
        getLogger().info("RegisterPlus desativado.");
    }

    public static RegisterPlus getInstance() {
        return instance;
    }

    private void setupPlayerStorage() {
        // The type is lowercased so values like "MySQL" or "SQLITE" still match. Any unrecognised
        // value, including the default "yaml", falls to the YAML branch.
        String tipo = getConfig().getString("database.type", "yaml").toLowerCase();
        try {
            switch (tipo) {
                case "mysql":
                    String host = getConfig().getString("database.host", "localhost");
                    int port = getConfig().getInt("database.port", 3306);
                    String db = getConfig().getString("database.name", "registerplus");
                    String user = getConfig().getString("database.user", "root");
                    String pass = getConfig().getString("database.password", "");
                    String url = "jdbc:mysql://" + host + ":" + port + "/" + db + "?useSSL=false&allowPublicKeyRetrieval=true";
                    Connection con = DriverManager.getConnection(url, user, pass);
                    playerStorage = new MySQLPlayerStorage(con);
                    getLogger().info("Usando armazenamento MySQL.");
                    break;

                case "sqlite":
                    // The SQLite file path is resolved inside the plugin data folder, not the
                    // server root.
                    String dbFile = getDataFolder() + File.separator + getConfig().getString("database.sqlite-file", "database.db");
                    String urlSqlite = "jdbc:sqlite:" + dbFile;
                    Connection conn = DriverManager.getConnection(urlSqlite);
                    playerStorage = new SQLitePlayerStorage(conn);
                    getLogger().info("Usando armazenamento SQLite.");
                    break;

                case "postgresql":
                // Both spellings select PostgreSQL. Its default port (5432) and user differ from
                // the MySQL branch.
                case "postgres":
                    String hostPg = getConfig().getString("database.host", "localhost");
                    int portPg = getConfig().getInt("database.port", 5432);
                    String dbPg = getConfig().getString("database.name", "registerplus");
                    String userPg = getConfig().getString("database.user", "postgres");
                    String passPg = getConfig().getString("database.password", "");
                    String urlPg = "jdbc:postgresql://" + hostPg + ":" + portPg + "/" + dbPg;
                    Connection conPg = DriverManager.getConnection(urlPg, userPg, passPg);
                    playerStorage = new PostgreSQLPlayerStorage(conPg);
                    getLogger().info("Usando armazenamento PostgreSQL.");
                    break;

                default:
                    playerStorage = new YamlPlayerStorage(playersConfig, playersFile);
                    getLogger().info("Usando armazenamento YAML (default).");
                    break;
            }
        } catch (Exception ex) {
            // Any failure in the switch, such as a missing JDBC driver or a refused connection,
            // degrades to YAML storage so the plugin still enables. The cause is only logged.
            getLogger().severe("❌ Falha ao conectar com banco de dados (" + tipo + "). Usando YAML.");
            ex.printStackTrace();
            playerStorage = new YamlPlayerStorage(playersConfig, playersFile);
        }
    }

    public PlayerStorage getPlayerStorage() {
        return playerStorage;
    }

    /**
     * Writes built-in defaults for keys absent from config.yml. The file is saved once at the end,
     * and only when at least one key was added.
     */
    private void loadMissingConfigDefaults() {
        boolean changed = false;

        if (!getConfig().isSet("session-timeout-minutes")) {
            getConfig().set("session-timeout-minutes", 5);
            changed = true;
        }

        if (!getConfig().isSet("max-login-attempts")) {
            getConfig().set("max-login-attempts", 5);
            changed = true;
        }

        if (!getConfig().isSet("login-block-time-minutes")) {
            getConfig().set("login-block-time-minutes", 300);
            changed = true;
        }

        // This tests for the whole section, so an existing email-verification section without an
        // enabled key is left alone. LoginCommand then falls back to its own default of true.
        if (!getConfig().isConfigurationSection("email-verification")) {
            getConfig().set("email-verification.enabled", true);
            changed = true;
        }

        if (!getConfig().isSet("database.type")) {
            getConfig().set("database.type", "yaml");
            changed = true;
        }

        if (changed) {
            saveConfig();
            getLogger().warning("⚠️ Algumas configurações estavam ausentes no config.yml e foram adicionadas automaticamente.");
        }
    }

    private void createPlayersConfig() {
        playersFile = new File(getDataFolder(), "players.yml");
        // If creating the file fails, the error is logged and loading below still goes ahead.
        if (!playersFile.exists()) {
            try {
                playersFile.getParentFile().mkdirs();
                playersFile.createNewFile();
                getLogger().info("✅ Arquivo players.yml criado com sucesso.");
            } catch (IOException e) {
                getLogger().severe("❌ Falha ao criar o arquivo players.yml.");
                e.printStackTrace();
            }
        }
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
    }

    public FileConfiguration getPlayersConfig() {
        return playersConfig;
    }

    public void savePlayersConfig() {
        try {
            playersConfig.save(playersFile);
        } catch (IOException e) {
            getLogger().severe("❌ Erro ao salvar players.yml.");
            e.printStackTrace();
        }
    }

    /**
     * Loads into the existing configuration object instead of creating a new one. The same object
     * passed to the YAML storage is therefore the one refreshed.
     */
    public void reloadPlayersConfig() {
        try {
            playersConfig.load(playersFile);
        } catch (Exception e) {
            getLogger().severe("❌ Erro ao recarregar players.yml.");
            e.printStackTrace();
        }
    }

    /**
     * Returns the live set, not a copy. LoginCommand and LogoutCommand add and remove UUIDs
     * through it.
     */
    public Set<UUID> getPlayerNotLogged() {
        return notLoggedPlayers;
    }

    public Set<UUID> getChangingPassword() {
        return changingPassword;
    }

    public SenhaChangeHandler getSenhaChangeHandler() {
        return senhaChangeHandler;
    }

    public LobbyManager getLobbyManager() {
        return lobbyManager;
    }

    public SessaoManager getSessaoManager() {
        return sessaoManager;
    }

    public LoginAttemptManager getLoginAttemptManager() {
        return loginAttemptManager;
    }

    public EmailVerificationManager getEmailVerificationManager() {
        return emailVerificationManager;
    }

    public boolean isLogged(UUID uuid) {
        return !notLoggedPlayers.contains(uuid);
    }

    public TwoFAGUIManager getTwoFAGUIManager() {
        return twoFAGUIManager;
    }
    public ChatInputManager getChatInputManager() {
        return chatInputManager;
    }
    public EmailInputManager getEmailInputManager() {
        return emailInputManager;
    }
    /**
     * Declared here but assigned early in onEnable, before any manager is constructed.
     */
    private LanguageManager languageManager;
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    /**
     * Recarrega a configuração principal e os arquivos de idioma.
     */
    public void reloadPluginLanguage() {
        // config.yml is re-read first, then the language files. MessageUtils is set up again
        // afterwards so message lookups follow the reload.
        reloadConfig();
        languageManager.reload();
        // atualiza também no MessageUtils
        MessageUtils.setup(getLogger());
    }




}
