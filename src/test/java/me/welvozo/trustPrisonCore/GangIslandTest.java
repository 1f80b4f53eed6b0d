/*
 * Checks gang islands end to end: teleport home, flight and world border tied to the island area,
 * the void fall, upgrades paid from the gang bank, the drug shop and crops, the harvesting hoe
 * with its levels and enchants, and value items that rank gangs. Each test starts from the same
 * set-up, where Steve leads a new gang and stands on its pasted island. The tests drive menus with
 * click and view commands on slot numbers, check the replies, and read data.yml to see what was
 * saved. One test restarts the server to show that upgrades are loaded back.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.welvozo.trustPrisonCore.gangs.GangUpgrades;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.WorldBorder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Gang islands from the console: home, region, upgrades, shops, drug crops, the hoe, value items, top. */
class GangIslandTest extends ServerTestBase {

    /** Steve (pickaxe in slot 0, hoe in 2) leads Reds with 50k CB in hand and stands on its island; farmland at y 79. */
    @BeforeEach
    void island() throws Exception {
        // The corrupted.set permission lets Steve give himself the 50k CB that later deposits draw
        // on.
        run("tick 1", "join Steve", "join Alex", "tick 2", "perm Steve trustprison.corrupted.set", "as Steve /cb give Steve 50k");
        GangTest.create(this, "Steve", "Reds");
        // Seeds are later placed at y 80, on top of this farmland layer.
        run("as Steve /gang home", "tick 12", "fill gangs_world 5 79 5 9 79 9 FARMLAND");
    }

    /**
     * Returns the border the plugin gives this one player; it is null once the player is outside
     * the island.
     */
    private static WorldBorder border(String player) {
        return Bukkit.getPlayerExact(player).getWorldBorder();
    }

    @Test
    void homeSethomeFlightBorderAndVoidFall() throws Exception {
        assertHas(run("as Alex /gang home"), "You are not in a gang.");
        assertHas(run("as Steve /gang home", "tick 2"), "Teleported to your gang island.");
        assertEquals(82, Bukkit.getPlayerExact("Steve").getLocation().getBlockY()); // island at 80, offset 2
        assertTrue(Bukkit.getPlayerExact("Steve").getAllowFlight());
        // A 75-block border centred on x 0 reaches 37.5 blocks each way.
        assertEquals(75, border("Steve").getSize());
        assertEquals(0, border("Steve").getCenter().getBlockX());

        // x 100 lies beyond that half-width, so leaving the island both removes flight and clears
        // the player's border.
        String out = run("move Steve 100 82 0");
        assertHas(out, "Island flight disabled.");
        assertNull(border("Steve"));
        assertHas(run("as Steve /gang sethome"), "You must stand inside your gang island.");
        assertHas(run("move Steve 10 82 10"), "Island flight enabled.");
        assertHas(run("as Steve /gang sethome"), "Gang home set.");
        // The new home at x 10 is written to data.yml, which is also where the void fall below
        // sends Steve.
        assertTrue(file("data.yml").contains("x: 10"));
        run("perm Steve trustprison.gangs.gang.manage.sethome false");
        assertHas(run("as Steve /gang sethome"), "You do not have permission to do that.");

        // A fall to y -70 returns Steve to the saved home at 10 82 10, not to the default island
        // spawn.
        assertHas(run("move Steve 20 -70 20"), "You fell into the void and were sent back to your island.");
        Location at = Bukkit.getPlayerExact("Steve").getLocation();
        assertEquals("gangs_world 10 82 10", at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());

        // Lines printed before the stop are set aside so the check only sees the messages from
        // shutdown, when players on an island are sent back to the main world.
        List<String> before = List.copyOf(server.output());
        server.stop();
        assertHas(String.join("\n", server.output().subList(before.size(), server.output().size())),
                "[Steve] &cServer reload: You were in a gang home, teleported to spawn.");
        assertEquals("world", Bukkit.getPlayerExact("Steve").getWorld().getName());
        server = null;
    }

