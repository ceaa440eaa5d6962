/*
 * Does the same message formatting as on Bukkit, but for players connected through the proxy. It
 * takes its prefix and message texts from the proxy's file manager. A null player sends the text
 * to the proxy logger instead.
 */
package NL.bellavel.PrefiX.Bungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeMessages {


    public static void sendMessage(ProxiedPlayer player, String message) {
        // Proxied players take components, so the prefixed legacy string is parsed back into
        // components.
        if (player == null) sendConsole(message);
        else player.sendMessage(TextComponent.fromLegacyText(colorMessage(message)));
    }

    public static void sendBigMessage(ProxiedPlayer player, TextComponent message) {
        if (player == null) sendConsole(TextComponent.toLegacyText(colorMessageHeadFooter(message)));
        else player.sendMessage(colorMessageHeadFooter(message));
    }

    public static void sendConsole(String message) {
        Main.get().getLogger().info(ChatColor.translateAlternateColorCodes('&', message));
    }

    public static void sendConsoleWarning(String message) {
        Main.get().getLogger().warning("[" + Main.get().getDescription().getName() + "] " + ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * Empty input gives "" with no prefix; any other message gets the configured prefix in front,
     * and its '&' codes are translated.
     */
    static String colorMessage(String message) {
        if (message.isEmpty()) return "";
        return ChatColor.translateAlternateColorCodes('&', BungeeFileManager.getInstance().getMessage("prefix") + message);
    }

    static TextComponent colorMessageHeadFooter(TextComponent message) {
        TextComponent tc = new TextComponent(convert("&6&m&l+-----------------&6&l= &ePrefiX &6&l=&6&m&l-----------------+&r\n"));
        tc.addExtra(message);
        tc.addExtra(new TextComponent(convert("&r\n&6&m&l+------------------------------------------+")));
        return tc;
    }

    public static BaseComponent[] convert(String old) {
        // The text is first resolved as a message key, so unknown text is used exactly as written.
        old = BungeeFileManager.getInstance().getMessage(old);
        return TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', old));
    }
}
