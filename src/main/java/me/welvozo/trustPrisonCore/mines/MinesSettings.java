/*
 * Shows players who run the command a fixed three-button chest menu and sends clicks in it on to
 * the shop, mine-settings and drop-settings menus. The click listener knows the menu only by its
 * color-stripped title, so the title built in openGlobalSettings and the string compared in
 * onInventoryClick must stay identical. Each button is recognised only by its material, so the
 * materials placed in slots 11, 13 and 15 must match the switch cases.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MinesSettings implements CommandExecutor, Listener {

    private final TrustPrisonCore plugin;

    public MinesSettings(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // The instance registers itself as a listener here, so creating a second instance would
        // add a second click handler for the same menu.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // ignore args completely
        openGlobalSettings(player);
        return true;
    }

    private void openGlobalSettings(Player player) {
        // With a null holder the inventory belongs to no block or entity, so the title is the only
        // way to recognise it later. 27 slots make three rows of nine, which puts slots 11, 13 and
        // 15 in the middle row.
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.RED + "Global Settings");

        // Black glass background
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        // Every slot gets the same filler stack first, and the three buttons then overwrite their
        // own slots.
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }

        // Shop Mines
        ItemStack shop = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta shopMeta = shop.getItemMeta();
        shopMeta.setDisplayName(MessageUtils.colorize("&aShop Mines"));
        shopMeta.setLore(List.of(MessageUtils.colorize("&7Check out all &ashop &7for &amines")));
        shop.setItemMeta(shopMeta);
        gui.setItem(11, shop);

        // Mine Settings
        ItemStack settings = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta settingsMeta = settings.getItemMeta();
        settingsMeta.setDisplayName(MessageUtils.colorize("&cMine Settings"));
        settingsMeta.setLore(List.of(MessageUtils.colorize("&7Configure &asettings &7for &amines")));
        settings.setItemMeta(settingsMeta);
        gui.setItem(13, settings);

        // Drop Settings
        ItemStack drops = new ItemStack(Material.HOPPER);
        ItemMeta dropMeta = drops.getItemMeta();
        dropMeta.setDisplayName(MessageUtils.colorize("&dDrop Settings"));
        dropMeta.setLore(List.of(MessageUtils.colorize("&7Settings are &cGlobal &7for all &cmines")));
        drops.setItemMeta(dropMeta);
        gui.setItem(15, drops);

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (e.getView().getTitle() == null) return;

        String title = ChatColor.stripColor(e.getView().getTitle());
        // The red color prefix is ignored here, so any inventory whose plain title reads Global
        // Settings is treated as this menu.
        if (!title.equals("Global Settings")) return;

        // Every click in the view is cancelled before the other checks, so players cannot take the
        // panes or buttons out.
        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Filler panes also carry item meta, so they pass the check above and match no case below,
        // which means clicking them does nothing.
        switch (clicked.getType()) {
            case EMERALD_BLOCK -> {
                player.closeInventory();
                MineShopsGUI.open(plugin, player, 1);
            }
            case WRITABLE_BOOK -> {
                player.closeInventory();
                MineSettingsGUI.open(plugin, player, 1);
            }
            case HOPPER -> {
                player.closeInventory();
                DropSettingsGUI.open(plugin,player);
            }
        }
    }
}
