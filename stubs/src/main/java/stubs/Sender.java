// Stand-in hosts (stubs/): a player or the console, with its permissions and what it received.
package stubs;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public final class Sender {
    public final String name;
    public final UUID uuid;
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<String> permissions;
    /**
     * The host's object for this sender: a Player or ProxiedPlayer, or a CommandSender for the console.
     */
    public final Object self;

    public Sender(String name, Set<String> permissions, Class<?> type) {
        this.name = name;
        this.permissions = permissions;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        self = Host.implement(type, this::answer);
    }

    /**
     * Prints what this sender receives, with its name, as legacy text.
     */
    public void receive(String text) {
        received.add(text);
        System.out.println("[" + name + "] " + text);
    }

    private Object answer(Object self, Method method, Object[] args) {
        return switch (method.getName()) {
            case "getName", "getDisplayName" -> name;
            case "getUniqueId" -> uuid;
            case "hasPermission" -> permissions.contains("*") || permissions.contains((String) args[0]);
            case "sendMessage" -> {
                Object message = args[args.length - 1];
                receive(message instanceof BaseComponent[] components ? BaseComponent.toLegacyText(components)
                        : message instanceof BaseComponent component ? component.toLegacyText() : (String) message);
                yield null;
            }
            case "spigot" -> new Player.Spigot() {
                @Override
                public void sendMessage(BaseComponent component) {
                    receive(component.toLegacyText());
                }
            };
            // Any other method gives null, or zero for a primitive, unlike a real player or
            // console.
            default -> null;
        };
    }
}
