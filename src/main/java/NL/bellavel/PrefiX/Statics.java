/*
 * Holds shared state and helpers that work on both a proxy and a Bukkit server, choosing the
 * platform from the isProxy flag on each call. checkForUpdate asks Spigot's update service for the
 * newest version and stores it, and onPlayerJoin later compares that stored value to tell admins.
 * adaptSpaces pads chat lines from per-character pixel widths. hasPermission treats a null sender
 * as allowed, which the API path relies on.
 */
package NL.bellavel.PrefiX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

import static NL.bellavel.PrefiX.Messages.sendBigMessage;
import static NL.bellavel.PrefiX.Messages.sendConsole;

public class Statics {


    public static final boolean debug = false;

    /**
     * Pixel budget that adaptSpaces subtracts character widths from.
     */
    private static final int CENTER_PX = 176;

    /**
     * Decides which casts and server calls every helper here uses, so the objects passed in must
     * match it.
     */
    public static boolean isProxy;
    public static double newVersion;
    public static double currVersion;

    public static final String helpMessage = " &6➢ &a/prefix [text] &7- &eChange the text of your prefix" +
            "\n &6➢ &a/prefix color [color] &7- &eChange the color of your prefix" +
            "\n &6➢ &a/prefix name [color] &7- &eChange the color of your name" +
            "\n &6➢ &a/prefix list &7- &eList of all available colors" +
            "\n &6➢ &a/prefix reset &7- &eSet your prefix to the default value";

    public static final String helpMessageOther = " &6➢ &a/prefix [text] <name> &7- &eChange the text of someone else's prefix" +
            "\n &6➢ &a/prefix color [color] <name> &7- &eChange the color of someone else's prefix" +
            "\n &6➢ &a/prefix name [color] <name> &7- &eChange the color of someone else's name" +
            "\n &6➢ &a/prefix list &7- &eList of all available colors" +
            "\n &6➢ &a/prefix reset <name> &7- &eSet someone else's prefix to the default value";

    /**
     * Only senders with prefix.admin are told, and only after checkForUpdate has stored a higher
     * newest version.
     */
    public static void onPlayerJoin(Object player) {
        if (newVersion > currVersion) {
            if (hasPermission(player, "prefix.admin")) {
                String text = "&eNew version of Prefix available!\n" +
                        "Current version: &f" + currVersion +
                        "\n&eNew version: &f" + newVersion;
                sendBigMessage(player, text);
            }
        }
    }

    /**
     * Any failure lands in the catch, whether a network error, a missing reply line or an
     * unparsable number. The catch resets newVersion to 0, so a positive current version never
     * triggers the join notice.
     */
    public static void checkForUpdate(double pluginVersion) {
        currVersion = pluginVersion;
        try {
            getSpigotVersion();
            if (newVersion > pluginVersion) {
                sendConsole("------------------------------------------------");
                sendConsole("A new version of Prefix is available.");
                sendConsole("New version: " + newVersion + ". Current version: " + pluginVersion + ".");
                sendConsole("URL: https://www.spigotmc.org/resources/prefix.70359/");
                sendConsole("------------------------------------------------");
            } else {
                sendConsole("There is not a new version available for Prefix.");
            }
        } catch (Exception e) {
            sendConsole("------------------------------------------------");
            sendConsole("Unable to receive version from Spigot.");
            sendConsole("Current version: " + pluginVersion + ".");
            sendConsole("URL: https://www.spigotmc.org/resources/prefix.70359/");
            sendConsole("------------------------------------------------");
            newVersion = 0;
        }
    }

    /**
     * Returns only the padding, not the line. Starting from CENTER_PX, each character removes its
     * width plus one pixel of gap, and the remainder is divided by a space's width plus one.
     * Example: if the characters take 100 px including gaps, 76 px remain, and that divided by the
     * space step gives the count. Text wider than CENTER_PX gets no spaces.
     */
    public static String adaptSpaces(String line, boolean isBold) {
        int messagePxSize = CENTER_PX;

        for (char c : line.toCharArray()) {
            DefaultFontInfo fontInfo = DefaultFontInfo.getDefaultFontInfo(c);
            messagePxSize -= isBold ? fontInfo.getBoldLength() : fontInfo.getLength();
            messagePxSize--;
        }

        int spaces = messagePxSize / (DefaultFontInfo.SPACE.getLength() + 1);
        StringBuilder returnMessage = new StringBuilder();

        while (spaces > 0) {
            returnMessage.append(" ");
            spaces--;
        }
        return returnMessage.toString();
    }

    static List<String> getOnlinePlayers() {
        if (isProxy) {
            return ProxyServer.getInstance().getPlayers().stream().map(CommandSender::getName).collect(Collectors.toList());
        } else {
            return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
        }
    }

    static String getDisplayName(Object player) {
        if (isProxy) {
            return ((ProxiedPlayer) player).getDisplayName();
        } else {
            return ((Player) player).getDisplayName();
        }
    }

    static Object getPlayer(String name) {
        if (isProxy) {
            // Matches the name ignoring case and returns null when no player on the proxy has it.
            return ProxyServer.getInstance().getPlayers().stream().filter(i -> i.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        } else {
            return Bukkit.getPlayer(name);
        }
    }

    public static boolean hasPermission(Object sender, String perm) {
        // A null sender, as passed through PrefixAPI, holds every permission.
        if (sender == null) return true;
        if (isProxy) {
            return ((CommandSender) sender).hasPermission(perm);
        } else {
            return ((org.bukkit.command.CommandSender) sender).hasPermission(perm);
        }
    }

    //-------------------------------------------------Private Methods----------------------------------------------------
    private static void getSpigotVersion() throws IOException {
        // Reads only the first line of the reply and parses it as a double into newVersion. A
        // reply that isn't a plain number throws NumberFormatException, which checkForUpdate
        // catches.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=70359").openConnection();
        connection.setRequestMethod("GET");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            newVersion = Double.parseDouble(reader.readLine());
        }
    }
}
