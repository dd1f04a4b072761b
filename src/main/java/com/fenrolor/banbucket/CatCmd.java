/*
 * Completes a ban that /gban left pending because no category could be read from its reason. The
 * runner's entry in the shared Handler map supplies the target name and reason, and the number
 * typed here supplies the category. All three go to Handler.globalBan.
 */
package com.fenrolor.banbucket;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CatCmd implements CommandExecutor {

	private BanBucket plugin;
	private Handler banshandler;
	
	public CatCmd(BanBucket plugin,Handler handler){
		this.plugin = plugin;
		this.banshandler = handler;
	}
	
	public boolean onCommand(CommandSender cs, Command command, String label, String[] args) {
		Player runner=null;
		// Casting a console sender throws ClassCastException, which is how non-players are turned
		// away.
		try{
			runner = (Player) cs;
		}
		catch(Exception ex){
			cs.sendMessage("Command cannot be run from console!");
			return true;
		}
		//process iput
		if(banshandler.typewaiting.containsKey(runner)){
			if(args.length>0){
				if(!"Invaild".equals(processCategory(args[0]))){
					// The target is looked up by name again and is null if they have left;
					// globalBan then fails on getName and returns false.
					String result = banshandler.globalBan(plugin.getServer().getPlayer(banshandler.typewaiting.get(runner).getUser()), processCategory(args[0]),banshandler.typewaiting.get(runner).getReason(),runner);
					if(result.equals("true")){
						plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[BanBucket] Player " + banshandler.typewaiting.get(runner).getUser() + " was banned! (" + banshandler.typewaiting.get(runner).getReason() + ")");
						cs.sendMessage(ChatColor.GREEN + "Player was banned successfullly!");
						if(plugin.getServer().getPlayer(banshandler.typewaiting.get(runner).getUser())!=null && plugin.getServer().getPlayer(banshandler.typewaiting.get(runner).getUser()).isOnline()){
							plugin.getServer().getPlayer(banshandler.typewaiting.get(runner).getUser()).kickPlayer(plugin.config.getProperty("kickMessage"));
						}
						banshandler.typewaiting.remove(runner);
					}
					else if(result.equals("noaccount")){
					cs.sendMessage(ChatColor.RED + "You must have a verified BanBucket account to ban players.");
					return true;
					}
					else{
						cs.sendMessage(ChatColor.RED + "Unable to Ban. Server is either disabled for abuse or an incorrect API key was entered.");
						return true;
					}
				}
				else{
					runner.sendMessage(ChatColor.RED + "You must enter a VAILD ban category.");
				}
			}
			else{
				runner.sendMessage(ChatColor.RED + "You must enter a ban category.");
			}
			
		}
		else{
			runner.sendMessage(ChatColor.RED + "More information is not needed at this time.");
		}
		return true;
	}

	/**
	 * Maps exactly the strings 1 to 6 to category names; anything else, such as 7, 01 or a padded
	 * 1, yields Invaild.
	 */
	public String processCategory(String num){
		if(num.equals("1")){
			return "Fly";
		}
		if(num.equals("2")){
			return "Greif";
		}
		if(num.equals("3")){
			return "Hack";
		}
		if(num.equals("4")){
			return "Racism";
		}
		if(num.equals("5")){
			return "Spam";
		}
		if(num.equals("6")){
			return "Xray";
		}
		return "Invaild";
	}
	
}