    @Test
    void upgradesBoughtWithGangCbTakeEffect() throws Exception {
        // The upgrade API is called straight on the lowercase gang key, without a menu, and it
        // moves that gang's member level to 2.
        GangUpgrades upgrades = new GangUpgrades(TrustPrisonCore.getInstance());
        run("join P9");
        GangTest.create(this, "P9", "Greens");
        upgrades.upgradeMembers("greens");
        assertEquals(2, TrustPrisonCore.getInstance().getDataConfig().getInt("gangs.greens.upgrades.members"));

        run("tp Steve 0 64 0 world");
        // The upgrades menu only opens while the player stands inside the island.
        assertHas(run("as Steve /gang upgrades"), "You must be inside your gang island to open upgrades.");
        run("as Steve /gang home", "tick 2");
        assertHas(run("as Steve /gang upgrades", "view Steve"), "10: GRASS_BLOCK x1 \"&aIsland Size\" [&7Level: &e1&7/&e4 | &7Size: &f75 &7-> &f100 | &7Cost: &c☼5k CB]");
        // Steve's own CB does not count; the gang bank is still empty, so the 5k island size costs
        // too much.
        assertHas(run("click Steve 10"), "Your gang does not have enough corrupted balance.");
        assertHas(run("click Steve 22"), "Buy the Shop Unlock upgrade first");
        // After the deposit the menu is opened again so the clicks below see the new bank balance.
        run("as Steve /gang deposit 50k", "as Steve /gang upgrades");

        assertHas(run("click Steve 10"), "Upgraded &aIsland Size &ato level &e2");
        // Buying the upgrade resizes the live border at once and saves the new size in the gang
        // data.
        assertEquals(100, border("Steve").getSize());
        assertTrue(file("data.yml").contains("size: 100") && file("data.yml").contains("islandSize: 100"));
        // With a 100-block border the half-width is 50, so x 45 is now inside the island.
        assertLacks(run("move Steve 45 82 0"), "Island flight disabled.");

        assertHas(run("click Steve 14"), "Upgraded &dDrug Level &ato level &e2");
        assertHas(run("click Steve 16"), "Upgraded &6Shop Unlock");
        // Shop Unlock has only one level, so a second purchase is refused.
        assertHas(run("click Steve 16"), "is already at its highest level.");
        // the member cap: five, then eight after the upgrade
        for (String p : new String[]{"Alex", "P3", "P4", "P5"}) run("join " + p, "as Steve /gang invite " + p, "as " + p + " /gang join Reds");
        // Steve plus four joiners makes five members, the level-1 cap, so a sixth is turned away.
        assertHas(run("join P6", "as Steve /gang invite P6", "as P6 /gang join Reds"), "That gang is full.");
        run("as Steve /gang upgrades");
        assertHas(run("click Steve 12"), "Upgraded &bMax Members &ato level &e2");
        // The four upgrades bought so far took 25k of the 50k deposited.
        assertHas(run("as Steve /gang bank"), "☼25k CB");
        run("as Steve /gang invite P6", "as P6 /gang join Reds");
        assertHas(run("papi Steve %gang_members%"), "[Steve papi] 6");

        // the shop entry opens the shop menu: drug shop (level 2 drugs now sold) and value shop
        run("as Steve /gang upgrades");
        // Once Shop Unlock is bought, slot 22 opens the shop menu, where slot 15 is the value shop
        // and slot 11 is the drug shop.
        assertHas(run("click Steve 22", "view Steve"), "15: GOLD_BLOCK x1 \"&6Value Shop\"");
        assertHas(run("click Steve 11"), "[Steve opens] &aGang Drug Shop (Page 1) (54)");
        assertHas(run("click Steve 22"), "Bought &e&fCoca");

        // After a restart the upgrade levels, the next-step figures and the border size are all
        // read back from saved data.
        restart();
        run("tick 1", "join Steve", "tick 2", "as Steve /gang home", "tick 2");
        String view = run("as Steve /gang upgrades", "view Steve");
        assertHas(view, "&7Size: &f100 &7-> &f150");
        assertHas(view, "&7Members: &f8 &7-> &f10");
        assertHas(view, "&7Unlocked: &ftrue");
        assertEquals(100, border("Steve").getSize());
    }

