/*
 * Builds the three chest menus used to manage a value-block stack: a main menu, an add menu and a
 * remove menu. Each menu is tagged with a GUIHolder id that ValueBlockGUIListener dispatches on.
 * Stack size and value id come from ValueBlockManager, and the stack limit is read from the gang
 * settings. The main menu records the block's coordinates and world in player metadata, which the
 * listener later uses to find the block again. Each button's material and display name encode its
 * action, and the listener parses them, so the wording and materials here must stay in step with
 * it.
 */
package me.welvozo.trustPrisonCore.gangs.value;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * ValueBlockGUI - GUI system for managing value block stacks
 * Shows stack info and add/remove amount buttons
 */
public class ValueBlockGUI {
    
    /**
     * Source of the gang settings that supply the stack limit; it is also the owner of the player
     * metadata written below.
     */
    private final TrustPrisonCore plugin;
    /**
     * Supplies each block's value id and current stack size.
     */
    private final ValueBlockManager manager;
    
    public ValueBlockGUI(TrustPrisonCore plugin, ValueBlockManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }
    
    /**
     * Open the value block main menu for a player
     */
    public void openMainMenu(Player player, Block block) {
        // A 27-slot (three-row) menu; the holder id "value-main" is what routes clicks to the
        // main-menu handler.
        org.bukkit.inventory.Inventory inv = Bukkit.createInventory(
            new GUIHolder("value-main"), 
            27, 
            ChatColor.GOLD + "Value Block Options"
        );
        
        // Background
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        // A single blank-named pane is reused for every slot. The listener ignores clicks on black
        // panes, so these slots act as inert background.
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        // The whole menu is filled first, so the two buttons placed afterwards in slots 12 and 14
        // overwrite the filler.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
        
        // Get block info
        String blockId = manager.getBlockValueId(block);
        int currentStack = manager.getStackSize(block);
        // Falls back to 256 when the setting is missing.
        int maxStack = plugin.getGangSettings().getInt("gang_shop.value-stack-limit", 256);
        
        // Check player's inventory for this item count
        int available = 0;
        // When the block has no value id, available stays 0 and the player's inventory is not
        // counted.
        if (blockId != null && !blockId.isEmpty()) {
            available = ValueUtil.countValue(player, blockId);
        }
        
        // Add to stack button
        ItemStack addItem = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta addMeta = addItem.getItemMeta();
        if (addMeta != null) {
            addMeta.setDisplayName(ChatColor.GREEN + "Add to Stack");
            java.util.List<String> addLore = new java.util.ArrayList<>();
            addLore.add(ChatColor.GRAY + "Current Stack: " + ChatColor.YELLOW + currentStack);
            addLore.add(ChatColor.GRAY + "Max Stack: " + ChatColor.YELLOW + maxStack);
            addLore.add(ChatColor.GRAY + "Available: " + ChatColor.YELLOW + available);
            addLore.add("");
            addLore.add(ChatColor.YELLOW + "Click to add blocks to this stack");
            addMeta.setLore(addLore);
            addItem.setItemMeta(addMeta);
        }
        // The listener opens the add menu on any lime pane clicked in this menu, so this button's
        // material is its identity.
        inv.setItem(12, addItem);
        
        // Remove from stack button
        ItemStack removeItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta removeMeta = removeItem.getItemMeta();
        if (removeMeta != null) {
            removeMeta.setDisplayName(ChatColor.RED + "Remove from Stack");
            java.util.List<String> removeLore = new java.util.ArrayList<>();
            removeLore.add(ChatColor.GRAY + "Current Stack: " + ChatColor.YELLOW + currentStack);
            removeLore.add("");
            removeLore.add(ChatColor.YELLOW + "Click to remove blocks from this stack");
            removeMeta.setLore(removeLore);
            removeItem.setItemMeta(removeMeta);
        }
        // A red pane here is what the listener maps to opening the remove menu.
        inv.setItem(14, removeItem);
        
        // Store block location in player metadata for later use
        player.setMetadata("value_block_x", new org.bukkit.metadata.FixedMetadataValue(plugin, block.getX()));
        player.setMetadata("value_block_y", new org.bukkit.metadata.FixedMetadataValue(plugin, block.getY()));
        player.setMetadata("value_block_z", new org.bukkit.metadata.FixedMetadataValue(plugin, block.getZ()));
        player.setMetadata("value_block_world", new org.bukkit.metadata.FixedMetadataValue(plugin, block.getWorld().getName()));
        
        // Opening a new inventory replaces whatever the player had open.
        player.openInventory(inv);
    }
    
