// Stand-in for the Bukkit API (stubs/): the plugin calls none of its members.
package org.bukkit.scheduler;

public interface BukkitTask {
}
