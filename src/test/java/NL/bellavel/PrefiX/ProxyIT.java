/*
 * Integration tests that build a fresh StandInProxy per test from the packaged jar, with LuckPerms
 * registered or not beforehand, and check start-up files, registered commands, both command names,
 * completion, reload and the update notice through what senders and the console receive. The jar
 * path, admin permissions and the run, prefix and awaitUpdateCheck helpers come from ServerIT, so
 * one set of helpers serves both platforms. Every start clears the ProxyServer singleton first,
 * which is what lets one test build a second proxy.
 */
package NL.bellavel.PrefiX;

import static NL.bellavel.PrefiX.ServerIT.ADMIN;
import static NL.bellavel.PrefiX.ServerIT.JAR;
import static NL.bellavel.PrefiX.ServerIT.awaitUpdateCheck;
import static NL.bellavel.PrefiX.ServerIT.prefix;
import static NL.bellavel.PrefiX.ServerIT.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ProxyServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.Sender;
import stubs.StandInLuckPerms;
import stubs.StandInProxy;

/**
 * The jobs on a BungeeCord proxy: the built jar loaded by the API's PluginManager into the
 * stand-in proxy. The rules behind the commands are the server's tests.
 */
public class ProxyIT {
    /**
     * Each test gets its own temporary root; start takes a new subfolder from it, so a second
     * proxy in one test writes its files fresh.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInProxy proxy;
    Sender alice;

    /**
     * The order matters: the singleton is cleared and LuckPerms registered or not before the proxy
     * is built, because the tests read the start messages right after the constructor returns.
     */
    StandInProxy start(boolean luckPerms) throws Exception {
        // One proxy a JVM, as ProxyServer.setInstance allows; each test starts its own.
        Field instance = ProxyServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Null is written straight into the field, since setInstance itself only accepts a
        // non-null proxy.
        instance.set(null, null);
        StandInLuckPerms.register(luckPerms);
        return new StandInProxy(JAR, folder.newFolder());
    }

    @Before
    public void startWithLuckPerms() throws Exception {
        proxy = start(true);
        // Alice holds every permission in ADMIN, so the commands below run as an admin.
        alice = proxy.join("Alice", ADMIN);
    }

    @Test
    public void startWritesTheFilesAndRegistersPrefixAndTag() throws Exception {
        assertTrue(new File(proxy.getPluginsFolder(), "PrefiX/config.yml").isFile());
        assertTrue(new File(proxy.getPluginsFolder(), "PrefiX/messages.yml").isFile());
        assertTrue(proxy.console.received.contains("[PrefiX] We're up and running"));
        // Comparing as sets checks that exactly these two commands exist, in any order.
        assertEquals(Set.of("prefix", "tag"), Set.copyOf(proxy.getPluginManager().getCommands().stream().map(command -> command.getKey()).toList()));

        // A second start in the same test, now without LuckPerms: the plugin warns and registers
        // no command at all.
        proxy = start(false);
        assertTrue(proxy.console.received.contains("WARNING: [PrefiX] [PrefiX] Couldn't found any valid LuckPerm v5 instance"));
        assertTrue(proxy.getPluginManager().getCommands().isEmpty());
    }

    @Test
    public void tagAndPrefixChangeThePrefixAndColors() {
        assertEquals("Your prefix is now VIP", run(proxy, alice, "tag VIP"));
        assertEquals("The color of your prefix is now Red.", run(proxy, alice, "prefix color red"));
        assertEquals("The color of your name is now Aqua.", run(proxy, alice, "tag name aqua"));
        // Both command names edit the same stored prefix: the red code before each bracket, the
        // aqua name colour last.
        assertEquals("&c[VIP&c] &b", prefix(alice));
        run(proxy, alice, "prefix Boss");
        // Changing only the text keeps both colour codes already in the prefix.
        assertEquals("&c[Boss&c] &b", prefix(alice));
    }

    @Test
    public void tabCompletion() {
        // Bob is online with no permissions; he is needed only as a name to complete.
        proxy.join("Bob", Set.of());
        // "co" matches only color among color, name, list and reset.
        assertEquals(List.of("color"), proxy.complete(alice, "tag co"));
        // After name, reset comes first and then colours in enum order; of those only reset and
        // red start with "r".
        assertEquals(List.of("reset", "red"), proxy.complete(alice, "prefix name r"));
        // VIP is no subcommand, so names are offered at the second argument; Alice has
        // prefix.other, and "B" filters out her own name.
        assertEquals(List.of("Bob"), proxy.complete(alice, "tag VIP B"));
    }

    @Test
    public void reloadTakesAnEditedConfig() throws Exception {
        Path config = new File(proxy.getPluginsFolder(), "PrefiX/config.yml").toPath();
        // Edits the text in place, so the bundled config must hold exactly "max-length: 16".
        Files.writeString(config, Files.readString(config).replace("max-length: 16", "max-length: 3"));
        assertEquals("config.yml and messages.yml have been reloaded.", run(proxy, alice, "tag reload"));
        assertEquals("Your prefix may be at most 3 characters long, color codes included.", run(proxy, alice, "tag ABCD"));
    }

    @Test
    public void adminIsToldOfANewerVersionOnJoin() throws Exception {
        awaitUpdateCheck(proxy.console);
        // Statics is loaded through the plugin's own class loader, so the field set is the one the
        // plugin reads; the wait before it lets the check thread finish setting versions first.
        ProxyServer.getInstance().getPluginManager().getPlugin("PrefiX").getClass().getClassLoader()
                .loadClass("NL.bellavel.PrefiX.Statics").getField("newVersion").setDouble(null, 2.0);
        // The notice is the first thing Carol receives on joining.
        assertTrue(proxy.join("Carol", Set.of("prefix.admin")).received.get(0).contains("New version of Prefix available!"));
    }
}
