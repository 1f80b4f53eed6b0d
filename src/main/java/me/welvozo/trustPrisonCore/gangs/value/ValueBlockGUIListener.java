/*
 * Handles clicks in the value-block menus, recognised by a GUIHolder id beginning with "value-".
 * Every click is cancelled, so nothing can be moved while a menu is open. The block is then
 * resolved from the player metadata written by ValueBlockGUI.openMainMenu and checked to still
 * carry a value and a positive stack, and the click is dispatched by menu id. The main menu only
 * opens a sub-menu. The add handler recomputes the limits, takes items from the player, grows the
 * stack and raises the gang value. The remove handler gives items back, lowers the gang value, and
 * either shrinks the stack or clears the block entirely.
 */
package me.welvozo.trustPrisonCore.gangs.value;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * ValueBlockGUIListener - Handles clicks in the value block GUIs
 */
public class ValueBlockGUIListener implements Listener {
    
    private final TrustPrisonCore plugin;
    private final ValueBlockManager manager;
    private final ValueBlockGUI gui;
    
    public ValueBlockGUIListener(TrustPrisonCore plugin, ValueBlockManager manager, ValueBlockGUI gui) {
        this.plugin = plugin;
        this.manager = manager;
        this.gui = gui;
    }
    
    /**
     * HIGHEST priority makes this handler run after lower-priority listeners, so its cancellation
     * takes effect over theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        Inventory inv = event.getInventory();
        
        if (inv.getHolder() == null) return;
        if (!(inv.getHolder() instanceof GUIHolder)) return;
        
        GUIHolder holder = (GUIHolder) inv.getHolder();
        String id = holder.getId();
        
        // Any other GUIHolder menu is left untouched.
        if (!id.startsWith("value-")) return;
        
        // Cancelling comes before every later check, so clicks on filler, empty slots or the
        // player's own inventory are blocked as well.
        event.setCancelled(true);
        
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Black panes are the main menu's background filler.
        if (clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) return;
        // Clicks in the player's own inventory are not menu buttons
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;
        
        // Get block location from metadata
        if (!player.hasMetadata("value_block_x")) return;
        
        // Only the x key is checked for presence; y, z and world are read on the assumption that
        // openMainMenu set all four together. get(0) takes the first stored value.
        int x = player.getMetadata("value_block_x").get(0).asInt();
        int y = player.getMetadata("value_block_y").get(0).asInt();
        int z = player.getMetadata("value_block_z").get(0).asInt();
        String worldName = player.getMetadata("value_block_world").get(0).asString();
        
        // The world is null if no loaded world has the stored name.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.closeInventory();
            player.sendMessage("§cBlock location not found!");
            return;
        }
        
        // The block is looked up fresh on each click rather than cached.
        Block block = world.getBlockAt(x, y, z);
        
        String blockId = manager.getBlockValueId(block);
        int currentStack = manager.getStackSize(block);
        
        // Validate block exists
        if (blockId == null || currentStack <= 0) {
            player.closeInventory();
            player.sendMessage("§cThis value block no longer exists!");
            return;
        }
        
        // There is no default branch, so any other "value-" id ends with the click cancelled and
        // nothing else done.
        switch (id) {
            case "value-main":
                handleMainMenu(player, block, clicked);
                break;
                
            case "value-add":
                handleAddMenu(player, block, clicked);
                break;
                
            case "value-remove":
                handleRemoveMenu(player, block, clicked);
                break;
        }
    }
    
    private void handleMainMenu(Player player, Block block, ItemStack clicked) {
        // Only the lime and red panes in slots 12 and 14 act here; every other item does nothing.
        if (clicked.getType() == Material.LIME_STAINED_GLASS_PANE) {
            // Open add menu
            gui.openAddMenu(player, block);
        } else if (clicked.getType() == Material.RED_STAINED_GLASS_PANE) {
            // Open remove menu
            gui.openRemoveMenu(player, block);
        }
    }
    
    private void handleAddMenu(Player player, Block block, ItemStack clicked) {
        // Grey panes are the disabled buttons built by openAddMenu.
        if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) {
            player.sendMessage("§cYou don't have enough blocks!");
            return;
        }
        
        String blockId = manager.getBlockValueId(block);
        int currentStack = manager.getStackSize(block);
        // The limit and the available count are re-read at click time, so the amount applied
        // reflects the current state rather than what the menu showed.
        int maxStack = plugin.getGangSettings().getInt("gang_shop.value-stack-limit", 256);
        
        // Count available from inventory
        int available = 0;
        if (blockId != null && !blockId.isEmpty()) {
            available = ValueUtil.countValue(player, blockId);
        }
        
        // Determine amount to add
        int amount = 0;
        // The display name is empty when the item has no meta, in which case no amount is parsed.
        String displayName = clicked.getItemMeta() != null ? clicked.getItemMeta().getDisplayName() : "";
        
        if (clicked.getType() == Material.EMERALD_BLOCK) {
            // ALL button
            amount = Math.min(available, maxStack - currentStack);
        } else if (clicked.getType() == Material.LIME_STAINED_GLASS_PANE) {
            // Specific amount (+1, +5, +10, etc.)
            String stripped = ChatColor.stripColor(displayName);
            // "Add " is four characters, so "Add 10" yields 10. A name that does not start with
            // "Add " leaves the amount at 0.
            if (stripped.startsWith("Add ")) {
                try {
                    amount = Integer.parseInt(stripped.substring(4));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
        
        // A zero amount ends the handler silently, as when the click was on an unrecognised item
        // or the ALL computation came to 0 or less.
        if (amount <= 0) return;
        
        // Validate amount
        if (amount > available) {
            player.sendMessage("§cYou don't have enough blocks!");
            return;
        }
        
        // For example, a stack of 250 plus 10 gives 260, which exceeds a limit of 256 and is
        // refused.
        if (currentStack + amount > maxStack) {
            player.sendMessage("§cThis would exceed the stack limit!");
            return;
        }
        
        // Remove from player inventory
        ValueUtil.removeValue(player, blockId, amount);
        
        // Update stack
        int newStack = currentStack + amount;
        // Items are taken from the player before the stack is raised, and the hologram is
        // refreshed with the same new size.
        manager.setStackSize(block, newStack);
        manager.updateHologram(block, newStack);
        
        // Update gang value
        Gang gang = manager.getGangForLocation(block);
        if (gang != null) {
            // The gang gains amount times the per-item value; for example, 10 blocks at 5 each add
            // 50.
            int perItem = manager.getValuePerItem(blockId);
            plugin.getGangManager().addGangValue(gang, amount * perItem);
        }
        
        // Send message (use add-all message for manual additions)
        player.sendMessage(MessageUtils.get(player, "gang.value.add-all")
            .replace("{item}", blockId)
            .replace("{amount}", String.valueOf(amount))
            .replace("{new_stack}", String.valueOf(newStack)));
        
        // Close inventory
        player.closeInventory();
    }
    
    /**
     * Mirrors the add handler. ALL takes the whole stack, and a pane's amount is parsed from its
     * name after "Remove ".
     */
    private void handleRemoveMenu(Player player, Block block, ItemStack clicked) {
        if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) {
            player.sendMessage("§cNot enough blocks in the stack!");
            return;
        }
        
