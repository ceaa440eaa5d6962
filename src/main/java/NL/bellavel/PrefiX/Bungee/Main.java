/*
 * Entry point on the proxy. It stores the running instance, marks the shared code as running on a
 * proxy, and stops early if LuckPerms is missing. Otherwise it starts an asynchronous update
 * check, prints what was loaded, and registers the proxy command and join handlers.
 */
package NL.bellavel.PrefiX.Bungee;

import NL.bellavel.PrefiX.ConfigData;
import NL.bellavel.PrefiX.LuckPermsConnector;
import NL.bellavel.PrefiX.Messages;
import NL.bellavel.PrefiX.Statics;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

    private static Main instance;

    public static Main get() {
        return instance;
    }

    public void onEnable() {
        // This must come first, because every helper reaches the plugin through get().
        instance = this;

        Statics.isProxy = true;
        // If the string is not a number, parseInt throws and the catch just skips the greeting,
        // without stopping startup.
        try {
            if (Integer.parseInt("%%__RESOURCE__%%") == 70359)
                Messages.sendConsole("Thanks for downloading");
        } catch (NumberFormatException ignore) {
        }
        if (LuckPermsConnector.getInstance().checkLuckPermsAbsent()) {
            Messages.sendConsoleWarning("Couldn't found any valid LuckPerm v5 instance");
            Messages.sendConsoleWarning("Disabling plugin...");
            // This only logs the disabled line and returns, so no commands, listeners or update
            // check are set up.
            onDisable();
            return;
        }
        ProxyServer.getInstance().getScheduler().runAsync(this, () -> Statics.checkForUpdate(Double.parseDouble(getDescription().getVersion())));
        // The first getInstance call here loads the proxy's files before anything else is printed.
        BungeeFileManager.getInstance().printInitData();
        ConfigData.getInstance().printInitData();
        new BungeeCommand();
        new BungeePlayerJoin();
        Messages.sendConsole("We're up and running");
    }

    public void onDisable() {
        getLogger().info("Disabled successful");
    }
}
