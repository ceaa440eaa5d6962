/*
 * Integration tests that load the packaged jar into a fresh StandInServer for each test, with
 * LuckPerms registered, and drive it only through commands, completion, joins and reflection.
 * Results are read back from what senders received and from the prefix LuckPerms holds. The static
 * helpers and the JAR and ADMIN constants are shared with ProxyIT. Alice holds every permission in
 * ADMIN and Bob only prefix.change, so most tests set what an admin may do against a plain player.
 * Stored prefixes read like "&c[VIP&c] &b": prefix colour, start character, text, prefix colour,
 * end character, space, then the name colour.
 */
package NL.bellavel.PrefiX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.query.QueryOptions;
import net.md_5.bungee.api.ChatColor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.Sender;
import stubs.StandInLuckPerms;
import stubs.StandInServer;

/**
 * The jobs on a Bukkit server: the built jar loaded into the stand-in server, with the stand-in
 * LuckPerms.
 */
public class ServerIT {
    /**
     * Relative to the working directory, so the jar has to be packaged before these tests run.
     */
    static final File JAR = new File("target/PrefiX.jar");
    static final Set<String> ADMIN = Set.of("prefix.change", "prefix.other", "prefix.color", "prefix.char", "prefix.admin");

    /**
     * The temporary root is the server folder; plugin data lands under plugins/PrefiX inside it,
     * where dataFile looks.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInServer server;
    Sender alice;
    Sender bob;

    @Before
    public void start() throws Exception {
        // Registered before the server is built, since the plugin looks for LuckPerms while
        // starting.
        StandInLuckPerms.register(true);
        server = new StandInServer(JAR, folder.getRoot());
        // Alice and Bob are online in every test, so commands naming Bob find him.
        alice = server.join("Alice", ADMIN);
        bob = server.join("Bob", Set.of("prefix.change"));
    }

    /**
     * Runs the command and gives back the last text the sender received, without colours and the
     * plugin's name before it.
     */
    static String run(stubs.Host host, Sender sender, String commandLine) {
        // The reply is read right after dispatch returns; a command that sends nothing leaves an
        // older message last, or an empty list that makes get throw.
        host.dispatch(sender, commandLine);
        // For example "§6[§ePrefiX§6] §rYour prefix is now VIP" loses its colour codes and then
        // its leading "[PrefiX] ", giving "Your prefix is now VIP".
        return ChatColor.stripColor(sender.received.get(sender.received.size() - 1)).replaceFirst("^\\[PrefiX] ", "");
    }

    static String prefix(Sender player) {
        // Null when the user has no prefix node, so a reset shows as null rather than an empty
        // string.
        return LuckPermsProvider.get().getUserManager().getUser(player.uuid).getCachedData()
                .getMetaData(QueryOptions.defaultContextualOptions()).getPrefix();
    }

    static void setPrefix(Sender player, String prefix) {
        // Adds a weight 1 prefix node straight into LuckPerms, bypassing the plugin, to set up an
        // existing prefix for it to parse.
        LuckPermsProvider.get().getUserManager().getUser(player.uuid).data().add(PrefixNode.builder(prefix, 1).build());
    }

    File dataFile(String name) {
        return new File(folder.getRoot(), "plugins/PrefiX/" + name);
    }

    void editConfig(String from, String to) throws Exception {
        // From must match the file text exactly, quotes included, and the reload runs as Alice,
        // who may reload.
        Files.writeString(dataFile("config.yml").toPath(), Files.readString(dataFile("config.yml").toPath()).replace(from, to));
        // Asserting the reply here confirms each edit was taken before the test goes on.
        assertEquals("config.yml and messages.yml have been reloaded.", run(server, alice, "prefix reload"));
    }

    @Test
    public void startWritesTheFilesAndAddsMissingConfigKeys() throws Exception {
        assertTrue(dataFile("messages.yml").isFile());
        assertTrue(server.console.received.contains("We're up and running"));

        // A config holding only the start character: the next start must add every missing key
        // with its default while keeping '<'.
        Files.writeString(dataFile("config.yml").toPath(), "prefix:\n  start-character: '<'\n");
        // A second server on the same folder starts the plugin again over the files already
        // written.
        server = new StandInServer(JAR, folder.getRoot());
        assertTrue(server.console.received.contains("WARNING: [PrefiX] Missing data at 'prefix.max-length'. Setting the default now..."));
        String config = Files.readString(dataFile("config.yml").toPath());
        // The file text is the failure message; '<' comes back unquoted after the plugin saves the
        // file.
        assertTrue(config, config.contains("start-character: <") && config.contains("max-length: 16"));
    }