    /**
     * Open the add to stack menu
     */
    public void openAddMenu(Player player, Block block) {
        // Nine slots: the eight fixed amounts fill slots 0 to 7 and the ALL button sits in slot 8.
        org.bukkit.inventory.Inventory inv = Bukkit.createInventory(
            new GUIHolder("value-add"), 
            9, 
            ChatColor.GREEN + "Add to Stack"
        );
        
        String blockId = manager.getBlockValueId(block);
        int currentStack = manager.getStackSize(block);
        int maxStack = plugin.getGangSettings().getInt("gang_shop.value-stack-limit", 256);
        
        // Check player's inventory
        int available = 0;
        if (blockId != null && !blockId.isEmpty()) {
            available = ValueUtil.countValue(player, blockId);
        }
        
        // The addable amount is limited both by what the player holds and by the room left under
        // the limit. For example, with a stack of 200, a limit of 256 and 100 held, canAdd is 56,
        // so buttons 1 to 50 are enabled and 64 is grey. If the stack already exceeds the limit,
        // canAdd is negative and every button is grey.
        int canAdd = Math.min(available, maxStack - currentStack);
        
        // Amount buttons
        int[] amounts = {1, 5, 10, 20, 30, 40, 50, 64};
        for (int i = 0; i < amounts.length; i++) {
            int amount = amounts[i];
            if (amount <= canAdd) {
                // The pane's item count shows the amount visually; the largest amount is 64, so
                // the cap never lowers it.
                ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE, Math.min(amount, 64));
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    // The listener strips colour and parses the number after "Add ", so this name
                    // format is part of the click protocol.
                    meta.setDisplayName(ChatColor.GREEN + "Add " + amount);
                    java.util.List<String> lore = new java.util.ArrayList<>();
                    lore.add(ChatColor.GRAY + "Add " + ChatColor.YELLOW + amount + ChatColor.GRAY + " blocks to the stack");
                    lore.add("");
                    lore.add(ChatColor.GRAY + "New Stack: " + ChatColor.YELLOW + (currentStack + amount));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(i, item);
            } else {
                // Grey panes mark disabled buttons, and the listener rejects any grey click with a
                // message.
                ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.GRAY + "Add " + amount);
                    java.util.List<String> lore = new java.util.ArrayList<>();
                    lore.add(ChatColor.RED + "Not enough blocks available");
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(i, item);
            }
        }
        
        // ALL button
        if (canAdd > 0) {
            ItemStack allItem = new ItemStack(Material.EMERALD_BLOCK);
            ItemMeta allMeta = allItem.getItemMeta();
            if (allMeta != null) {
                allMeta.setDisplayName(ChatColor.GOLD + "Add ALL (" + canAdd + ")");
                java.util.List<String> lore = new java.util.ArrayList<>();
                lore.add(ChatColor.GRAY + "Add all available blocks to the stack");
                lore.add("");
                lore.add(ChatColor.GRAY + "New Stack: " + ChatColor.YELLOW + (currentStack + canAdd));
                allMeta.setLore(lore);
                allItem.setItemMeta(allMeta);
            }
            inv.setItem(8, allItem);
        } else {
            ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GRAY + "Add ALL");
                java.util.List<String> lore = new java.util.ArrayList<>();
                lore.add(ChatColor.RED + "No blocks available");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(8, item);
        }
        
        player.openInventory(inv);
    }
    
    /**
     * Open the remove from stack menu
     */
    public void openRemoveMenu(Player player, Block block) {
        // Nine slots, laid out the same way as the add menu, under the "value-remove" id.
        org.bukkit.inventory.Inventory inv = Bukkit.createInventory(
            new GUIHolder("value-remove"), 
            9, 
            ChatColor.RED + "Remove from Stack"
        );
        
        // Only the stack size matters here, because removed blocks go back to the player without
        // an inventory check.
        int currentStack = manager.getStackSize(block);
        
        // Amount buttons
        int[] amounts = {1, 5, 10, 20, 30, 40, 50, 64};
        for (int i = 0; i < amounts.length; i++) {
            int amount = amounts[i];
            // With a stack of 12, only the 1, 5 and 10 buttons are enabled; the rest are grey.
            if (amount <= currentStack) {
                ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE, Math.min(amount, 64));
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    // The listener parses the number after the seven-character "Remove " prefix.
                    meta.setDisplayName(ChatColor.RED + "Remove " + amount);
                    java.util.List<String> lore = new java.util.ArrayList<>();
                    lore.add(ChatColor.GRAY + "Remove " + ChatColor.YELLOW + amount + ChatColor.GRAY + " blocks from the stack");
                    lore.add("");
                    lore.add(ChatColor.GRAY + "New Stack: " + ChatColor.YELLOW + (currentStack - amount));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(i, item);
            } else {
                ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.GRAY + "Remove " + amount);
                    java.util.List<String> lore = new java.util.ArrayList<>();
                    lore.add(ChatColor.RED + "Not enough blocks in stack");
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(i, item);
            }
        }
        
        // ALL button
        ItemStack allItem = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta allMeta = allItem.getItemMeta();
        if (allMeta != null) {
            allMeta.setDisplayName(ChatColor.DARK_RED + "Remove ALL (" + currentStack + ")");
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add(ChatColor.GRAY + "Remove all blocks and destroy the stack");
            allMeta.setLore(lore);
            allItem.setItemMeta(allMeta);
        }
        inv.setItem(8, allItem);
        
        player.openInventory(inv);
    }
}
