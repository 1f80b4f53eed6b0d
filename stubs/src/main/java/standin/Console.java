// Stand-in server (stubs/): the console-line interpreter (the lines README.md lists); not the real server.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** One console line at a time; its own notes (bad lines, unknown players) print as "[server] ...". */
final class Console {
    /** Items that place a different block (seeds and the like). */
    private static final Map<String, String> PLACES = Map.of("WHEAT_SEEDS", "WHEAT", "BEETROOT_SEEDS", "BEETROOTS",
            "CARROT", "CARROTS", "POTATO", "POTATOES", "COCOA_BEANS", "COCOA");

    private final StandInServer standIn;
    private final Server server;

    Console(StandInServer standIn, Server server) {
        this.standIn = standIn;
        this.server = server;
    }

    void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return;
        try {
            if (!lineOfPlayer(words, line.stripLeading())) other(words, line.trim());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            note("Bad line: " + line.trim() + " (" + e + ")");
        }
    }

    private void other(String[] words, String line) {
        switch (words[0].toLowerCase()) {
            case "tick" -> standIn.tick(Integer.parseInt(words[1]));
            case "stop" -> standIn.stop();
            case "op" -> {
                server.getKnownPlayer(words[1]).setOp(true);
                note("Made " + words[1] + " a server operator");
            }
            case "perm" -> server.getKnownPlayer(words[1]).getConsoleAttachment()
                    .setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "eco" -> {
                StandInEconomy eco = (StandInEconomy) server.getServicesManager().load(Economy.class);
                OfflinePlayer p = server.getOfflinePlayer(words[1]);
                if (words.length >= 4 && words[2].equalsIgnoreCase("set")) eco.setBalance(p, Double.parseDouble(words[3]));
                Output.line("[" + p.getName() + " eco] " + String.format("%.2f", eco.getBalance(p)));
            }
            case "papi" -> {
                OfflinePlayer p = server.getOfflinePlayer(words[1]);
                Output.send("[" + p.getName() + " papi] ", PlaceholderAPI.setPlaceholders(p, rest(line, 2)));
            }
            case "setblock" -> block(world(words[1]), words, 2).setType(material(words[5]));
            case "fill" -> world(words[1]).fill(toInt(words[2]), toInt(words[3]), toInt(words[4]), toInt(words[5]), toInt(words[6]), toInt(words[7]), material(words[8]));
            case "getblock" -> {
                Block b = block(world(words[1]), words, 2);
                BlockData data = b.getBlockData();
                Output.line("[getblock] " + b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ() + ": " + b.getType()
                        + (data instanceof Ageable age ? " age " + age.getAge() + "/" + age.getMaximumAge() : ""));
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /** Lines about one online player ("join" brings one online); false when the line is not one of them. */
    private boolean lineOfPlayer(String[] words, String line) {
        String cmd = words[0].toLowerCase();
        if (!List.of("join", "quit", "as", "chat", "give", "hold", "inv", "sneak", "drop", "die", "respawn", "view", "click",
                "close", "interact", "break", "place", "tp", "move", "tab").contains(cmd)) return false;
        if (cmd.equals("join")) {
            join(words[1]);
            return true;
        }
        Player p = server.getPlayerExact(words[1]);
        if (p == null) {
            note(words[1] + " is not online");
            return true;
        }
        PlayerInventory inv = p.getInventory();
        switch (cmd) {
            case "quit" -> {
                call(new PlayerQuitEvent(p));
                p.closeInventory();
                server.setOnline(p, false);
            }
            case "as" -> {
                String command = rest(line, 2);
                server.dispatchCommand(p, command.startsWith("/") ? command.substring(1) : command);
            }
            case "chat" -> chat(p, rest(line, 2));
            case "give" -> {
                ItemStack stack = new ItemStack(material(words[2]), words.length > 3 ? toInt(words[3]) : 1);
                inv.addItem(stack).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
            }
            case "hold" -> {
                if (toInt(words[2]) < 0 || toInt(words[2]) > 8) throw new IllegalArgumentException("hotbar slots are 0-8");
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), toInt(words[2]));
                call(event);
                if (!event.isCancelled()) inv.setHeldItemSlot(event.getNewSlot());
            }
            case "inv" -> list(p.getName() + " inv", inv);
            case "view" -> {
                InventoryView view = p.getOpenInventory();
                if (!p.hasMenuOpen()) note(p.getName() + " has no menu open");
                else {
                    Output.line("[" + p.getName() + " view] " + view.getTitle() + " (" + view.getTopInventory().getSize() + ")");
                    list(p.getName() + " view", view.getTopInventory());
                }
            }
            case "sneak" -> p.setSneaking(words[2].equalsIgnoreCase("on"));
            case "drop" -> drop(p);
            case "die" -> die(p);
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(p, server.getWorlds().get(0).getSpawnLocation());
                call(event);
                p.setLocation(event.getRespawnLocation());
            }
            case "click" -> click(p, toInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
            case "close" -> p.closeInventory();
            case "interact" -> {
                Action action = Action.valueOf(words[2].toUpperCase());
                Block block = words.length >= 6 ? block(p.getWorld(), words, 3) : null;
                ItemStack held = inv.getItemInMainHand();
                call(new PlayerInteractEvent(p, action, held.getType().isAir() ? null : held, block,
                        block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
            }
            case "break" -> breakBlock(p, block(p.getWorld(), words, 2));
            case "place" -> place(p, block(p.getWorld(), words, 2));
            case "tp" -> p.teleport(new Location(words.length > 5 ? world(words[5]) : p.getWorld(), toDouble(words[2]), toDouble(words[3]), toDouble(words[4])), TeleportCause.COMMAND);
            case "move" -> {
                Location from = p.getLocation();
                Location to = new Location(p.getWorld(), toDouble(words[2]), toDouble(words[3]), toDouble(words[4]), from.getYaw(), from.getPitch());
                int teleports = p.getTeleportCount();
                PlayerMoveEvent event = new PlayerMoveEvent(p, from, to);
                p.setLocation(to); // as on the host, the player already stands at "to" while the event runs
                call(event);
                if (teleports == p.getTeleportCount()) p.setLocation(event.isCancelled() ? from : event.getTo());
            }
            case "tab" -> {
                String partial = rest(line, 2);
                List<String> options = server.tabComplete(p, partial.startsWith("/") ? partial.substring(1) : partial);
                Output.line("[" + p.getName() + " tab] " + String.join(", ", options));
            }
            default -> throw new IllegalStateException(cmd);
        }
        return true;
    }

    private void join(String name) {
        Player p = server.getKnownPlayer(name);
        if (p.isOnline()) {
            note(name + " is already online");
            return;
        }
        p.setLocation(server.getWorlds().get(0).getSpawnLocation());
        server.setOnline(p, true);
        call(new PlayerJoinEvent(p));
    }

    private void chat(Player p, String text) {
        if (text.startsWith("/")) {
            server.dispatchCommand(p, text.substring(1));
            return;
        }
        // The event is flagged asynchronous but runs on the thread that handles the console line,
        // whereas a real server fires player chat from a chat thread, not the main one.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, text, new HashSet<>(server.getOnlinePlayers()));
        call(event);
        if (!event.isCancelled()) Output.line("[chat] " + String.format(event.getFormat(), p.getDisplayName(), event.getMessage()));
    }

    /** The held stack leaves the inventory; a cancelled drop puts it back. */
    private void drop(Player p) {
        PlayerInventory inv = p.getInventory();
        int slot = inv.getHeldItemSlot();
        ItemStack held = inv.getItem(slot);
        if (held == null) {
            note(p.getName() + " holds nothing");
            return;
        }
        inv.setItem(slot, null);
        PlayerDropItemEvent event = new PlayerDropItemEvent(p, new Item(held));
        call(event);
        if (event.isCancelled()) inv.setItem(slot, held);
        else p.getWorld().dropItem(p.getLocation(), event.getItemDrop().getItemStack());
    }

    private void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : p.getInventory().getContents()) if (s != null) drops.add(s.clone());
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops);
        call(event);
        if (event.getKeepInventory()) return;
        p.getInventory().clear();
        for (ItemStack s : event.getDrops()) p.getWorld().dropItemNaturally(p.getLocation(), s);
    }

    /** InventoryClickEvent on a raw slot of the open view; if allowed, a drop click drops and any other click
     *  in a menu moves the stack to the other inventory of the view. */
    private void click(Player p, int rawSlot, ClickType type) {
        InventoryView view = p.getOpenInventory();
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null || rawSlot >= view.countSlots()) {
            note("No slot " + rawSlot + " in " + p.getName() + "'s view");
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, InventoryAction.of(type, current != null));
        call(event);
        current = clicked.getItem(slot);
        if (event.isCancelled() || current == null || type == ClickType.MIDDLE) return;
        if (type == ClickType.DROP || type == ClickType.CONTROL_DROP) {
            ItemStack dropped = current.clone();
            if (type == ClickType.DROP) dropped.setAmount(1);
            current.setAmount(current.getAmount() - dropped.getAmount());
            clicked.setItem(slot, current.getAmount() > 0 ? current : null);
            p.getWorld().dropItem(p.getLocation(), dropped);
        } else if (p.hasMenuOpen()) {
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            clicked.setItem(slot, null);
            other.addItem(current).values().forEach(left -> clicked.setItem(slot, left));
        }
    }

    private void breakBlock(Player p, Block block) {
        if (block.getType().isAir()) {
            note("Nothing to break at " + block.getX() + " " + block.getY() + " " + block.getZ());
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        call(event);
        if (event.isCancelled()) return;
        if (event.isDropItems())
            for (ItemStack drop : block.getDrops(p.getInventory().getItemInMainHand(), p)) block.getWorld().dropItemNaturally(block.getLocation(), drop);
        block.setType(Material.AIR);
    }

    /** Places the held item's block; a cancelled place puts the old block back, else one item is used. */
    private void place(Player p, Block block) {
        PlayerInventory inv = p.getInventory();
        ItemStack held = inv.getItemInMainHand();
        Material type = Material.matchMaterial(PLACES.getOrDefault(held.getType().name(), held.getType().name()));
        if (held.getType().isAir() || type == null || !type.isBlock()) {
            note(p.getName() + " holds no block to place");
            return;
        }
        BlockState before = block.getState();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, held, p);
        call(event);
        if (event.isCancelled()) before.update(true, false);
        else if (held.getAmount() > 1) held.setAmount(held.getAmount() - 1);
        else inv.setItem(inv.getHeldItemSlot(), null);
    }

    /** Every 20 ticks: each crop below its last stage grows one, and sugar cane under 3 high grows a block up. */
    void growCrops() {
        for (World world : server.getWorlds()) {
            List<Block> grow = new ArrayList<>();
            world.forEachBlock(b -> grow.add(b));
            for (Block b : grow) {
                // Here each call always advances a crop that is not fully grown, whereas a real
                // server grows crops only on random ticks, with a chance that depends on the
                // conditions around the crop.
                if (b.getBlockData() instanceof Ageable age && age.getAge() < age.getMaximumAge()) {
                    BlockState next = b.getState();
                    age.setAge(age.getAge() + 1);
                    next.setBlockData(age);
                    grow(b, next);
                } else if (b.getType() == Material.SUGAR_CANE && b.getRelative(BlockFace.UP).getType().isAir()
                        && b.getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType() != Material.SUGAR_CANE) {
                    Block up = b.getRelative(BlockFace.UP);
                    BlockState next = up.getState();
                    next.setType(Material.SUGAR_CANE);
                    grow(up, next);
                }
            }
        }
    }

    private void grow(Block block, BlockState next) {
        BlockGrowEvent event = new BlockGrowEvent(block, next);
        call(event);
        if (!event.isCancelled()) next.update(true);
    }

    private void list(String prefix, Inventory inv) {
        boolean any = false;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack s = inv.getItem(slot);
            if (s == null) continue;
            any = true;
            StringBuilder b = new StringBuilder(slot + ": " + s.getType() + " x" + s.getAmount());
            ItemMeta meta = s.hasItemMeta() ? s.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) b.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta != null && meta.hasLore()) b.append(" [").append(String.join(" | ", meta.getLore())).append(']');
            Output.line("[" + prefix + "] " + b);
        }
        if (!any) Output.line("[" + prefix + "] (empty)");
    }

    private void call(Event event) { server.getPluginManager().callEvent(event); }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static Block block(World world, String[] words, int from) { return world.getBlockAt(toInt(words[from]), toInt(words[from + 1]), toInt(words[from + 2])); }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    private static int toInt(String s) { return Integer.parseInt(s); }

    private static double toDouble(String s) { return Double.parseDouble(s); }

    /** The line from its n-th word on, spacing kept. */
    private static String rest(String line, int n) {
        String s = line;
        for (int k = 0; k < n; k++) s = s.indexOf(' ') < 0 ? "" : s.substring(s.indexOf(' ') + 1).stripLeading();
        return s;
    }

    private static void note(String text) { Output.line("[server] " + text); }
}
