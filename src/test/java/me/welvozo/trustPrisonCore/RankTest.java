/*
 * Checks ranks, prestiges, the warp permission nodes they grant, the rank chat prefix and the
 * progress action bar, using the costs listed on the class. Money moves through the eco steps, and
 * placeholders read rank and prestige back; has() asks Bukkit whether Steve holds a node. Some
 * tests edit rankup.yml and reload, restart, or stop and start the server on the same folder to
 * check what is kept in data.yml.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Ranks (A 0, B 1000, C 5000, D 25000), prestiges (1 100k, 2 250k, 3 500k), warp nodes, chat prefix, progress bar. */
class RankTest extends ServerTestBase {

    private static boolean has(String node) {
        // Steve is looked up on each call, so the check sees his current player object after a
        // rejoin or restart.
        return Bukkit.getPlayerExact("Steve").hasPermission(node);
    }

    @Test
    void rankupPaysThroughVaultAndGrantsWarps() {
        run("join Steve", "eco Steve set 999");
        String out = run("as Steve /rankup", "eco Steve");
        // 999 is short of B's 1000, and the balance stays at 999.
        assertHas(out, "You need &2$1000.0 &cto rank up.");
        assertHas(out, "[Steve eco] 999.00");
        // 1500 less B's 1000 leaves 500.
        out = run("eco Steve set 1500", "as Steve /rankup", "eco Steve", "papi Steve %tpc_rank% %tpc_next_rank%");
        assertHas(out, "[Steve] &c&lTPC &7» &f&aYou ranked up to &a[B]&a!");
        assertHas(out, "[broadcast] &eSteve &aranked up to &a[B]&a!");
        assertHas(out, "[Steve actionbar] &b&lRANKUP ⏵");
        assertHas(out, "[Steve eco] 500.00");
        assertHas(out, "[Steve papi] B C");
        // Reaching B grants the warps for A and B but not C.
        assertTrue(has("essentials.warp") && has("essentials.warps.a") && has("essentials.warps.b"));
        assertTrue(!has("essentials.warps.c"));
    }

    @Test
    void maxRankupStopsAtLastRankOrMoney() {
        run("join Steve", "eco Steve set 35000");
        // 35000 buys B, C and D for 1000 + 5000 + 25000 = 31000, leaving 4000.
        String out = run("as Steve /maxrankup", "eco Steve");
        assertHas(out, "You ranked up 3 times. New rank: &6[D]");
        assertHas(out, "[Steve eco] 4000.00");
        assertTrue(has("essentials.warps.d"));
        assertHas(run("as Steve /rankup"), "You are at the final rank. Use /prestige.");
        assertHas(run("as Steve /maxrankup"), "You cannot afford any more rankups.");
        // At the last rank the next rank reads MAX and the progress 100%.
        assertHas(run("papi Steve %tpc_next_rank% %tpc_rank_progress_percent%"), "[Steve papi] MAX 100%");
    }

    @Test
    void prestigeAtLastRankResetsRankAndGrantsWarps() {
        run("join Steve", "eco Steve set 1000000");
        assertHas(run("as Steve /prestige"), "You must reach the final rank before you can prestige.");
        assertHas(run("as Steve /prestigemax"), "You must reach the final rank before using /prestigemax.");
        run("rank set Steve D", "eco Steve set 99999");
        // 99999 is one short of P1's 100000, and nothing is taken.
        String out = run("as Steve /prestige", "eco Steve");
        assertHas(out, "You need &2$100000.0 &cto prestige.");
        assertHas(out, "[Steve eco] 99999.00");
        out = run("eco Steve set 100000", "as Steve /prestige", "eco Steve", "papi Steve %tpc_rank% %tpc_prestige%");
        assertHas(out, "You prestiged to &5[P1]&a!");
        assertHas(out, "[broadcast] &c&lTPC &7» &f&eSteve &ahas prestiged to &5[P1]&a!");
        assertHas(out, "[Steve eco] 0.00");
        assertHas(out, "[Steve papi] A 1");
        // Prestiging returns the rank to A, so warps for A and P1 are granted and D's is removed.
        assertTrue(has("essentials.warps.1") && has("essentials.warps.a") && !has("essentials.warps.d"));

        out = run("rank set Steve D", "eco Steve set 800000", "as Steve /prestigemax", "eco Steve", "papi Steve %tpc_rank% %tpc_prestige%");
        assertHas(out, "You prestiged 1 times. New prestige: &5[P2]"); // back on rank A, so no second prestige
        // 800000 less P2's 250000 leaves 550000.
        assertHas(out, "[Steve eco] 550000.00");
        assertHas(out, "[Steve papi] A 2");
        out = run("rank set Steve D", "as Steve /prestigemax", "eco Steve", "papi Steve %tpc_rank% %tpc_prestige%");
        assertHas(out, "You prestiged 1 times. New prestige: &5[P3]");
        // 550000 less P3's 500000 leaves 50000.
        assertHas(out, "[Steve eco] 50000.00");
        assertHas(out, "[Steve papi] A 3");
        assertTrue(has("essentials.warps.2") && has("essentials.warps.3"));
        run("rank set Steve D");
        // P3 is the last prestige, so both commands refuse.
        assertHas(run("as Steve /prestige"), "You are at the highest prestige.");
        assertHas(run("as Steve /prestigemax"), "You cannot afford to prestige or you're at the max prestige.");
    }

