/*
 * Edits a player's LuckPerms prefix as three parts held in a String array: index 0 is the prefix
 * colour code, index 1 the prefix text and index 2 the name colour code. Each change reads the
 * stored prefix through getSplitTag, which uses split to cut it around the configured start and
 * end characters. It then replaces one part and writes the prefix back through saveTag, which
 * joins the parts around those characters again. New text must first pass checkValidString and
 * validateBlacklist against the config limits. showColorList builds a clickable chat table that
 * runs the colour commands, and the permission helpers treat a null sender as allowed.
 */
package NL.bellavel.PrefiX;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.entity.Player;

import static NL.bellavel.PrefiX.Messages.convert;
import static NL.bellavel.PrefiX.Messages.sendBigMessage;
import static NL.bellavel.PrefiX.Messages.sendConsoleDebug;
import static NL.bellavel.PrefiX.Messages.sendMessage;
import static NL.bellavel.PrefiX.Statics.adaptSpaces;
import static NL.bellavel.PrefiX.Statics.hasPermission;
import static NL.bellavel.PrefiX.Statics.isProxy;

public class Core {

    /**
     * The full tag is read before the reset because the reset deletes the custom text and name
     * colour that are written back afterwards. The second read sees the prefix that resolves once
     * the user's own prefix nodes are gone, or three empty parts if none is left. Only its colour
     * at index 0 is taken over.
     */
    static boolean resetPrefixColor(Object player) {
        String[] tag = getSplitTag(player);
        if (tag == null) return false;
        LuckPermsConnector.getInstance().resetPrefix(getUUID(player));
        String[] basicTag = getSplitTag(player);
        if (basicTag == null) return false;
        tag[0] = basicTag[0];
        saveTag(player, tag);
        sendMessage(player, "color.prefix.reset");
        return true;
    }

    /**
     * Only the prefix colour slot changes; the text and name colour read from storage are written
     * back as they were.
     */
    static boolean changePrefixColor(Object player, Color color) {
        String[] tag = getSplitTag(player);
        if (tag == null) return false;

        tag[0] = color.getColor();
        saveTag(player, tag);
        sendMessage(player, "color.prefix.changed", "%COLOR%", color.getColorString());
        return true;
    }

    /**
     * Same steps as resetPrefixColor, but it keeps the resolved fallback's name colour at index 2
     * instead of its prefix colour.
     */
    static boolean resetNameColor(Object player) {
        String[] tag = getSplitTag(player);
        if (tag == null) return false;
        LuckPermsConnector.getInstance().resetPrefix(getUUID(player));
        String[] basicTag = getSplitTag(player);
        if (basicTag == null) return false;
        tag[2] = basicTag[2];
        saveTag(player, tag);
        sendMessage(player, "color.name.reset");
        return true;
    }

    static boolean changeNameColor(Object player, Color color) {
        String[] tag = getSplitTag(player);
        if (tag == null) return false;
        tag[2] = color.getColor();
        saveTag(player, tag);
        sendMessage(player, "color.name.changed", "%COLOR%", color.getColorString());
        return true;
    }

    /**
     * The sender is checked against the text rules, while the player is the one whose prefix
     * changes and who gets the confirmation. The confirmation shows colour, text and name colour
     * joined without the start and end characters.
     */
    static boolean changePrefix(Object player, Object sender, String prefix) {
        if (!checkValidString(sender, prefix)) return false;

        String[] tag = getSplitTag(player);
        if (tag == null) return false;
        tag[1] = prefix;
        saveTag(player, tag);
        sendMessage(player, "prefix.changed", "%PREFIX%", tag[0] + tag[1] + tag[2]);
        return true;
    }

