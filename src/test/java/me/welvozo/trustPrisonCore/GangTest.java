/*
 * Checks gang life from players' commands: creating with name rules, disbanding, invites and
 * removal, role promotion and demotion through the members menus, the gang bank, gang chat and the
 * help pages. The static create helper also serves other test classes; it keeps ticking the server
 * until the island-ready message shows, so later steps find the gang and its island in place.
 * Roles go Recruit, Member, Captain, Leader, and the tests check that a player acts only on lower
 * ranks.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Gangs from the console: create/disband, members, the manage menu, the bank, chat and help. */
class GangTest extends ServerTestBase {

    @BeforeEach
    void players() {
        // Both players join, and the ticks let the plugin set them up before any gang command.
        run("tick 1", "join Steve", "join Alex", "tick 2");
    }

    /** Creates a gang and ticks until its island is pasted (the paste runs async, as on the host). */
    static String create(ServerTestBase t, String who, String name) throws InterruptedException {
        // The output of the create command and every later tick is collected, so callers can check
        // all the messages it sent.
        StringBuilder out = new StringBuilder(t.run("as " + who + " /gang create " + name));
        // At most 200 rounds of a 5 ms sleep plus one tick give the paste time to finish; if the
        // ready message never shows, the collected output is returned anyway and the caller's
        // checks fail.
        for (int i = 0; i < 200 && !out.toString().contains("[" + who + "] &c&lTPC &7» &f&aYour gang island is ready!"); i++) {
            Thread.sleep(5);
            out.append(t.run("tick 1"));
        }
        return out.toString();
    }

    /** Steve leads Reds, Alex is a recruit in it. */
    private void reds() throws Exception {
        create(this, "Steve", "Reds");
        // The invite must come first; joining without one is refused.
        run("as Steve /gang invite Alex", "as Alex /gang join Reds");
    }

    @Test
    void createChecksTheNameSavesTheGangMakesItsHomeAndGivesTheHoe() throws Exception {
        assertHas(run("as Steve /gang create"), "Usage: /gang create <name>");
        // ElevenChars has 11 characters, one over the 10 allowed.
        assertHas(run("as Steve /gang create ElevenChars"), "at most 10 characters");
        // This name is refused by the name rules even though its length is fine.
        assertHas(run("as Steve /gang create TheAdmins"), "That gang name is not allowed.");
        String out = create(this, "Steve", "Reds");
        assertHas(out, "Gang &eReds &acreated!");
        assertHas(out, "Your gang island is ready!");
        assertHas(out, "You received a Drug Harvestor!");
        // Name checks ignore case, so "reds" clashes with the existing Reds.
        assertHas(run("as Alex /gang create reds"), "A gang with that name already exists.");
        assertHas(run("as Steve /gang create Blues"), "You are already in a gang.");
        assertHas(run("inv Steve"), "DIAMOND_HOE x1 \"&eDrug Harvestor\" [&7Level: &e1");
        String data = file("data.yml");
        assertTrue(data.contains("leader: Steve") && data.contains("world: gangs_world"), data);
        assertHas(run("papi Steve %gang_leader%"), "[Steve papi] Steve");

        // disband needs the name repeated
        assertHas(run("as Steve /gang disband"), "Type &e/gang disband Reds &cto disband your gang.");
        // Disband only goes ahead when the gang's own name is repeated; another name gives the
        // same prompt back.
        assertHas(run("as Steve /gang disband blues"), "Type &e/gang disband Reds");
        assertHas(run("as Steve /gang home"), "Teleported to your gang island.");
        // Steve was on the island when the gang was disbanded, so he is sent to spawn within the
        // ticks that follow.
        String disband = run("as Steve /gang disband reds", "tick 3");
        assertHas(disband, "Gang &eReds &adisbanded.");
        assertHas(disband, "teleported to spawn");
        assertHas(run("as Steve /gang info"), "You are not in a gang.");
        // Disbanding removes the gang from data.yml.
        assertTrue(!file("data.yml").contains("leader: Steve"));
        // The freed name can be used again by another player.
        assertHas(create(this, "Alex", "Reds"), "Gang &eReds &acreated!");
    }

