/*
 * Connects the server's prefix command to the shared command and tab-completion handlers. The
 * constructor registers this object for both roles, and each callback forwards the sender and
 * arguments unchanged.
 */
package NL.bellavel.PrefiX.Bukkit;

import NL.bellavel.PrefiX.CmdHandler;
import NL.bellavel.PrefiX.TabComplete;

import java.util.List;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

class BukkitCommand implements CommandExecutor, TabCompleter {
    /**
     * The prefix command must be declared in the plugin description, or requireNonNull throws and
     * construction fails.
     */
    BukkitCommand() {
        Objects.requireNonNull(Main.get().getCommand("prefix")).setExecutor(this);
        Objects.requireNonNull(Main.get().getCommand("prefix")).setTabCompleter(this);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        return TabComplete.onTabComplete(sender, args);
    }

    /**
     * The console flag is true for any sender that is not a Player, such as the server console or
     * a command block. The handler's boolean is returned to Bukkit, where false makes it show the
     * command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return CmdHandler.onCommand(sender, !(sender instanceof Player), args);
    }
}
