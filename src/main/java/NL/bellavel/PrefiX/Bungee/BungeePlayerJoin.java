/*
 * Registers itself with the proxy's plugin manager when constructed, then passes the player of
 * each PostLoginEvent, fired once a login completes, to the shared Statics.onPlayerJoin.
 */
package NL.bellavel.PrefiX.Bungee;

import NL.bellavel.PrefiX.Statics;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeePlayerJoin implements Listener {
    BungeePlayerJoin() {
        ProxyServer.getInstance().getPluginManager().registerListener(Main.get(), this);
    }

    @EventHandler
    public void onPlayerJoin(PostLoginEvent event) {
        Statics.onPlayerJoin(event.getPlayer());
    }
}
