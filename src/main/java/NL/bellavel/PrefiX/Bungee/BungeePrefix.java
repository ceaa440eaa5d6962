/*
 * Registers a prefix command on the proxy and forwards execution and tab completion to the shared
 * handlers.
 */
package NL.bellavel.PrefiX.Bungee;

import NL.bellavel.PrefiX.CmdHandler;
import NL.bellavel.PrefiX.TabComplete;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

class BungeePrefix extends Command implements TabExecutor {
    BungeePrefix() {
        // The command has no aliases and an empty permission string.
        super("prefix", "", new String[0]);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        return TabComplete.onTabComplete(commandSender, args);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Any sender that is not a ProxiedPlayer counts as console. The handler's result is
        // ignored, because proxy commands return nothing.
        CmdHandler.onCommand(sender, !(sender instanceof ProxiedPlayer), args);
    }
}