    @Test
    void warpNodesComeBackWhenAPlayerJoinsAgain() {
        // Rank C and prestige 1 are set by command, then the restart checks the nodes come back on
        // join.
        run("join Steve", "rank set Steve C", "prestigerank set Steve 1");
        restart();
        run("join Steve");
        assertTrue(has("essentials.warp") && has("essentials.warps.a") && has("essentials.warps.c") && has("essentials.warps.1"));
        assertTrue(!has("essentials.warps.d") && !has("essentials.warps.2"));
        run("join Alex"); // new: rank A, no prestige
        Player alex = Bukkit.getPlayerExact("Alex");
        assertTrue(alex.hasPermission("essentials.warps.a") && !alex.hasPermission("essentials.warps.1"));
    }

    @Test
    void setCommandsCheckPermissionPlayerAndName() {
        run("join Steve");
        assertHas(run("as Steve /rank set Steve C"), "You do not have permission to use this command.");
        assertHas(run("as Steve /prestigerank set Steve 2"), "You do not have permission to use this command.");
        assertHas(run("rank set Bob C"), "Player not found.");
        // Z is no rank and 9 no prestige; a lowercase c is accepted below.
        assertHas(run("rank set Steve Z"), "Rank Z not found.");
        assertHas(run("prestigerank set Steve 9"), "Prestige 9 not found.");
        assertHas(run("rank set Steve"), "/rank set");
        assertHas(run("rank set Steve c"), "&aSet the rank of &eSteve &ato &e[C]&a.");
        assertHas(run("prestigerank set Steve 2"), "&5[P2]");
        assertHas(run("papi Steve %tpc_rank% %tpc_prestige%"), "[Steve papi] C 2");
        // Setting P2 directly also grants P1's warp, as rank warps are cumulative.
        assertTrue(has("essentials.warps.c") && has("essentials.warps.2") && has("essentials.warps.1"));
    }

    @Test
    void progressBarEveryTwoSeconds() {
        run("join Steve", "eco Steve set 350");
        assertLacks(run("tick 38"), "actionbar");
        // Nothing in 38 ticks and the bar on the 39th, then every 40 ticks; 350 of B's 1000 is
        // 35%, drawn as 4 of 10 segments.
        assertHas(run("tick 1"), "[Steve actionbar] &b&lRANKUP ⏵ &7[&a▰▰▰▰&7▰▰▰▰▰▰] &f35%");
        run("rank set Steve D");
        // At D the bar tracks the 100000 prestige cost, and 350 shows as 0%.
        assertHas(run("tick 40"), "[Steve actionbar] &6&lPRESTIGE ⏵ &7[▰▰▰▰▰▰▰▰▰▰] &f0%");
        run("prestigerank set Steve 3");
        // At the last prestige no bar is sent.
        assertLacks(run("tick 40"), "actionbar");
    }

    @Test
    void chatShowsRankPrefixButNotGangChat() {
        run("join Steve");
        assertHas(run("chat Steve hello"), "[chat] &7[A] <Steve> hello");
        run("rank set Steve B", "as Steve /gang create Foo", "as Steve /gang chat toggle");
        String out = run("chat Steve secret");
        assertHas(out, "[Steve] &8[&cGang&8] &c[Leader] &fSteve &7> &fsecret");
        // Gang chat goes only to the gang line, never to public chat.
        assertLacks(out, "[chat]");
        run("as Steve /gang chat toggle");
        // With gang chat off the prefix follows the new rank B.
        assertHas(run("chat Steve hi"), "[chat] &a[B] <Steve> hi");
    }

    @Test
    void rankDataSurvivesReloadAndRestart() throws Exception {
        Path data = folder.resolve("plugins/TrustPrisonCore");
        run("join Steve", "op Steve", "eco Steve set 1000", "as Steve /rankup");
        Path rankup = data.resolve("rankup.yml");
        // C's cost drops to 2000, so after the reload 2000 is exactly enough and leaves 0.
        Files.writeString(rankup, Files.readString(rankup).replace("cost: 5000", "cost: 2000"));
        assertHas(run("as Steve /tpc reload"), "All TrustPrisonCore configs reloaded.");
        String out = run("papi Steve %tpc_rank%", "eco Steve set 2000", "as Steve /rankup", "eco Steve");
        assertHas(out, "[Steve papi] B");
        assertHas(out, "You ranked up to &e[C]");
        assertHas(out, "[Steve eco] 0.00");
        run("prestigerank set Steve 1", "multiplier setpermanent Steve 2");
        // The server is stopped before reading data.yml, and startIn(folder) then boots again on
        // the same folder.
        server.stop();
        String saved = Files.readString(data.resolve("data.yml"));
        // The file must hold rank C, prestige 1 as a quoted string and the permanent multiplier.
        assertTrue(saved.contains(": C") && saved.contains(": '1'") && saved.contains("permanent"), saved);
        server = startIn(folder);
        assertHas(run("papi Steve %tpc_rank% %tpc_prestige%"), "[Steve papi] C 1");
    }
}
