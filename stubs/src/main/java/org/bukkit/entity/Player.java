// Stand-in for the Bukkit API's Player (the API is served by no registry here): a player of the server stand-in, online while in its list.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return server.getOnlinePlayers().contains(this);
	}

	public void kickPlayer(String message) {
		server.getOnlinePlayers().remove(this);
		System.out.println(name + " was kicked: " + message);
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}
}