    @Test
    void inviteJoinLeaveRemove() throws Exception {
        run("join Bob");
        create(this, "Steve", "Reds");
        assertHas(run("as Steve /gang invite Nobody"), "Player not found.");
        assertHas(run("as Alex /gang join Reds"), "You have no invite from that gang.");
        run("as Steve /gang invite Alex");
        // An invite only lets the player join the gang that sent it.
        assertHas(run("as Alex /gang join Blues"), "You have no invite from that gang.");
        run("as Steve /gang invite Alex");
        // Joining matches the name without case, and both the joiner and the leader get a message.
        String join = run("as Alex /gang join reds");
        assertHas(join, "[Alex] &c&lTPC &7» &f&aYou joined &eReds&a.");
        assertHas(join, "[Steve] &c&lTPC &7» &f&eAlex &ajoined Reds.");
        assertHas(run("as Alex /gang create Blues"), "You are already in a gang.");
        // A player who is already in a gang cannot be invited.
        assertHas(run("as Steve /gang invite Alex"), "That player is already in a gang.");
        // The leader must disband instead of leaving.
        assertHas(run("as Steve /gang leave"), "The leader cannot leave");
        String leave = run("as Alex /gang leave");
        assertHas(leave, "[Alex] &c&lTPC &7» &f&aYou left &eReds&a.");
        assertHas(leave, "[Steve] &c&lTPC &7» &f&eAlex &cleft the gang.");
        assertHas(run("as Alex /gang leave"), "You are not in a gang.");

        run("as Steve /gang invite Alex", "as Alex /gang join Reds");
        // Bob is online but is not a member, so he cannot be removed.
        assertHas(run("as Steve /gang remove Bob"), "Could not remove that player.");
        String remove = run("as Steve /gang remove Alex");
        assertHas(remove, "You removed &eAlex &afrom the gang.");
        assertHas(remove, "[Alex] &c&lTPC &7» &f&cYou were removed from the gang by &eSteve");
        assertHas(run("papi Steve %gang_members%"), "[Steve papi] 1");
        // Removal also takes the name out of the saved member list.
        assertTrue(!file("data.yml").contains("- Alex"));
    }

    @Test
    void infoMembersAndTheManageMenu() throws Exception {
        reds();
        assertHas(run("as Steve /gang info"), "[Steve opens] &eGang Info (27)");
        // The info menu lists the gang name, the leader and a member count of 2 after Alex joined.
        assertHas(run("view Steve"), "&7Gang: &fReds | &7Leader: &fSteve | &7Members: &f2");
        assertHas(run("as Steve /gang info nope"), "That gang does not exist.");
        run("join Bob");
        create(this, "Bob", "Blues");
        assertHas(run("as Steve /gang info blues", "view Steve"), "&7Gang: &fBlues | &7Leader: &fBob");
        // Disbanding Blues leaves Bob with no gang.
        run("as Bob /gang disband Blues");
        assertHas(run("as Bob /gang members"), "You are not in a gang.");

        // members menu from the info menu's book
        String members = run("as Steve /gang info", "click Steve 13", "view Steve");
        assertHas(members, "[Steve opens] &eGang Members (9)");
        assertHas(members, "0: PLAYER_HEAD x1 \"&eSteve\" [&fRole: &c[Leader] | &fStatus: &aONLINE");
        assertHas(members, "1: PLAYER_HEAD x1 \"&eAlex\" [&fRole: &7[Recruit]");
        // A right-click on a member head opens the manage menu, except on your own head.
        assertHas(run("click Steve 0 RIGHT"), "You cannot manage yourself.");
        // A left-click on a head opens no menu.
        assertLacks(run("click Steve 1 LEFT"), "opens");

        // a recruit may not manage the leader
        run("as Alex /gang members", "click Alex 0 RIGHT");
        // A recruit is the lowest rank, so promote, demote and kick on the leader are all refused.
        assertHas(run("click Alex 11"), "You cannot promote members.");
        assertHas(run("click Alex 13"), "You cannot demote members.");
        assertHas(run("click Alex 15"), "You cannot kick members.");

        run("click Steve 1 RIGHT");
        // A recruit is already at the lowest role and cannot be demoted.
        assertHas(run("click Steve 13"), "That member cannot be demoted further.");
        String promote = run("click Steve 11");
        assertHas(promote, "Promoted &eAlex &ato &a[Member]");
        assertHas(promote, "[Alex] &c&lTPC &7» &f&aYou were promoted to &a[Member] &aby &eSteve");
        assertHas(run("click Steve 11"), "to &b[Captain]");
        // Captain is the highest role a member can be given, so a third promotion is refused.
        assertHas(run("click Steve 11"), "That member cannot be promoted further.");
        assertHas(run("click Steve 13"), "Demoted &eAlex &ato &a[Member]");
        assertHas(run("view Steve"), "&fRole: &a[Member]");

        // kicking an offline member fails with a message; online, it removes
        run("quit Alex");
        // The kick only works while the member is online, so the count stays at 2.
        assertHas(run("click Steve 15"), "Could not kick that member.");
        assertHas(run("papi Steve %gang_members%"), "[Steve papi] 2");
        run("join Alex");
        String kick = run("click Steve 15");
        assertHas(kick, "You removed &eAlex &afrom the gang.");
        assertHas(run("papi Steve %gang_members%"), "[Steve papi] 1");

        // the info menu's leader item as any other material keeps its name and lore
        Path settings = folder.resolve("plugins/TrustPrisonCore/gangs/gangsettings.yml");
        // With any material other than the leader head, the item keeps its name and lore and shows
        // in slot 12.
        Files.writeString(settings, Files.readString(settings).replace("Item_Slot: LEADER_HEAD", "Item_Slot: DIAMOND"));
        assertHas(run("tpc reload", "as Steve /gang info", "view Steve"), "12: DIAMOND x1 \"&eGang Info\" [&7Gang: &fReds | &7Leader: &fSteve");
    }

