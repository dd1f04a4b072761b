// Stand-in for the Bukkit API's CommandExecutor (the API is served by no registry here).
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
