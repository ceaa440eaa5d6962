package NL.bellavel.PrefiX;

import NL.bellavel.PrefiX.Bukkit.BukkitFileManager;
import NL.bellavel.PrefiX.Bungee.BungeeFileManager;

import java.io.File;
import java.util.Map;

public class FileManager
{
	public static final int CONFIG_FILE_VERSION = 3;

	/**
	 * Constructor for FileManager
	 */
	public FileManager()
	{
		reloadConfig();
	}

	/**
	 * Method to update config file to mine plugin
	 */
	public void updateConfig()
	{
		// Old values are read before the file is renamed, so they survive the swap to the default
		// config.
		Map<String, Object> values_old = getValues();
		// Stamped into the old values so the merge below writes the current version instead of the
		// outdated one.
		values_old.put("File-Version-Do-Not-Edit", CONFIG_FILE_VERSION);
		File backupFile = new File(getDataFolder(),"config_backup.yml");
		File configFile = new File(getDataFolder(),"config.yml");

		int i = 1;
		// Picks the first free name: config_backup.yml, then config_backup_1.yml,
		// config_backup_2.yml, so no earlier backup is overwritten.
		while (backupFile.exists())
		{
			backupFile = new File(getDataFolder(),"config_backup_" + i++ + ".yml");
		}
		configFile.renameTo(backupFile);

		Statics.sendConsole("Saved old config to \"" + backupFile.getName() + "\"!");

		// Writes the bundled default where the renamed file was, then reloads so getValues sees
		// the new key set.
		saveDefaultConfig();
		reloadConfig();

		Map<String, Object> values_new = getValues();
		// Keys in the new default keep their old value when one existed; keys missing from the
		// default are dropped.
		values_new.forEach((path, value) -> set(path, values_old.getOrDefault(path, value)));
		saveConfig();
		reloadConfig();
	}

	/**
	 * Reload config and messages file
	 */
	static void reloadConfig()
	{
		if (Statics.isProxy)
		{
			BungeeFileManager.reloadConfig();
			BungeeFileManager.reloadMessages();
		}
		else
		{
			BukkitFileManager.reloadConfig();
			BukkitFileManager.loadMessagesConfig();
		}
	}

	/**
	 * Method to set the value of a key
	 *
	 * @param path Path to set
	 * @param object Object to set to the path
	 */
	private void set(String path, Object object)
	{
		if (Statics.isProxy)
			BungeeFileManager.set(path, object);
		else
			BukkitFileManager.set(path, object);
	}

	/**
	 * Method to get a map of all key - values in the config
	 *
	 * @return Returns all key - values in the config
	 */
	private Map<String, Object> getValues()
	{
		if (Statics.isProxy)
			return BungeeFileManager.getValues();
		else
			return BukkitFileManager.getValues();
	}

	/**
	 * Method to get the current data folder the plugin is in
	 *
	 * @return Data folder of current plugin
	 */
	private File getDataFolder()
	{
		if (Statics.isProxy)
			return BungeeFileManager.getDataFolder();
		else
			return BukkitFileManager.getDataFolder();
	}

	/**
	 * Method to save the default config to the plugin
	 */
	private void saveDefaultConfig()
	{
		if (Statics.isProxy)
			BungeeFileManager.saveDefaultConfig();
		else
			BukkitFileManager.saveDefaultConfig();
	}

	/**
	 * Method to save the current config of the plugin
	 */
	private void saveConfig()
	{
		if (Statics.isProxy)
			BungeeFileManager.saveConfig();
		else
			BukkitFileManager.saveConfig();
	}
}
