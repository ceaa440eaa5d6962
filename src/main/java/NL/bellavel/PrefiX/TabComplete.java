package NL.bellavel.PrefiX;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes /prefix: a subcommand of the help text, then a colour or reset after color and name,
 * then an online player's name where a name may follow and the sender has prefix.other.
 */
public class TabComplete {
    public static List<String> onTabComplete(Object sender, String[] args) {
        List<String> options = new ArrayList<>();
        // args must hold at least one element; an empty array throws here.
        String subcommand = args[0].toLowerCase();
        boolean colorCommand = subcommand.equals("color") || subcommand.equals("name");
        if (args.length == 1) {
            options.addAll(List.of("color", "name", "list", "reset"));
        } else if (args.length == 2 && colorCommand) {
            options.add("reset");
            for (Color color : Color.values()) {
                options.add(color.getName());
            }
        } else if (args.length == (colorCommand ? 3 : 2) && !subcommand.equals("list") && Statics.hasPermission(sender, "prefix.other")) {
            options.addAll(Statics.getOnlinePlayers());
        }
        String typed = args[args.length - 1].toLowerCase();
        // Matching ignores case and keeps the order in which the options were added.
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