    @Test
    public void startWithoutLuckPermsWarnsAndDisables() throws Exception {
        // Registered as absent before building; the new folder keeps this start apart from the one
        // made in setUp.
        StandInLuckPerms.register(false);
        server = new StandInServer(JAR, folder.newFolder());
        assertTrue(server.console.received.contains("WARNING: [PrefiX] Couldn't found any valid LuckPerm v5 instance"));
        assertFalse(server.plugin.isEnabled());
    }

    @Test
    public void prefixTextForOneselfAndAnother() {
        assertEquals("Your prefix is now VIP", run(server, alice, "prefix VIP"));
        // Default brackets and a trailing space, with no colour codes when none were chosen.
        assertEquals("[VIP] ", prefix(alice));
        // A name of an online player as the last word targets that player instead of the sender.
        assertEquals("The prefix of Bob has been changed.", run(server, alice, "prefix Boss Bob"));
        assertEquals("[Boss] ", prefix(bob));
    }

    @Test
    public void prefixTextRefusals() {
        // Bob lacks prefix.color, so any colour code is refused.
        assertEquals("You may not use color codes in your prefix.", run(server, bob, "prefix &cVIP"));
        // Seventeen letters, one over the default limit of 16.
        assertEquals("Your prefix may be at most 16 characters long.", run(server, bob, "prefix ABCDEFGHIJKLMNOPQ"));
        // The text is 19 characters with one colour code and is refused; the 18-character text at
        // 563 passes.
        assertEquals("Your prefix may be at most 18 characters long, color codes included.", run(server, alice, "prefix &aABCDEFGHIJKLMNOPQ"));
        assertEquals("Your prefix holds characters that are not allowed.", run(server, bob, "prefix VIP✓"));
        // Every refusal above left LuckPerms untouched.
        assertNull(prefix(alice));
        assertNull(prefix(bob));
        run(server, alice, "prefix &aABCDEFGHIJKLMNOP");
        assertEquals("[&aABCDEFGHIJKLMNOP] ", prefix(alice));
    }

    @Test
    public void blacklistAndWhitelistAsBlacklist() throws Exception {
        editConfig("blacklist: []", "blacklist: [bad]");
        // "B&aad" is refused as "bad", so the check looks past colour codes and letter case.
        assertEquals("Your prefix holds a word that is not allowed.", run(server, alice, "prefix B&aad"));
        // prefix.blacklist lets Carol use the word anyway.
        Sender carol = server.join("Carol", Set.of("prefix.change", "prefix.blacklist"));
        run(server, carol, "prefix Bad");
        assertEquals("[Bad] ", prefix(carol));

        // With the switch on, whitelisted characters are forbidden: plain VIP is refused and the
        // check mark refused at 560 is accepted.
        editConfig("use-whitelist-as-blacklist: false", "use-whitelist-as-blacklist: true");
        assertEquals("Your prefix holds characters that are not allowed.", run(server, bob, "prefix VIP"));
        run(server, bob, "prefix ✓");
        assertEquals("[✓] ", prefix(bob));
    }

    @Test
    public void prefixColorAndNameColor() {
        run(server, alice, "prefix VIP");
        assertEquals("The color of your prefix is now Red.", run(server, alice, "prefix color red"));
        // AQUA in capitals is accepted, so colour names are matched ignoring case.
        assertEquals("The color of your name is now Aqua.", run(server, alice, "prefix name AQUA"));
        assertEquals("&c[VIP&c] &b", prefix(alice));
        assertEquals("That is not a color. Use /prefix list to see the colors.", run(server, alice, "prefix color pink"));
        assertEquals("The name color of Bob has been changed.", run(server, alice, "prefix name gold Bob"));
        // Bob has no text, so empty brackets are stored, followed by the gold name colour.
        assertEquals("[] &6", prefix(bob));
        assertEquals("The color of the prefix of Bob has been reset.", run(server, alice, "prefix color reset Bob"));
        run(server, alice, "prefix name reset");
        // Resetting the name colour drops only the trailing code.
        assertEquals("&c[VIP&c] ", prefix(alice));
    }

