/*
 * Public entry point that turns a null colour or prefix into the matching reset and otherwise
 * hands the call to Core.
 */
package NL.bellavel.PrefiX;

import org.jetbrains.annotations.Nullable;

public class PrefixAPI {

    private final Core core = new Core();

    public boolean changeNameColor(Object player, @Nullable Color color) {
        if (color == null) {
            return core.resetNameColor(player);
        }
        return core.changeNameColor(player, color);
    }

    public boolean changePrefixColor(Object player, @Nullable Color color) {
        if (color == null) {
            return core.resetPrefixColor(player);
        }
        return core.changePrefixColor(player, color);
    }

    public boolean changePrefix(Object player, @Nullable String prefix) {
        if (prefix == null) return resetPrefix(player);
        // A null sender passes every permission check in checkValidString. Length and character
        // rules still apply, but the blacklist is skipped because prefix.blacklist counts as
        // granted.
        return core.changePrefix(player, null, prefix);
    }

    public boolean resetPrefix(Object player) {
        return core.resetPrefix(player);
    }
}
