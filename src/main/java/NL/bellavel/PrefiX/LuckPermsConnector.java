/*
 * Wraps the LuckPerms API in a lazily created singleton so the plugin can read, replace and remove
 * a user's prefix by UUID. setPrefix clears old prefix nodes through resetPrefix before adding one
 * at a fixed weight. Each change is saved and then pushed through the messaging service when
 * LuckPerms offers one.
 */
package NL.bellavel.PrefiX;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.query.QueryOptions;

public class LuckPermsConnector {

    private static LuckPermsConnector instance;

    public static LuckPermsConnector getInstance() {
        if (instance == null) {
            instance = new LuckPermsConnector();
        }
        return instance;
    }

    private final int nodeWeight = 648;
    private LuckPerms api;

    /**
     * LuckPermsProvider.get throws IllegalStateException when LuckPerms is not loaded; api then
     * stays null, which checkLuckPermsAbsent reports.
     */
    private LuckPermsConnector() {
        try {
            api = LuckPermsProvider.get();
        } catch (IllegalStateException ex) {
            api = null;
        }
    }

    public boolean checkLuckPermsAbsent() {
        return api == null;
    }

    String getPrefix(UUID uuid) {
        return loadUser(uuid).getCachedData().getMetaData(QueryOptions.defaultContextualOptions()).getPrefix();
    }

    void setPrefix(UUID uuid, String prefix) {
        PrefixNode prefixNode = PrefixNode.builder(prefix, nodeWeight).build();
        resetPrefix(uuid);
        loadUser(uuid).data().add(prefixNode);
        saveUser(uuid);
    }

    void resetPrefix(UUID uuid) {
        try {
            User user = loadUser(uuid);
            // The node built from the current prefix only supplies the prefix node type. The clear
            // removes every prefix node on the user, whatever its text or weight, and any
            // NullPointerException along the way ends the reset quietly.
            PrefixNode prefixNode = PrefixNode.builder(getPrefix(uuid), nodeWeight).build();
            user.data().clear(n -> n.getType().matches(prefixNode));
            saveUser(uuid);
        } catch (NullPointerException ignored) {
        }
    }

    //Load and save user for prefixMethods
    private User loadUser(UUID uuid) {
        // A player who is not online is not held by the user manager and is loaded from storage.
        User user = api.getUserManager().getUser(uuid);
        return user != null ? user : api.getUserManager().loadUser(uuid).join();
    }

    private void saveUser(UUID uuid) {
        User user = loadUser(uuid);
        // The push runs only after the save completes, so other servers load the saved data.
        api.getUserManager().saveUser(user).thenRun(() -> api.getMessagingService().ifPresent(service -> service.pushUserUpdate(user)));
    }
}
