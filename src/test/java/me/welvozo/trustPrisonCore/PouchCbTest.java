/*
 * Covers the pouch commands, what opening a pouch pays, pouch drops while mining and the corrupted
 * balance /cb commands, each through scripted player and console steps. number() reads the last
 * space-separated token of a reply as a double, for eco and placeholder values. One test writes
 * config.yml and mines.yml directly and reloads, then registers a listener that cancels every
 * block break to show a cancelled break yields no pouch.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class PouchCbTest extends ServerTestBase {

    private double number(String out) {
        // For "[Steve eco] 2500.00" the token after the last space is 2500.00, and trim drops the
        // trailing newline before parsing.
        return Double.parseDouble(out.substring(out.lastIndexOf(' ') + 1).trim());
    }

    @Test
    void pouchesListAndGive() {
        run("join Steve", "tick 2");
        // Listing works without permission while giving is refused.
        String out = run("as Steve /pouches list", "as Steve /pouches give Steve money");
        assertHas(out, "[Steve] &bmoney, tokens");
        assertHas(out, "[Steve] &cYou do not have permission to use this command.");
        // Money with a capital M is accepted, so pouch names ignore case.
        assertHas(run("perm Steve trustprison.pouches.give true", "as Steve /pouches give Steve Money"),
                "[Steve] &c&lTPC &7» &f&aGave a &emoney &apouch.");
        // Console calls cover an unknown player, an unknown pouch, a missing name and a missing
        // subcommand.
        out = run("pouches give Nobody money", "pouches give Steve nope", "pouches give Steve", "pouches");
        assertHas(out, "[console] &cPlayer not found.");
        assertHas(out, "[console] &cPouch not found.");
        assertHas(out, "[console] &cUsage: /pouches give <player> <pouchname>");
        assertHas(out, "[console] &cUsage: /pouches list | give");
        assertHas(run("inv Steve"), "ENDER_CHEST x1 \"&a&lMoney Pouch\" [&7Right-Click to open. | &7Reward: &6money | &7Amount: &a1000-5000]");
        // a full inventory: the pouch lands at the player's feet
        for (int i = 0; i < 33; i++) run("give Steve DIRT 64");
        assertHas(run("pouches give Steve tokens"), "[console] &aGave a &etokens &apouch.");
        // The pouch is found among the world's dropped items instead of in the full inventory.
        assertTrue(Bukkit.getWorld("world").getDroppedItems().stream().anyMatch(i -> i.getType() == Material.ENDER_CHEST));
    }

    @Test
    void openingPouchPaysInRangeAndSneakOpensStack() {
        run("join Steve", "tick 2", "pouches give Steve money", "pouches give Steve tokens", "pouches give Steve tokens");
        // Slot 2 holds the money pouch; opening it pays 1000..5000 and removes it, leaving the two
        // stacked token pouches.
        run("hold Steve 2", "interact Steve RIGHT_CLICK_AIR", "tick 1");
        double money = number(run("eco Steve"));
        assertTrue(money >= 1000 && money <= 5000, "money " + money);
        String out = run("inv Steve");
        assertTrue(!out.contains("Money Pouch") && out.contains("ENDER_CHEST x2 \"&e&lToken Pouch\""), out);

        // Sneaking while opening takes the whole stack of 2 at once.
        run("tick 60", "hold Steve 3", "sneak Steve on");
        assertHas(run("interact Steve RIGHT_CLICK_AIR", "tick 1"), "You opened 2x &e&lToken Pouch&a and received a combined reward!");
        assertHas(run("tick 60"), "[Steve title] ");
        double tokens = number(run("papi Steve %tpc_tokens%"));
        // The combined reward of the two token pouches must fall within 200..1000.
        assertTrue(tokens >= 200 && tokens <= 1000, "tokens " + tokens);
        assertLacks(run("inv Steve"), "ENDER_CHEST");
    }

    @Test
    void pouchDropsInMineOnlyWhenToggleOn() throws Exception {
        Path data = folder.resolve("plugins/TrustPrisonCore");
        Path config = data.resolve("config.yml");
        // Raising "chance: 1" to 100 makes a drop certain once drops are enabled.
        Files.writeString(config, Files.readString(config).replace("chance: 1\n", "chance: 100\n"));
        String mine = "mines:\n  a:\n    world: world\n    pos1: {x: 10, y: 60, z: 10}\n    pos2: {x: 12, y: 62, z: 12}\n";
        Files.writeString(data.resolve("mines.yml"), mine);
        // The fill reaches x 13, one past the mine's x 12 bound, for the outside break.
        run("tpc reload", "join Steve", "tick 2", "fill world 10 60 10 13 62 12 STONE");
        // Without the Global toggle in mines.yml, a break inside the mine gives nothing.
        assertLacks(run("break Steve 11 61 11"), "You found");
        Files.writeString(data.resolve("mines.yml"), mine + "  Global:\n    pouch-drops-enabled: true\n");
        run("tpc reload");
        assertLacks(run("break Steve 13 61 11"), "You found"); // just outside the mine
        assertHas(run("break Steve 12 62 12"), "&aYou found a &");
        assertHas(run("inv Steve"), "ENDER_CHEST x1");
        // a break that protection cancels gives no pouch
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // LOWEST handlers run first, so the break is cancelled before the plugin's own
            // handlers see it.
            @EventHandler(priority = EventPriority.LOWEST)
            public void protect(BlockBreakEvent e) { e.setCancelled(true); }
        }, Bukkit.getPluginManager().getPlugin("TrustPrisonCore"));
        assertLacks(run("break Steve 11 62 12"), "You found");
    }

    @Test
    void corruptedBalanceCommands() {
        run("join Steve", "join Alex", "tick 2");
        // The console has no balance, so /cb without a player is refused.
        assertHas(run("cb"), "Only players can use this command.");
        assertHas(run("as Steve /cb"), "[Steve] &c&lTPC &7» &f&7Corrupted balance: &c☼0 CB");
        String out = run("as Steve /cb help");
        assertHas(out, "[Steve] &7--- &cCorrupted Balance &7---");
        assertHas(out, "[Steve] &c/cb clear <player> &7- Clear a balance.");
        assertHas(run("as Steve /cb give Steve 100", "as Steve /cb set Steve 1", "as Steve /cb remove Steve 1"),
                "[Steve] &cYou do not have permission.");

        run("perm Steve trustprison.corrupted.set true");
        assertHas(run("as Steve /cb give Steve 1.5k"), "[Steve] &c&lTPC &7» &f&aGave &c☼1.5k CB &ato &eSteve&a.");
        assertHas(run("as Steve /cb"), "Corrupted balance: &c☼1.5k CB");
        // Each of these is refused, while 1.5k above and 2.5M below are accepted.
        for (String bad : new String[]{"abc", "-5", "+5", "3b", "1.5x", "2.5555k"}) {
            assertHas(run("as Steve /cb give Steve " + bad), "[Steve] &cInvalid number.");
        }
        // 1500 plus 2500000 is 2501500, shown rounded as 2.5m.
        assertHas(run("as Steve /cb give Steve 2.5M", "as Steve /cb"), "Corrupted balance: &c☼2.5m CB");
        // set replaces the balance, so it reads 999.
        assertHas(run("as Steve /cb set Steve 999", "as Steve /cb"), "Corrupted balance: &c☼999 CB");
        assertHas(run("as Steve /cb remove Steve 1000"), "&cNot enough corrupted balance.");
        // 1000 exceeds 999 and is refused; removing 99 leaves 900.
        assertHas(run("as Steve /cb remove Steve 99", "as Steve /cb"), "Corrupted balance: &c☼900 CB");
        assertHas(run("as Steve /cb set Steve"), "[Steve] &cUsage: /cb set <player> <amount>");

        assertHas(run("as Steve /cb pay Alex 0"), "[Steve] &cAmount must be positive.");
        assertHas(run("as Steve /cb pay Alex x"), "[Steve] &cInvalid number.");
        // 901 is one more than the 900 held.
        assertHas(run("as Steve /cb pay Alex 901"), "&cNot enough corrupted balance.");
        assertHas(run("as Steve /cb pay Nobody 1"), "[Steve] &cThat player is not online.");
        out = run("as Steve /cb pay Alex 400");
        assertHas(out, "[Steve] &c&lTPC &7» &f&aYou paid &c☼400 CB &ato &eAlex&a.");
        assertHas(out, "[Alex] &c&lTPC &7» &f&aYou received &c☼400 CB &afrom &eSteve&a.");
        // Steve's 900 less the 400 paid leaves 500, and Alex holds 400.
        assertHas(run("papi Alex %corruptedbalance%", "papi Steve %corruptedbalance%"), "[Alex papi] 400\n[Steve papi] 500");

        assertHas(run("as Alex /cb clear Steve"), "[Alex] &cYou do not have permission.");
        // Clearing needs its own permission on top of the set one granted earlier.
        assertHas(run("perm Steve trustprison.corrupted.clear true", "as Steve /cb clear Alex"),
                "[Steve] &c&lTPC &7» &f&aCleared the balance of &eAlex&a.");
        assertHas(run("as Alex /cb"), "Corrupted balance: &c☼0 CB");
        assertHas(run("as Steve /cb foo"), "Unknown corrupted balance command. Use /cb help");
    }
}
