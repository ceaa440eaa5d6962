package NL.bellavel.PrefiX.Bukkit;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Static adapters that take platform-neutral Object arguments and cast them to Bukkit types.
 */
public class BukkitTranslator
{

	/**
	 * Method to translate Bukkit 'getOnlinePlayers' to only return usernames
	 *
	 * @return Returns a List of the names of the players online
	 */
	public static List<String> getOnlinePlayers()
	{
		return Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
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
		// Any object that is not a CommandSender, or null, yields false instead of throwing.
		try
		{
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
		// Senders that are not a Player, such as the console, are passed on as null.
		BukkitMessages.sendBigMessage(player instanceof Player ? (Player) player : null, message);
	}

	/**
	 * Method to send a message to the Object sender
	 *
	 * @param player Player to send message
	 * @param message message to send
	 */
	public static void sendMessage(Object player, String message)
	{
		// Senders that are not a Player are passed on as null.
		BukkitMessages.sendMessage(player instanceof Player ? (Player) player : null, message);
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
		// colour codes, so "&aHi" shows green.
		old = BukkitFileManager.getInstance().getMessage(old);
		return TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', old));
	}

	/**
	 * Method to send a message to the console
	 *
	 * @param message Message to send to console
	 */
	public static void sendConsole(String message)
	{
		BukkitMessages.sendConsole(message);
	}

	/**
	 * Method to cast the required Object to Player to get the UUID from it
	 *
	 * @param player Player to get the object from
	 * @return Player UUID
	 */
	public static UUID getUUID(Object player)
	{
		// Throws ClassCastException when the object is not a Player.
		return ((Player) player).getUniqueId();
	}

	/**
	 * Method to cast the required Object to Player to get displayname from it
	 *
	 * @param player Player to get the object from
	 * @return Player name
	 */
	public static String getDisplayName(Object player)
	{
		// Throws ClassCastException when the object is not a Player.
		return ((Player) player).getDisplayName();
	}

	/**
	 * Method to get the online player with the given name
	 *
	 * @param name Name of the player
	 * @return Player with that name
	 */
	public static Player getPlayer(String name)
	{
		// Returns null when no matching player is online.
		return Bukkit.getPlayer(name);
	}
}
