/*
 * Drives the test server through console and player commands to check tokens, money, withdrawal
 * notes, selling from mine price tables, sell multipliers and autosell. Each test sends commands
 * through run, which returns the captured chat, action-bar, console and placeholder lines, and
 * then checks substrings of that text. The selling tests first call writePrices, which writes the
 * price file and reloads the plugin before Steve joins, so those prices are in force. Amounts are
 * traced from the starting balances set in each test.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class EconomyTest extends ServerTestBase {

    @Test
    void tokensSubcommands() {
        // The short tick after both joins gives the plugin time to set up the new players before
        // any balance command runs.
        run("join Steve", "join Alex", "tick 5");
        assertHas(run("tokens give Steve 100"), "[console] &aGave &e⛁ 100 &ato &eSteve&a.");
        // giveall also pays Steve, so his balance goes 100 + 10 = 110 and then 110 - 20 = 90,
        // which is what balance reports next.
        assertHas(run("tokens giveall 10"), "[console] &aGave &e⛁ 10 &ato every online player.");
        assertHas(run("tokens remove Steve 20"), "[console] &aRemoved &e⛁ 20 &afrom &eSteve&a.");
        assertHas(run("tokens balance Steve"), "[console] &7Tokens: &e⛁ 90");
        assertHas(run("tokens set Alex 7"), "[console] &aSet the tokens of &eAlex &ato &e⛁ 7&a.");
        assertHas(run("papi Alex %tpc_tokens%"), "[Alex papi] 7");
        assertHas(run("tokens clear Alex"), "[console] &aCleared the tokens of &eAlex&a.");
        // Alex was cleared to 0 just before, so removing 5 leaves the balance at 0 rather than at
        // -5.
        assertHas(run("tokens remove Alex 5", "tokens balance Alex"), "[console] &7Tokens: &e⛁ 0");
        // error paths
        assertHas(run("tokens give Nobody 5"), "[console] &cPlayer not found.");
        assertHas(run("tokens give Steve abc"), "[console] &cPlease enter a valid amount.");
        assertHas(run("tokens give Steve"), "[console] &cUsage: /tokens give <player> <amount>");
        assertHas(run("tokens foo"), "[console] &cUnknown subcommand. Use /tokens for help.");
        assertHas(run("tokens balance"), "[console] &cUsage: /tokens balance <player>");
        // Steve is not yet an operator, so the admin subcommand is refused with the prefixed
        // player message instead of the console wording.
        assertHas(run("as Steve /tokens give Steve 5"), "[Steve] &c&lTPC &7» &f&cYou do not have permission to use this command.");
        run("op Steve");
        // With no player argument, a player running balance is shown their own 90 tokens.
        assertHas(run("as Steve /tokens balance"), "[Steve] &c&lTPC &7» &f&7Tokens: &e⛁ 90");
        // the general node lets a player see balances, not change them
        String out = run("perm Alex trustprison.tokens.use true", "as Alex /tokens give Alex 5", "as Alex /tokens set Alex 500",
                "as Alex /tokens balance");
        // Of Alex's three commands, only give and set are refused, hence exactly two denial lines;
        // balance still works and shows 0.
        assertEquals(2, count(out, "[Alex] &c&lTPC &7» &f&cYou do not have permission to use this command."));
        assertHas(out, "[Alex] &c&lTPC &7» &f&7Tokens: &e⛁ 0");
    }

    @Test
    void withdrawNotesRedeemOnce() {
        // Steve starts with 100 tokens and $1000, and is made operator so that every withdraw form
        // is allowed.
        run("join Steve", "tick 5", "tokens give Steve 100", "eco Steve set 1000", "op Steve");
        assertHas(run("as Steve /token withdraw 50"), "[Steve] &c&lTPC &7» &f&aYou withdrew &e⛁ 50 Tokens&a.");
        assertHas(run("as Steve /tokens withdraw 10"), "You withdrew &e⛁ 10 Tokens");
        assertHas(run("as Steve /money withdraw 300"), "[Steve] &c&lTPC &7» &f&aYou withdrew &a$300 Money&a.");
        // Money is 1000 - 300 = 700, and tokens are 100 - 50 - 10 = 40.
        assertHas(run("eco Steve"), "[Steve eco] 700.00");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 40");
        String inv = run("inv Steve");
        assertHas(inv, "2: PAPER x1 \"&e⛁ 50 Tokens\" [&7Amount: &f50 | &7Right-Click to &aRedeem]");
        assertHas(inv, "4: PAPER x1 \"&a$300 Money\"");
        // Redeeming the 50-token note in slot 2 brings tokens back to 40 + 50 = 90.
        assertHas(run("hold Steve 2", "interact Steve RIGHT_CLICK_AIR"), "&aYou redeemed &e⛁ 50&a.");
        assertHas(run("papi Steve %tpc_tokens%"), "[Steve papi] 90");
        // The note was used up, so a second right-click with the now empty slot prints nothing,
        // meaning the note cannot be redeemed twice.
        assertEquals("", run("interact Steve RIGHT_CLICK_AIR"));
        assertHas(run("hold Steve 4", "interact Steve RIGHT_CLICK_BLOCK 0 63 0"), "&aYou redeemed &2$300&a.");
        assertHas(run("eco Steve", "inv Steve"), "[Steve eco] 1000.00");
        // Right-clicking after the money note was redeemed must not bring back the note or pay
        // again, so the balance stays at 1000.
        assertLacks(run("interact Steve RIGHT_CLICK_AIR", "inv Steve"), "$300 Money");
        assertHas(run("eco Steve"), "[Steve eco] 1000.00");
        // error paths
        assertHas(run("as Steve /money withdraw 5000"), "&cYou do not have enough money.");
        // Steve holds exactly 90 tokens at this point, so 91 is the smallest amount that is too
        // much.
        assertHas(run("as Steve /token withdraw 91"), "&cYou do not have enough tokens.");
        assertHas(run("as Steve /token withdraw 0"), "&cThe amount must be greater than zero.");
        assertHas(run("as Steve /money withdraw abc"), "&cPlease enter a valid amount.");
        assertHas(run("as Steve /money"), "&cUsage: /money withdraw <amount> or /token withdraw <amount>");
        assertHas(run("eco Steve", "papi Steve %tpc_tokens%"), "[Steve eco] 1000.00\n[Steve papi] 90");
    }

    @Test
    void withdrawNotesWithFullInventoryOrNaN() {
        run("join Steve", "tick 5", "tokens give Steve 100", "eco Steve set 1000");
        assertHas(run("as Steve /money withdraw NaN"), "&cPlease enter a valid amount.");
        assertHas(run("as Steve /token withdraw NaN"), "&cPlease enter a valid amount.");
        assertHas(run("eco Steve", "papi Steve %tpc_tokens%"), "[Steve eco] 1000.00\n[Steve papi] 100");
        // 2304 dirt is 36 stacks of 64, enough to fill all 36 storage slots of a player inventory,
        // so the notes cannot be added and are dropped instead.
        run("give Steve DIRT 2304", "as Steve /money withdraw 300", "as Steve /token withdraw 50");
        String dropped = Bukkit.getWorld("world").getDroppedItems().toString(); // the notes land at the feet
        assertHas(dropped, "$300 Money");
        assertHas(dropped, "⛁ 50 Tokens");
    }

    /**
     * The price file gives mine a (rank A) stone at 2.5, and mine b (rank B) stone at 4 and
     * cobblestone at 1; reload is run after writing so the plugin reads it.
     */
    private void writePrices() throws Exception {
        Files.writeString(folder.resolve("plugins/TrustPrisonCore/MineSellPrices.yml"),
                "mines:\n  a:\n    required-rank: A\n    prices:\n      STONE: 2.5\n"
                        + "  b:\n    required-rank: B\n    prices:\n      STONE: 4\n      COBBLESTONE: 1\n");
        run("tpc reload", "join Steve", "tick 5");
    }

    @Test
    void sellallPaysMinePricesForRanksReached() throws Exception {
        writePrices();
        String out = run("give Steve STONE 10", "give Steve DIRT 3", "give Steve COBBLESTONE 2", "as Steve /sellall");
        // At rank A only mine a applies: 10 stone × 2.5 = $25.00; dirt has no price and
        // cobblestone needs rank B, so both stay in the inventory.
        assertHas(out, "[Steve] &c&lTPC &7» &f&aSold &e10 &aitems for &2$25.00 &7(x1.00)");
        String inv = run("eco Steve", "inv Steve");
        assertHas(inv, "[Steve eco] 25.00");
        assertHas(inv, "DIRT x3");
        assertHas(inv, "COBBLESTONE x2");
        run("rank set Steve B", "give Steve STONE 10");
        // At rank B the higher stone price is used: 10 × 4 + 2 cobblestone × 1 = $42.00 for 12
        // items, and the total becomes 25 + 42 = 67.
        assertHas(run("as Steve /sellall"), "&aSold &e12 &aitems for &2$42.00 &7(x1.00)");
        assertHas(run("as Steve /sellall"), "&cYou have no sellable items.");
        assertHas(run("eco Steve"), "[Steve eco] 67.00");
    }

    @Test
    void sellBarShowsCostOfNextStep() throws Exception {
        writePrices();
        run("rank set Steve B");
        // Each of the ten bar segments stands for 10%, so 20% fills two of them.
        assertHas(run("give Steve STONE 250", "as Steve /sellall"), "[Steve actionbar] &b&lRANKUP ⏵ &7[&a▰▰&7▰▰▰▰▰▰▰▰] &f20%");
        run("rank set Steve D");
        // At 2% no segment is filled yet, and the label switches to prestige once the rank reached
        // is D.
        assertHas(run("give Steve STONE 250", "as Steve /sellall"), "[Steve actionbar] &6&lPRESTIGE ⏵ &7[▰▰▰▰▰▰▰▰▰▰] &f2%");
    }

    @Test
    void multipliersChangeSellingAndExpire() throws Exception {
        writePrices();
        assertHas(run("multiplier setglobal 2 5"), "[broadcast] &c&lTPC &7» &f&aA global &ex2.0 &amultiplier is active for &e5 &aseconds!");
        assertHas(run("multiplier setpermanent Steve 1.5"), "&aSet a permanent &ex1.5 &amultiplier for &eSteve&a.");
        assertHas(run("multiplier setpersonal Steve 2 1"), "&aSet &ex2.0 &afor &eSteve &afor &e1 &aseconds.");
        // The factors multiply: global 2 × permanent 1.5 × personal 2 = x6, and 2 stone × 2.5 × 6
        // = $30.00.
        assertHas(run("give Steve STONE 2", "as Steve /sellall"), "&aSold &e2 &aitems for &2$30.00 &7(x6.00)");
        String info = run("as Steve /multiplier info");
        assertHas(info, "&7Global: &ex2.0");
        assertHas(info, "&7Personal: &ex2.0");
        assertHas(info, "&7Total: &ax6.0");
        assertHas(run("as Steve /globalmultiplier"), "&7The global multiplier is &ex2.0&7.");
        run("tick 20");
        // 20 ticks are one second, so the one-second personal multiplier has run out: 2 × 1.5 = x3
        // gives $15.00.
        assertHas(run("give Steve STONE 2", "as Steve /sellall"), "&2$15.00 &7(x3.00)");
        assertHas(run("tick 80"), "[console] &c&lTPC &7» &f&7The global multiplier has expired.");
        assertHas(run("as Steve /globalmulti"), "&7The global multiplier is &ex1.0&7.");
        // After 100 ticks in all, the five-second global multiplier has expired too, leaving the
        // permanent x1.5: 2 × 2.5 × 1.5 = $7.50, and 30 + 15 + 7.5 = 52.50.
        assertHas(run("give Steve STONE 2", "as Steve /sellall"), "&2$7.50 &7(x1.50)");
        assertHas(run("eco Steve"), "[Steve eco] 52.50");
        // error paths
        assertHas(run("as Steve /multiplier setglobal 3 10"), "&cYou do not have permission to do that.");
        assertHas(run("multiplier setglobal x 10"), "&cPlease enter valid numbers.");
        assertHas(run("multiplier setpermanent Steve"), "&b/multiplier setpermanent <player> <multiplier>");
        assertHas(run("multiplier info"), "&cOnly players can use this.");
        assertHas(run("multiplier zz"), "&cUnknown subcommand. Use /multiplier for help.");
        assertHas(run("as Steve /globalmultiplier"), "x1.0");
    }

    @Test
    void autosellOnAndOff() throws Exception {
        writePrices();
        assertHas(run("as Steve /autosell"), "&aAutoSell enabled: your items sell every &e30 &aseconds.");
        // The 30-second interval is 600 ticks: 4 stone × 2.5 = $10.00.
        assertHas(run("give Steve STONE 4", "tick 600"), "&aAutoSell sold &e4 &aitems for &2$10.00 &7(x1.00)");
        assertHas(run("as Steve /autosell"), "&cAutoSell disabled.");
        // Once autosell is off, two whole intervals pass with no sale and the balance stays at 10.
        assertLacks(run("give Steve STONE 4", "tick 1200"), "AutoSell sold");
        assertHas(run("eco Steve"), "[Steve eco] 10.00");
    }
}
