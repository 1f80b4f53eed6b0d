/*
 * Drives the /tpc command through console lines and checks the printed replies, tab-completion
 * lists and placeholder values. Permission is tested by running a subcommand first as a plain
 * joined player, then again after op or from the console. Replies are compared with their & codes
 * as written, untranslated. The last two tests stop the server, edit a generated YAML file on disk
 * and start again. This shows that the updater restores a removed key from its defaults, backs up
 * the old file, and keeps entries the owner added.
 */
package me.welvozo.trustPrisonCore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /tpc help|reload|lang|minedblocks|drughoe, its tab completion and the placeholders. */
class TpcTest extends ServerTestBase {

    @Test
    void helpPagesAndUnknownSubcommand() {
        run("join Steve");
        // A bare /tpc shows the first of 7 help pages.
        assertHas(run("as Steve /tpc"), "&cTPC &fCommands &7(Page 1/7)");
        String out = run("as Steve /tpc help 2");
        assertHas(out, "(Page 2/7)");
        assertHas(out, "/tpc reload");
        assertHas(run("as Steve /tpc nope"), "Unknown command. Use &b/tpc help");
    }

    @Test
    void reloadNeedsPermission() {
        run("join Steve");
        String out = run("as Steve /tpc reload");
        assertHas(out, "You do not have permission to use this command.");
        assertLacks(out, "configs reloaded");
        // The console has the permission that Steve lacked, so the same subcommand succeeds there.
        assertHas(run("tpc reload"), "[console] &c&lTPC &7» &f&aAll TrustPrisonCore configs reloaded.");
    }

    @Test
    void langListAndSet() {
        run("join Steve");
        assertHas(run("as Steve /tpc lang list"), "Available languages: en");
        assertHas(run("as Steve /tpc lang en"), "You do not have permission to change the language.");
        // Steve was refused before op. After op, the check moves on to whether messages_xx.yml
        // exists.
        run("op Steve");
        assertHas(run("as Steve /tpc lang xx"), "Language file messages_xx.yml not found.");
        assertHas(run("as Steve /tpc lang en"), "Language has been set globally to 'en'.");
    }

    @Test
    void minedBlocksListResetSet() {
        run("join Steve");
        assertHas(run("as Steve /tpc minedblocks set Steve 5"), "You do not have permission to use this command.");
        // 1500 is shown as 1.5k in the set reply and in both list forms.
        assertHas(run("tpc minedblocks set Steve 1500"), "Set mined blocks for Steve to 1.5k");
        assertHas(run("tpc minedblocks list"), "&7Steve: &a1.5k");
        assertHas(run("tpc minedblocks list Steve"), "Mined Blocks for &aSteve&b: &e1.5k");
        assertHas(run("tpc minedblocks set Steve lots"), "Amount must be a number.");
        assertHas(run("tpc minedblocks reset Steve"), "Reset mined blocks for Steve");
        assertHas(run("tpc minedblocks list Steve"), "&e0");
        // The count is set above zero again so that reset all has something to clear, checked by
        // the list showing Steve at 0.
        run("tpc minedblocks set Steve 7");
        assertHas(run("tpc minedblocks reset all"), "Reset mined blocks for all players.");
        assertHas(run("tpc minedblocks list"), "&7Steve: &a0");
        assertHas(run("tpc minedblocks"), "Usage: /tpc minedblocks <list|reset|set>");
    }

    @Test
    void drugHoeGiveAndLevel() {
        run("join Steve");
        assertHas(run("as Steve /tpc drughoe give Steve"), "You do not have permission to use this command.");
        assertHas(run("tpc drughoe give Bob"), "Player not found.");
        // lvl acts on the sender's held item, so the console is refused even though it has
        // permission.
        assertHas(run("tpc drughoe lvl 2"), "Only players can use this subcommand.");
        String out = run("tpc drughoe give Steve", "inv Steve");
        assertHas(out, "Gave a Drug Harvestor to &bSteve&a.");
        assertHas(out, "DIAMOND_HOE x1 \"&eDrug Harvestor\" [&7Level: &e1");
        run("op Steve");
        assertHas(run("as Steve /tpc drughoe lvl x"), "Level must be a number.");
        assertHas(run("as Steve /tpc drughoe lvl 0"), "Level must be at least 1.");
        // Slot 8 does not hold the hoe, so the level change is refused. After switching to slot 0,
        // where the given hoe sits, it succeeds and the item lore shows the new level.
        run("hold Steve 8");
        assertHas(run("as Steve /tpc drughoe lvl 2"), "Hold a Drug Harvestor in your main hand.");
        run("hold Steve 0");
        out = run("as Steve /tpc drughoe lvl 2", "inv Steve");
        assertHas(out, "Drug Harvestor level set to &b2&a (max 5).");
        assertHas(out, "&7Level: &e2");
    }