    @Test
    void drugShopCropsAndHarvestWithTheHoeOnly() throws Exception {
        assertHas(run("as Alex /gang shop"), "You are not in a gang.");
        run("as Steve /gang shop");
        // Only the gang bank pays for seeds, and it is empty here.
        assertHas(run("click Steve 20"), "Your gang needs &c☼100 &cto buy &aWeed");
        run("as Steve /gang deposit 1k", "as Steve /gang shop");
        // Two seeds cost 2 × 100 = 200, which leaves 800 of the 1k deposit.
        assertHas(run("click Steve 20", "click Steve 20"), "Bought &e&aWeed &afor &c☼100");
        assertHas(run("click Steve 22"), "Your gang must unlock 2 drugs first.");
        assertHas(run("click Steve 50", "view Steve"), "22: BEETROOT_SEEDS x1 \"&cPoppy\"");
        assertHas(run("click Steve 48"), "(Page 1)");
        assertHas(run("click Steve 49", "inv Steve"), "3: WHEAT_SEEDS x2 \"&aWeed\"");

        // The two seeds come from inventory slot 3; slot 2 holds the hoe used to break them.
        run("hold Steve 3", "place Steve 5 80 5", "place Steve 6 80 5", "hold Steve 2");
        assertHas(run("break Steve 5 80 5"), "This crop is not ready yet.");
        // 200 ticks are enough for both crops to reach full growth, age 7 of 7.
        assertHas(run("tick 200", "getblock gangs_world 5 80 5"), "WHEAT age 7/7");
        run("tp Alex 6 80 6 gangs_world", "give Alex DIAMOND_HOE", "hold Alex 2");
        // Alex is not a member of the gang, so his break is cancelled and the crop stays in place.
        assertHas(run("break Alex 5 80 5", "getblock gangs_world 5 80 5"), "You cannot break blocks here.");
        // The pickaxe in slot 0 cannot harvest drug crops; only the gang hoe can.
        assertHas(run("hold Steve 0", "break Steve 5 80 5"), "You need a Drug Harvestor to harvest this.");
        run("hold Steve 2", "break Steve 5 80 5", "break Steve 6 80 5");
        assertHas(run("getblock gangs_world 5 80 5"), "AIR");
        // Each harvest adds one to the hoe's count toward its next level, 2 of the 5 needed.
        assertHas(run("inv Steve"), "3: WHEAT x2 \"&aWeed\"");
        assertHas(run("inv Steve"), "&7Harvested: &f2&7/&f5");

        run("as Steve /gang shop");
        // A right-click sells one item for 40, and a middle-click sells one item too.
        assertHas(run("click Steve 20 RIGHT"), "Sold 1 &e&aWeed &afor &c☼40");
        assertHas(run("click Steve 20 MIDDLE"), "Sold 1 &e&aWeed");
        assertHas(run("click Steve 20 MIDDLE"), "You have none of that to sell.");
        // Bank: 1000 - 200 for seeds + 40 + 40 from the two sales = 880.
        assertHas(run("as Steve /gang bank"), "☼880 CB");
    }

    @Test
    void hoeLevelsAndEnchantsBoughtWithGangCb() {
        run("hold Steve 2");
        assertHas(run("interact Steve RIGHT_CLICK_AIR"), "[Steve opens] &6Drug Harvestor Enchants (54)");
        assertHas(run("view Steve"), "23: ENCHANTED_BOOK x1 \"&bHarvest Auto-Plant\"");
        // The hoe's enchants are also paid from the gang bank, not from the player.
        assertHas(run("click Steve 21"), "Your gang needs &c☼500 CB");
        run("as Steve /gang deposit 10k", "interact Steve RIGHT_CLICK_AIR");
        // Auto-Plant needs hoe level 2, which the hoe only reaches after the harvests below.
        assertHas(run("click Steve 23"), "Your Drug Harvestor must be level 2.");
        assertHas(run("click Steve 21"), "Upgraded Harvest_Fortune to level 1 (+1).");
        // One Fortune level cost 500: 10k - 500 = 9.5k.
        assertHas(run("as Steve /gang bank"), "☼9.5k CB");

        // five ripe crops harvested level the hoe up
        run("close Steve", "as Steve /gang shop");
        // Five seeds are bought, one click each, to make the five harvests the hoe needs for level
        // 2.
        for (int i = 0; i < 5; i++) run("click Steve 20");
        run("close Steve", "hold Steve 3");
        for (int x = 5; x < 10; x++) run("place Steve " + x + " 80 7");
        run("tick 200", "hold Steve 2");
        StringBuilder out = new StringBuilder();
        for (int x = 5; x < 10; x++) out.append(run("break Steve " + x + " 80 7"));
        // The fifth harvest brings the count to 5 of 5, so the hoe moves up to level 2, where the
        // next level needs 20.
        assertHas(out.toString(), "Your Drug Harvestor reached level &e2&a!");
        assertHas(run("inv Steve"), "&7Level: &e2 | &7Harvested: &f5&7/&f20");
        run("interact Steve RIGHT_CLICK_AIR");
        // A right-click buys five levels at once and takes Auto-Plant straight to its maximum of
        // 5.
        assertHas(run("click Steve 23 RIGHT"), "Upgraded Harvest_Auto_Plant to level 5 (+5).");
        assertHas(run("click Steve 23"), "This enchant is already at its max level.");
        assertHas(run("inv Steve"), "&fHarvest Fortune &61 | &c&l| &fHarvest Auto-Plant &65");
    }

