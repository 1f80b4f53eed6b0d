/*
 * Exercises the custom pickaxe: its grant on join, the give commands, block counting and level
 * rewards, the token-priced enchant menu, enchant effects on breaks, and the drop, death and
 * autopickup rules. Each scenario runs scripted steps and checks chat, sounds, titles, inventory
 * dumps or placeholder values. joinAndMakeMine() prepares the mining tests, and editConfig()
 * rewrites config.yml text that takes effect only after the "tpc reload" step each caller runs
 * next. Enchant levels are bought by clicking slots in the menu that a right click in the air
 * opens; plain, RIGHT and DROP clicks buy different numbers of levels.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PickaxeTest extends ServerTestBase {

    /** Steve joins (op) and makes mine "a" over 10..14, 60..64 of STONE; the wand lands in wandSlot. */
    private void joinAndMakeMine(int wandSlot) {
        // "tick 5" lets the join pickaxe arrive in slot 0 before the wand is given, so the wand
        // goes to wandSlot; holding slot 0 at the end puts the pickaxe back in hand for the breaks
        // that follow.
        run("join Steve", "tick 5", "op Steve", "fill world 10 60 10 14 64 14 STONE", "as Steve /mines wand",
                "hold Steve " + wandSlot, "interact Steve LEFT_CLICK_BLOCK 10 60 10",
                "interact Steve RIGHT_CLICK_BLOCK 14 64 14", "as Steve /mines create a", "hold Steve 0");
    }

    private void editConfig(String from, String to) throws Exception {
        Path config = folder.resolve("plugins/TrustPrisonCore/config.yml");
        String text = Files.readString(config);
        // The text is checked first so that a config change that moves or renames the key fails
        // here instead of silently leaving the file unchanged.
        assertTrue(text.contains(from), from);
        Files.writeString(config, text.replace(from, to));
    }

    @Test
    void joinGivesPickaxeOnceAndGiveCommands() {
        // Steve joins twice but the message and the item appear once, so a rejoin gives no second
        // pickaxe.
        String out = run("join Steve", "join Alex", "tick 5", "quit Steve", "join Steve", "tick 5");
        assertEquals(1, count(out, "[Steve] &c&lTPC &7» &f&aYou have received a custom pickaxe!"));
        assertEquals(1, count(run("inv Steve"), "DIAMOND_PICKAXE"));
        assertHas(run("inv Steve"), "\"&b&lCustom Pickaxe\" [&7Owner: &fSteve | &7Level: &f1 | &7Blocks Mined: &f0");

        // Each command form gives one pickaxe, so Alex ends with three counting his join pickaxe;
        // the refused attempts below leave it at three.
        out = run("pickaxe givepickaxe Alex", "tpc givepickaxe Alex");
        assertEquals(2, count(out, "[console] &aGave a custom pickaxe to &bAlex&a."));
        assertEquals(3, count(run("inv Alex"), "DIAMOND_PICKAXE"));
        assertHas(run("pickaxe givepickaxe Nobody"), "[console] &cPlayer not found.");
        assertHas(run("tpc givepickaxe"), "[console] &cUsage: /tpc givepickaxe <player>");
        assertHas(run("as Steve /tpc givepickaxe Alex"), "[Steve] &cYou do not have permission to use this command.");
        assertHas(run("as Steve /pickaxe givepickaxe Alex"), "[Steve] &cYou do not have permission to use this command.");
        assertEquals(3, count(run("inv Alex"), "DIAMOND_PICKAXE"));
    }

    @Test
    void miningInMineCountsOnceLevelsUpAndRewardsOnce() {
        joinAndMakeMine(2);
        // 98 puts the next break at 99 and the one after at 100, the level-2 threshold and the
        // 100-block reward.
        run("tpc minedblocks set Steve 98");
        String out = run("break Steve 12 62 12");
        assertHas(run("inv Steve"), "&7Level: &f1 | &7Blocks Mined: &f99");
        // Two more breaks reach 101; the reward message and token give appear once each, so
        // crossing 100 pays only once.
        out += run("break Steve 12 63 12", "break Steve 11 63 12");
        assertHas(out, "[Steve] &aYour pickaxe has levelled up to level &b2&a!");
        assertEquals(1, count(out, "[Steve] &aYou have mined 100 blocks, Steve!"));
        assertEquals(1, count(out, "[console] &aGave &e⛁ 100 &ato &eSteve&a."));
        assertHas(out, "[Steve title] &a&l100 Blocks! | &7+100 tokens");
        assertHas(run("inv Steve"), "&7Level: &f2 | &7Blocks Mined: &f101");
        // a break outside any mine does not count
        run("setblock world 30 64 30 STONE", "break Steve 30 64 30");
        assertHas(run("inv Steve"), "&7Blocks Mined: &f101");
    }

    @Test
    void enchantEffectsBreakOnlyInsideMineAndPay() throws Exception {
        joinAndMakeMine(2);
        // The extra STONE at x 5..9 lies just west of the mine to show effects stop at its bounds;
        // 18550 tokens pay exactly for the levels clicked, leaving 0.
        run("fill world 5 62 5 9 62 20 STONE", "tokens set Steve 18550", "interact Steve RIGHT_CLICK_AIR",
                "click Steve 19 RIGHT", "click Steve 28", "click Steve 30 RIGHT", "close Steve");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 0");
        // a level above Max_Level makes the chance certain
        for (String e : new String[]{"Jackhammer", "TokenFinder", "Salary"}) {
            Path config = folder.resolve("plugins/TrustPrisonCore/config.yml");
            // The lazy (.*\n)*? stops at the first Max_Level after each enchant's header, and $1
            // keeps that key while the value becomes 1.
            Files.writeString(config, Files.readString(config).replaceFirst(
                    "(Enchant_" + e + ":\\n(.*\\n)*?\\s+Max_Level:) \\d+", "$1 1"));
        }
        run("tpc reload");
        String out = run("break Steve 12 62 12");
        assertHas(out, "[Steve sound] BLOCK_ANVIL_LAND");
        // Jackhammer cleared the y 62 layer inside the mine but not 9 62 12 outside it, nor the
        // layer above.
        assertHas(run("getblock world 10 62 14"), "AIR");
        assertHas(run("getblock world 9 62 12"), "STONE");
        assertHas(run("getblock world 12 63 12"), "STONE");
        assertHas(run("inv Steve"), "&7Blocks Mined: &f26");
        int tokens = Integer.parseInt(run("papi Steve %tpc_tokens%").trim().replace("[Steve papi] ", ""));
        assertTrue(tokens >= 25 + 6 && tokens <= 25 + 10, "jackhammer 25 + token finder 6..10: " + tokens);
        double money = Double.parseDouble(run("eco Steve").trim().replace("[Steve eco] ", ""));
        assertTrue(money >= 25 && money <= 75, "salary: " + money);
        // After 600 ticks a summary quotes the same token total that was read from the
        // placeholder.
        out = run("tick 600");
        assertHas(out, "[Steve] &7Total: &e" + tokens + " tokens");
    }

    @Test
    void explosiveAndSkyBreakerWithMaxLevelBelowThree() throws Exception {
        joinAndMakeMine(2);
        // Each click on slot 25 buys one Explosive level, two in all, above the max of 1 set next.
        run("tokens set Steve 10350", "interact Steve RIGHT_CLICK_AIR", "click Steve 25", "click Steve 25", "close Steve");
        editConfig("'&cExplosive'\n    Max_Level: 25", "'&cExplosive'\n    Max_Level: 1");
        run("tpc reload");
        // The first four breaks on the top layer must not explode and the fifth at x 14 must.
        for (int x = 10; x < 14; x++) assertLacks(run("break Steve " + x + " 64 10"), "EXPLODE");
        assertHas(run("break Steve 14 64 10"), "[Steve sound] ENTITY_GENERIC_EXPLODE");
        // Three clicks on slot 32 give Sky Breaker three levels, again above the edited max of 1.
        run("interact Steve RIGHT_CLICK_AIR", "click Steve 32", "click Steve 32", "click Steve 32", "close Steve");
        editConfig("'&9Sky Breaker'\n    Max_Level: 25", "'&9Sky Breaker'\n    Max_Level: 1");
        run("tpc reload");
        assertHas(run("break Steve 12 60 12"), "[Steve sound] ENTITY_LIGHTNING_BOLT_THUNDER");
    }

    @Test
    void offHandPickaxeUpgradeKeepsMainHandItem() {
        run("join Steve", "tick 5", "tokens give Steve 600", "give Steve DIRT 5", "hold Steve 2");
        Player steve = Bukkit.getPlayerExact("Steve");
        ItemStack pickaxe = steve.getInventory().getItem(0);
        // Slot 40 is the off-hand; the pickaxe moves there and slot 0 is emptied so no main-hand
        // pickaxe exists.
        steve.getInventory().setItem(40, pickaxe);
        steve.getInventory().setItem(0, null);
        // The interact event is fired directly with the off-hand slot and the off-hand item.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, pickaxe, null, null, EquipmentSlot.OFF_HAND));
        assertHas(run("click Steve 22"), "&aUpgraded &eSpeed &ato level &e1 &7(+1)&a.");
        String inv = run("inv Steve");
        assertHas(inv, "2: DIRT x5");
        assertHas(inv, "40: DIAMOND_PICKAXE x1 \"&b&lCustom Pickaxe\"");
        // One pickaxe remains, in slot 40, and the DIRT in held slot 2 is untouched, so the
        // upgrade rewrote only the off-hand item.
        assertEquals(1, count(inv, "DIAMOND_PICKAXE"));
    }

    @Test
    void charityGivesOtherPlayersTokensAndTellsTheDonor() {
        joinAndMakeMine(2);
        // DROP on slot 31 buys as many Charity levels as 14500 tokens allow, which the lore then
        // shows as 10.
        run("join Alex", "tokens set Steve 14500", "interact Steve RIGHT_CLICK_AIR", "click Steve 31 DROP", "close Steve");
        assertHas(run("inv Steve"), "&fCharity &610");
        StringBuilder out = new StringBuilder();
        // Breaking each block of the 5x5x5 mine gives Charity 125 chances to pay Alex.
        for (int x = 10; x <= 14; x++)
            for (int y = 60; y <= 64; y++)
                for (int z = 10; z <= 14; z++) out.append(run("break Steve " + x + " " + y + " " + z));
        assertLacks(run("papi Alex %tpc_tokens%"), "[Alex papi] 0\n");
        // The donor notice may come after the breaks, so 400 more ticks of output are included.
        assertHas(out + run("tick 400"), "[Steve] &dYour Charity enchant blessed other players!");
    }

    @Test
    void enchantMenuBuysLevelsWithTokens() {
        run("join Steve", "tick 5");
        String out = run("interact Steve RIGHT_CLICK_AIR");
        assertEquals(1, count(out, "[Steve opens] &c&lTPC &7» &f&e&lPickaxe Enchants (54)"));
        assertHas(run("view Steve"), "22: ENCHANTED_BOOK x1 \"&bSpeed\" [&7Speed while holding the pickaxe. | &7Level: &f0&7/&f3 | &7Cost: &e⛁ 500");
        run("tokens give Steve 600");
        // Slot 24 costs 5k, more than the 600 held.
        assertHas(run("click Steve 24"), "[Steve] &c&lTPC &7» &f&cYou need &e⛁ 5k &cfor this upgrade.");
        assertHas(run("click Steve 22"), "&aUpgraded &eSpeed &ato level &e1 &7(+1)&a.");
        // Level 1 cost 500 of 600, leaving 100, and level 2 costs 750.
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 100");
        assertHas(run("click Steve 22"), "&cYou need &e⛁ 750 &cfor this upgrade.");
        run("tokens set Steve 10000");
        // RIGHT buys two levels here, reaching Speed's max of 3, so the next click is refused.
        assertHas(run("click Steve 22 RIGHT"), "&aUpgraded &eSpeed &ato level &e3 &7(+2)&a.");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 8.3k");
        assertHas(run("click Steve 22"), "&cSpeed is already at its max level.");
        run("tokens set Steve 1000");
        // DROP buys the most levels affordable: Efficiency goes from 5 to 10 for 850 of 1000,
        // leaving 150.
        assertHas(run("click Steve 20 DROP"), "&aUpgraded &eEfficiency &ato level &e10 &7(+5)&a.");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 150");
        assertHas(run("inv Steve"), "&c&l| &fEfficiency &610 | &c&l| &fFortune &63 | &c&l| &fSpeed &63");
        // Slot 24 now costs exactly the 5000 set; holding slot 1 then 0 re-equips the pickaxe so
        // its held effects, speed and flight, apply.
        run("close Steve", "tokens set Steve 5000", "interact Steve RIGHT_CLICK_AIR", "click Steve 24", "close Steve",
                "hold Steve 1", "hold Steve 0", "tick 3");
        Player steve = Bukkit.getPlayerExact("Steve");
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED) && steve.getAllowFlight());
        // Switching to slot 1 removes both effects within three ticks.
        run("hold Steve 1", "tick 3");
        assertTrue(!steve.hasPotionEffect(PotionEffectType.SPEED) && !steve.getAllowFlight());
    }

    @Test
    void maxAffordableWithFlatPrice() throws Exception {
        // Level_Cost_Per 0 makes each Fortune level a flat 150, so DROP with 500 tokens buys 3
        // (450), taking Fortune from 3 to 6 and leaving 50.
        editConfig("Cost: 150\n    Level_Cost_Per: 15", "Cost: 150\n    Level_Cost_Per: 0");
        run("tpc reload", "join Steve", "tick 5", "tokens give Steve 500", "interact Steve RIGHT_CLICK_AIR");
        assertHas(run("click Steve 21 DROP"), "&aUpgraded &eFortune &ato level &e6 &7(+3)&a.");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 50");
    }

    @Test
    void pickaxeCannotBeDroppedAndComesBackAfterDeath() {
        run("join Steve", "tick 5");
        // The refused drop leaves exactly one pickaxe.
        assertHas(run("drop Steve"), "[Steve] &c&lTPC &7» &f&cYou cannot drop your pickaxe.");
        assertEquals(1, count(run("inv Steve"), "DIAMOND_PICKAXE"));
        // After death and respawn the pickaxe is present exactly once, neither lost nor doubled.
        run("die Steve", "respawn Steve", "tick 2");
        assertEquals(1, count(run("inv Steve"), "\"&b&lCustom Pickaxe\""));
    }

    @Test
    void autopickupFillsInventoryThenAlerts() throws Exception {
        editConfig("backpackonjoin: true", "backpackonjoin: false");
        run("tpc reload");
        // The wand takes slot 1, so the two STONE picked up land in slot 2.
        joinAndMakeMine(1);
        run("break Steve 12 62 12", "break Steve 12 63 12");
        assertHas(run("inv Steve"), "2: STONE x2");
        // 33 stacks of 64 DIRT fill the slots left after pickaxe, wand and STONE, 36 in all.
        for (int i = 0; i < 33; i++) run("give Steve DIRT 64");
        String out = run("break Steve 12 61 12");
        assertHas(out, "[Steve title] &cInventory Full! | &7You cannot pick up any more items.");
        // The block is still broken but its drop is lost, so STONE stays at 2.
        assertHas(run("getblock world 12 61 12"), "AIR");
        assertHas(run("inv Steve"), "2: STONE x2");
    }
}
