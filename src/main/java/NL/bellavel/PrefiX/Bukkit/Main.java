/*
 * Entry point on a Bukkit server. It stores the running instance for the static getter, marks the
 * shared code as not running on a proxy, and stops if LuckPerms is absent. Otherwise it starts an
 * asynchronous update check, prints what was loaded, and registers the command and join handlers.
 */
package NL.bellavel.PrefiX.Bukkit;

import NL.bellavel.PrefiX.ConfigData;
import NL.bellavel.PrefiX.LuckPermsConnector;
import NL.bellavel.PrefiX.Messages;
import NL.bellavel.PrefiX.Statics;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance;

    public static Main get() {
        return instance;
    }

    public void onEnable() {
        // This assignment must run before any other step, because the message and file helpers
        // reach the plugin through get().
        instance = this;

        Statics.isProxy = false;
        if (LuckPermsConnector.getInstance().checkLuckPermsAbsent()) {
            Messages.sendConsoleWarning("Couldn't found any valid LuckPerm v5 instance");
            Messages.sendConsoleWarning("Disabling plugin...");
            // The early return means no command or listener is registered while the plugin is
            // disabled.
            setEnabled(false);
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> Statics.checkForUpdate(Double.parseDouble(getDescription().getVersion())));
        // This first call creates the file manager, which loads messages.yml and config.yml before
        // anything else is printed.
        BukkitFileManager.getInstance().printInitData();
        ConfigData.getInstance().printInitData();
        new BukkitCommand();
        new BukkitPlayerJoin();
        Messages.sendConsole("We're up and running");
    }

    public void onDisable() {
        getLogger().info("Disabled successful");
    }
}
