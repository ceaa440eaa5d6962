package NL.bellavel.PrefiX.Bungee;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Proxy counterpart of BukkitTranslator with the same methods, casting to BungeeCord types.
 */
public class BungeeTranslator
{
	/**
	 * Method to translate Bungeecord 'getOnlinePlayers' to only return usernames
	 *
	 * @return Returns a List of the names of the players online
	 */
	public static List<String> getOnlinePlayers()
	{
		// Names are collected at call time; later joins or quits are not reflected in the list.
		return ProxyServer.getInstance().getPlayers().stream().map(CommandSender::getName).collect(Collectors.toList());
	}

	/**
	 * Check if CommandSender has permission
	 *
	 * @param sender The object you want to check
	 * @param perm Permission String
	 * @return Returns if CommandSender has permission
	 */
	public static boolean hasPermission(Object sender, String perm)
	{
		try
		{
			// Any object that is not a CommandSender, or null, yields false instead of throwing.
			return ((CommandSender) sender).hasPermission(perm);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Method to send a big message to the Object sender
	 *
	 * @param player Player to send message
	 * @param message message to send
	 */

	public static void sendBigMessage(Object player, TextComponent message)
	{
		// Senders that are not a ProxiedPlayer, such as the console, are passed on as null.
		BungeeMessages.sendBigMessage(player instanceof ProxiedPlayer ? (ProxiedPlayer) player : null, message);
	}

	/**
	 * Method to send a message to the Object sender
	 *
	 * @param player Player to send message
	 * @param message message to send
	 */
	public static void sendMessage(Object player, String message)
	{
		// Senders that are not a ProxiedPlayer are passed on as null.
		BungeeMessages.sendMessage(player instanceof ProxiedPlayer ? (ProxiedPlayer) player : null, message);
	}

	/**
	 * Method to convert String to message configString
	 *
	 * @param old String you want to convert
	 * @return Returns message from config
	 */
	public static BaseComponent[] convert(String old)
	{
		// The argument is a key looked up in the messages file; '&' codes in the result become
		// colour codes.
		old = BungeeFileManager.getInstance().getMessage(old);
		return TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', old));
	}

	/**
	 * Method to send a message to the console
	 *
	 * @param message Message to send to console
	 */
	public static void sendConsole(String message)
	{
		BungeeMessages.sendConsole(message);
	}

	/**
	 * Method to cast the required Object to Player to get the UUID from it
	 *
	 * @param player Player to get the object from
	 * @return Player UUID
	 */
	public static UUID getUUID(Object player)
	{
		// Throws ClassCastException when the object is not a ProxiedPlayer.
		return ((ProxiedPlayer) player).getUniqueId();
	}

	/**
	 * Method to cast the required Object to Player to get displayname from it
	 *
	 * @param player Player to get the object from
	 * @return Player name
	 */
	public static String getDisplayName(Object player)
	{
		// Throws ClassCastException when the object is not a ProxiedPlayer.
		return ((ProxiedPlayer) player).getDisplayName();
	}

	/**
	 * Method to get the online player with the given name, ignoring case
	 *
	 * @param name Name of the player
	 * @return Player with that name, or null if not online
	 */
	public static ProxiedPlayer getPlayer(String name)
	{
		ProxiedPlayer player = null;
		// Linear scan of all connected players; case is ignored, so "steve" finds "Steve", and the
		// first match wins.
		for (ProxiedPlayer i : ProxyServer.getInstance().getPlayers())
		{
			if (i.getName().equalsIgnoreCase(name))
			{
				player = i;
				break;
			}
		}
		return player;
	}
}
