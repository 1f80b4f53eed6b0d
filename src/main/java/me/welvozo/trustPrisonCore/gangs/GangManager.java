/*
 * Keeps gang membership, roles and progression in in-memory maps that are rebuilt from the
 * plugin's data config on construction and on reload. Most changes are mirrored back to the YAML
 * paths "gangs.<key>" and "players.<uuid>.gang" and saved at once. Gangs are keyed by lowercase
 * name across the maps, while one flat role map is shared by all gangs. Invites stay in memory
 * until joinGang consumes them. Create, leave, kick and disband also use GangHomeManager to remove
 * affected players from the gang's home region. Value rankings read the stored "value" field
 * rather than the Gang object.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class GangManager {

    private final TrustPrisonCore plugin;

    /**
     * Maps each lowercase gang key to its member UUIDs. joinGang, leaveGang and removePlayer
     * change this same set in place.
     */
    private final Map<String, Set<UUID>> gangs = new HashMap<>(); // key: lowercase name
    /**
     * Maps each player to a lowercase gang key, not to a display name. getGang turns the key into
     * the display name.
     */
    private final Map<UUID, String> playerGang = new HashMap<>(); // key: lowercase name
    /**
     * Maps each invitee to one gang key, so a newer invite replaces an older one. It is never
     * written to the data config and is not cleared by loadGangData, so invites survive a data
     * reload but not a new manager.
     */
    private final Map<UUID, String> pendingInvites = new HashMap<>();
    private final Map<String, Gang> gangObjects = new HashMap<>();
    /**
     * Holds roles for players of every gang in one map. When loading, a UUID listed under two
     * gangs keeps the last role read. getRole ignores this map for a gang's leader.
     */
    private final Map<UUID, String> playerRoles = new HashMap<>();

    /**
     * Replaced by reloadSettings. The loading defaults come from plugin.getGangSettings() instead
     * of this field.
     */
    private GangSettings gangSettings;
    private File settingsFile;
    private FileConfiguration settingsConfig;

    /**
     * Sets rank order by index: Recruit 0, Member 1, Captain 2, Leader 3. Promotion, demotion and
     * the kick rank check all compare these indexes.
     */
    private static final List<String> RANK_ORDER = Arrays.asList("Recruit", "Member", "Captain", "Leader");

    public GangManager(TrustPrisonCore plugin, GangSettings settings) {
        this.plugin = plugin;
        this.gangSettings = settings;
        setupFiles();
        loadGangData();
    }

    /**
     * Swaps only the GangSettings wrapper. settingsConfig and the loaded gang maps are left as
     * they are.
     */
    public void reloadSettings(FileConfiguration newConfig) {
        this.gangSettings = new GangSettings(newConfig);
    }

    /**
     * Creates the gangs folder, then copies the bundled gangsettings.yml only if the file is
     * absent. Because the replace flag is false, an edited file is never overwritten.
     */
    private void setupFiles() {
        File gangsFolder = new File(plugin.getDataFolder(), "gangs");
        if (!gangsFolder.exists())
            gangsFolder.mkdirs();

        settingsFile = new File(gangsFolder, "gangsettings.yml");
        if (!settingsFile.exists())
            plugin.saveResource("gangs/gangsettings.yml", false);
        settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
    }

    public void saveGangSettings() {
        try {
            settingsConfig.save(settingsFile);
        } catch (Exception e) {
            // The failure is logged and not rethrown, so callers cannot tell that the save failed.
            plugin.getLogger().severe("Failed to save gangsettings.yml!");
            e.printStackTrace();
        }
    }

    /**
     * Clears four maps, but not pendingInvites, then rebuilds them from every child of the "gangs"
     * section. If that section is missing, the maps stay empty.
     */
    private void loadGangData() {
        FileConfiguration data = plugin.getDataConfig();
        gangs.clear();
        playerGang.clear();
        gangObjects.clear();
        playerRoles.clear();

        if (!data.isConfigurationSection("gangs"))
            return;

        for (String key : data.getConfigurationSection("gangs").getKeys(false)) {
            Set<UUID> members = new HashSet<>();
            // Members are stored by name, so each name is resolved to a UUID. An exact online
            // match is tried first, then the offline player lookup.
            List<String> names = data.getStringList("gangs." + key + ".members"); // stored as player names

            for (String playerName : names) {
                Player online = plugin.getServer().getPlayerExact(playerName);
                UUID uuid = (online != null)
                        ? online.getUniqueId()
                        : Bukkit.getOfflinePlayer(playerName).getUniqueId();
                if (uuid != null) {
                    members.add(uuid);
                    playerGang.put(uuid, key.toLowerCase());
                }
            }

            // Store with lowercase key
            gangs.put(key.toLowerCase(), members);

            // Load core gang info
            String displayName = data.getString("gangs." + key + ".display", capitalize(key));
            String leaderName = data.getString("gangs." + key + ".leader");
            // The leader is resolved only through the offline lookup of the stored name. A missing
            // leader key leaves the Gang without a leader.
            UUID leaderUUID = (leaderName != null) ? Bukkit.getOfflinePlayer(leaderName).getUniqueId() : null;

            // Create Gang object
            Gang gang = new Gang(displayName, leaderUUID);
            for (UUID memberUUID : members) {
                gang.addMember(memberUUID);
            }

            // Load upgrades and progression
            String gangPath = "gangs." + key;
            // Defaults come from the plugin's gang settings config: size 75 and 5 members when
            // those keys are absent.
            int defaultSize = plugin.getGangSettings().getInt("Gang_Homes.Plot.Default_Size", 75);
            int defaultMembers = plugin.getGangSettings().getInt("max-gang-members", 5);
            gang.setIslandSize(data.getInt(gangPath + ".islandSize", defaultSize));
            gang.setMaxMembers(data.getInt(gangPath + ".maxMembers", defaultMembers));
            // Clamped so at least one drug is unlocked, even if the stored value is 0 or negative.
            gang.setUnlockedDrugs(Math.max(1, data.getInt(gangPath + ".unlockedDrugs", 1)));
            gang.setShopUnlocked(data.getBoolean(gangPath + ".shopUnlocked", false));
            gang.setCorruptedBalance(data.getInt(gangPath + ".corruptedBalance", 0));

            // Load upgrade levels
            if (data.isConfigurationSection(gangPath + ".upgradeLevels")) {
                for (String upgrade : data.getConfigurationSection(gangPath + ".upgradeLevels").getKeys(false)) {
                    int level = data.getInt(gangPath + ".upgradeLevels." + upgrade, 1);
                    gang.setUpgradeLevel(upgrade, level);
                }
            }
            // Load roles
            if (data.isConfigurationSection("gangs." + key + ".roles")) {
                for (String uuidStr : data.getConfigurationSection("gangs." + key + ".roles").getKeys(false)) {
                    // A role key that is not a UUID string makes UUID.fromString throw
                    // IllegalArgumentException, which ends the load for the gangs not yet read.
                    UUID uuid = UUID.fromString(uuidStr);
                    String role = data.getString("gangs." + key + ".roles." + uuidStr, "Recruit");
                    playerRoles.put(uuid, role);
                }
            }

            // Register Gang object
            gangObjects.put(key.toLowerCase(), gang);
        }
    }

    /**
     * Re-reads gangsettings.yml before rebuilding the gang maps. Pending invites are kept.
     */
    public void reloadGangData() {
        this.settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
        loadGangData();
        plugin.getLogger().info("Gang configs reloaded successfully.");
    }

    public boolean gangExists(String name) {
        // The lookup ignores case, so "RedFox" and "redfox" refer to the same gang.
        return gangs.containsKey(name.toLowerCase());
    }

    public boolean isInGang(UUID uuid) {
        return playerGang.containsKey(uuid);
    }

    // Returns gang display name
    public String getGang(UUID uuid) {
        // Reads the display name from the data config on every call. If it is unset, the
        // capitalized key is used, for example "redfox" becomes "Redfox".
        String key = playerGang.get(uuid);
        if (key == null)
            return null;
        return plugin.getDataConfig().getString("gangs." + key + ".display", capitalize(key));
    }

    public Gang getPlayerGang(UUID uuid) {
        String key = playerGang.get(uuid);
        return (key != null) ? gangObjects.get(key.toLowerCase()) : null;
    }

    public Gang getGangByName(String name) {
        if (name == null)
            return null;
        return gangObjects.get(name.toLowerCase());
    }

    /**
     * Returns the gang of the first home whose region contains loc, in the order getAllHomes
     * yields them. Returns null if no home matches or the home manager is absent.
     */
    public Gang getGangByLocation(Location loc) {
        if (loc == null)
            return null;
        GangHomeManager homeManager = plugin.getGangHomeManager();
        if (homeManager == null)
            return null;
        for (GangHome home : homeManager.getAllHomes()) {
            if (homeManager.isInsideRegion(loc, home)) {
                return gangObjects.get(home.getGangId().toLowerCase());
            }
        }
        return null;
    }

    public String getRole(UUID uuid, Gang gang) {
        // The gang's leader always reads as "Leader", whatever playerRoles holds. Any player with
        // no stored role reads as "Recruit".
        if (uuid.equals(gang.getLeader()))
            return "Leader";
        return playerRoles.getOrDefault(uuid, "Recruit");
    }

    /**
     * Updates memory and the YAML role entry and saves immediately. The path key comes from
     * getGangKey, so an unregistered Gang still resolves through its lowercased name.
     */
    private void setRole(Gang gang, UUID uuid, String role) {
        playerRoles.put(uuid, role);
        String key = getGangKey(gang);
        plugin.getDataConfig().set("gangs." + key + ".roles." + uuid.toString(), role);
        plugin.saveDataFile();
    }

    /**
     * Searches gangObjects for an equal Gang. If none is found, it falls back to the lowercased
     * display name, which matches the key for gangs made by createGang.
     */
    public String getGangKey(Gang gang) {
        for (Map.Entry<String, Gang> entry : gangObjects.entrySet()) {
            if (entry.getValue().equals(gang))
                return entry.getKey(); // key is already lowercase
        }
        return gang.getName().toLowerCase(); // normalized fallback
    }


    /**
     * Merges the "Permissions" and "permissions" lists under Gang_Ranks.<role>. For example, the
     * Leader's nodes are read from "Gang_Ranks.Leader.Permissions". The node
     * trustprison.gangs.manage.all grants every permission check. Returns false when the
     * Gang_Ranks section is missing.
     */
    public boolean hasPermission(String role, String permissionNode) {
        FileConfiguration cfg = plugin.getGangSettings();
        if (!cfg.isConfigurationSection("Gang_Ranks"))
            return false;
        String basePath = "Gang_Ranks." + role;
        java.util.List<String> perms = new java.util.ArrayList<>();
        perms.addAll(cfg.getStringList(basePath + ".Permissions"));
        perms.addAll(cfg.getStringList(basePath + ".permissions"));
        return perms.contains(permissionNode) || perms.contains("trustprison.gangs.manage.all");
    }

    // Position of a role in the rank order (Recruit lowest); -1 for a role outside it
    public int getRankIndex(String role) {
        return RANK_ORDER.indexOf(role);
    }

    // ---------------- Gang Management ----------------

    public boolean createGang(Player leader, String name) {
        // For example, "rEdFoX" gives display "Redfox" and key "redfox".
        String capName = capitalize(name);
        String key = name.toLowerCase();

        if (!gangSettings.isNameAllowed(name)) {
            leader.sendMessage(MessageUtils.get(leader, "gang.gang-max-length-erorr")
                    .replace("{MaxCharacters}", String.valueOf(gangSettings.getMaxNameLength())));
            return false;
        }

        if (gangExists(key)) {
            leader.sendMessage(MessageUtils.get(leader, "gang.already-exists"));
            return false;
        }

        Set<UUID> members = new HashSet<>();
        members.add(leader.getUniqueId());

        gangs.put(key, members);
        playerGang.put(leader.getUniqueId(), key);

        FileConfiguration data = plugin.getDataConfig();
        data.set("gangs." + key + ".leader", leader.getName());
        data.set("gangs." + key + ".display", capName);
        data.set("gangs." + key + ".members", Collections.singletonList(leader.getName()));
        plugin.saveDataFile();

        // Assign leader role
        setRole(new Gang(capName, leader.getUniqueId()), leader.getUniqueId(), "Leader");
        data.set("players." + leader.getUniqueId() + ".gang", key);
        plugin.saveDataFile();

        // This second Gang object is the one registered and used from here on. The one passed to
        // setRole only supplied the key.
        Gang gang = new Gang(capName, leader.getUniqueId());
        gang.addMember(leader.getUniqueId());
        gangObjects.put(key, gang);

        // Create home
        GangHome home = plugin.getGangHomeManager().createHome(key, leader);
        plugin.getGangHomeManager().saveHome(home);

        // Give Drug Harvestor Tool
        if (plugin.getDrugHarvestorManager() != null) {
            plugin.getDrugHarvestorManager().giveTo(leader);
        }
        return true;
    }

    /**
     * Only the leader stored on the registered Gang object can disband. Any online player, member
     * or not, standing inside the home region is sent to the first world's spawn before the home
     * is deleted.
     */
    public boolean disbandGang(UUID leader) {
        String key = playerGang.get(leader);
        if (key == null || gangObjects.get(key) == null || !leader.equals(gangObjects.get(key).getLeader()))
            return false; // only the gang's leader may disband it

        GangHome home = plugin.getGangHomeManager().getHome(key);
        if (home != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (plugin.getGangHomeManager().isInsideRegion(player.getLocation(), home)) {
                    player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
                    player.sendMessage("§cYour gang was disbanded while you were inside its home. You have been teleported to spawn.");
                }
            }
        }

        plugin.getGangHomeManager().deleteHome(key);

        gangs.remove(key);
        gangObjects.remove(key);

        FileConfiguration data = plugin.getDataConfig();
        // Setting the whole gang section to null also drops its roles, value and progression
        // fields.
        data.set("gangs." + key, null);

        // Iterates over a copy of the key set because entries are removed from playerGang inside
        // the loop.
        for (UUID member : new HashSet<>(playerGang.keySet())) {
            if (key.equals(playerGang.get(member))) {
                playerGang.remove(member);
                playerRoles.remove(member);
                // Former members are marked "none" rather than having the key removed.
                data.set("players." + member + ".gang", "none");
            }
        }

        plugin.saveDataFile();
        return true;
    }

    /**
     * Fails only when the inviter has no gang. Otherwise it records or replaces the invitee's
     * pending invite and sends both players their messages. The display name fills both the {gang}
     * and {name} placeholders.
     */
    public boolean invitePlayer(Player inviter, Player invitee) {
        String key = playerGang.get(inviter.getUniqueId());
        if (key == null)
            return false;

        FileConfiguration data = plugin.getDataConfig();
        String display = data.getString("gangs." + key + ".display", capitalize(key));

        pendingInvites.put(invitee.getUniqueId(), key);

        inviter.sendMessage(MessageUtils.get(inviter, "gang.invited-sender")
                .replace("{player}", invitee.getName()));

        invitee.sendMessage(MessageUtils.get(invitee, "gang.invited-target")
                .replace("{player}", inviter.getName()));
        invitee.sendMessage(MessageUtils.get(invitee, "gang.invited-target-join")
                .replace("{gang}", display)
                .replace("{name}", display));
        return true;
    }

    public boolean removePlayer(Player remover, Player target) {
        String key = playerGang.get(remover.getUniqueId());
        if (key == null)
            return false;

        // If the target has no gang, equalsIgnoreCase gets null and returns false, so only members
        // of the remover's own gang can be removed.
        if (!key.equalsIgnoreCase(playerGang.get(target.getUniqueId())))
            return false;

        // The remover's role needs the kick permission and must rank above the target's
        String removerRole = getRole(remover.getUniqueId(), gangObjects.get(key));
        if (!hasPermission(removerRole, "trustprison.gangs.manage.kick")
                || getRankIndex(getRole(target.getUniqueId(), gangObjects.get(key))) >= getRankIndex(removerRole))
            return false;

        // Remove from all data structures
        gangs.get(key).remove(target.getUniqueId());
        playerGang.remove(target.getUniqueId());
        playerRoles.remove(target.getUniqueId());

        // Remove from Gang object
        Gang gang = gangObjects.get(key);
        if (gang != null) {
            gang.removeMember(target.getUniqueId());
        }

        // Remove from YAML
        FileConfiguration data = plugin.getDataConfig();
        // The YAML member list is matched by the target's current name. The role entry and player
        // gang entry are then cleared separately.
        List<String> members = data.getStringList("gangs." + key + ".members");
        members.remove(target.getName());
        data.set("gangs." + key + ".members", members);

        data.set("gangs." + key + ".roles." + target.getUniqueId().toString(), null);

        data.set("players." + target.getUniqueId() + ".gang", "none");
        plugin.saveDataFile();
        
        // Check if inside gang home and teleport
        GangHome home = plugin.getGangHomeManager().getHome(key);
        if (home != null && plugin.getGangHomeManager().isInsideRegion(target.getLocation(), home)) {
            target.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            target.sendMessage("§cYou were inside your gang's home and have been teleported to spawn.");
        }

        remover.sendMessage(MessageUtils.get(remover, "gang.removed-sender")
                .replace("{player}", target.getName()));
        target.sendMessage(MessageUtils.get(target, "gang.removed-target")
                .replace("{player}", remover.getName()));

        return true;
    }

    /**
     * Checks run in order: already in a gang, matching invite, gang exists, then capacity. The
     * invite is consumed only after all checks pass, so a player rejected for a full gang keeps
     * it.
     */
    public boolean joinGang(Player player, String gangName) {
        String key = gangName.toLowerCase();

        if (isInGang(player.getUniqueId())) {
            player.sendMessage(MessageUtils.get(player, "gang.must-leave-first"));
            return false;
        }

        // With no invite, the default "" never equals a gang key, so the player gets the no-invite
        // message.
        if (!key.equalsIgnoreCase(pendingInvites.getOrDefault(player.getUniqueId(), ""))) {
            player.sendMessage(MessageUtils.get(player, "gang.no-invite"));
            return false;
        }


        if (!gangExists(key)) {
            player.sendMessage(MessageUtils.get(player, "gang.gang-not-found"));
            return false;
        }

        Set<UUID> members = gangs.get(key);
        if (members == null) {
           player.sendMessage(MessageUtils.get(player, "gang.gang-not-found")); 
           return false;
        }

        Gang targetGang = gangObjects.get(key);
        // The per-gang limit wins when the Gang object exists. For example, a limit of 5 with 5
        // current members rejects the join.
        int maxMembers = (targetGang != null) ? targetGang.getMaxMembers() : gangSettings.getMaxMembers();

        if (members.size() >= maxMembers) {
            player.sendMessage(MessageUtils.get(player, "gang.gang-max-join-error"));
            return false;
        }
        pendingInvites.remove(player.getUniqueId());
        
        // Add member
        members.add(player.getUniqueId());
        playerGang.put(player.getUniqueId(), key);

        Gang gang = gangObjects.get(key);
        if (gang != null) {
            gang.addMember(player.getUniqueId());
        }

        FileConfiguration data = plugin.getDataConfig();
        List<String> storedMembers = data.getStringList("gangs." + key + ".members");
        if (!storedMembers.contains(player.getName()))
            storedMembers.add(player.getName());
        data.set("gangs." + key + ".members", storedMembers);

        // setRole saves on its own. The save below is still needed to persist the
        // players.<uuid>.gang entry written after it.
        setRole(gang, player.getUniqueId(), "Recruit");
        data.set("players." + player.getUniqueId() + ".gang", key);
        plugin.saveDataFile();

        String display = data.getString("gangs." + key + ".display", capitalize(key));
        player.sendMessage(MessageUtils.get(player, "gang.join-success").replace("{gang}", display));
        
        // members already includes the new player, so that player is skipped to avoid a duplicate
        // notice.
        for (UUID uuid : members) {
            Player online = Bukkit.getPlayer(uuid);
            if (online != null && !online.equals(player)) {
                online.sendMessage(MessageUtils.get(online, "gang.join-notify")
                        .replace("{player}", player.getName())
                        .replace("{gang}", display));
            }
        }
        return true;
    }
    // ------------ Value Ranking ------------
    public int getGangValue(Gang gang) {
        if (gang == null)
            return 0;
        String key = getGangKey(gang);
        return plugin.getDataConfig().getInt("gangs." + key + ".value", 0);
    }

    /**
     * Adds amount to the stored value and clamps the result at zero. For example, 30 plus -50 is
     * stored as 0.
     */
    public void addGangValue(Gang gang, int amount) {
        if (gang == null)
            return;
        String key = getGangKey(gang);
        int current = plugin.getDataConfig().getInt("gangs." + key + ".value", 0);
        int updated = current + amount;
        if (updated < 0)
            updated = 0;
        plugin.getDataConfig().set("gangs." + key + ".value", updated);
        plugin.saveDataFile();
    }

    /**
     * Recalculates the total gang value by summing items in "value_items" under the gang key.
     */
    public void recomputeGangValue(Gang gang) {
        if (gang == null)
            return;
        String key = getGangKey(gang);
        String base = "gangs." + key + ".value_items";
        FileConfiguration data = plugin.getDataConfig();
        if (!data.isConfigurationSection(base)) {
            data.set("gangs." + key + ".value", 0);
            plugin.saveDataFile();
            return;
        }
        int total = 0;
        ConfigurationSection itemsSec = data.getConfigurationSection(base);
        for (String id : itemsSec.getKeys(false)) {
            int amt = data.getInt(base + "." + id, 0);
            if (amt <= 0)
                continue;
            int per = 1;
            ConfigurationSection shopSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items." + id);
            if (shopSec != null) {
                if (shopSec.isSet("Value"))
                    per = shopSec.getInt("Value");
                else if (shopSec.isSet("Amount"))
                    per = shopSec.getInt("Amount");
            }
            total += per * amt;
        }
        if (total < 0)
            total = 0;
        data.set("gangs." + key + ".value", total);
        plugin.saveDataFile();
    }

    /**
     * Sorts all registered gangs by stored value, highest first, and keeps insertion order in a
     * LinkedHashMap. Gangs with equal values come out in HashMap iteration order. A negative limit
     * makes Stream.limit throw IllegalArgumentException.
     */
    public Map<Gang, Integer> getTopGangs(int limit) {
        Map<Gang, Integer> values = new HashMap<>();
        for (Gang gang : gangObjects.values()) {
            values.put(gang, getGangValue(gang));
        }
        return values.entrySet().stream()
            .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
            .limit(limit)
            .collect(LinkedHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()), Map::putAll);
    }

    /**
     * Returns a 1-based position taken from a full sort on every call. Returns -1 for null or for
     * a gang that is not in gangObjects.
     */
    public int getGangPosition(Gang gang) {
        if (gang == null) return -1;
        List<Map.Entry<Gang, Integer>> sorted = new ArrayList<>(getTopGangs(Integer.MAX_VALUE).entrySet());
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getKey().equals(gang)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Moves a player up one rank, for example Recruit to Member or Member to Captain. Captain to
     * Leader is refused while the gang has a different leader. The leader is already at the top,
     * since 3 + 1 reaches the list size. Caller permissions are not checked here.
     */
    public boolean promoteMember(Gang gang, UUID targetId) {
        String currentRole = getRole(targetId, gang);
        int idx = RANK_ORDER.indexOf(currentRole);
        if (idx == -1 || idx + 1 >= RANK_ORDER.size())
            return false;
        String newRole = RANK_ORDER.get(idx + 1);
        if (newRole.equals("Leader") && gang.getLeader() != null && !targetId.equals(gang.getLeader()))
            return false;
        setRole(gang, targetId, newRole);
        return true;
    }

    public boolean demoteMember(Gang gang, UUID targetId) {
        String currentRole = getRole(targetId, gang);
        int idx = RANK_ORDER.indexOf(currentRole);
        // The leader and unknown roles (-1) are refused, so only Member, Captain, or a stored
        // Leader role on a non-leader can step down.
        if (idx <= 0 || targetId.equals(gang.getLeader()))
            return false; // already lowest, unknown rank, or the gang's leader (always Leader)

        String newRole = RANK_ORDER.get(idx - 1);
        setRole(gang, targetId, newRole);
        return true;
    }


    /**
     * The leader is recognized by comparing the stored leader name with the player's name,
     * ignoring case, and is refused. Memory, YAML role and member entries, and the player's gang
     * entry are cleared. The display name is still readable for the final message because the gang
     * section remains.
     */
    public boolean leaveGang(Player player) {
        UUID uuid = player.getUniqueId();
        String key = playerGang.get(uuid);

        if (key == null) {
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return false;
        }

        FileConfiguration data = plugin.getDataConfig();
        String leader = data.getString("gangs." + key + ".leader");
        if (leader != null && leader.equalsIgnoreCase(player.getName())) {
            player.sendMessage(MessageUtils.get(player, "gang.gang-leave-leader"));
            return false;
        }

        // Remove from all collections
        Set<UUID> members = gangs.get(key);
        if (members != null) {
            members.remove(uuid);

            // Remove from Gang object
            Gang gang = gangObjects.get(key);
            if (gang != null) {
                gang.removeMember(uuid);
            }

            // Remove from YAML
            List<String> storedMembers = data.getStringList("gangs." + key + ".members");
            storedMembers.remove(player.getName());
            data.set("gangs." + key + ".members", storedMembers);

            // Remove role
            playerRoles.remove(uuid);
            data.set("gangs." + key + ".roles." + uuid.toString(), null);

            plugin.saveDataFile();

            // Notify other members
            for (UUID memberUUID : members) {
                Player online = Bukkit.getPlayer(memberUUID);
                if (online != null) {
                    online.sendMessage(MessageUtils.get(online, "gang.leave-notify").replace("{player}", player.getName()));
                }
            }
        }

        // Remove from player mapping
        playerGang.remove(uuid);
        data.set("players." + uuid + ".gang", "none");
        plugin.saveDataFile();

        // Check if inside gang home and teleport
        GangHome home = plugin.getGangHomeManager().getHome(key);
        if (home != null && plugin.getGangHomeManager().isInsideRegion(player.getLocation(), home)) {
            player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            player.sendMessage("§cYou left your gang while inside its home and have been teleported to spawn.");
        }

        // Confirm to player
        String display = data.getString("gangs." + key + ".display", capitalize(key));
        player.sendMessage(MessageUtils.get(player, "gang.leave-success").replace("{gang}", display));
        return true;
    }

    // ---------------- Save / Utility ----------------

    public void saveGang(Gang gang) {
        String key = getGangKey(gang);
        FileConfiguration data = plugin.getDataConfig();
        String gangPath = "gangs." + key;

        data.set(gangPath + ".islandSize", gang.getIslandSize());
        data.set(gangPath + ".maxMembers", gang.getMaxMembers());
        data.set(gangPath + ".unlockedDrugs", gang.getUnlockedDrugs());
        data.set(gangPath + ".shopUnlocked", gang.hasUnlockedShop());
        data.set(gangPath + ".corruptedBalance", gang.getCorruptedBalance());
        // This rewrites the value already stored, so saving never changes a gang's ranking.
        data.set(gangPath + ".value", getGangValue(gang)); // persist current value

        for (Map.Entry<String, Integer> entry : gang.getUpgradeLevels().entrySet()) {
            data.set(gangPath + ".upgradeLevels." + entry.getKey(), entry.getValue());
        }

        plugin.saveDataFile();
    }

    /**
     * Uppercases the first character and lowercases the rest, for example "rEDfox" becomes
     * "Redfox". Null or empty input is returned unchanged.
     */
    private String capitalize(String input) {
        if (input == null || input.isEmpty())
            return input;
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    /**
     * Returns the gangsettings.yml configuration loaded from the gangs folder. saveGangSettings
     * writes this same object back.
     */
    public FileConfiguration getSettingsConfig() {
        return settingsConfig;
    }

    public GangSettings getGangSettings() {
        return gangSettings;
    }

    /**
     * Exposes an unmodifiable map of all players' gangs.
     * The map is keyed by player's UUID, and the value is the gang's name (lowercase).
     * @return An unmodifiable map of player UUID to gang name.
     */
    public Map<UUID, String> getAllPlayerGangMap() {
        // The result is a read-only view, so it reflects later joins and leaves without being
        // rebuilt.
        return Collections.unmodifiableMap(playerGang);
    }
}