    @Test
    void officersManageOnlyLowerRanks() throws Exception {
        reds();
        run("join Bob", "as Steve /gang invite Bob", "as Bob /gang join Reds");
        // Two promotions raise Alex from Recruit to Captain.
        run("as Steve /gang members", "click Steve 1 RIGHT", "click Steve 11", "click Steve 11", "close Steve");
        // Alex, a captain, may not demote or kick the leader
        run("as Alex /gang members", "click Alex 0 RIGHT");
        assertHas(run("click Alex 13"), "You cannot demote members.");
        // Kicking the leader fails with the same message as an offline kick.
        assertHas(run("click Alex 15"), "Could not kick that member.");
        assertHas(run("as Alex /gang remove Steve"), "Could not remove that player.");
        // Bob, a recruit, cannot remove a higher-ranked captain.
        assertHas(run("as Bob /gang remove Alex"), "Could not remove that player.");
        assertHas(run("as Alex /gang disband reds"), "Only the gang leader can disband the gang.");
        assertHas(run("papi Steve %gang_members%"), "[Steve papi] 3");
        // nor raise Bob to his own rank
        run("close Alex", "as Alex /gang members", "click Alex 2 RIGHT");
        assertHas(run("click Alex 11"), "Promoted &eBob &ato &a[Member]");
        // A captain may raise Bob only to Member, one rank below his own.
        assertHas(run("click Alex 11"), "That member cannot be promoted further.");
        assertHas(run("view Alex"), "&fRole: &a[Member]");
        // nor demote a fellow captain
        run("as Steve /gang members", "click Steve 2 RIGHT", "click Steve 11");
        assertHas(run("click Alex 13"), "You cannot demote members.");
        // Bob, promoted by Steve, is now a Captain too, so no Member role is left in the saved
        // data.
        assertTrue(file("data.yml").contains(": Captain") && !file("data.yml").contains(": Member"));
    }

