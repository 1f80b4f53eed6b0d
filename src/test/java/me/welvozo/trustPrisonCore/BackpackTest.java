/*
 * Drives the backpack through scripted server commands and checks the text that run returns with
 * assertHas, assertLacks and count. The tests cover several behaviours: one backpack on join, the
 * backpack command, mined blocks going into the backpack, storing and selling from its menu, a
 * full backpack, enchants bought with tokens, timed autosell, and keeping the backpack through
 * drops and deaths.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BackpackTest extends ServerTestBase {

    /** Steve (op) with a mine "a" of stone at 10..12, STONE selling at 2.5 there; a config tweak applied. */
    private void mine(String from, String to) throws Exception {
        // The wand is selected while the two corners are clicked, then the hand switches away from
        // it. The corners 10,60,10 and 12,62,12 give a 3x3x3 mine of 27 stone.
        run("join Steve", "op Steve", "tick 2", "fill world 10 60 10 12 62 12 STONE", "as Steve /mines wand", "hold Steve 2",
                "interact Steve LEFT_CLICK_BLOCK 10 60 10", "interact Steve RIGHT_CLICK_BLOCK 12 62 12",
                "as Steve /mines create a", "as Steve /mines addblock a STONE 100", "hold Steve 0");
        Path data = folder.resolve("plugins/TrustPrisonCore");
        // This file is written after the mine exists, and tpc reload below picks it up together
        // with the tweaked config.yml.
        Files.writeString(data.resolve("MineSellPrices.yml"), "mines:\n  a:\n    required-rank: A\n    prices:\n      STONE: 2.5\n");
        Path config = data.resolve("config.yml");
        // A plain text replacement, so passing the same text twice, as the first caller does,
        // leaves the config unchanged.
        Files.writeString(config, Files.readString(config).replace(from, to));
        run("tpc reload");
    }

    @Test
    void joinGivesBackpackOnceAndBackpackCommand() {
        assertHas(run("join Steve", "tick 2"), "[Steve] &c&lTPC &7» &f&aYou have received a backpack!");
        // Rejoining must not give a second backpack, and count pins the heads in the inventory to
        // exactly one.
        String out = run("quit Steve", "join Steve", "tick 2", "inv Steve");
        assertLacks(out, "received a backpack");
        assertEquals(1, count(out, "PLAYER_HEAD x1 \"&6&lBackpack &7(Right-Click)\" [&6&lBACKPACK INFORMATION | &7Storage:"));

        out = run("backpack", "backpack give Nobody", "backpack give Steve", "backpack foo", "backpack enchants");
        assertHas(out, "[console] &b/backpack give <player> &7- Give a backpack to a player.");
        assertHas(out, "[console] &b/backpack enchants &7- Open the backpack enchant menu.");
        assertHas(out, "[console] &cPlayer not found.");
        assertHas(out, "[console] &eSteve &calready has a backpack.");
        assertLacks(out, "Message");
        assertHas(run("as Steve /backpack enchants"), "[Steve opens] &6&lBackpack Enchants (27)");
        // After death the backpack is not in the inventory, so give succeeds, and the inventory
        // again holds exactly one head.
        assertHas(run("die Steve", "backpack give Steve"), "[console] &aGave a backpack to &eSteve&a.");
        assertEquals(1, count(run("inv Steve"), "PLAYER_HEAD"));
        // a full inventory: the backpack lands at the player's feet
        run("die Steve");
        // 36 stacks of dirt fill every storage slot, so the given head has to drop to the world.
        for (int i = 0; i < 36; i++) run("give Steve DIRT 64");
        assertHas(run("backpack give Steve"), "[console] &aGave a backpack to &eSteve&a.");
        assertTrue(Bukkit.getWorld("world").getDroppedItems().stream().anyMatch(i -> i.getType() == Material.PLAYER_HEAD));
    }

    @Test
    void miningFillsBackpackAndMenuShowsStoresAndSells() throws Exception {
        mine("AutoSellTimer: 30", "AutoSellTimer: 30");
        // Two broken stone go into the backpack, not the inventory, and its lore counter reads 2
        // of 1,000.
        String out = run("break Steve 11 61 11", "break Steve 10 60 10", "inv Steve");
        assertLacks(out, "STONE");
        assertHas(out, "&f2&7/&f1,000");

        out = run("hold Steve 1", "interact Steve RIGHT_CLICK_AIR", "view Steve");
        assertHas(out, "[Steve opens] &6&lBackpack Menu (27)");
        assertHas(out, "13: CHEST x1 \"&eStorage\" [&eSTONE&7: 2]");
        out = run("click Steve 13", "tick 1", "view Steve");
        assertHas(out, "[Steve opens] &c&lTPC &7» &f&6Backpack Storage (54)");
        assertHas(out, "0: STONE x2");
        // Clicking the stored stone moves both to the inventory and leaves the counter at 0 and
        // the storage view empty.
        out = run("click Steve 0", "tick 2", "inv Steve", "view Steve");
        assertHas(out, "STONE x2");
        assertHas(out, "&f0&7/&f1,000");
        assertHas(out, "[Steve view] (empty)");

        run("hold Steve 0", "break Steve 12 62 12", "break Steve 11 60 11", "hold Steve 1", "interact Steve RIGHT_CLICK_AIR");
        // Two stone at 2.5 each with multiplier 1.00 sell for $5.00.
        assertHas(run("click Steve 16"), "[Steve] &c&lTPC &7» &f&aSold &e2 &aitems for &2$5.00 &7(x1.00)");
        assertHas(run("eco Steve"), "5.00");
        // Right-clicking a block with the backpack in hand also opens the menu, which now has
        // nothing to sell.
        run("interact Steve RIGHT_CLICK_BLOCK 0 63 0");
        assertHas(run("click Steve 16"), "Your backpack has nothing to sell.");
        run("interact Steve RIGHT_CLICK_AIR");
        assertHas(run("click Steve 10", "tick 1"), "[Steve opens] &6&lBackpack Enchants (27)");

        // the head is never placed as a block
        run("close Steve", "place Steve 0 64 0");
        assertHas(run("getblock world 0 64 0"), "AIR");
        assertHas(run("inv Steve"), "PLAYER_HEAD");
    }

    @Test
    void fullBackpackSaysSoAndKeepsBlockInInventory() throws Exception {
        // Capacity level 1 drops from 1000 to 1, so the first stone fills the backpack and the
        // second stays in the inventory.
        mine("'1': 1000", "'1': 1");
        assertLacks(run("break Steve 11 61 11"), "full");
        String out = run("break Steve 10 60 10", "inv Steve");
        assertHas(out, "[Steve] &c&lTPC &7» &f&cYour backpack is full!");
        assertHas(out, "STONE x1");
        assertHas(out, "&f1&7/&f1");
        // inventory full too: the block drops where it was mined
        run("give Steve STONE 63");
        for (int i = 0; i < 32; i++) run("give Steve DIRT 64");
        assertHas(run("break Steve 12 62 12"), "Your backpack is full!");
        assertTrue(Bukkit.getWorld("world").getDroppedItems().stream().anyMatch(i -> i.getType() == Material.STONE));
    }

    @Test
    void enchantsBoughtWithTokensAndAutosellOnTimer() throws Exception {
        mine("AutoSellTimer: 30", "AutoSellTimer: 5");
        run("as Steve /backpack enchants");
        assertHas(run("click Steve 13"), "[Steve] &c&lTPC &7» &f&cYou cannot afford this upgrade.");
        run("tokens give Steve 1500");
        ItemStack chest = new ItemStack(Material.CHEST);
        chest.editMeta(m -> m.setDisplayName("Loot"));
        Bukkit.getPlayerExact("Steve").getInventory().addItem(chest);
        // Raw slot 57 lies in the player's own inventory below the 27-slot menu, so clicking a
        // chest there must buy nothing.
        assertLacks(run("click Steve 57"), "Upgraded"); // a chest of the player's own, not the menu's
        // The 1000-token cost leaves 500 of the 1500 given.
        assertHas(run("click Steve 13"), "[Steve] &c&lTPC &7» &f&aUpgraded &ecapacity &ato level &e2 &afor &e⛁1000&a.");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 500");
        assertHas(run("view Steve"), "13: CHEST x1 \"&eCapacity &7(Level 2/5)\"");

        run("tokens give Steve 20000");
        // A DROP click takes the sell multiplier to level 3, and the next click shows that no
        // further level can be bought.
        assertHas(run("click Steve 15 DROP"), "Upgraded &esell multiplier &ato level &e3 &afor &e⛁12500&a.");
        assertHas(run("click Steve 15"), "You cannot afford this upgrade."); // at max level
        assertHas(run("click Steve 11"), "Upgraded &eautosell &ato level &e1 &afor &e⛁5000&a.");
        // 500 + 20000 - 12500 - 5000 leaves 3000 tokens, shown compacted as "3k".
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 3k");
        assertHas(run("inv Steve"), "&7AutoSell: &f1 | &7Capacity: &f2 | &7Sell Multiplier: &f3");

        run("close Steve", "tick 1", "break Steve 11 61 11", "tick 50");
        // With AutoSellTimer at 5, nothing has sold 50 ticks after the break.
        assertLacks(run("eco Steve"), "7.50");
        // By 110 ticks the stone has sold at 2.5 x 3.00, which is $7.50, and the counter shows the
        // level 2 capacity of 2,500.
        assertHas(run("tick 60"), "[Steve] &c&lTPC &7» &f&aSold &e1 &aitems for &2$7.50 &7(x3.00)");
        assertHas(run("eco Steve", "inv Steve"), "&f0&7/&f2,500");
        // nothing is sold while the player is away; selling starts again when they join
        run("break Steve 11 60 11", "quit Steve", "tick 110");
        // The balance stays at 7.50 while Steve is offline, and the stone mined before quitting
        // sells only after he rejoins.
        assertHas(run("eco Steve"), "[Steve eco] 7.50");
        assertHas(run("join Steve", "tick 3"), "[Steve] &c&lTPC &7» &f&aSold &e1 &aitems for &2$7.50 &7(x3.00)");
    }

    @Test
    void backpackCannotBeDroppedIsKeptOnDeathAndGivenBackOnRespawn() {
        run("join Steve", "tick 2", "hold Steve 1");
        String out = run("drop Steve", "inv Steve");
        assertHas(out, "[Steve] &c&lTPC &7» &f&cYou cannot drop your backpack.");
        // The drop is refused, so the head stays in hotbar slot 1.
        assertHas(out, "1: PLAYER_HEAD");
        run("die Steve");
        // No head is dropped on death, and respawning gives it back.
        assertTrue(Bukkit.getWorld("world").getDroppedItems().stream().noneMatch(i -> i.getType() == Material.PLAYER_HEAD));
        assertHas(run("respawn Steve", "tick 1", "inv Steve"), "PLAYER_HEAD x1 \"&6&lBackpack &7(Right-Click)\"");
    }
}
