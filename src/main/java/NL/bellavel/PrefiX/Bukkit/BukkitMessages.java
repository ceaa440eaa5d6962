/*
 * Sends colour-coded text to players on a Bukkit server, or to the console when no player is
 * given. Player messages get the configured prefix. Large messages are wrapped in a fixed header
 * and footer line. Every '&' code is turned into a colour code before output.
 */
package NL.bellavel.PrefiX.Bukkit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class BukkitMessages {


    /**
     * A null player means the console, which gets the text without the prefix.
     */
    public static void sendMessage(Player player, String message) {
        if (player == null) sendConsole(message);
        else player.sendMessage(colorMessage(message));
    }

    /**
     * For the console, the framed component is flattened back to legacy text, because the logger
     * takes only strings.
     */
    public static void sendBigMessage(Player player, TextComponent message) {
        if (player == null)
            sendConsole(TextComponent.toLegacyText(colorMessageHeadFooter(message)));
        else
            player.spigot().sendMessage(colorMessageHeadFooter(message));
    }

    public static void sendConsole(String message) {
        Main.get().getLogger().info(ChatColor.translateAlternateColorCodes('&', message));
    }

    public static void sendConsoleWarning(String message) {
        // The plugin name in brackets is added in front of warnings; info lines do not get it.
        Main.get().getLogger().warning("[" + Main.get().getDescription().getName() + "] " + ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * An empty message returns "" instead of the prefix alone, so nothing visible is sent.
     * Otherwise, for example, "Done" becomes the prefix followed by "Done", with colours
     * translated.
     */
    static String colorMessage(String message) {
        if (message.isEmpty()) return "";
        return ChatColor.translateAlternateColorCodes('&', BukkitFileManager.getInstance().getMessage("prefix") + message);
    }

    static TextComponent colorMessageHeadFooter(TextComponent message) {
        TextComponent tc = new TextComponent(convert("&6&m&l+-----------------&6&l= &ePrefiX &6&l=&6&m&l-----------------+&r\n"));
        tc.addExtra(message);
        tc.addExtra(new TextComponent(convert("&r\n&6&m&l+------------------------------------------+")));
        return tc;
    }

    /**
     * The text is first looked up as a message key; since lookups fall back to the key itself,
     * literal text such as the frame lines passes through as written.
     */
    public static BaseComponent[] convert(String old) {
        old = BukkitFileManager.getInstance().getMessage(old);
        return TextComponent.fromLegacyText(org.bukkit.ChatColor.translateAlternateColorCodes('&', old));
    }
}
