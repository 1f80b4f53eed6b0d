/*
 * Drives the mine feature end to end through scripted player and console steps on a test server,
 * then checks chat output, block states and the text saved in mines.yml and MineSellPrices.yml.
 * Two helpers build shared setup: mine() makes an op Steve select corners with the wand, create a
 * mine and give it one weighted block, and mineSettings() walks the settings menus to the first
 * mine's page. Later steps chain slot clicks and chat replies after mineSettings(), so the slots
 * and the order of steps must follow the menu layout. One test restarts the server to check which
 * toggles persist.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import me.welvozo.trustPrisonCore.mines.MinePriceManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MinesTest extends ServerTestBase {

    /** Steve (op) selects the two corners with the wand, creates mine {@code name} and fills its pool with one block. */
    private String mine(String name, String c1, String c2, String block) {
        // Steve holds hotbar slot 0, where the wand lands for a fresh player, before clicking; c1
        // is set by the left click as position 1 and c2 by the right click as position 2, and the
        // pool weight is always 10.
        return run("join Steve", "op Steve", "as Steve /mines wand", "hold Steve 0",
                "interact Steve LEFT_CLICK_BLOCK " + c1, "interact Steve RIGHT_CLICK_BLOCK " + c2,
                "as Steve /mines create " + name, "as Steve /mines addblock " + name + " " + block + " 10");
    }

    /** Opens /mines settings → Mine Settings → the first mine's settings menu. */
    private String mineSettings() {
        // Slot 13 of the main settings menu lists mines and slot 0 opens the first one; callers
        // then click 10 for the timer, 11 for the percentage, 12 for Slow or 13 for Fast.
        return run("as Steve /mines settings", "click Steve 13", "click Steve 0");
    }

    @Test
    void wandSelectsCornersAndCreateChecksItsInput() throws Exception {
        // Steve is not op yet, so both the wand and create are refused.
        String out = run("join Steve", "as Steve /mines wand", "as Steve /mines create a");
        assertHas(out, "permission to use the mine wand");
        assertHas(out, "[Steve] &c&lTPC &7» &f&cYou do not have permission to use this command.");
        // The corners are kept per player for the JVM's life (static maps), so a fresh player has none.
        assertHas(run("join Alex", "op Alex", "as Alex /mines create a"), "Select two positions with /mines wand first.");
        // The fill gives real blocks to click; the left click on 12 62 12 becomes position 1 even
        // though it is the larger corner.
        out = run("op Steve", "as Steve /mines wand", "inv Steve", "hold Steve 0",
                "fill world 10 60 10 12 62 12 STONE", "interact Steve LEFT_CLICK_BLOCK 12 62 12");
        assertHas(out, "0: WOODEN_AXE x1 \"&bMine Wand\"");
        assertHas(out, "Position 1 set to &b12, 62, 12");
        // Big is created as big, so BIG then hits the duplicate check: names are compared without
        // case.
        out = run("interact Steve RIGHT_CLICK_BLOCK 10 60 10", "getblock world 12 62 12", "as Steve /mines create Big",
                "as Steve /mines create BIG");
        assertHas(out, "Position 2 set to &b10, 60, 10");
        assertHas(out, "world 12 62 12: STONE");
        assertHas(out, "Mine &ebig &acreated.");
        assertHas(out, "A mine with that name already exists.");
        String yml = file("mines.yml");
        // pos1 holds 10 60 10 although it was clicked second, so the saved bounds are the per-axis
        // minimum and maximum of the two clicks.
        assertHas(yml, "big:\n    world: world\n    pos1:\n      x: 10\n      y: 60\n      z: 10\n    pos2:\n      x: 12\n      y: 62\n      z: 12");
    }

    @Test
    void addblockListResetSettpDelete() throws Exception {
        // Weight 0 and the non-number x are refused, DIAMOND is refused as not a block, and zz is
        // unknown, so only the first GOLD_ORE entry is stored.
        String out = mine("a", "10 60 10", "14 64 14", "GOLD_ORE")
                + run("as Steve /mines addblock a DIAMOND 5", "as Steve /mines addblock a STONE 0",
                "as Steve /mines addblock a STONE x", "as Steve /mines addblock zz STONE 5", "as Steve /mines list");
        assertHas(out, "Added &bGOLD_ORE &awith weight &b10 &ato mine &ba&a.");
        assertHas(out, "&bDIAMOND &cis not a block.");
        assertHas(out, "not &b0&c.");
        assertHas(out, "not &bx&c.");
        assertHas(out, "Mine &bzz &cdoes not exist!");
        assertHas(out, "&7- &ea");
        assertHas(file("mines.yml"), "blocks:\n      GOLD_ORE: 10\n");

        // Steve stands at 12.5 62 12.5, inside 10..14, so the reset warns him; settp then records
        // where he ends up.
        out = run("tp Steve 12.5 62 12.5", "as Steve /mines reset a", "as Steve /mines settp a",
                "getblock world 10 60 10", "getblock world 14 64 14", "getblock world 15 64 14");
        assertHas(out, "[Steve] &c&lTPC &7» &f&eThis mine is resetting!");
        assertHas(out, "Mine &ea &areset.");
        assertHas(out, "world 10 60 10: GOLD_ORE");
        assertHas(out, "world 14 64 14: GOLD_ORE");
        // x 15 lies one past the mine's x bound, so it stays AIR after the refill.
        assertHas(out, "world 15 64 14: AIR");
        assertHas(out, "Teleport for mine a set to your current location.");
        // The stored y is 66 rather than 62 because the reset moved Steve before settp ran, and x
        // and z are kept as whole block numbers.
        assertHas(file("mines.yml"), "MineTeleport:\n      x: 12\n      y: 66\n      z: 12");
        // The console form "mines reset a" has no player yet still refills the STONE placed at 10
        // 60 10, as the next check shows.
        assertHas(run("as Steve /mines reset zz", "setblock world 10 60 10 STONE", "mines reset a", "getblock world 10 60 10"),
                "Could not reset mine &ezz&c.");
        assertHas(run("getblock world 10 60 10"), "GOLD_ORE");
        // From another world the mine is not reset there: those coordinates are not the mine.
        assertHas(run("tp Steve 12 62 12 gangs_world", "as Steve /mines reset a", "getblock gangs_world 12 62 12",
                "tp Steve 12 62 12 world"), "gangs_world 12 62 12: AIR");

        // After deletion the list is empty and resetting a fails like any unknown name.
        out = run("as Steve /mines delete a", "as Steve /mines list", "as Steve /mines reset a");
        assertHas(out, "Mine &ea &adeleted.");
        assertHas(out, "There are no mines.");
        assertHas(out, "Could not reset mine &ea&c.");
    }

    @Test
    void resetLiftsPlayersStandingInTheMinesLastBlocks() {
        mine("a", "10 60 10", "14 64 14", "STONE");
        // Standing on block x 14 (x 14.5), the mine's last column, is inside the mine.
        assertHas(run("tp Steve 14.5 62 12.5", "as Steve /mines reset a"), "This mine is resetting!");
    }

    @Test
    void resetsSendPlayersInsideToTheSetPoint() {
        mine("a", "10 60 10", "14 64 14", "STONE");
        Player steve = Bukkit.getPlayerExact("Steve");
        // settp at 20.2 70 25.9 is stored as 20 70 25, and the teleport adds 0.5 on x and z, which
        // gives 20.5 70.0 25.5.
        run("tp Steve 20.2 70 25.9", "as Steve /mines settp a", "tp Steve 12.5 62 12.5", "as Steve /mines reset a");
        assertEquals("20.5 70.0 25.5", steve.getLocation().getX() + " " + steve.getLocation().getY() + " " + steve.getLocation().getZ());
        mineSettings();
        // Slot 10 asks for the timer in chat; 5 sets a five-second timer.
        run("click Steve 10", "chat Steve 5");
        mineSettings();
        // Slot 12 enables Slow; 101 ticks pass the 100-tick timer while Steve stands inside at
        // 11.5 61 11.5, and he ends at the set point again.
        run("click Steve 12", "close Steve", "tp Steve 11.5 61 11.5", "tick 101");
        assertEquals("20.5 70.0 25.5", steve.getLocation().getX() + " " + steve.getLocation().getY() + " " + steve.getLocation().getZ());
    }

    @Test
    void timedResetRefillsSlowOrFastAndRefusesBreaksMeanwhile() throws Exception {
        mine("a", "20 60 20", "29 69 29", "STONE");
        // The menu is reopened before each reply: 0 and x are refused and 5 is accepted, and one
        // tick follows each reply.
        String out = mineSettings() + run("click Steve 10", "chat Steve 0", "tick 1") + mineSettings()
                + run("click Steve 10", "chat Steve x", "tick 1") + mineSettings() + run("click Steve 10", "chat Steve 5", "tick 1");
        assertHas(out, "[Steve opens] &bSettings for a (36)");
        assertHas(out, "Timer must be greater than 0.");
        assertHas(out, "Invalid number.");
        assertHas(out, "won’t reset until you also enable either Slow or Fast");
        assertHas(out, "to reset every 5 seconds.");
        // No [chat] line shows the timer replies are taken by the menu and not broadcast.
        assertLacks(out, "[chat]");
        // Without Slow or Fast nothing resets by time.
        assertHas(run("tick 120", "getblock world 20 60 20"), "AIR");

        // With Slow on, 99 ticks leave the low corner AIR; two more start the refill, filling 20
        // 60 20 while 29 69 29 is still AIR. A break there is refused during the refill, and one
        // tick later the far corner is STONE and the same break succeeds.
        out = mineSettings() + run("click Steve 12", "view Steve", "close Steve", "hold Steve 1", "tick 99",
                "getblock world 20 60 20", "tick 2", "getblock world 20 60 20", "getblock world 29 69 29",
                "break Steve 20 60 20", "getblock world 20 60 20", "tick 1", "getblock world 29 69 29",
                "break Steve 20 60 20", "getblock world 20 60 20");
        assertHas(out, "12: LIME_DYE x1 \"&dSlow Mine Reset\"");
        assertHas(out, "[getblock] world 20 60 20: AIR\n[getblock] world 20 60 20: STONE\n[getblock] world 29 69 29: AIR\n"
                + "[getblock] world 20 60 20: STONE\n[getblock] world 29 69 29: STONE\n[getblock] world 20 60 20: AIR");
        assertHas(file("mines.yml"), "Time_Reset: 5\n      Slow_Reset: true");

        // Fast refills the whole 10x10x10 box at once: 101 ticks after clearing it, the far corner
        // is already STONE.
        out = mineSettings() + run("click Steve 13", "close Steve", "fill world 20 60 20 29 69 29 AIR", "tick 101",
                "getblock world 29 69 29");
        assertHas(out, "Enabled Fast Reset for &ba");
        assertHas(out, "world 29 69 29: STONE");
        // Enabling Fast wrote Slow_Reset false, so only one of the two modes is on at a time.
        assertHas(file("mines.yml"), "Slow_Reset: false\n      Fast_Reset: true");

        // Right-click turns Fast off; after a restart the timer alone still resets nothing.
        assertHas(mineSettings() + run("click Steve 13 RIGHT"), "Disabled Fast Reset for &ba");
        // With Fast now off and Slow already off, the restart leaves only Time_Reset saved, which
        // alone triggers no refill.
        restart();
        assertHas(run("fill world 20 60 20 29 69 29 AIR", "tick 120", "getblock world 29 69 29"), "AIR");
        assertHas(file("mines.yml"), "Time_Reset: 5");
    }

    @Test
    void percentageResetCountsBreaksInsideTheMineOnly() throws Exception {
        // A two-block mine at x 10 and 11 makes each inside break worth half of it.
        mine("a", "10 60 10", "11 60 10", "STONE");
        // 101 is refused and 100 accepted; the fill reaches x 9 and 12 so there are STONE blocks
        // just outside the mine to break.
        String out = mineSettings() + run("click Steve 11", "chat Steve 101") + mineSettings()
                + run("click Steve 11", "chat Steve 100", "fill world 9 60 10 12 60 10 STONE", "tick 1", "hold Steve 1",
                "break Steve 12 60 10", "break Steve 11 60 10", "getblock world 11 60 10",
                "break Steve 10 60 10", "getblock world 11 60 10", "getblock world 12 60 10");
        assertHas(out, "Percentage must be between 1 and 100.");
        assertHas(out, "to reset at 100% mined.");
        // One break just outside and one on the edge: 1 of 2, no reset; the second inside refills the mine.
        assertHas(out, "[getblock] world 11 60 10: AIR\n[getblock] world 11 60 10: STONE\n[getblock] world 12 60 10: AIR");
        // Percentage_Reset is saved under MineSettings, next to the other per-mine settings.
        assertHas(file("mines.yml"), "MineSettings:\n      Percentage_Reset: 100");
    }

    @Test
    void shopSetsAndClearsSellPrices() throws Exception {
        mine("a", "10 60 10", "11 60 10", "STONE");
        // Settings slot 11 opens the shop list, its slot 0 opens mine a's shop, and slot 0 there
        // asks for a price in chat.
        String out = run("as Steve /mines shop zz", "as Steve /mines settings", "click Steve 11", "view Steve",
                "click Steve 0", "view Steve", "click Steve 0", "chat Steve 12.5", "tick 1");
        assertHas(out, "Mine &ezz &cnot found.");
        assertHas(out, "[Steve opens] &aMine Shops (Page 1/1) (54)");
        assertHas(out, "[Steve opens] &3Shop • a (9)");
        assertHas(out, "0: STONE x1 \"&bStone\" [&7Current price: &6Not set");
        // 12.5 is shown with two decimals as $12.50.
        assertHas(out, "Set price &f$12.50 &afor &bStone &ain mine &ba&a.");
        assertLacks(out, "[chat]");
        assertHas(file("MineSellPrices.yml"), "a:\n    prices:\n      STONE: 12.5");

        // Opening A finds mine a, so shop lookups ignore case; a right click clears the price and
        // removes the STONE key from the file.
        out = run("as Steve /mines shop A", "view Steve", "click Steve 0 RIGHT");
        assertHas(out, "0: STONE x1 \"&bStone\" [&7Current price: &6$12.50");
        assertHas(out, "Cleared price for &bStone &ain mine &ba&a.");
        assertLacks(file("MineSellPrices.yml"), "STONE");

        // A mine listed without required-rank takes the rank given to setRequiredRankIfAbsent, in memory too.
        Files.writeString(folder.resolve("plugins/TrustPrisonCore/MineSellPrices.yml"), "mines:\n  a:\n    prices:\n      STONE: 5.0\n");
        MinePriceManager prices = TrustPrisonCore.getInstance().getMinePriceManager();
        // The rewritten file has no required-rank, so after reload() Steve gets the 5.0 price.
        prices.reload();
        assertEquals(5.0, prices.getBestEligiblePrice(Bukkit.getPlayerExact("Steve"), Material.STONE));
        prices.setRequiredRankIfAbsent("a", "B");
        // Once B is required Steve, still at the starting rank, is not eligible and gets 0.0, and
        // the requirement is also written to the file.
        assertEquals(0.0, prices.getBestEligiblePrice(Bukkit.getPlayerExact("Steve"), Material.STONE));
        assertHas(file("MineSellPrices.yml"), "required-rank: B");
    }

    @Test
    void dropSettingsTogglesGlobalPouchDrops() throws Exception {
        String out = run("join Steve", "op Steve", "as Steve /mines settings", "click Steve 15");
        // split with limit -1 keeps trailing empty parts, so the number of pieces minus one is the
        // number of times Drop Settings opened, which must be one.
        assertEquals(1, out.split("opens\\] &dDrop Settings", -1).length - 1, out);
        // Slot 13 shows GRAY_DYE when off and LIME_DYE when on, and each click flips the Global
        // flag in mines.yml.
        out = run("view Steve", "click Steve 13", "view Steve");
        assertHas(out, "13: GRAY_DYE x1 \"&dPouch Drops\"");
        assertHas(out, "Pouch Drops globally enabled!");
        assertHas(out, "13: LIME_DYE x1 \"&dPouch Drops\"");
        assertHas(file("mines.yml"), "Global:\n    pouch-drops-enabled: true");
        assertHas(run("click Steve 13"), "Pouch Drops globally disabled!");
        assertHas(file("mines.yml"), "pouch-drops-enabled: false");
    }
}
