/*
 * Handles /gban with a player and a reason. If a category can be read from the reason text, it
 * bans an online player at once; if not, it parks the request and prompts for /cat. A single
 * argument prints the plugin version, and none prints usage.
 */
package com.fenrolor.banbucket;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class gBanCmd implements CommandExecutor {

	private BanBucket plugin;
	private Handler banshandler;
	
	public gBanCmd(BanBucket plugin,Handler handler){
		this.plugin = plugin;
		this.banshandler = handler;
	}
	
	public boolean onCommand(CommandSender cs, Command command, String label, String[] args) {
		Player runner=null;
		try{
			runner = (Player) cs;
		}
		catch(Exception ex){
			cs.sendMessage("Command cannot be run from console!");
			return true;
		}
		// The reason is every argument after the first, each prefixed with a space: /gban Steve
		// was flying gives " was flying", which getCategory maps to Fly.
		if(args.length>1){
			Boolean skip=true;
			String reason="";
			for(String s : args){
				if(skip){
					skip=false;
				}
				else{
					reason+=" "+s;
				}
			}
			Player toban=null;
			try{
				toban = plugin.getServer().getPlayer(args[0]);
			}
			catch(Exception ex){
				cs.sendMessage(ChatColor.RED + "Invaild Player Specified.");
				return true;
			}
			// When no player matches the name, nothing is sent and the command simply returns
			// true.
			if(toban!=null){
				if(!toban.isOnline()){
					cs.sendMessage(ChatColor.RED + "Player must be online in order to ban.");
					return true;
				}
				// nodata marks the parked case, so the replies below can tell it apart from a
				// failed request.
				String result = "nodata";
				if(!"WAIT".equals(banshandler.getCategory(reason))){
					result = banshandler.globalBan(toban, banshandler.getCategory(reason),reason,runner);
				}
				else{
					// Stores the name, not the Player, so CatCmd must look the target up again
					// later.
					banshandler.typewaiting.put(runner,new AwaitingBan(toban.getName(),reason));
					result = "nodata";
				}
				if(result.equals("true")){
					plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[BanBucket] Player " + toban.getName() + " was banned! (" + reason + ")");
					cs.sendMessage(ChatColor.GREEN + "Player was banned successfullly!");
					// The listener checks bans only at login, so the target is kicked here to
					// remove them now.
					toban.kickPlayer(plugin.config.getProperty("kickMessage"));
				}
				else{
					if(result.equals("noaccount")){
					cs.sendMessage(ChatColor.RED + "You must have a verified BanBucket account to ban players.");
					return true;
					}
					else if(!result.equals("nodata")){
						cs.sendMessage(ChatColor.RED + "Unable to Ban. Server is either disabled for abuse or an incorrect API key was entered.");
						return true;
					}
					else{
						cs.sendMessage("Please enter more information. Please type /cat [number selected from below]");
						cs.sendMessage("1(Player was flying) 2(Player was greifing) 3(Player was hacking-other then fly or x-ray)");
						cs.sendMessage("4(Player was racist) 5(Player was Spamming) 6(Player was using X-Ray)");
					}
				}
			}
		}
		else if(args.length>0){
			cs.sendMessage(ChatColor.GREEN + "This server is protected by version "+this.plugin.version+" of BanBucket for Craftbukkit.");
		}
		else{
			cs.sendMessage(ChatColor.RED + "Incorrect Usage. /gban [player] [reason]");
			return true;
		}
		return true;
	}

	
}
