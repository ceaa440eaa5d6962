/*
 * Registers itself as a Bukkit listener when constructed, then hands each joining player to
 * Statics.onPlayerJoin, the join handling the proxy side shares.
 */
package NL.bellavel.PrefiX.Bukkit;

import NL.bellavel.PrefiX.Statics;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class BukkitPlayerJoin implements Listener {
    BukkitPlayerJoin() {
        Bukkit.getPluginManager().registerEvents(this, Main.get());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Statics.onPlayerJoin(event.getPlayer());
    }
}