    @Test
    public void colorPermissionLevels() {
        // A per-colour permission allows red for the prefix only, and nothing for the name.
        Sender red = server.join("Carol", Set.of("prefix.color.prefix.red"));
        assertEquals("The color of your prefix is now Red.", run(server, red, "prefix color red"));
        assertEquals("You do not have permission to use that color.", run(server, red, "prefix color blue"));
        assertEquals("You do not have permission to do that.", run(server, red, "prefix name red"));
        // prefix.color.name covers every name colour but no prefix colour.
        Sender names = server.join("Dave", Set.of("prefix.color.name"));
        assertEquals("The color of your name is now Blue.", run(server, names, "prefix name blue"));
        assertEquals("You do not have permission to do that.", run(server, names, "prefix color red"));
    }

    @Test
    public void listStrikesTheColorsTheSenderMayNotUse() {
        Sender red = server.join("Carol", Set.of("prefix.color.prefix.red"));
        server.dispatch(red, "prefix list");
        // The filter skips Dark Red, whose line also contains "Red".
        String redLine = red.received.get(0).lines().filter(line -> line.contains("Red") && !line.contains("Dark")).findFirst().orElseThrow();
        // Red shows struck through (§m) in one place and plain at the line's end, as Carol may use
        // it for one of the two.
        assertTrue(redLine, redLine.contains("§c§mRed§7") && redLine.endsWith("|  §f§cRed§f"));
        server.dispatch(alice, "prefix list");
        // Alice may use every colour, so nothing is struck through.
        assertFalse(alice.received.get(0).contains("§mRed"));
    }

    @Test
    public void resetRemovesTheCustomPrefix() {
        run(server, alice, "prefix VIP");
        run(server, bob, "prefix Bobby");
        assertEquals("Your prefix has been reset.", run(server, alice, "prefix reset"));
        assertEquals("The prefix of Bob has been reset.", run(server, alice, "prefix reset Bob"));
        // Reset removes the prefix node itself, leaving none at all.
        assertNull(prefix(alice));
        assertNull(prefix(bob));
    }

    @Test
    public void helpAndUnknown() {
        // Alice, who holds prefix.other, is shown the forms that take a name; Bob only his own.
        assertTrue(run(server, alice, "prefix help").contains("/prefix reset <name> - Set someone else's prefix"));
        assertTrue(run(server, bob, "prefix help").contains("/prefix reset - Set your prefix"));
        // A bare command with no subcommand gets the unknown-command reply.
        assertEquals("Unknown command. Use /prefix help to see the commands.", run(server, bob, "prefix"));
    }

    @Test
    public void reloadTakesAnEditedConfig() throws Exception {
        editConfig("max-length: 16", "max-length: 3");
        editConfig("start-character: '['", "start-character: '<'");
        // Bob may not use colours, so his limit message leaves out the colour-code clause.
        assertEquals("Your prefix may be at most 3 characters long.", run(server, bob, "prefix ABCD"));
        run(server, bob, "prefix ABC");
        // The new start character applies at once, while the end character stays "]".
        assertEquals("<ABC] ", prefix(bob));
        // Bob lacks the permission reload needs.
        assertEquals("You do not have permission to do that.", run(server, bob, "prefix reload"));
    }

    /**
     * The update check, on another thread, sets the current version and fails here: no internet.
     */
    static void awaitUpdateCheck(Sender console) throws InterruptedException {
        // The failed check ends with its second row of dashes.
        for (int wait = 0; console.received.stream().filter(text -> text.endsWith("Unable to receive version from Spigot.")
                || text.endsWith("------------------------------------------------")).count() < 3; wait++) {
            // Polls every 100 ms for at most 100 rounds, about ten seconds; three matches mean
            // both rows of dashes and the failure line have arrived.
            assertTrue("the update check has not ended", wait < 100);
            Thread.sleep(100);
        }
    }

    @Test
    public void versionForAdminsOnly() throws Exception {
        // Waits so the check thread has set the current version that the reply shows.
        awaitUpdateCheck(server.console);
        assertTrue(run(server, alice, "prefix version").contains("Your Version    : 1.0"));
        assertEquals("You do not have permission to do that.", run(server, bob, "prefix version"));
    }

    @Test
    public void tabCompletion() {
        assertEquals(List.of("color"), server.complete(alice, "prefix co"));
        assertEquals(List.of("reset", "red"), server.complete(alice, "prefix name r"));
        // After color and a colour, names are offered at the third argument.
        assertEquals(List.of("Bob"), server.complete(alice, "prefix color red B"));
        // Bob lacks prefix.other, so no names follow a prefix text.
        assertEquals(List.of(), server.complete(bob, "prefix VIP A"));
    }

