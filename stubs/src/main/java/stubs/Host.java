// Stand-in hosts (stubs/): what the stand-in server and proxy share: the start, typed commands and
// the console.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public interface Host {

    /**
     * Lets a player join with these permissions and tells the plugin.
     */
    Sender join(String name, Set<String> permissions);

    /**
     * "console" or the name of an online player; null when nobody has that name.
     */
    Sender sender(String name);

    void dispatch(Sender sender, String commandLine);

    List<String> complete(Sender sender, String commandLine);

    /**
     * One typed line: "<player or console> <command line>", or "tab <player or console> <command line>".
     */
    default void handle(String line) {
        boolean tab = line.startsWith("tab ");
        String[] words = (tab ? line.substring(4) : line).stripLeading().split(" ", 2);
        Sender sender = sender(words[0]);
        String commandLine = words.length > 1 ? words[1].replaceFirst("^/", "") : "";
        if (sender == null) System.out.println("Nobody named " + words[0] + " is online");
        else if (tab) System.out.println("[tab] " + complete(sender, commandLine));
        else dispatch(sender, commandLine);
    }

    interface Starter {
        Host start(File jar, File folder) throws Exception;
    }

    /**
     * The hosts' main: "<plugin jar> <folder> [--no-luckperms] [Name[:permission,permission...]]...",
     * then typed lines from standard input.
     */
    static void start(String[] args, Starter starter) throws Exception {
        List<String> rest = new ArrayList<>(List.of(args));
        StandInLuckPerms.register(!rest.remove("--no-luckperms"));
        Host host = starter.start(new File(rest.remove(0)), new File(rest.remove(0)));
        for (String player : rest) {
            String[] parts = player.split(":", 2);
            host.join(parts[0], parts.length > 1 ? new HashSet<>(List.of(parts[1].split(","))) : Set.of());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) host.handle(line);
        }
    }

    /**
     * A logger whose records the console receives.
     */
    static Logger logger(Sender console) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + new SimpleFormatter().formatMessage(record);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text += "\n" + trace;
                }
                console.receive(text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /**
     * An interface implemented by answer; equals, hashCode and toString go by identity, and an
     * unanswered primitive is zero.
     */
    @SuppressWarnings("unchecked")
    static <T> T implement(Class<T> type, InvocationHandler answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    Object value = answer.invoke(self, method, args);
                    Class<?> returned = method.getReturnType();
                    return value != null || !returned.isPrimitive() || returned == void.class ? value : Array.get(Array.newInstance(returned, 1), 0);
            }
        });
    }

    static void runAsync(Runnable task) {
        // Each task gets its own daemon thread, unlike a server's pooled scheduler, so a task
        // still running when input ends is cut off.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
