/*
 * Gives the mine selection wand and records the two corners that MinesCreate reads. With the wand
 * in hand, a left click on a block sets pos1 and a right click sets pos2, as block vectors keyed by
 * player UUID; the click is cancelled, so the block is neither broken nor used. Nothing else
 * registers this class as a listener, so it registers itself.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class MinesWand implements CommandExecutor, Listener {

    public static final Map<UUID, Vector> pos1 = new HashMap<>();
    public static final Map<UUID, Vector> pos2 = new HashMap<>();

    public MinesWand(TrustPrisonCore plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.get(null, "mines-wand.only-players"));
            return true;
        }

        if (!player.hasPermission("trustprison.mines.use")) {
            player.sendMessage(MessageUtils.get(player, "mines-wand.no-permission"));
            return true;
        }

        player.getInventory().addItem(createWand());
        player.sendMessage(MessageUtils.get(player, "mines-wand.wand-given"));
        return true;
    }

    private static ItemStack createWand() {
        ItemStack wand = new ItemStack(Material.WOODEN_AXE);
        ItemMeta meta = wand.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("&bMine Wand"));
        meta.setLore(List.of(MessageUtils.colorize("&7Left-click: &aposition 1"),
                MessageUtils.colorize("&7Right-click: &aposition 2")));
        wand.setItemMeta(meta);
        return wand;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Block block = e.getClickedBlock();
        if (block == null || e.getItem() == null || !e.getItem().isSimilar(createWand())) return;

        Player player = e.getPlayer();
        Location loc = block.getLocation();
        String key;
        if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            pos1.put(player.getUniqueId(), loc.toVector());
            key = "mines-wand.pos1-set";
        } else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            pos2.put(player.getUniqueId(), loc.toVector());
            key = "mines-wand.pos2-set";
        } else {
            return;
        }
        e.setCancelled(true);
        player.sendMessage(MessageUtils.get(player, key)
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ())));
    }
}
