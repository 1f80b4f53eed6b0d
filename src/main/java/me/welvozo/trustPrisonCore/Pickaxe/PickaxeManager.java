/*
 * Builds and refreshes the custom diamond pickaxe. reloadConfigData caches the name, lore
 * template, enabled flag and unbreakable flag from config. createCustomPickaxe seeds missing
 * efficiency, fortune and token-finder levels in the data file, applies the first two as
 * enchantments, and tags the item with the given-pickaxe marker that the command and shop handlers
 * look for. Lore is rebuilt from the template and the player's stored enchant levels, both on
 * creation and through updatePickaxeLore, which refreshPlayerPickaxe applies to every marked item
 * in an inventory.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PickaxeManager {
    private final TrustPrisonCore plugin;

    // Cached from config
    private boolean enabled;
    private String name;
    private List<String> loreTemplate;
    private boolean unbreakable;

    public PickaxeManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
        reloadConfigData();
    }

    /**
     * Must run again after the config is reloaded; until then the cached values stay in use. A
     * missing lore list yields empty lore.
     */
    public void reloadConfigData() {
        enabled      = plugin.getConfig().getBoolean("pickaxe.enabled", true);
        name         = plugin.getConfig().getString("pickaxe.name", "&b&lCustom Pickaxe");
        loreTemplate = plugin.getConfig().getStringList("pickaxe.lore");
        unbreakable  = plugin.getConfig().getBoolean("pickaxe.unbreakable", true);
    }

    /**
     * Creates and returns a custom pickaxe ItemStack for the specified player level and blocksMined values.
     * Returns null if pickaxe creation is disabled in config or the player's UUID is unknown.
     */
    public ItemStack createCustomPickaxe(String playerName, int levelNum, int blocksMined) {
    if (!enabled) return null;

    // Always use the UUID lookup
    UUID uuid = plugin.getPlayerUUIDByName(playerName);
    // Enchant levels are keyed by UUID, so a name the plugin can't resolve yields no pickaxe.
    if (uuid == null) return null;

    String path = "players." + uuid.toString() + ".enchant_levels.";

    int defaultEff = plugin.getConfig().getInt("pickaxe.enchantments.efficiency", 20);
    int defaultFortune = plugin.getConfig().getInt("pickaxe.enchantments.fortune", 10);
    int defaultTokenFinder = plugin.getConfig().getInt("pickaxe.enchantments.enchant_tokenfinder", 1);

    // -1 marks a level missing from the data file; a stored 0 is kept and simply adds no
    // enchantment.
    int eff = plugin.getDataConfig().getInt(path + "enchant_efficiency", -1);
    int fortune = plugin.getDataConfig().getInt(path + "enchant_fortune", -1);
    int tokenFinder = plugin.getDataConfig().getInt(path + "enchant_tokenfinder", -1);
    boolean updated = false;
    if (eff == -1) {
        eff = defaultEff;
        plugin.getDataConfig().set(path + "enchant_efficiency", eff);
        updated = true;
    }
    if (fortune == -1) {
        fortune = defaultFortune;
        plugin.getDataConfig().set(path + "enchant_fortune", fortune);
        updated = true;
    }
    if (tokenFinder == -1) {
        tokenFinder = defaultTokenFinder;
        plugin.getDataConfig().set(path + "enchant_tokenfinder", tokenFinder);
        updated = true;
    }
    // The data file is written at most once per call, and only when a default was filled in.
    if (updated) {
        plugin.saveDataFile();
    }

    ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
    ItemMeta meta = pickaxe.getItemMeta();
    if (meta == null) return null;

    // Display name, unbreakable, hide enchants, PDC
    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
    meta.setUnbreakable(unbreakable);
    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
    // This byte marker identifies the custom pickaxe; the code here only checks that it is
    // present, never its value.
    meta.getPersistentDataContainer().set(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE, (byte)1);
    pickaxe.setItemMeta(meta);

    // Add core enchants
    if (eff > 0) pickaxe.addUnsafeEnchantment(Enchantment.EFFICIENCY, eff);
    // addUnsafeEnchantment allows levels above the vanilla maximum, such as the default Efficiency
    // 20.
    if (fortune > 0) pickaxe.addUnsafeEnchantment(Enchantment.FORTUNE, fortune);

    // Lore
    meta = pickaxe.getItemMeta();
    if (meta != null) {
        meta.setLore(buildLore(uuid, playerName, levelNum, blocksMined));
        pickaxe.setItemMeta(meta);
    }

    return pickaxe;
}

