/*
 * Keeps a map from command name to executor for the plug-in; addCommand replaces any executor
 * already stored under that name.
 */
package com.fenrolor.banbucket;

import java.util.HashMap;

import org.bukkit.command.CommandExecutor;

public class CommandManager {

	private BanBucket plugin;
	private HashMap<String, CommandExecutor> commands = new HashMap<String, CommandExecutor>();

	public CommandManager(BanBucket plugin){
		this.plugin = plugin;
	}

	public void addCommand(String command, CommandExecutor executor){
		this.commands.put(command, executor);
	}

}
