package NL.bellavel.PrefiX;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.query.QueryOptions;

public class LuckyPermsConnector
{
	private LuckPerms api;
	/**
	 * Fixed weight for every prefix node this class writes.
	 */
	private static final int nodeWeight = 648;

	/**
	 * Constructor for connectionmanager, tries to connect to the LuckPerms api.
	 */
	public LuckyPermsConnector()
	{
		// LuckPermsProvider.get throws IllegalStateException while LuckPerms is not loaded; api is
		// then left null.
		try
		{
			api = LuckPermsProvider.get();
		}
		catch (IllegalStateException ex)
		{
			api = null;
		}
	}

	/**
	 * Method to check if LuckPerms is on the server
	 *
	 * @return Returns true if LuckPerms is not available
	 */
	public static boolean checkLuckPermsAbsent()
	{
		try
		{
			LuckPermsProvider.get();
		}
		catch (IllegalStateException ex)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Use LuckPerms Api to get the Prefix of the player
	 *
	 * @param playerUUID UUID of the player you want to get the prefix of
	 * @return Prefix of player requested
	 */
	String getPrefix(UUID playerUUID)
	{
		return loadUser(playerUUID)
				// get the users meta data
				.getCachedData().getMetaData(QueryOptions.defaultContextualOptions())
				// query for the prefix
				.getPrefix();
	}
	
	/**
	 * Set player's prefix, only for server running LuckPerms
	 *
	 * @param playerUUID UUID of the player you want to set
	 * @param prefix Prefix for the player
	 */
	void setPrefix(UUID playerUUID, String prefix)
	{
		PrefixNode prefixNode = PrefixNode.builder(prefix, nodeWeight).build();
		// Removes the current prefix first so the player ends up with only the node added below.
		resetPrefix(playerUUID);
		loadUser(playerUUID).data().add(prefixNode);
		saveUser(playerUUID);
	}

	/**
	 * Empty player's prefix, only for server running LuckPerms
	 *
	 * @param playerUUID UUID of the player you want to empty the prefix of
	 */
	void resetPrefix(UUID playerUUID)
	{
		try
		{
			User user = loadUser(playerUUID);
			// The clear matches on node type only, so every prefix node of the user is removed,
			// whatever its text or weight.
			PrefixNode prefixNode = PrefixNode.builder(getPrefix(playerUUID), nodeWeight).build();
			user.data().clear(n -> n.getType().matches(prefixNode));
			saveUser(playerUUID);
		}
		catch (NullPointerException e)
		{
		}
	}

	/**
	 * Load user from LuckPerms, local or remote depending on the storage set
	 *
	 * @param playerUUID UUID of the player you want to load
	 * @return Instance of the user as LuckPerms sees it
	 */
	private User loadUser(UUID playerUUID)
	{
		// A player who is not online is not held by the user manager and is loaded from storage.
		User user = api.getUserManager().getUser(playerUUID);
		return user != null ? user : api.getUserManager().loadUser(playerUUID).join();
	}

	/**
	 * Save user to LuckPerms, local or remote depending on the storage set
	 *
	 * @param playerUUID UUID of the player you want to save
	 */
	private void saveUser(UUID playerUUID)
	{
		User user = loadUser(playerUUID);
		// Save our changes
		api.getUserManager().saveUser(user).thenRun(() ->
		{
			api.getMessagingService().ifPresent(service -> service.pushUserUpdate(user));
		});
	}
}
