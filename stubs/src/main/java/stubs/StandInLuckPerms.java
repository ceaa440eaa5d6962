// Stand-in for the LuckPerms plugin (stubs/): the served net.luckperms:api interfaces that the
// plugin reaches, keeping each user's prefix nodes in memory. As in LuckPerms, getUser holds only
// the users loaded at login or by loadUser.
package stubs;

import static stubs.Host.implement;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;

public final class StandInLuckPerms {
    private final Map<UUID, List<Node>> nodes = new ConcurrentHashMap<>();
    private final Set<UUID> loaded = ConcurrentHashMap.newKeySet();

    /**
     * Registers a new stand-in with no nodes, as LuckPerms does when it loads; present false leaves
     * LuckPerms absent.
     */
    public static void register(boolean present) throws ReflectiveOperationException {
        Method method = present ? LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class)
                : LuckPermsProvider.class.getDeclaredMethod("unregister");
        method.setAccessible(true);
        method.invoke(null, present ? new Object[]{new StandInLuckPerms().api()} : new Object[0]);
    }

    /**
     * Loads a joining player's user, as LuckPerms does at login; nothing while LuckPerms is absent.
     */
    public static void login(UUID uuid) {
        try {
            LuckPermsProvider.get().getUserManager().loadUser(uuid);
        } catch (IllegalStateException absent) {
        }
    }

    private LuckPerms api() {
        // Only getUser, loadUser and saveUser answer here, and saveUser completes at once; any
        // other UserManager method gives null, unlike LuckPerms.
        UserManager users = implement(UserManager.class, (self, method, args) -> switch (method.getName()) {
            case "getUser" -> loaded.contains(args[0]) ? user((UUID) args[0]) : null;
            case "loadUser" -> {
                loaded.add((UUID) args[0]);
                yield CompletableFuture.completedFuture(user((UUID) args[0]));
            }
            case "saveUser" -> CompletableFuture.completedFuture(null);
            default -> null;
        });
        NodeBuilderRegistry builders = implement(NodeBuilderRegistry.class,
                (self, method, args) -> method.getName().equals("forPrefix") ? prefixBuilder() : null);
        // Every QueryOptions method gives null or zero here, unlike LuckPerms.
        QueryOptions options = implement(QueryOptions.class, (self, method, args) -> null);
        QueryOptionsRegistry queries = implement(QueryOptionsRegistry.class, (self, method, args) -> options);
        return implement(LuckPerms.class, (self, method, args) -> switch (method.getName()) {
            case "getUserManager" -> users;
            case "getNodeBuilderRegistry" -> builders;
            case "getQueryOptionsRegistry" -> queries;
            case "getMessagingService" -> Optional.empty();
            default -> null;
        });
    }

    @SuppressWarnings("unchecked")
    private User user(UUID uuid) {
        List<Node> data = nodes.computeIfAbsent(uuid, id -> new CopyOnWriteArrayList<>());
        NodeMap map = implement(NodeMap.class, (self, method, args) -> switch (method.getName()) {
            case "add" -> {
                // Each add appends, even a node already held, and returns null where LuckPerms
                // returns a DataMutateResult.
                data.add((Node) args[0]);
                yield null;
            }
            case "clear" -> {
                data.removeIf((Predicate<? super Node>) args[0]);
                yield null;
            }
            default -> null;
        });
        // The prefix of the highest-priority prefix node, null when there is none.
        CachedMetaData meta = implement(CachedMetaData.class, (self, method, args) -> method.getName().equals("getPrefix")
                ? data.stream().map(node -> (PrefixNode) node).max(Comparator.comparingInt(PrefixNode::getPriority))
                .map(PrefixNode::getMetaValue).orElse(null) : null);
        CachedDataManager cached = implement(CachedDataManager.class, (self, method, args) -> meta);
        // Of User's own methods only data and getCachedData answer; the rest give null or zero
        // here, unlike LuckPerms.
        return implement(User.class, (self, method, args) -> switch (method.getName()) {
            case "data" -> map;
            case "getCachedData" -> cached;
            default -> null;
        });
    }

    private PrefixNode.Builder prefixBuilder() {
        Object[] prefixAndPriority = {null, 0};
        return implement(PrefixNode.Builder.class, (self, method, args) -> switch (method.getName()) {
            case "prefix" -> {
                prefixAndPriority[0] = args[0];
                yield self;
            }
            case "priority" -> {
                prefixAndPriority[1] = args[0];
                yield self;
            }
            case "build" -> prefixNode((String) prefixAndPriority[0], (int) prefixAndPriority[1]);
            default -> null;
        });
    }

    private static PrefixNode prefixNode(String prefix, int priority) {
        // These nodes compare by identity, whereas LuckPerms compares nodes by key, value and
        // contexts.
        return implement(PrefixNode.class, (self, method, args) -> switch (method.getName()) {
            case "getMetaValue" -> prefix;
            case "getPriority" -> priority;
            case "getType" -> NodeType.PREFIX;
            default -> null;
        });
    }
}
