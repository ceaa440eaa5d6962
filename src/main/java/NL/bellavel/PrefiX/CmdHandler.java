/*
 * Parses the arguments of /prefix and routes each subcommand through a permission check, an
 * optional target lookup and a Core call that changes or resets a prefix, prefix color or name
 * color. The first argument picks the branch, and any word that is not a known subcommand, "test"
 * included, is taken as the new prefix text itself. A target name goes through getPlayer, which
 * sends its own error and returns null, so callers just break. Every branch that changes something
 * needs a target name from the console, and both return paths give true.
 */
package NL.bellavel.PrefiX;

import org.jetbrains.annotations.Nullable;

/**
 * Dispatches the subcommands of /prefix. player starts as the sender, or null for the console, and
 * is replaced only when a target name is given and getPlayer accepts it.
 */
public class CmdHandler {
    /**
     * Returns true even for unknown or refused input, so failures reach the user only through the
     * messages sent here.
     */
    public static boolean onCommand(Object sender, boolean isConsole, String[] args) {// Handles the command
        // Sender and player are compared by reference further down (sender != player) to decide
        // whether the sender gets an extra confirmation for acting on someone else.
        Object player = isConsole ? null : sender;
        if (args.length == 0) {// if there are no arguments
            Messages.sendMessage(sender, "command.unknown");//Unknown command
            return true;
        }
        // Only the switch key is lower-cased; args[0] keeps its case, so a prefix in the default
        // branch reaches Core.changePrefix as typed.
        switch (args[0].toLowerCase()) {
            case "help":
                if (Statics.hasPermission(sender, "prefix.other"))
                    Messages.sendBigMessage(sender, Statics.helpMessageOther);
                else
                    Messages.sendBigMessage(sender, Statics.helpMessage);
                break;
            case "color":
                // The console skips this check; a player needs at least one color permission of
                // the kind chosen by the true flag, which the name branch sets to false.
                if (isConsole || Core.hasAnyColorPermission(sender, true)) {
                    if (args.length > 1) {
                        // Any third argument is a target name, and anything after it is ignored.
                        // Example: /prefix color red Steve looks up Steve and, if found, asks to
                        // color Steve's prefix red.
                        if (args.length >= 3) {
                            player = getPlayer(sender, args[2]);
                            if (player == null) break;
                        }
                        // A failed lookup has already broken out, so player is null here only when
                        // the console gave no name.
                        if (isConsole && player == null) {
                            Messages.sendConsole("command.target");
                            Messages.sendConsole("command.usage", "%COMMAND%", "/prefix color <color> <name>");
                            break;
                        }
                        // "reset" is tested before the color parse, so it acts as a keyword and
                        // never reaches Color.valueOf.
                        if (args[1].equalsIgnoreCase("reset")) {
                            // resetPrefixColor always runs first; the message goes out when it
                            // returns true or when the target is someone else, so a sender acting
                            // on another player is told even when the reset returned false.
                            if (Core.resetPrefixColor(player) || sender != player) {
                                Messages.sendMessage(sender, "color.prefix.other", "%NAME%", Statics.getDisplayName(player));
                            }
                        } else {

                            try {
                                // Color names match regardless of case, so "Red" becomes RED; a
                                // name with no matching constant throws IllegalArgumentException,
                                // which is answered with color.invalid.
                                Color color = Color.valueOf(args[1].toUpperCase());
                                // The permission is checked for the sender and the chosen color,
                                // not for the target.
                                if (Core.hasColorPermission(sender, true, color)) {
                                    if (Core.changePrefixColor(player, color)) {
                                        // Only when acting on someone else does the sender get
                                        // this extra confirmation.
                                        if (sender != player) {
                                            Messages.sendMessage(sender, "color.prefix.changed-other", "%NAME%", Statics.getDisplayName(player));
                                        }
                                    }
                                } else {
                                    Messages.sendMessage(sender, "command.no-permission-color");
                                }
                            } catch (IllegalArgumentException ex) {
                                Messages.sendMessage(sender, "color.invalid");
                            }
                        }
                    } else {
                        // Without a color argument the usage depends on prefix.other: only those
                        // allowed to target others see the [name] part.
                        if (Statics.hasPermission(sender, "prefix.other")) {
                            Messages.sendMessage(sender, "command.usage", "%COMMAND%", "/prefix color <color> [name]");
                        } else {
                            Messages.sendMessage(sender, "command.usage", "%COMMAND%", "/prefix color <color>");
                        }
                    }
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
            case "name":
                if (isConsole || Core.hasAnyColorPermission(sender, false)) {
                    if (args.length == 1) {
                        if (Statics.hasPermission(sender, "prefix.other")) {
                            Messages.sendMessage(sender, "command.usage", "%COMMAND%", "/prefix name <color> [name]");
                        } else {
                            Messages.sendMessage(sender, "command.usage", "%COMMAND%", "/prefix name <color>");
                        }
                    } else {
                        // Unlike the color branch, only exactly three arguments trigger a lookup;
                        // with four or more the name is not read and player stays the sender.
                        if (args.length == 3) {
                            player = getPlayer(sender, args[2]);
                            if (player == null) break;
                        }
                        if (isConsole && player == null) {
                            Messages.sendConsole("command.target");
                            Messages.sendConsole("command.usage", "%COMMAND%", "/prefix name <color> <name>");
                            break;
                        }
                        if (args[1].equalsIgnoreCase("reset")) {
                            if (Core.resetNameColor(player) || sender != player) {
                                Messages.sendMessage(sender, "color.name.other", "%NAME%", Statics.getDisplayName(player));
                            }
                        } else {
                            try {
                                Color color = Color.valueOf(args[1].toUpperCase());
                                if (Core.hasColorPermission(sender, false, color)) {
                                    if (Core.changeNameColor(player, color)) {
                                        if (sender != player) {
                                            Messages.sendMessage(sender, "color.name.changed-other", "%NAME%", Statics.getDisplayName(player));
                                        }
                                    }
                                } else {
                                    Messages.sendMessage(sender, "color.no-permission");
                                }
                            } catch (IllegalArgumentException ex) {
                                Messages.sendMessage(sender, "color.invalid");
                            }
                        }
                    }
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
            case "list":
                // There is no permission check, and player is still the sender here (null for the
                // console).
                Core.showColorList(player);
                break;
            case "reset":
                // Resetting the whole prefix needs the same prefix.change permission as setting
                // one.
                if (Statics.hasPermission(sender, "prefix.change")) {
                    if (args.length == 2) {
                        // player is still the sender at this point, so getPlayer checks the
                        // sender's own permission; the console's null passes that check.
                        player = getPlayer(player, args[1]);
                        if (player == null) break;
                    }
                    // Unlike the color resets, this uses &&, so a false return from resetPrefix
                    // sends nothing even when the target is another player.
                    if (isConsole && player == null) {
                        Messages.sendConsole("command.target");
                        Messages.sendConsole("command.usage", "%COMMAND%", "/prefix reset <name>");
                    } else if (Core.resetPrefix(player) && player != sender)
                        Messages.sendMessage(sender, "prefix.reset-other", "%NAME%", Statics.getDisplayName(player));
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
            case "reload":
                if (Statics.hasPermission(sender, "prefix.admin")) {
                    // Reloads messages and config through the platform's file manager; it does not
                    // rerun the default-filling done when ConfigData was first built.
                    ConfigData.getInstance().reloadConfig();
                    Messages.sendMessage(sender, "reload-config");
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
            case "version":
                if (Statics.hasPermission(sender, "prefix.admin")) {
                    // A newVersion of 0 is shown as N/A, and isProxy picks Yes or No for the proxy
                    // line.
                    Messages.sendBigMessage(sender, "&fAuthor            :&a jdoe\n" +
                            "&fYour Version    :&a " + Statics.currVersion + "\n" +
                            "&fNewest version :&a " + (Statics.newVersion == 0 ? "N/A" : Statics.newVersion) + "\n" +
                            "&fBungeecord       :&a " + (Statics.isProxy ? "Yes" : "No") + "\n" +
                            "&fWebsite           :&a www.spigotmc.org/resources/prefix.70359");
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
            // "test" falls through to default, so /prefix test sets the prefix text to "test".
            // Example: /prefix [VIP] Steve gives args ["[VIP]", "Steve"], looks up Steve and
            // passes "[VIP]" to changePrefix along with the sender.
            case "test":
            default:
                if (Statics.hasPermission(sender, "prefix.change")) {
                    // Only the two-argument form names a target, so /prefix A B C has three
                    // arguments, skips the lookup and asks to set the sender's own prefix to A.
                    if (args.length == 2) {
                        player = getPlayer(sender, args[1]);
                        if (player == null) break;
                    }
                    if (isConsole && player == null) {
                        Messages.sendConsole("command.target");
                        Messages.sendConsole("command.usage", "%COMMAND%", "/prefix <prefix> <name>");
                    } else if (Core.changePrefix(player, sender, args[0])) {
                        if (player != sender) {
                            Messages.sendMessage(sender, "prefix.changed-other", "%NAME%", Statics.getDisplayName(player));
                        }
                    }
                } else {
                    Messages.sendMessage(sender, "command.no-permission");
                }
                break;
        }
        return true;
    }

    @Nullable
    private static Object getPlayer(Object sender, String name) {
        // A null sender skips the prefix.other check; any other sender needs that permission to
        // name a player.
        if (sender == null || Statics.hasPermission(sender, "prefix.other")) {
            Object player = Statics.getPlayer(name);
            if (player == null) {
                Messages.sendMessage(sender, "error.player", "%NAME%", name);
            } else if (player == sender) {
                Messages.sendMessage(sender, "error.self-target");
            } else {
                return player;
            }
        } else {
            Messages.sendMessage(sender, "command.no-permission-other");
        }
        // Null means a message has already gone to the sender, so callers break without sending
        // anything more.
        return null;
    }
}