public void updatePickaxeLore(ItemStack pickaxe, String playerName, int levelNum, int blocksMined) {
    // Only items that already have meta are updated; in that case, and for a player name with no
    // known UUID, the method returns without changes.
    if (pickaxe == null || !pickaxe.hasItemMeta()) return;
    ItemMeta meta = pickaxe.getItemMeta();
    if (meta == null) return;

    // Always use the UUID lookup
    UUID uuid = plugin.getPlayerUUIDByName(playerName);
    if (uuid == null) return;

    meta.setLore(buildLore(uuid, playerName, levelNum, blocksMined));
    pickaxe.setItemMeta(meta);
}

    /**
     * Reads the level and blocks mined once, then rewrites the lore on each inventory item
     * carrying the given-pickaxe marker.
     */
    public void refreshPlayerPickaxe(Player player) {
    UUID uuid = player.getUniqueId();
    int level = plugin.getPickaxeLevel(uuid);
    int blocks = plugin.getBlocksMined(uuid);

    for (ItemStack item : player.getInventory().getContents()) {
        if (item == null || !item.hasItemMeta()) continue;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) continue;
        if (meta.getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) {
            updatePickaxeLore(item, player.getName(), level, blocks);
        }
    }
}

    /**
     * Helper to build the pickaxe lore; the UUID selects the player's stored enchant levels.
     */
    private List<String> buildLore(UUID uuid, String playerName, int levelNum, int blocksMined) {
    List<String> lore = new ArrayList<>();
    for (String line : loreTemplate) {
        // A template line containing {enchant_lines} is replaced as a whole by one line per
        // enchant whose stored level is above zero, in the fixed order below; any text around the
        // placeholder is dropped.
        if (line.contains("{enchant_lines}")) {
            List<String> customEnchants = Arrays.asList(
                "Enchant_Efficiency",
                "Enchant_Fortune",
                "Enchant_Speed",
                "Enchant_JumpBoost",
                "Enchant_Fly",
                "Enchant_Explosive",
                "Enchant_TokenFinder",
                "Enchant_Jackhammer",
                "Enchant_Tokenator",
                "Enchant_Salary",
                "Enchant_Charity",
                "Enchant_SkyBreaker",
                "Enchant_DragonBurst",
                "Enchant_Nuke"
            );
            for (String key : customEnchants) {
                int lvl = plugin.getDataConfig().getInt("players." + uuid.toString() + ".enchant_levels." + key.toLowerCase(), 0);
                if (lvl > 0) {
                    // The configured Name is shown without its colours. With no Name,
                    // Enchant_Fortune at level 10 shows as '| Fortune 10' in the fixed red, white
                    // and gold style.
                    String displayName = plugin.getConfig().getString("Pickaxe_Enchants." + key + ".Name", key.replace("Enchant_", ""));
                    displayName = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', displayName));
                    lore.add(ChatColor.translateAlternateColorCodes('&', "&c&l| &f" + displayName + " &6" + lvl));
                }
            }
        } else {
            // Other lines get placeholder substitution; blocks mined uses short form, so 12500
            // shows as '12.5k'.
            lore.add(ChatColor.translateAlternateColorCodes('&',
                line.replace("{playersname}", playerName)
                    .replace("{level_num}", String.valueOf(levelNum))
                    .replace("{blocks_mined}", formatNumber(blocksMined))
            ));
        }
    }
    return lore;
}

    /**
     * Same short-form rule as the shop's: 2_000_000 becomes '2.0m' and then '2m'.
     */
    private String formatNumber(long number) {
        if (number >= 1_000_000_000) {
            return String.format("%.1fb", number / 1_000_000_000.0).replace(".0", "");
        } else if (number >= 1_000_000) {
            return String.format("%.1fm", number / 1_000_000.0).replace(".0", "");
        } else if (number >= 1_000) {
            return String.format("%.1fk", number / 1_000.0).replace(".0", "");
        }
        return String.valueOf(number);
    }
}
