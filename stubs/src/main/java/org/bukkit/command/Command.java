// Stand-in for the Bukkit API (stubs/): the plugin only receives it.
package org.bukkit.command;

public abstract class Command {
}
