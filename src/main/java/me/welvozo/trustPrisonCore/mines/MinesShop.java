/*
 * Lets a player price each block material of one mine through an inventory menu and chat. The
 * command and each menu refresh read mines.yml from disk again to list the materials under the
 * mine's blocks section. Prices are read and written through the shared price manager, which is
 * reloaded after each change. A click finds the mine from the title suffix and the material from
 * the clicked item's type. A non-right click stores a pending entry keyed by player UUID, and that
 * player's next chat line is taken as the price and saved on the main server thread.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /mines shop <name>
 * Opens an inventory with the mine's block materials.
 * Left click a block -> chat prompt to set price (or type 'cancel').
 * Right click a block -> clear price for that material in that mine.
 *
 * Reads mine block materials from mines.yml under:
 *   mines.<name>.blocks.<MATERIAL>
 */
public class MinesShop implements CommandExecutor, Listener {

    private final TrustPrisonCore plugin;
    private final MinePriceManager priceManager;
    private final File minesFile;

    // pending chat input tracker (read from the async chat thread)
    private final Map<UUID, PendingPrice> pending = new ConcurrentHashMap<>();

    /**
     * The mine name is read back from whatever follows this prefix, so each shop title must be
     * exactly the prefix plus the mine name.
     */
    private static final String GUI_TITLE_PREFIX = ChatColor.DARK_AQUA + "Shop \u2022 ";

    public MinesShop(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.priceManager = plugin.getMinePriceManager();
        this.minesFile = new File(plugin.getDataFolder(), "mines.yml");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Reloads the plugin's mines configuration and replaces the shared MineUtils with one built
     * from the fresh config; the shop menus here read mines.yml on their own.
     */
    public void reload() {
        plugin.reloadMinesConfig(); // refresh

        plugin.setMineUtils(new MineUtils(plugin.getMinesConfig()));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(color("&cOnly players can use this."));
            return true;
        }
        if (!p.hasPermission("trustprison.mines.use")) {
            p.sendMessage(MessageUtils.get(p, "mines-shop.no-permission"));
            return true;
        }
        if (args.length < 2 || !args[0].equalsIgnoreCase("shop")) {
            p.sendMessage(color("&cUsage: &f/mines shop &b<name>"));
            return true;
        }
        // The root locale keeps the lowercasing independent of the server's default locale, and
        // only lowercase mine keys in mines.yml will match.
        String mineName = args[1].toLowerCase(Locale.ROOT);

        // Load mines.yml to list mine blocks
        FileConfiguration minesCfg = YamlConfiguration.loadConfiguration(minesFile);
        if (!minesCfg.contains("mines." + mineName)) {
            p.sendMessage(MessageUtils.get(p, "mines-shop.mine-not-found", "name", mineName));
            return true;
        }
        // Ensure the mine has a required rank set (default "A" if absent)
        priceManager.setRequiredRankIfAbsent(mineName, "A");

        openShopGUI(p, mineName);
        return true;
    }

    public void openShopGUI(Player p, String mineName) {
        // The file is loaded on every call, so blocks added to it since the last open appear
        // without a reload.
        FileConfiguration minesCfg = YamlConfiguration.loadConfiguration(minesFile);
        String blocksPath = "mines." + mineName + ".blocks";
        if (!minesCfg.isConfigurationSection(blocksPath)) {
            p.sendMessage(color("&eNo blocks configured yet for &b" + mineName + "&e. Use &f/mines addblock " + mineName));
            return;
        }

        // Gather blocks (materials only) listed under .blocks
        List<Material> mats = new ArrayList<>();
        for (String key : minesCfg.getConfigurationSection(blocksPath).getKeys(false)) {
            // Keys that name no known material are skipped without a message; the player is told
            // only when none are left.
            Material m = Material.matchMaterial(key);
            if (m != null) mats.add(m);
        }
        if (mats.isEmpty()) {
            p.sendMessage(color("&eNo valid blocks found for &b" + mineName + "&e."));
            return;
        }

        // GUI size (multiples of 9, max 54)
        int size = Math.min(54, Math.max(9, ((mats.size() - 1) / 9 + 1) * 9));

        Inventory inv = Bukkit.createInventory(null, size, GUI_TITLE_PREFIX + mineName);

        // Rows are rounded up: 10 materials give ((10-1)/9+1)*9 = 18 slots, while 60 give 63,
        // which is capped to 54, and this loop bound then drops every material past the 54th.
        for (int i = 0; i < Math.min(mats.size(), size); i++) {
            Material m = mats.get(i);
            // A price of zero or less shows as Not set, so a stored zero looks the same as no
            // price.
            double current = priceManager.getMineMaterialPrice(mineName, m);
            ItemStack is = new ItemStack(m);
            ItemMeta meta = is.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + pretty(m.name()));
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Current price: " + ChatColor.GOLD + (current > 0 ? String.format("$%,.2f", current) : "Not set"));
            lore.add("");
            lore.add(ChatColor.YELLOW + "Left-click: set price in chat");
            lore.add(ChatColor.RED   + "Right-click: clear price");
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            is.setItemMeta(meta);
            inv.setItem(i, is);
        }

        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String title = e.getView().getTitle();
        if (title == null || !title.startsWith(GUI_TITLE_PREFIX)) return;

