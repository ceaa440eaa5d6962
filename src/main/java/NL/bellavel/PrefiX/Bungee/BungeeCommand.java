package NL.bellavel.PrefiX.Bungee;

import net.md_5.bungee.api.ProxyServer;

/**
 * Registers /prefix and /tag with the proxy; both run the same handlers.
 */
class BungeeCommand {
    /**
     * The commands exist as soon as this is constructed, owned by the plugin Main.get() returns.
     */
    BungeeCommand() {
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.get(), new BungeePrefix());
        ProxyServer.getInstance().getPluginManager().registerCommand(Main.get(), new BungeeTag());
    }
}