        String blockId = manager.getBlockValueId(block);
        int currentStack = manager.getStackSize(block);
        
        // Determine amount to remove
        int amount = 0;
        String displayName = clicked.getItemMeta() != null ? clicked.getItemMeta().getDisplayName() : "";
        
        if (clicked.getType() == Material.REDSTONE_BLOCK) {
            // ALL button
            amount = currentStack;
        } else if (clicked.getType() == Material.RED_STAINED_GLASS_PANE) {
            // Specific amount
            String stripped = ChatColor.stripColor(displayName);
            if (stripped.startsWith("Remove ")) {
                try {
                    // "Remove " is seven characters, so "Remove 20" yields 20.
                    amount = Integer.parseInt(stripped.substring(7));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
        
        // An amount of 0 also covers an unrecognised click. An amount above the current stack
        // catches a stack that shrank since the menu was opened.
        if (amount <= 0 || amount > currentStack) {
            player.sendMessage("§cInvalid amount!");
            return;
        }
        
        // Give items to player
        ItemStack drop = ValueUtil.createValueItemFromId(plugin, blockId);
        if (drop != null) {
            // The per-item value is read from the freshly created item, then written back into its
            // meta together with the id before the count is set.
            int perItem = ValueUtil.getValueAmount(drop);
            drop = ValueUtil.ensureValueMeta(drop, blockId, perItem);
            drop.setAmount(amount);
            // addItem returns whatever did not fit, and those leftovers are dropped at the
            // player's location rather than lost.
            var leftovers = player.getInventory().addItem(drop);
            if (!leftovers.isEmpty()) {
                leftovers.values().forEach(it -> block.getWorld().dropItemNaturally(player.getLocation(), it));
            }
        }
        
        // Update gang value
        Gang gang = manager.getGangForLocation(block);
        if (gang != null) {
            // The gang value is lowered using the manager's per-item value, which is separate from
            // the value read off the returned item.
            int perItem = manager.getValuePerItem(blockId);
            plugin.getGangManager().addGangValue(gang, -(amount * perItem));
        }
        
        // Handle stack
        if (amount >= currentStack) {
            // Remove entire stack
            manager.removeStack(block);
            // Because amounts above the stack were rejected earlier, this branch means the whole
            // stack was removed. The stack, its id and its hologram are cleared before the block
            // becomes air.
            manager.clearBlockValueId(block);
            manager.removeHologram(block);
            block.setType(Material.AIR);
            
            // Send fully broken message
            player.sendMessage(MessageUtils.get(player, "gang.value.break-all")
                .replace("{item}", blockId)
                .replace("{amount}", String.valueOf(amount)));
        } else {
            // Remove only specified amount
            int newStack = currentStack - amount;
            // A partial removal keeps the block and its id, changing only the size and the
            // hologram.
            manager.setStackSize(block, newStack);
            manager.updateHologram(block, newStack);
            
            // Send partial removal message
            player.sendMessage(MessageUtils.get(player, "gang.value.break-one")
                .replace("{item}", blockId)
                .replace("{new_stack}", String.valueOf(newStack)));
        }
        
        // Close inventory
        player.closeInventory();
    }
}
