/*
 * Main plugin class for a prison server. onEnable brings bundled YAML files up to date and loads
 * the messages, gang settings, data, rankup, prestige and mines files. It stops early if no Vault
 * economy is found. Otherwise it builds the managers, listeners, GUIs and command executors,
 * passing each one this plugin and the shared managers it needs. The in-memory data.yml
 * (dataConfig) is shared by the rank, prestige and multiplier code and by the blocks-mined and
 * pickaxe-level accessors. Other classes reach the plugin through getInstance. reloadAllConfigs
 * re-reads the files and pushes them into the live managers, and onDisable saves each manager that
 * was created before writing data.yml.
 */
package me.welvozo.trustPrisonCore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.CorruptedBalancePlaceholderHook;
import me.welvozo.trustPrisonCore.Hooks.GangPlaceholderHook;
import me.welvozo.trustPrisonCore.Hooks.PlaceholderHook;
import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.Pickaxe.CustomEnchants;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeBlockRewardListener;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeCommand;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeEnchantGUI;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeJoinListener;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeManager;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeMineListener;
import me.welvozo.trustPrisonCore.Pickaxe.PickaxeProtectionListener;
import me.welvozo.trustPrisonCore.TokenSystem.TokenCommand;
import me.welvozo.trustPrisonCore.TokenSystem.TokenManager;
import me.welvozo.trustPrisonCore.VersionChecker.LangCommand;
import me.welvozo.trustPrisonCore.VersionChecker.StartupLogger;
import me.welvozo.trustPrisonCore.VersionChecker.VersionChecker;
import me.welvozo.trustPrisonCore.backpack.BackpackCommand;
import me.welvozo.trustPrisonCore.backpack.BackpackDataManager;
import me.welvozo.trustPrisonCore.backpack.BackpackEnchantClickListener;
import me.welvozo.trustPrisonCore.backpack.BackpackJoinListener;
import me.welvozo.trustPrisonCore.backpack.BackpackListener;
import me.welvozo.trustPrisonCore.backpack.BackpackMainClickListener;
import me.welvozo.trustPrisonCore.backpack.BackpackManager;
import me.welvozo.trustPrisonCore.backpack.BackpackMineListener;
import me.welvozo.trustPrisonCore.backpack.BackpackProtectionListener;
import me.welvozo.trustPrisonCore.backpack.BackpackStorageGUI;
import me.welvozo.trustPrisonCore.corruptedbalance.CBCommandRouter;
import me.welvozo.trustPrisonCore.corruptedbalance.CorruptedBalanceManager;
import me.welvozo.trustPrisonCore.extras.MinedBlocksCommand;
import me.welvozo.trustPrisonCore.extras.ReloadCommand;
import me.welvozo.trustPrisonCore.extras.TpcCommandRouter;
import me.welvozo.trustPrisonCore.extras.TpcTabCompleter;
import me.welvozo.trustPrisonCore.gangs.DrugHarvestorManager;
import me.welvozo.trustPrisonCore.gangs.GangCommandRouter;
import me.welvozo.trustPrisonCore.gangs.GangGUIListener;
import me.welvozo.trustPrisonCore.gangs.GangHelpCommand;
import me.welvozo.trustPrisonCore.gangs.GangHomeManager;
import me.welvozo.trustPrisonCore.gangs.GangInfoGUI;
import me.welvozo.trustPrisonCore.gangs.GangIslandDrugListener;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.gangs.GangMembersGUI;
import me.welvozo.trustPrisonCore.gangs.GangRegionListener;
import me.welvozo.trustPrisonCore.gangs.GangSettings;
import me.welvozo.trustPrisonCore.gangs.GangValueGUI;
import me.welvozo.trustPrisonCore.gangs.GangValueGUIListener;
import me.welvozo.trustPrisonCore.gangs.gui.GangMainGUIListener;
import me.welvozo.trustPrisonCore.gangs.gui.GangShopMenuListener;
import me.welvozo.trustPrisonCore.gangs.gui.GangTopGUIListener;
import me.welvozo.trustPrisonCore.gangs.gui.ShopGUIListener;
import me.welvozo.trustPrisonCore.gangs.value.ValueBlockGUI;
import me.welvozo.trustPrisonCore.gangs.value.ValueBlockGUIListener;
import me.welvozo.trustPrisonCore.gangs.value.ValueBlockManager;
import me.welvozo.trustPrisonCore.integration.PrestigeWarpPermissionBridge;
import me.welvozo.trustPrisonCore.integration.WarpPermissionBridge;
import me.welvozo.trustPrisonCore.mines.DropSettingsGUIListener;
import me.welvozo.trustPrisonCore.mines.MinePriceManager;
import me.welvozo.trustPrisonCore.mines.MineSettingsGUIListener;
import me.welvozo.trustPrisonCore.mines.MineSettingsPerMineGUIListener;
import me.welvozo.trustPrisonCore.mines.MineSettingsPerMineHandler;
import me.welvozo.trustPrisonCore.mines.MineSettingsResetHandler;
import me.welvozo.trustPrisonCore.mines.MineShopsGUIListener;
import me.welvozo.trustPrisonCore.mines.MineUtils;
import me.welvozo.trustPrisonCore.mines.MinesAddBlock;
import me.welvozo.trustPrisonCore.mines.MinesCommandRouter;
import me.welvozo.trustPrisonCore.mines.MinesCreate;
import me.welvozo.trustPrisonCore.mines.MinesDelete;
import me.welvozo.trustPrisonCore.mines.MinesList;
import me.welvozo.trustPrisonCore.mines.MinesReset;
import me.welvozo.trustPrisonCore.mines.MinesSettings;
import me.welvozo.trustPrisonCore.mines.MinesShop;
import me.welvozo.trustPrisonCore.mines.MinesWand;
import me.welvozo.trustPrisonCore.pouches.PouchDropListener;
import me.welvozo.trustPrisonCore.pouches.PouchListener;
import me.welvozo.trustPrisonCore.pouches.PouchManager;
import me.welvozo.trustPrisonCore.pouches.PouchesCommand;
import me.welvozo.trustPrisonCore.prestige.PrestigeCommand;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;
import me.welvozo.trustPrisonCore.prestige.PrestigeSetCommand;
import me.welvozo.trustPrisonCore.rankup.ChatFormatter;
import me.welvozo.trustPrisonCore.rankup.RankExtras;
import me.welvozo.trustPrisonCore.rankup.RankManager;
import me.welvozo.trustPrisonCore.rankup.RankProgressBar;
import me.welvozo.trustPrisonCore.rankup.RankupCommand;
import me.welvozo.trustPrisonCore.utils.AutoPickup;
import me.welvozo.trustPrisonCore.utils.AutoSellCommand;
import me.welvozo.trustPrisonCore.utils.HelpCommand;
import me.welvozo.trustPrisonCore.utils.MaxProgressionCommand;
import me.welvozo.trustPrisonCore.utils.MessageUtils;
import me.welvozo.trustPrisonCore.utils.MultiplierCommand;
import me.welvozo.trustPrisonCore.utils.WithdrawCommand;
import me.welvozo.trustPrisonCore.utils.YamlAutoUpdater;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TrustPrisonCore extends JavaPlugin {
    private File minesFile;
    private File rankupFile;
    private File prestigeFile;
    private File dataFile;
    private FileConfiguration minesConfig;
    private FileConfiguration rankupConfig;
    private FileConfiguration prestigeConfig;
    /**
     * In-memory copy of data.yml, handed to RankManager, PrestigeManager and MultiplierCommand at
     * enable time and read by the per-player accessors near the end of the class; it reaches disk
     * only through saveDataFile.
     */
    private FileConfiguration dataConfig;
    private RankManager rankManager;
    private PrestigeManager prestigeManager;
    private AutoSellCommand autoSellCommand;
    private MultiplierCommand multiplierCommand;
    private TokenCommand tokenCommand;
    private BackpackDataManager backpackDataManager;
    private TokenManager tokenManager;
    private FileConfiguration messages;
    private PouchManager pouchManager;
    private PickaxeManager pickaxeManager;
    private PickaxeJoinListener pickaxeJoinListener;
    private PickaxeCommand pickaxeCommand;
    /**
     * Built in onEnable, and also built on demand by getPickaxeGivenKey, so that getter returns a
     * key even if it runs before onEnable has set this field.
     */
    private NamespacedKey pickaxeGivenKey;
    private NamespacedKey backpackGivenKey;
    private MineUtils mineUtils;
    /**
     * Assigned partway through onEnable, so getInstance returns null before that point.
     */
    private static TrustPrisonCore instance;
    private CustomEnchants customEnchants;
    private MinePriceManager minePriceManager;
    private WarpPermissionBridge warpPermissionBridge;
    private PrestigeWarpPermissionBridge prestigeWarpBridge;
    private BackpackManager backpackManager;
    private MinesSettings minesSettings;
    private MinesShop minesShop;
    private MineSettingsResetHandler resetHandler;
    private PickaxeBlockRewardListener pickaxeBlockRewardListener;

    private GangManager gangManager;
    private File gangSettingsFile;
    private FileConfiguration gangSettingsConfig;

    // Object-based settings loaded from YAML
    private GangSettings gangSettings;
    private me.welvozo.trustPrisonCore.gangs.GangHomeManager gangHomeManager;
    private me.welvozo.trustPrisonCore.gangs.GangRegionListener gangRegionListener;
    private CorruptedBalanceManager corruptedBalanceManager;
    private me.welvozo.trustPrisonCore.gangs.DrugHarvestorManager drugHarvestorManager;
    private PickaxeEnchantGUI pickaxeEnchantGUI;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml into the data folder only when it is absent, so the
        // updater pass below and the language lookup in loadMessages work on a file on disk.
        saveDefaultConfig(); // config.yml
        // Files are brought up to date before they are loaded below
        String[] configs = {"config.yml", "messages/messages_en.yml", "prestigerank.yml", "rankup.yml", "gangs/gangsettings.yml"};
        // Each of the five resources is passed to the updater in turn, and printSummary runs only
        // after all of them.
        for (String cfg : configs) {
            YamlAutoUpdater.update(this, cfg);
        }
        YamlAutoUpdater.printSummary(this);
        // Must follow the update loop because loadMessages reads the language key from config.yml.
        loadMessages(); // messages/messages_<language>.yml
        loadGangFiles(); // gangsettings.yml
        // GangSettings is built before any manager uses it
        gangSettings = new GangSettings(gangSettingsConfig);
        instance = this;
        getLogger().info("Loading TrustPrisonCore...");

        pickaxeGivenKey = new NamespacedKey(this, "custom_pickaxe_given");
        backpackGivenKey = new NamespacedKey(this, "backpackGiven");

        // The data file and the rankup, prestige and mines configs are loaded before any manager
        // is built: RankManager, PrestigeManager and MultiplierCommand take dataConfig or these
        // configs, and reloadMinesConfig creates the mineUtils that PickaxeEnchantGUI receives
        // further down.
        setupDataFile();
        loadRankupConfig();
        loadPrestigeConfig();
        reloadMinesConfig();

        // If Vault setup fails, the plugin is disabled and onEnable returns here. Every manager
        // assigned after this line then stays null, which is why onDisable and reloadAllConfigs
        // check for null before using them.
        if (!VaultHook.setupVault()) {
            getLogger().severe("Vault or economy plugin not found. Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The three PlaceholderAPI hooks are registered only when that plugin is installed, so its
        // classes are touched only when it is present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderHook(this).register();
            new CorruptedBalancePlaceholderHook(this).register();
            new GangPlaceholderHook(this).register();
            getLogger().info("Registered PlaceholderAPI placeholders: %tpc_tokens%, %tpc_rank%, %tpc_prestige%, %tpc_corruptedbalance%, %corruptedbalance%, %gang_bank%, %gang_members%, %gang_leader%.");
        }

        StartupLogger.logStartup(this);
        // Checks a remote version file for a newer release of the plugin.
        VersionChecker.checkForUpdates(this, "https://updates.example/raw/version");

        // Each manager is constructed on the shared dataConfig and then given its rank or prestige
        // list through reload, the same call reloadAllConfigs makes later. getPrestigeConfig
        // returns prestigeConfig, so the prestige manager receives that config both at
        // construction and in reload.
        rankManager = new RankManager(dataConfig);
        rankManager.reload(rankupConfig);
        prestigeManager = new PrestigeManager(getPrestigeConfig(), dataConfig);
        prestigeManager.reload(prestigeConfig);

        // Warp permission bridge: applied whenever a player's rank changes
        warpPermissionBridge = new WarpPermissionBridge(this, rankManager);
        // The bridge is created after rankManager because it needs it. The method reference means
        // every rank change goes through warpPermissionBridge.apply with the player's UUID.
        rankManager.setOnRankChange(warpPermissionBridge::apply);

        // Warp permission bridge for prestige list (prestigerank.yml).
        prestigeWarpBridge = new PrestigeWarpPermissionBridge(this, prestigeManager);
        prestigeManager.setOnPrestigeChange(prestigeWarpBridge::apply);
        // An attachment lasts one login, so both bridges apply again on every join
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onJoin(PlayerJoinEvent event) {
                warpPermissionBridge.apply(event.getPlayer().getUniqueId());
                prestigeWarpBridge.apply(event.getPlayer().getUniqueId());
            }
        }, this);

        // Starts the repeating rank progress task. It only needs the plugin, so it does not depend
        // on the managers built below.
        RankProgressBar.startProgressUpdater(this);
        minePriceManager = new MinePriceManager(this);
        minesShop = new MinesShop(this);

        // Initialize Corrupted Balance and Drug Harvesting managers
        corruptedBalanceManager = new CorruptedBalanceManager(this);
        // Both managers are built before the gang classes because GangCommandRouter takes
        // corruptedBalanceManager and GangIslandDrugListener takes drugHarvestorManager.
        drugHarvestorManager = new DrugHarvestorManager(this);

        // Initialize Gang system
        gangManager = new GangManager(this, gangSettings);
        me.welvozo.trustPrisonCore.gangs.GangCommandRouter gangCommandRouter =
                new me.welvozo.trustPrisonCore.gangs.GangCommandRouter(this, gangManager, corruptedBalanceManager);

        // Each command name passed to getCommand must be declared in plugin.yml. Otherwise
        // getCommand returns null and setting the executor throws, ending onEnable at that point.
        getCommand("gang").setExecutor(gangCommandRouter);
        getCommand("ganghelp").setExecutor(new me.welvozo.trustPrisonCore.gangs.GangHelpCommand());

        // Initialize per-gang GUIs
        new me.welvozo.trustPrisonCore.gangs.GangInfoGUI(this, gangManager);
        new me.welvozo.trustPrisonCore.gangs.GangMembersGUI(this, gangManager);
        // Initialize GangGUIListener for in-GUI list item clicks
        new me.welvozo.trustPrisonCore.gangs.GangGUIListener(this, gangManager);

        // Gang value item GUI (/gang value)
        me.welvozo.trustPrisonCore.gangs.GangValueGUI gangValueGUI =
                new me.welvozo.trustPrisonCore.gangs.GangValueGUI(this, gangManager);
        // The listener gets the same GangValueGUI instance created just above, so clicks are
        // matched against that GUI.
        Bukkit.getPluginManager().registerEvents(
                new me.welvozo.trustPrisonCore.gangs.GangValueGUIListener(this, gangManager, gangValueGUI), this);

        // Gang home + gang region
        gangHomeManager = new me.welvozo.trustPrisonCore.gangs.GangHomeManager(this);
        // runTask defers the world and home setup to a later server tick, after onEnable has
        // returned, instead of running it during enable.
        Bukkit.getScheduler().runTask(this, () -> gangHomeManager.initWorldAndHomes());
        gangRegionListener = new me.welvozo.trustPrisonCore.gangs.GangRegionListener(this);

        // Drug harvesting on gang islands
        Bukkit.getPluginManager().registerEvents(
                new me.welvozo.trustPrisonCore.gangs.GangIslandDrugListener(this, gangManager, drugHarvestorManager), this);

        // Value blocks
        me.welvozo.trustPrisonCore.gangs.value.ValueBlockManager valueBlockManager =
                new me.welvozo.trustPrisonCore.gangs.value.ValueBlockManager(this);
        // ValueBlockManager is itself registered as a listener. The same instance is then shared
        // with the GUI and its click listener so all three work on one set of value-block data.
        Bukkit.getPluginManager().registerEvents(valueBlockManager, this);
        me.welvozo.trustPrisonCore.gangs.value.ValueBlockGUI valueBlockGUI =
                new me.welvozo.trustPrisonCore.gangs.value.ValueBlockGUI(this, valueBlockManager);
        Bukkit.getPluginManager().registerEvents(
                new me.welvozo.trustPrisonCore.gangs.value.ValueBlockGUIListener(this, valueBlockManager, valueBlockGUI), this);

        // Register GUI listeners
        Bukkit.getPluginManager().registerEvents(new me.welvozo.trustPrisonCore.gangs.gui.GangTopGUIListener(this, gangManager), this);
        Bukkit.getPluginManager().registerEvents(new me.welvozo.trustPrisonCore.gangs.gui.GangMainGUIListener(this, gangManager), this);
        Bukkit.getPluginManager().registerEvents(new me.welvozo.trustPrisonCore.gangs.gui.ShopGUIListener(this, gangManager), this);
        Bukkit.getPluginManager().registerEvents(new me.welvozo.trustPrisonCore.gangs.gui.GangShopMenuListener(this, gangManager), this);

        // Register Corrupted Balance Command Router
        getCommand("cb").setExecutor(new me.welvozo.trustPrisonCore.corruptedbalance.CBCommandRouter(this));

        // Pickaxe and pouches
        pickaxeManager = new PickaxeManager(this);
        pickaxeJoinListener = new PickaxeJoinListener(this, pickaxeManager);
        pickaxeCommand = new PickaxeCommand(this, pickaxeManager);
        // mineUtils here is the instance created by reloadMinesConfig earlier in onEnable; a later
        // reloadMinesConfig or setMineUtils assigns a new object to the field.
        pickaxeEnchantGUI = new PickaxeEnchantGUI(this, mineUtils);
        pouchManager = new PouchManager(this);
        new PouchListener(this, pouchManager);
        new PouchDropListener(this, pouchManager);
        new PouchesCommand(this, pouchManager);
        pickaxeBlockRewardListener = new PickaxeBlockRewardListener(this);
        new PickaxeMineListener(this);

        // CustomEnchants and the pickaxe join listener are registered explicitly here. The other
        // pickaxe and pouch objects above are only constructed.
        customEnchants = new CustomEnchants(this);
        getServer().getPluginManager().registerEvents(customEnchants, this);
        getServer().getPluginManager().registerEvents(pickaxeJoinListener, this);

        // Multiplier and data
        multiplierCommand = new MultiplierCommand(this, dataConfig, dataFile);
        multiplierCommand.loadMultipliersPublic();

        backpackDataManager = new BackpackDataManager(this);
        tokenManager = new TokenManager(this);

        // Backpacks
        new BackpackJoinListener(this);
        new BackpackMineListener(this);
        new BackpackCommand(this);
        new BackpackListener(this);
        new BackpackMainClickListener(this);
        new BackpackStorageGUI(this);
        new BackpackEnchantClickListener(this);
        new BackpackProtectionListener(this);

        // Autopickup / Prestige
        new AutoPickup(this);
        new PrestigeCommand(this);
        new me.welvozo.trustPrisonCore.prestige.PrestigeSetCommand(this, prestigeManager);
        new MaxProgressionCommand(this, rankManager, prestigeManager);
        new DropSettingsGUIListener(this);

        // AutoSellCommand needs both the rank and prestige managers. It must exist before the
        // autosell restore loop at the end of onEnable, which calls startAutoSellTask on it.
        autoSellCommand = new AutoSellCommand(this, rankManager, prestigeManager);
        // The withdraw command is given to TokenCommand and not registered anywhere else in this
        // class.
        WithdrawCommand withdrawCommand = new WithdrawCommand(this);
        tokenCommand = new TokenCommand(this, withdrawCommand);
        HelpCommand help = new HelpCommand();
        ReloadCommand reload = new ReloadCommand(this);
        LangCommand langCommand = new LangCommand(this);
        MinedBlocksCommand minedBlocksCommand = new MinedBlocksCommand(this);

        // /tpc subcommands are dispatched by this router to the help, reload, pickaxe, language
        // and mined-blocks handlers; tab completion is handled separately by TpcTabCompleter.
        TpcCommandRouter router = new TpcCommandRouter(this, help, reload, pickaxeCommand, langCommand, minedBlocksCommand);
        TpcTabCompleter completer = new TpcTabCompleter();

        getCommand("tpc").setExecutor(router);
        getCommand("tpc").setTabCompleter(completer);

        // Mines
        File dataFolder = getDataFolder();
        // The same data folder File is passed to the mine create, reset, delete, list and
        // add-block handlers, so it is created first if missing.
        if (!dataFolder.exists()) dataFolder.mkdirs();

        MinesWand wand = new MinesWand(this);
        MinesCreate create = new MinesCreate(this, dataFolder);
        MinesReset reset = new MinesReset(this, dataFolder);
        // Delete receives the reset handler instance, so deleting a mine can use the same reset
        // logic as /mines reset.
        MinesDelete delete = new MinesDelete(this, dataFolder, reset);
        MinesList list = new MinesList(dataFolder);
        MinesAddBlock addBlock = new MinesAddBlock(this, dataFolder);
        MinesSettings settings = new MinesSettings(this);
        this.minesSettings = settings;

        getCommand("mines").setExecutor(new MinesCommandRouter(wand, create, delete, reset, list, addBlock, minesShop, settings));

        new MineShopsGUIListener(this);
        new MineSettingsGUIListener(this);

        // One MineSettingsResetHandler wraps the reset command and is shared by the per-mine
        // handler and its GUI listener; it is also exposed through getResetHandler.
        resetHandler = new MineSettingsResetHandler(this, reset);
        MineSettingsPerMineHandler mineSettingsHandler =
                new MineSettingsPerMineHandler(this, resetHandler);


        new MineSettingsPerMineGUIListener(this, mineSettingsHandler, resetHandler);

        // Pickaxe, rank commands and chat
        getCommand("pickaxe").setExecutor(pickaxeCommand);
        // /rankup and /rank both act on the single rankManager built earlier, as does the chat
        // formatter below.
        getCommand("rankup").setExecutor(new me.welvozo.trustPrisonCore.rankup.RankupCommand(rankManager));
        getCommand("rank").setExecutor(new me.welvozo.trustPrisonCore.rankup.RankExtras(rankManager));
        new PickaxeProtectionListener(this);
        getServer().getPluginManager().registerEvents(new ChatFormatter(rankManager, this), this);

        // Restarts autosell for players whose saved level is at least 1. For example,
        // backpacks.<uuid>.autosell: 2 starts a task and adds one to the count. A missing autosell
        // value reads as 0 and is skipped. Every key under backpacks must parse as a UUID, or
        // UUID.fromString throws out of onEnable.
        if (dataConfig.isConfigurationSection("backpacks")) {
            int restored = 0;
            for (String uuidStr : dataConfig.getConfigurationSection("backpacks").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                int autosellLevel = dataConfig.getInt("backpacks." + uuidStr + ".autosell");
                if (autosellLevel >= 1) {
                    autoSellCommand.startAutoSellTask(uuid);
                    restored++;
                }
            }
            getLogger().info("Restored AutoSell for " + restored + " player(s).");
        }

        getLogger().info("TrustPrisonCore has been enabled!");
    }

    @Override
    public void onDisable() {
        // Each save is guarded because onEnable may have returned at the Vault check before these
        // managers were built. saveDataFile runs last, so any changes these calls make to the
        // shared in-memory dataConfig are included in the write to data.yml.
        if (rankManager != null) rankManager.savePlayerRanks();
        if (prestigeManager != null) prestigeManager.savePlayerPrestiges();
        if (multiplierCommand != null) multiplierCommand.saveMultipliers();
        if (tokenCommand != null) tokenCommand.saveTokenBalances();
        if (gangManager != null) gangManager.saveGangSettings();
        // Persist gang home locations
        if (gangHomeManager != null) gangHomeManager.saveAllHomes();
        // Homes are saved before handlePluginDisable runs, so that call cannot act before the home
        // locations are persisted.
        if (gangHomeManager != null) gangHomeManager.handlePluginDisable();
        // Persist the drug harvest state of every online player
        if (drugHarvestorManager != null) {
            // Only players online at shutdown have their drug harvest state saved here.
            for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers())
                drugHarvestorManager.savePlayerState(player);
        }
        saveDataFile();
        getLogger().info("TrustPrisonCore has been disabled.");
    }

    /**
     * Resolves messages_<language>.yml from the lower-cased language key, defaulting to "en". For
     * example, language: DE looks for messages_de.yml. If that file is missing it falls back to
     * messages_en.yml, which is copied from the jar only when it too is absent. MessageUtils.init
     * runs after messages is set.
     */
    private void loadMessages() {
        String language = getConfig().getString("language", "en").toLowerCase();
        File messagesFolder = new File(getDataFolder(), "messages");
        if (!messagesFolder.exists()) messagesFolder.mkdirs();

        File messagesFile = new File(messagesFolder, "messages_" + language + ".yml");
        if (!messagesFile.exists()) {
            messagesFile = new File(messagesFolder, "messages_en.yml");
            if (!messagesFile.exists()) saveResource("messages/messages_en.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        MessageUtils.init(this);
    }

    /**
     * Creates the gangs folder, copies the default gangsettings.yml from the jar only if no file
     * exists, then loads it. Existing server edits are never overwritten.
     */
    private void loadGangFiles() {
        File gangsFolder = new File(getDataFolder(), "gangs");
        if (!gangsFolder.exists()) gangsFolder.mkdirs();

        gangSettingsFile = new File(gangsFolder, "gangsettings.yml");
        if (!gangSettingsFile.exists()) {
            saveResource("gangs/gangsettings.yml", false);
        }

        gangSettingsConfig = YamlConfiguration.loadConfiguration(gangSettingsFile);
    }

    public void reloadMessages() { loadMessages(); }

    private void loadMinesConfig() {
        minesFile = new File(getDataFolder(), "mines.yml");
        if (!minesFile.exists()) saveResource("mines.yml", false);
        minesConfig = YamlConfiguration.loadConfiguration(minesFile);
    }

    /**
     * Copies the default rankup.yml only on first run, then loads it. reloadAllConfigs calls this
     * again to pick up edits.
     */
    private void loadRankupConfig() {
        rankupFile = new File(getDataFolder(), "rankup.yml");
        if (!rankupFile.exists()) saveResource("rankup.yml", false);
        rankupConfig = YamlConfiguration.loadConfiguration(rankupFile);
    }

    /**
     * Same pattern as the rankup loader, for prestigerank.yml.
     */
    private void loadPrestigeConfig() {
        prestigeFile = new File(getDataFolder(), "prestigerank.yml");
        if (!prestigeFile.exists()) saveResource("prestigerank.yml", false);
        prestigeConfig = YamlConfiguration.loadConfiguration(prestigeFile);
    }

    /**
     * Creates an empty data.yml when absent. If creation fails, the stack trace is printed and
     * loading continues anyway.
     */
    private void setupDataFile() {
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Writes the whole in-memory dataConfig. A failure is logged as a warning and not rethrown, so
     * callers cannot tell whether the save succeeded.
     */
    public void saveDataFile() {
        try { dataConfig.save(dataFile); } catch (IOException e) { getLogger().warning("Failed to save data.yml"); }
    }

    /**
     * Writes the in-memory gangSettingsConfig. Like saveDataFile, it only logs a failure and does
     * not rethrow.
     */
    public void saveGangSettingsConfig() {
        try { gangSettingsConfig.save(gangSettingsFile); } catch (IOException e) { getLogger().warning("Failed to save gangsettings.yml"); }
    }

    /**
     * Replaces dataConfig with a fresh read of data.yml, discarding any in-memory changes not yet
     * saved.
     */
    public void reloadDataFile() { dataConfig = YamlConfiguration.loadConfiguration(dataFile); }

    /**
     * Files are re-read first, then each live manager is reloaded from them. rankManager,
     * prestigeManager and AutoPickup are used without null checks, so this should only run after a
     * full onEnable.
     */
    public void reloadAllConfigs() {
        reloadConfig();
        reloadMinesConfig();
        loadRankupConfig();
        loadPrestigeConfig();
        reloadMessages();
        loadGangFiles();

        if (multiplierCommand != null) multiplierCommand.reloadGlobalMultiplier();
        rankManager.reload(rankupConfig);
        prestigeManager.reload(prestigeConfig);
        AutoPickup.getInstance().reload(this); // Reloads autopickup list
        if (autoSellCommand != null) autoSellCommand.reloadTimer(); // Reloads autosell timer
    // Reload gang settings and gang data from file
    if (gangManager != null) {
        // Reloads the gang settings file again and passes the fresh config to the gang manager,
        // which then re-reads its gang data; skipped when the gang system was never built.
        gangSettingsConfig = YamlConfiguration.loadConfiguration(gangSettingsFile);
        gangManager.reloadSettings(gangSettingsConfig);
        gangManager.reloadGangData();
    }

        if (minePriceManager != null) minePriceManager.reload();
        if (pouchManager != null) {
            pouchManager.loadPouches();
            getLogger().info("Pouches reloaded successfully.");
        }
        if (pickaxeManager != null) {
            pickaxeManager.reloadConfigData();
            getLogger().info("Pickaxe config reloaded successfully.");
        }


        getLogger().info("All TrustPrisonCore configs reloaded successfully.");
    }
    
    /**
     * Get player UUID by name from online player (exact match)
     * Returns null if player is not online or name doesn't match exactly
     */
    public UUID getPlayerUUIDByName(String name) {
        Player player = Bukkit.getPlayerExact(name);
        return player != null ? player.getUniqueId() : null;
    }

    /**
     * Sets minesFile on first use and reads mines.yml. A new MineUtils is created on every call
     * and replaces the field, so getMineUtils always returns the one built from the latest read.
     */
    public void reloadMinesConfig() {
        if (minesFile == null) {
            minesFile = new File(getDataFolder(), "mines.yml");
        }
        minesConfig = YamlConfiguration.loadConfiguration(minesFile);
        mineUtils = new MineUtils(minesConfig);
    }

    // === Getters ===
    public FileConfiguration getMinesConfig() { return minesConfig; }
    public FileConfiguration getRankupConfig() { return rankupConfig; }
    public FileConfiguration getPrestigeConfig() { return prestigeConfig; }
    public FileConfiguration getDataConfig() { return dataConfig; }
    public RankManager getRankManager() { return rankManager; }
    public PrestigeManager getPrestigeManager() { return prestigeManager; }
    public AutoSellCommand getAutoSellCommand() { return autoSellCommand; }
    public MultiplierCommand getMultiplierCommand() { return multiplierCommand; }
    public BackpackDataManager getBackpackDataManager() { return backpackDataManager; }
    public TokenManager getTokenManager() { return tokenManager; }
    public FileConfiguration getMessages() { return messages; }
    public PouchManager getPouchManager() { return pouchManager; }
    /**
     * Builds the key lazily if onEnable has not set it yet. The key name matches the one created
     * in onEnable, so both paths produce the same key.
     */
    public NamespacedKey getPickaxeGivenKey() {
        if (pickaxeGivenKey == null)
            pickaxeGivenKey = new NamespacedKey(this, "custom_pickaxe_given");
        return pickaxeGivenKey;
    }
    public NamespacedKey getBackpackGivenKey() { return backpackGivenKey; }

    // === Data Manager Compatibility ===
    public int getBlocksMined(UUID playerUUID) {
        return dataConfig.getInt("players." + playerUUID.toString() + ".blocks_mined", 0);
    }

    /**
     * Every call writes the whole data.yml to disk at once through saveDataFile.
     */
    public void setBlocksMined(UUID playerUUID, int amount) {
        dataConfig.set("players." + playerUUID.toString() + ".blocks_mined", amount);
        saveDataFile();
    }

    /**
     * Reads players.<uuid>.pickaxe_level and returns 1 for a player with no saved level.
     */
    public int getPickaxeLevel(UUID playerUUID) {
        return dataConfig.getInt("players." + playerUUID.toString() + ".pickaxe_level", 1);
    }

    public void setPickaxeLevel(UUID playerUUID, int level) {
        dataConfig.set("players." + playerUUID.toString() + ".pickaxe_level", level);
        saveDataFile();
    }

    /**
     * The path contains a space: level 3 reads "Pickaxe-Blocks-Mined-Levels.Level 3.Blocks_Needed"
     * from config.yml. -1 is returned when that level is not configured.
     */
    public int getBlocksNeededForLevel(int level) {
        String path = "Pickaxe-Blocks-Mined-Levels.Level " + level + ".Blocks_Needed";
        return getConfig().getInt(path, -1);
    }

    public PickaxeManager getPickaxeManager() { return pickaxeManager; }
    public PickaxeEnchantGUI getPickaxeEnchantGUI() { return pickaxeEnchantGUI; }

    /**
     * Get the minesFile for classes that need direct file access.
     */
    public File getMinesFile() {
        return minesFile;
    }

    public MineUtils getMineUtils() { return mineUtils; }
    /**
     * Replaces the shared MineUtils. Anything that fetches it afterwards through getMineUtils gets
     * the new instance.
     */
    public void setMineUtils(MineUtils mineUtils) { this.mineUtils = mineUtils; }
    /**
     * Static access to the running plugin, set during onEnable.
     */
    public static TrustPrisonCore getInstance() { return instance; }
    public CustomEnchants getCustomEnchants() { return customEnchants; }
    public MinePriceManager getMinePriceManager() { return minePriceManager; }
    public WarpPermissionBridge getWarpPermissionBridge() { return warpPermissionBridge; }
    
    /**
     * Get the mines settings GUI instance
     */
    public MinesSettings getMinesSettings() { return minesSettings; }

    public MinesShop getMinesShop() { return minesShop; }
    public MineSettingsResetHandler getResetHandler() { return resetHandler; }
    public PickaxeBlockRewardListener getPickaxeBlockRewardListener() { return pickaxeBlockRewardListener; }

    public GangManager getGangManager() { return gangManager; }
    /**
     * Returns the raw YAML view, which reloadAllConfigs replaces. The typed GangSettings returned
     * by getGangSettingsObject is built only once, in onEnable.
     */
    public FileConfiguration getGangSettings() { return gangSettingsConfig; }
    
    // Strongly-typed gang settings object
    public me.welvozo.trustPrisonCore.gangs.GangSettings getGangSettingsObject() { return gangSettings; }
    
    public me.welvozo.trustPrisonCore.gangs.GangHomeManager getGangHomeManager() { return gangHomeManager; }
    
    public me.welvozo.trustPrisonCore.gangs.GangRegionListener getGangRegionListener() { return gangRegionListener; }

    public CorruptedBalanceManager getCorruptedBalanceManager() { return corruptedBalanceManager; }
    public me.welvozo.trustPrisonCore.gangs.DrugHarvestorManager getDrugHarvestorManager() { return drugHarvestorManager; }
}