    @Test
    void bankDepositWithdrawAndRolePermission() throws Exception {
        assertHas(run("as Steve /gang balance"), "You are not in a gang.");
        assertHas(run("as Steve /gang deposit 5"), "You are not in a gang.");
        reds();
        run("op Steve", "as Steve /cb give Steve 10k", "perm Steve trustprison.corrupted.set false");
        assertHas(run("as Steve /gang deposit"), "Usage: /gang deposit <amount>");
        assertHas(run("as Steve /gang withdraw"), "Usage: /gang withdraw <amount>");
        // Letters, negative numbers, a bad suffix and a value too large are all rejected before
        // any balance check.
        for (String bad : new String[]{"abc", "-5", "1.5x", "99999999999"})
            assertHas(run("as Steve /gang deposit " + bad), "Please enter a valid amount.");
        assertHas(run("as Steve /gang deposit 20k"), "You do not have enough corrupted balance.");
        // The k suffix means thousands: 1.5k is 1500, leaving Steve 10k - 1.5k = 8.5k.
        assertHas(run("as Steve /gang deposit 1.5k"), "Deposited &c☼1.5k&a. Gang bank: &c☼1.5k");
        assertHas(run("as Steve /gang bank"), "Gang bank balance: &c☼1.5k CB");
        assertHas(run("as Steve /cb"), "☼8.5k CB");

        // A recruit may not withdraw from the bank.
        assertHas(run("as Alex /gang withdraw 100"), "Your gang role may not withdraw from the gang bank.");
        assertHas(run("as Steve /gang withdraw 2k"), "Your gang does not have enough corrupted balance.");
        assertHas(run("as Steve /gang withdraw oops"), "Please enter a valid amount.");
        // 1.5k - 500 = 1k in the bank, and Steve's own balance goes back up to 9k.
        assertHas(run("as Steve /gang withdraw 500"), "Withdrew &c☼500&a. Gang bank: &c☼1k");
        assertHas(run("as Steve /cb"), "☼9k CB");
        // a Member may withdraw
        run("as Steve /gang members", "click Steve 1 RIGHT", "click Steve 11");
        // After Alex is promoted to Member he may withdraw, which empties the 1k bank into his own
        // 1k balance.
        assertHas(run("as Alex /gang withdraw 1k"), "Withdrew &c☼1k&a. Gang bank: &c☼0");
        assertHas(run("papi Alex %gang_bank% %corruptedbalance%"), "[Alex papi] 0 1k");
    }

    @Test
    void gangChatAndToggle() throws Exception {
        run("join Bob");
        reds();
        assertHas(run("as Steve /gang chat"), "Usage: /gang chat <message|toggle>");
        String chat = run("as Steve /gang chat hello all");
        // Gang chat goes to every member, Steve and Alex, with the sender's role tag, but not to
        // Bob, who is outside the gang.
        assertHas(chat, "[Steve] &8[&cGang&8] &c[Leader] &fSteve &7> &fhello all");
        assertHas(chat, "[Alex] &8[&cGang&8] &c[Leader] &fSteve &7> &fhello all");
        assertLacks(chat, "[Bob]");
        assertHas(run("as Alex /gang chat toggle"), "Gang chat on.");
        // With toggle on, normal chat goes to the gang only, and no public chat line is printed.
        String toggled = run("chat Alex secret");
        assertHas(toggled, "[Steve] &8[&cGang&8] &7[Recruit] &fAlex &7> &fsecret");
        assertLacks(toggled, "[chat]");
        assertHas(run("as Alex /gang chat toggle"), "Gang chat off.");
        assertHas(run("chat Alex public"), "[chat]");
        // Gang chat is refused for a player who is not in a gang.
        assertHas(run("as Bob /gang chat hi"), "You are not in a gang.");
    }

    @Test
    void helpPagesAndUnknownSubcommand() {
        // Help has three pages and opens on page 1 when no page is given.
        assertHas(run("as Steve /ganghelp"), "(Page 1/3)");
        assertHas(run("as Steve /ganghelp 2"), "/gang deposit <amount>");
        // A page number past the last one shows the last page, page 3.
        assertHas(run("as Steve /ganghelp 9"), "(Page 3/3)");
        assertHas(run("as Steve /gang help 2"), "(Page 2/3)");
        assertHas(run("as Steve /gang"), "/gang create <name>");
        assertHas(run("as Steve /gang foo"), "Unknown subcommand. Use /gang help.");
    }
}
