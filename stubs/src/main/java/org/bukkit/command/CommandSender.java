// Stand-in for the Bukkit API's CommandSender (the API is served by no registry here): the console or a player.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