    @Test
    public void consoleNamesATarget() throws Exception {
        // The wait keeps the check's console lines from landing between before and the end of the
        // list below.
        awaitUpdateCheck(server.console);
        assertEquals("The prefix of Bob has been changed.", run(server, server.console, "prefix VIP Bob"));
        assertEquals("[VIP] ", prefix(bob));
        for (String command : List.of("prefix VIP", "prefix color red", "prefix name red", "prefix reset")) {
            // Only output added by this one command is read.
            int before = server.console.received.size();
            server.dispatch(server.console, command);
            String received = ChatColor.stripColor(String.join("\n", server.console.received.subList(before, server.console.received.size())));
            // Each form without a target gives a refusal and a usage line ending in " <name>".
            assertTrue(received, received.contains("The console has to name a player.\nUsage: /prefix ") && received.endsWith(" <name>"));
        }
    }

    @Test
    public void otherPlayersRules() {
        assertEquals("You do not have permission to change the prefix of someone else.", run(server, bob, "prefix VIP Alice"));
        assertEquals("No player named Nobody is online.", run(server, alice, "prefix VIP Nobody"));
        // Naming oneself is refused, and Alice's prefix stays unset.
        assertEquals("Leave out your own name to change your own prefix.", run(server, alice, "prefix VIP Alice"));
        assertNull(prefix(alice));
    }

    @Test
    public void existingPrefixesAreParsed() {
        // Bold codes after the prefix colour are kept when only the name colour changes.
        setPrefix(alice, "&a&l[VIP&a&l] &b");
        run(server, alice, "prefix name red");
        assertEquals("&a&l[VIP&a&l] &c", prefix(alice));
        run(server, alice, "prefix reset");
        // A bold code after the name colour is kept when only the prefix colour changes.
        setPrefix(alice, "&a[VIP&a] &b&l");
        run(server, alice, "prefix color red");
        assertEquals("&c[VIP&c] &b&l", prefix(alice));

        // A prefix without the plugin's brackets is rebuilt: its colour code is reused around the
        // new text.
        setPrefix(bob, "&eOldTag");
        run(server, bob, "prefix VIP");
        // Compared raw with § codes, since received holds the text as sent.
        assertTrue(bob.received.contains("§6[§ePrefiX§6] §rCreating valid Prefix from old Prefix..."));
        assertEquals("&e[VIP&e] ", prefix(bob));
    }

    @Test
    public void adminIsToldOfANewerVersionOnJoin() throws Exception {
        awaitUpdateCheck(server.console);
        server.plugin.getClass().getClassLoader().loadClass("NL.bellavel.PrefiX.Statics").getField("newVersion").setDouble(null, 2.0);
        Sender admin = server.join("Carol", Set.of("prefix.admin"));
        assertTrue(admin.received.get(0).contains("New version of Prefix available!"));
        // Dave lacks prefix.admin and is sent nothing at all on joining.
        assertTrue(server.join("Dave", Set.of()).received.isEmpty());
    }

    @Test
    public void prefixApiChecksNoPermissions() throws Exception {
        // PrefixAPI and Color are reached through the plugin's class loader, as the jar's classes
        // differ from those on the test classpath.
        ClassLoader plugin = server.plugin.getClass().getClassLoader();
        Class<?> color = plugin.loadClass("NL.bellavel.PrefiX.Color");
        Object api = plugin.loadClass("NL.bellavel.PrefiX.PrefixAPI").getConstructor().newInstance();
        Sender dave = server.join("Dave", Set.of());
        Object player = dave.self;
        // Dave has no permissions, yet colour codes and colours are applied.
        api.getClass().getMethod("changePrefix", Object.class, String.class).invoke(api, player, "&dAPI");
        api.getClass().getMethod("changePrefixColor", Object.class, color).invoke(api, player, color.getField("GREEN").get(null));
        api.getClass().getMethod("changeNameColor", Object.class, color).invoke(api, player, color.getField("GOLD").get(null));
        assertEquals("&a[&dAPI&a] &6", prefix(dave));
        // A null colour removes the name colour instead of failing.
        api.getClass().getMethod("changeNameColor", Object.class, color).invoke(api, player, (Object) null);
        assertEquals("&a[&dAPI&a] ", prefix(dave));
        api.getClass().getMethod("resetPrefix", Object.class).invoke(api, player);
        assertNull(prefix(dave));

        // A player who is not online is not loaded in LuckPerms until the plugin loads him.
        Sender away = new Sender("Erin", Set.of(), org.bukkit.entity.Player.class);
        // Erin was never joined, so she is not online.
        api.getClass().getMethod("changePrefix", Object.class, String.class).invoke(api, away.self, "Away");
        assertEquals("[Away] ", prefix(away));
    }
}