    @Test
    void tabCompletion() {
        run("join Steve", "join Alex");
        // A trailing space asks for the next argument, here every subcommand in this order. A
        // partial word filters by prefix, and lower-case "s" still matches Steve.
        assertHas(run("tab Steve /tpc "), "[Steve tab] help, reload, givepickaxe, lang, minedblocks, drughoe");
        assertHas(run("tab Steve /tpc mi"), "[Steve tab] minedblocks");
        assertHas(run("tab Steve /tpc lang "), "[Steve tab] list, en");
        assertHas(run("tab Steve /tpc minedblocks "), "[Steve tab] list, reset, set");
        // Online players follow all, listed in the order they joined.
        assertHas(run("tab Steve /tpc minedblocks reset "), "[Steve tab] all, Steve, Alex");
        assertHas(run("tab Steve /tpc drughoe give A"), "[Steve tab] Alex");
        assertHas(run("tab Steve /tpc givepickaxe s"), "[Steve tab] Steve");
    }

    @Test
    void placeholders() {
        // The setup gives Steve a value for each placeholder. 1500 tokens shows as 1.5k, the 250
        // balance gives 25% progress from rank A toward B, and the 40 corrupted balance appears
        // under both placeholder names.
        run("join Steve", "op Steve", "eco Steve set 250", "tokens give Steve 1500", "as Steve /cb give Steve 40");
        assertHas(run("papi Steve %tpc_rank% %tpc_next_rank% %tpc_prestige% %tpc_tokens% %tpc_multiplier% "
                + "%tpc_rank_progress_percent% %tpc_corruptedbalance% %tpc_gang_name% %corruptedbalance_balance%"),
                "[Steve papi] A B 0 1.5k 1x 25% 40 None 40");
        // Without a gang, the bank and member count read 0 and the leader reads None. Creating Foo
        // makes Steve its leader and only member.
        assertHas(run("papi Steve %gang_bank% %gang_members% %gang_leader%"), "[Steve papi] 0 0 None");
        run("as Steve /gang create Foo");
        assertHas(run("papi Steve %tpc_gang_name% %gang_bank% %gang_members% %gang_leader%"), "[Steve papi] Foo 0 1 Steve");
    }

    @Test
    void updaterFillsMissingKeysBeforeTheyAreLoaded() throws Exception {
        Path msgs = folder.resolve("plugins/TrustPrisonCore/messages/messages_en.yml");
        server.stop();
        // Deletes, while the server is stopped, each line that starts with two spaces and gave:.
        // (?m) makes ^ match at every line start, so the next start loads a file missing that key.
        Files.writeString(msgs, Files.readString(msgs).replaceAll("(?m)^  gave:.*\n", ""));
        server = startIn(folder);
        assertHas(String.join("\n", server.output()), "[YamlUpdater] Updated & backed up: messages/messages_en.yml");
        try (var backups = Files.list(folder.resolve("plugins/TrustPrisonCore/backups"))) {
            assertLacks(Files.readString(backups.findFirst().orElseThrow()), "  gave:"); // the file as it was
        }
        // The tokens give reply uses the gave key, so it prints the default text the updater put
        // back.
        assertHas(run("join Steve", "tokens give Steve 5"), "[console] &aGave &e⛁ 5 &ato &eSteve&a.");
    }

    @Test
    void updaterKeepsTheOwnersOwnEntries() throws Exception {
        Path config = folder.resolve("plugins/TrustPrisonCore/config.yml");
        server.stop();
        // Inserts a gem pouch right after the pouches: line. The assertions then find it kept in
        // config.yml and listed after the default money and tokens.
        Files.writeString(config, Files.readString(config).replace("pouches:\n",
                "pouches:\n  gem:\n    title: '&b&lGem Pouch'\n    reward: tokens\n    amount: 1-2\n    chance: 0\n"));
        server = startIn(folder);
        assertHas(file("config.yml"), "  gem:\n    title: '&b&lGem Pouch'");
        assertHas(run("join Steve", "tick 2", "as Steve /pouches list"), "[Steve] &bmoney, tokens, gem");
    }
}
