// Stand-in for the Bukkit API's PlayerListener (the API is served by no registry here).
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerLogin(PlayerLoginEvent event) {
	}
}
