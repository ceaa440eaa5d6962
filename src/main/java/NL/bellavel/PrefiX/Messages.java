/*
 * A static front for all plugin output with no state of its own. Each call branches on
 * Statics.isProxy to the Bungee or Bukkit translator or messages class, so the flag must be set
 * before the first message. Keyed sends resolve their text through getMessage, which creates the
 * platform's file manager on first use.
 */
package NL.bellavel.PrefiX;

import NL.bellavel.PrefiX.Bukkit.BukkitFileManager;
import NL.bellavel.PrefiX.Bukkit.BukkitMessages;
import NL.bellavel.PrefiX.Bukkit.BukkitTranslator;
import NL.bellavel.PrefiX.Bungee.BungeeFileManager;
import NL.bellavel.PrefiX.Bungee.BungeeMessages;
import NL.bellavel.PrefiX.Bungee.BungeeTranslator;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Sends by key: the key is looked up in messages.yml (text that is no key passes through
 * unchanged), a placeholder is filled in, and the translator of the platform, by
 * Statics.isProxy, delivers it.
 */
public class Messages {

    /**
     * Hands the key to the translator as it is; the messages.yml lookup and placeholder step of
     * getMessage are not applied here.
     */
    public static BaseComponent[] convert(String key) {
        return Statics.isProxy ? BungeeTranslator.convert(key) : BukkitTranslator.convert(key);
    }

    public static void sendMessage(Object player, String key) {
        // A null placeholder makes getMessage return the looked-up text without any replacing.
        sendMessage(player, key, null, null);
    }

    public static void sendMessage(Object player, String key, String placeholder, String value) {
        if (Statics.isProxy) {
            BungeeTranslator.sendMessage(player, getMessage(key, placeholder, value));
        } else {
            BukkitTranslator.sendMessage(player, getMessage(key, placeholder, value));
        }
    }

    public static void sendBigMessage(Object player, String key) {
        // Wraps the converted components in one TextComponent, the type both platforms'
        // sendBigMessage take.
        sendBigMessage(player, new TextComponent(convert(key)));
    }

    public static void sendBigMessage(Object player, TextComponent message) {
        if (Statics.isProxy) {
            BungeeTranslator.sendBigMessage(player, message);
        } else {
            BukkitTranslator.sendBigMessage(player, message);
        }
    }

    public static void sendConsole(String key) {
        sendConsole(key, null, null);
    }

    public static void sendConsole(String key, String placeholder, String value) {
        if (Statics.isProxy) {
            BungeeTranslator.sendConsole(getMessage(key, placeholder, value));
        } else {
            BukkitTranslator.sendConsole(getMessage(key, placeholder, value));
        }
    }

    /**
     * Takes plain text, no key, so it can warn before the messages are loaded.
     */
    public static void sendConsoleWarning(String message) {
        // Must not go through getMessage: BungeeFileManager's load warns through here from inside
        // its constructor, while its instance is still null, so a getInstance call here would
        // build another manager and start loading again.
        if (Statics.isProxy) {
            BungeeMessages.sendConsoleWarning(message);
        } else {
            BukkitMessages.sendConsoleWarning(message);
        }
    }

    public static void sendConsoleDebug(String message) {
        // The debug text goes through sendConsole, so it is first looked up as a key and is
        // printed unchanged when no such key exists.
        if (Statics.debug) {
            sendConsole(message);
        }
    }

    private static String getMessage(String key, String placeholder, String value) {
        // Both file managers return the key itself for a missing message, so plain text passes
        // through.
        String message = Statics.isProxy ? BungeeFileManager.getInstance().getMessage(key) : BukkitFileManager.getInstance().getMessage(key);
        // String.replace swaps every occurrence, not only the first; a non-null placeholder with a
        // null value makes it throw NullPointerException.
        return placeholder == null ? message : message.replace(placeholder, value);
    }
}