    @Test
    void hoeKeepsItsLevelWithoutADisplaySection() throws Exception {
        Path settings = folder.resolve("plugins/TrustPrisonCore/gangs/gangsettings.yml");
        // The hoe's Display key is renamed so the settings have no display section, and the level
        // must still show in the lore.
        Files.writeString(settings, Files.readString(settings).replace("  Hoe_Tool:\n    Display:", "  Hoe_Tool:\n    Unused:"));
        run("tpc reload", "perm Steve trustprisoncore.upgradehoe.allow", "hold Steve 2");
        // The drughoe command needs the upgradehoe permission granted just above.
        assertHas(run("as Steve /tpc drughoe lvl 3"), "Drug Harvestor level set to &b3");
        assertHas(run("inv Steve"), "&7Level: &e3");
    }

    @Test
    void valueItemsAddToGangValueAndRankGangs() throws Exception {
        GangTest.create(this, "Alex", "Blues");
        run("as Steve /gang deposit 20k", "as Steve /gang upgrades", "click Steve 16", "click Steve 22", "click Steve 15");
        // The value shop is reached with Shop Unlock bought, then the shop menu, then its value
        // entry; the Diamond Stash costs 5000 from the bank.
        assertHas(run("click Steve 20", "click Steve 20", "click Steve 22"), "Bought &e&bDiamond Stash &afor &c☼5000");
        run("close Steve", "tp Steve 0 64 0 world", "hold Steve 3");
        // Outside the gang island, placing a value item is refused.
        assertHas(run("place Steve 1 64 1"), "Value items can only be placed on a gang island.");
        run("as Steve /gang home", "tick 2");
        assertHas(run("place Steve 10 80 10"), "Added &e&6Gold Stash&a. Stack: &e1");
        assertHas(run("hold Steve 4", "place Steve 11 80 10"), "Added &e&bDiamond Stash&a. Stack: &e1");
        // A placed value item adds to the gang's stored count, and no block is left in the world.
        assertHas(run("getblock gangs_world 10 80 10"), "AIR");

        String top = run("as Alex /gang top 9", "view Alex");
        // The gang value of 70 is 10 for one Gold Stash plus 60 for one Diamond Stash; Blues has
        // none, so it ranks second.
        assertHas(top, "0: GOLD_BLOCK x1 \"&e#1 &fReds\" [&7Leader: &fSteve | &7Members: &f1 | &7Value: &a70]");
        assertHas(top, "1: GOLD_BLOCK x1 \"&e#2 &fBlues\"");
        assertHas(run("click Alex 50"), "Top Gangs (Page 1)");
        assertHas(run("as Steve /gang info", "view Steve"), "&7Value: &a70 | &7Position: &e#1");

        String value = run("as Steve /gang value", "view Steve");
        assertHas(value, "\"&6Gold Stash\" [&eStored: &f1");
        assertHas(value, "\"&bDiamond Stash\" [&eStored: &f1 | &eValue per: &a60");
        assertLacks(run("click Steve 84"), "Removed"); // the Gold Stash in Steve's own hotbar slot 3
        // Removing a value item takes it out of storage and gives the block back to the player.
        assertHas(run("click Steve 11"), "Removed one &e&bDiamond Stash");
        assertHas(run("inv Steve"), "DIAMOND_BLOCK x1 \"&bDiamond Stash\"");
        // Without the Diamond Stash, the value falls from 70 to 60 less, that is 10.
        assertHas(run("as Steve /gang top", "view Steve"), "&7Value: &a10]");
        // Right-clicking in the air with a value item also stores it, bringing the Gold Stash
        // stack to 2.
        assertHas(run("close Steve", "hold Steve 3", "interact Steve RIGHT_CLICK_AIR"), "Added &e&6Gold Stash&a. Stack: &e2");
    }
}