    /**
     * Each colour gives one row with two cells: the name-colour cell first, then the prefix-colour
     * cell after the grey separator. A cell the sender may use runs /prefix name or /prefix color
     * with that colour's name when clicked. Otherwise it is struck through and its hover shows the
     * no-perm message. A null sender gets no click actions, because the null check comes before
     * hasColorPermission.
     */
    static void showColorList(Object sender) {
        // The header is indented by the padding that adaptSpaces computes for a bold
        // three-character string.
        TextComponent tc = new TextComponent(convert(adaptSpaces("123", true) + "&7&lName&7  |  &lPrefix"));
        TextComponent separator = new TextComponent("  |  ");
        separator.setColor(ChatColor.GRAY);

        for (Color c : Color.values()) {
            // adaptSpaces returns only padding, so the row starts with spaces sized to the colour
            // name's width rather than with the name itself.
            tc.addExtra("\n" + adaptSpaces(c.getName(), false));

            TextComponent color = new TextComponent(convert(c.getColorString()));
            if (sender != null && hasColorPermission(sender, false, c)) {
                color.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/prefix name " + c.getName()));
                color.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, convert("list.name.apply")));
            } else {
                color.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, convert("list.name.no-perm")));
                color.setStrikethrough(true);
            }
            tc.addExtra(color);
            tc.addExtra(separator);

            color = new TextComponent(convert(c.getColorString()));
            if (sender != null && hasColorPermission(sender, true, c)) {
                color.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/prefix color " + c.getName()));
                color.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, convert("list.prefix.apply")));
            } else {
                color.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, convert("list.prefix.no-perm")));
                color.setStrikethrough(true);
            }
            tc.addExtra(color);
        }
        // Shown with prefix.sign, or for a null sender, which hasPermission always allows; the
        // hover says that colour codes may be typed.
        if (hasPermission(sender, "prefix.sign")) {
            TextComponent color = new TextComponent("\n" + adaptSpaces("", false) + "  &&");
            color.setColor(ChatColor.GOLD);
            color.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, convert("&fYou can use colorcodes in your prefix")));
            tc.addExtra(color);
        }

        sendBigMessage(sender, tc);
    }

    /**
     * Returns true in every case, even when LuckPermsConnector.resetPrefix ended early on an
     * error.
     */
    static boolean resetPrefix(Object player) {
        LuckPermsConnector.getInstance().resetPrefix(getUUID(player));
        sendMessage(player, "prefix.reset");
        return true;
    }

    //-----------------------------------------------Other methods------------------------------------------------------

    static String[] getSplitTag(Object sender) {
        // Returns null, after telling the sender, when either delimiter is missing from the
        // config, and every caller then stops without saving. A missing prefix yields three empty
        // parts. A prefix lacking either delimiter is still split, but with empty delimiters, so
        // only its colour codes are cut off.
        String tag = LuckPermsConnector.getInstance().getPrefix(getUUID(sender));
        String StartChar = ConfigData.getInstance().getString("prefix.start-character");
        String EndChar = ConfigData.getInstance().getString("prefix.end-character");
        if (StartChar == null) {
            sendMessage(sender, "Couldn't find a valid Start-char in the config. Please contact your administrator");
            return null;
        }
        if (EndChar == null) {
            sendMessage(sender, "Couldn't find a valid End-char in the config. Please contact your administrator");
            return null;
        }

        if (tag == null) {
            sendMessage(sender, "Couldn't find any Prefix. Creating an empty one...");
            return new String[]{"", "", ""};
        } else if (tag.contains(StartChar) && tag.contains(EndChar)) {
            sendConsoleDebug("OldTag: '" + tag.replaceAll("&", "#") + "'");
            return split(tag, StartChar, EndChar);
        } else {
            sendMessage(sender, "Couldn't find any valid Prefix. Please contact your administrator. Use the following format: &c\"&." + StartChar + "prefix" + EndChar + "&.\"");
            sendMessage(sender, "Creating valid Prefix from old Prefix...");
            sendConsoleDebug("OldTag: '" + tag.replaceAll("&", "#") + "'");
            return split(tag, "", "");

        }
    }

    /**
     * True as soon as any one colour passes hasColorPermission for the given slot.
     */
    static boolean hasAnyColorPermission(Object player, boolean prefix) {
        for (Color color : Color.values()) {
            if (hasColorPermission(player, prefix, color)) return true;
        }
        return false;
    }

    /**
     * A null player, as passed through PrefixAPI, has every colour. Otherwise three permissions
     * are tried from broad to narrow, for example for a name colour: prefix.color,
     * prefix.color.name, then prefix.color.name followed by a dot and the colour's name.
     */
    static boolean hasColorPermission(@Nullable Object player, boolean prefix, Color color) {
        if (player == null) return true;
        String perm = "prefix.color";
        if (hasPermission(player, perm)) return true;
        perm += "." + (prefix ? "prefix" : "name");
        if (hasPermission(player, perm)) return true;
        perm += "." + color.getName();
        return hasPermission(player, perm);
    }

    /**
     * The sender must be a ProxiedPlayer on the proxy and a Bukkit Player otherwise; any other
     * object fails the cast with a ClassCastException.
     */
    static UUID getUUID(Object sender) {
        if (isProxy) {
            return ((ProxiedPlayer) sender).getUniqueId();
        } else {
            return ((Player) sender).getUniqueId();
        }
    }
    //---------------------------------------------------Private Methods------------------------------------------------

    private static String[] split(String tag, String StartChar, String EndChar) {
        // Example with start "[" and end "]": "&a[Admin&a]&f" gives "&a" from the front, leaving
        // "[Admin&a]&f". The last code "&f" becomes part 2, leaving "[Admin&a]". The text between
        // the delimiters is "Admin&a", which the trailing-code loop cuts to "Admin". saveTag turns
        // {"&a","Admin","&f"} back into the same string.
        String[] splitTag = new String[3];
        sendConsoleDebug("StartChar: '" + StartChar + "' at: " + tag.indexOf(StartChar));
        sendConsoleDebug("EndChar: '" + EndChar + "' at: " + tag.indexOf(EndChar));
        // The leading colour is taken only when the first "&" does not come after the start
        // character. With no "&" the index is -1, which any start index passes, so the -1 check
        // below is what leaves part 0 empty.
        if (tag.indexOf(StartChar) >= tag.indexOf("&")) {
            int colorIndex = tag.indexOf("&");
            // A colour code is "&" plus one character; a second code directly after it widens the
            // slice to four characters, e.g. "&a&lText" gives "&a&l". The search for it starts
            // after the first code.
            int colorEnd = colorIndex + 2;
            if (tag.indexOf("&", colorIndex + 1) == colorIndex + 2) {
                colorEnd = colorEnd + 2;
            }
            if (colorIndex != -1) {
                sendConsoleDebug("StartIndex: " + colorIndex);
                sendConsoleDebug("EndIndex: " + colorEnd);
                splitTag[0] = tag.substring(colorIndex, colorEnd);
                // The code and everything before it are dropped, so the later searches run only on
                // the rest.
                tag = tag.substring(colorEnd);
                sendConsoleDebug("tag[0]: '" + splitTag[0] + "'--");
                sendConsoleDebug("tag: " + tag);
            } else {
                splitTag[0] = "";
                sendConsoleDebug("tag[0] is empty");
            }
        } else {
            splitTag[0] = "";
            sendConsoleDebug("tag[0] is empty");
        }

        // The name colour is the last code, taken only when it is not before the end character, so
        // a code inside the text is left to the text.
        if (tag.lastIndexOf("&") >= tag.indexOf(EndChar)) {
            int colorIndex = tag.lastIndexOf("&");
            int colorEnd = colorIndex + 2;
            // A code two characters before the last one is kept with it, so "&b&l" at the end
            // stays together. The search for it starts before the last code.
            if (tag.lastIndexOf("&", colorIndex - 1) == colorIndex - 2) {
                colorIndex = colorIndex - 2;
            }

            if (colorIndex != -1) {
                sendConsoleDebug("StartIndex: " + colorIndex);
                sendConsoleDebug("EndIndex: " + colorEnd);
                splitTag[2] = tag.substring(colorIndex, colorEnd);
                // Cutting at colorIndex drops the taken code together with any characters after
                // it.
                tag = tag.substring(0, colorIndex);
                sendConsoleDebug("tag[2]: '" + splitTag[2] + "'--");
                sendConsoleDebug("tag: " + tag);
            } else {
                splitTag[2] = "";
                sendConsoleDebug("tag[2] is empty");
            }
        } else {
            splitTag[2] = "";
            sendConsoleDebug("tag[2] is empty");
        }

        // An end character at index 0, or a missing one, leaves no delimiter pair to cut between,
        // so the whole rest becomes the text. This is the path for empty delimiters, where indexOf
        // returns 0.
        if (tag.indexOf(EndChar) > 0) {
            splitTag[1] = tag.substring(tag.indexOf(StartChar) + StartChar.length(), tag.indexOf(EndChar));
            sendConsoleDebug("Endchar != 0");
        } else {
            splitTag[1] = tag;
            sendConsoleDebug("Endchar == 0");
        }
        sendConsoleDebug("tag[1]: '" + splitTag[1] + "'--");

        // Codes at the end of the text are stripped one at a time: "Admin&a&l" loses "&l" and then
        // "&a". This also removes the copy of the prefix colour that saveTag writes before the end
        // character.
        while (splitTag[1].matches(".*&.$")) {
            splitTag[1] = splitTag[1].substring(0, splitTag[1].length() - 2);
        }
        // A code one character before the end is removed and that last character is kept:
        // "Admin&ab" becomes "Adminb".
        while (splitTag[1].matches(".*&..$")) {
            splitTag[1] = splitTag[1].substring(0, splitTag[1].length() - 3) + splitTag[1].charAt(splitTag[1].length() - 1);
        }
        sendConsoleDebug("tag[1]: '" + splitTag[1] + "'--");
        return splitTag;
    }

    private static void saveTag(Object sender, String[] splitTag) {
        if (splitTag.length == 3) {
            // The prefix colour is written twice, before the start character and again before the
            // end character. A part array of any other length saves nothing.
            LuckPermsConnector.getInstance().setPrefix(getUUID(sender), splitTag[0] + ConfigData.getInstance().getString("prefix.start-character")
                    + splitTag[1] + splitTag[0] + ConfigData.getInstance().getString("prefix.end-character") + splitTag[2]);
        }
    }

    private static boolean checkValidString(Object sender, String string) {
        // The base limit defaults to 16 characters. With prefix.char, each valid colour code
        // raises it by 2, so codes don't count toward it. Example: "&aHi&lThere" has two codes, so
        // the limit becomes 20 and its 11 characters pass.
        int length = ConfigData.getInstance().getInt("prefix.max-length", 16);
        // § is turned into & so that both code forms are counted and checked the same way.
        string = string.replaceAll("§","&");
        Pattern colorCode = Pattern.compile("[&][0123456789AaBbCcDdEeFfKkLlMmNnOoRr]");
        // Any "&" gets the string refused unless the sender has prefix.char and at least one valid
        // code appears. Once that holds, other "&" characters are not looked at here.
        if (colorCode.matcher(string).find() && hasPermission(sender, "prefix.char")) {
            Matcher m = colorCode.matcher(string);
            while (m.find()) {
                sendConsoleDebug("Found colorcode");
                length += 2;
            }
        } else if (string.contains("&")) {
            sendMessage(sender, "error.colorcode");
            return false;
        }

        if (string.length() > length) {
            if (hasPermission(sender, "prefix.char")) {
                sendMessage(sender, "error.length-colorcode", "%SIZE%", "" + length);
            } else {
                sendMessage(sender, "error.length", "%SIZE%", "" + length);
            }
            return false;
        }

        // Config entries are pasted raw into one character class. By default the class is "&" plus
        // the listed characters, and the whole string may use only those: entries "a-z" and "A-Z"
        // give ^[&a-zA-Z]*$. With use-whitelist-as-blacklist the class is negated, ^[^a-zA-Z]*$,
        // so the listed characters become the forbidden ones.
        StringBuilder regex = new StringBuilder("^[");
        regex.append(ConfigData.getInstance().getBoolean("prefix.use-whitelist-as-blacklist", false) ? "^" : "&");
        ConfigData.getInstance().getStringList("prefix.whitelist-unicode").forEach(regex::append);
        regex.append("]*$");
        sendConsoleDebug("Regex: " + regex);
        Pattern acceptedChars = Pattern.compile(regex.toString());
        Matcher m = acceptedChars.matcher(string);
        if (!m.matches()) {
            sendMessage(sender, "error.character");
            return false;
        }

        sendConsoleDebug("Length fine");

        return validateBlacklist(sender, string);
    }

    private static boolean validateBlacklist(Object sender, String string) {
        List<String> rules = ConfigData.getInstance().getStringList("blacklist");
        // prefix.blacklist skips the check, and so does an empty rule list.
        if (hasPermission(sender, "prefix.blacklist") || rules.size() == 0) return true;
        string = string.toLowerCase();
        // Case is lowered before codes are stripped, so the lowercase pattern also catches "&L".
        // Stripping lets a rule match across codes: "&cB&lad" becomes "bad" and is refused by the
        // rule "bad".
        string = string.replaceAll("[§&][0-9a-fl-or]", "");
        sendConsoleDebug(string);
        for (String rule : rules) {
            if (string.contains(rule.toLowerCase())) {
                sendMessage(sender, "error.blacklist");
                return false;
            }
        }
        return true;
    }
}