        e.setCancelled(true);
        if (e.getRawSlot() >= e.getView().getTopInventory().getSize()) return; // the player's own inventory

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // The mine name comes from the title instead of being stored per player, and color codes
        // are stripped before it is lowercased.
        String mineName = ChatColor.stripColor(title.substring(GUI_TITLE_PREFIX.length())).toLowerCase(Locale.ROOT);
        Material mat = clicked.getType();

        // Only a plain right click clears the price; shift, middle and every other click type fall
        // through to the price prompt below.
        if (e.getClick() == ClickType.RIGHT) {
            // Clear price
            if (priceManager.removeMineMaterialPrice(mineName, mat)) {
                // The manager is reloaded before the menu is rebuilt, so the reopened lore
                // reflects the removal.
                priceManager.reload();
                p.sendMessage(color("&aCleared price for &b" + pretty(mat.name()) + " &ain mine &b" + mineName + "&a."));
                p.playSound(p.getLocation(), org.bukkit.Sound.UI_BUTTON_CLICK, 1, 1.2f);
                openShopGUI(p, mineName);
            } else {
                p.sendMessage(color("&cFailed to clear price. Check console."));
            }
            return;
        }

        // Left-click -> chat input
        pending.put(p.getUniqueId(), new PendingPrice(mineName, mat));
        p.closeInventory();
        p.sendMessage(color("&7Type a price for &b" + pretty(mat.name()) + " &7in mine &b" + mineName + "&7."));
        p.sendMessage(color("&8(Or type &ccancel&8 to abort.)"));
        p.playSound(p.getLocation(), org.bukkit.Sound.UI_BUTTON_CLICK, 1, 1.2f);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        PendingPrice pend = pending.get(p.getUniqueId());
        if (pend == null) return;

        // Cancelling the event stops the typed price or cancel word from being broadcast to other
        // players.
        e.setCancelled(true);

        String msg = e.getMessage().trim();
        if (msg.equalsIgnoreCase("cancel")) {
            pending.remove(p.getUniqueId());
            p.sendMessage(color("&7Price input &ccancelled&7."));
            return;
        }

        double price;
        try {
            price = Double.parseDouble(msg);
            // A negative value goes to the same invalid-number message, and the pending entry
            // stays so the player can simply type again.
            if (price < 0) throw new NumberFormatException();
        } catch (NumberFormatException ex) {
            p.sendMessage(color("&cInvalid number. Try again or type &7cancel&c."));
            return;
        }

        // Save on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The mine and material come from the record captured at click time, so the price is
            // saved to that choice.
            if (priceManager.setMineMaterialPrice(pend.mineName(), pend.material(), price)) {
                priceManager.reload();
                p.sendMessage(color("&aSet price &f" + String.format("$%,.2f", price) + " &afor &b" +
                        pretty(pend.material().name()) + " &ain mine &b" + pend.mineName() + "&a."));
                p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.5f);
                // reopen GUI to show updated lore
                openShopGUI(p, pend.mineName());
            } else {
                p.sendMessage(color("&cFailed to save price. Check console for details."));
            }
            // The entry is cleared after every save attempt, whether it succeeded or failed, so a
            // failed save ends the prompt instead of waiting for another number.
            pending.remove(p.getUniqueId());
        });
    }

    private String color(String s) { return ChatColor.translateAlternateColorCodes('&', s); }
    private String pretty(String enumName) {
        // For DIAMOND_ORE this gives Diamond ore: the name is lowercased, underscores become
        // spaces, and only the first letter is capitalised.
        String s = enumName.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Holds the mine and material a player chose in the menu while the price they will type in
     * chat is awaited.
     */
    private record PendingPrice(String mineName, Material material) {}
}
