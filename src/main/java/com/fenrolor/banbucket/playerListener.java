/*
 * Checks each joining player against the remote service and refuses the login when they have bans
 * in a category the config does not allow. The reply is a comma list of per-category counts. Each
 * category whose allow- property is exactly the string false and whose count is above zero sets
 * the same kick result, so several matches still end in one refusal.
 */
package com.fenrolor.banbucket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;

public class playerListener extends PlayerListener{

	private BanBucket plugin;
	public playerListener(BanBucket plugin) {
		this.plugin=plugin;
	}

	public void onPlayerLogin(final PlayerLoginEvent event) {
		try {
			this.plugin.log.log(Level.INFO,"[BanBucket] Player Logged In "+event.getPlayer().getName());
			URL url = new URL(this.plugin.host+"/checkplayer.php?api="+this.plugin.apikey+"&player="+event.getPlayer().getName());
			URLConnection conn = url.openConnection();
			DataInputStream in = new DataInputStream(conn.getInputStream());
			BufferedReader d =  new BufferedReader((new InputStreamReader( in ) ) );
			String output = "";
			String line;
			while ((line = d.readLine()) != null)
				{
					output=output + line;
				}
			d.close();
			// An invalid key is only logged, and the player is let in.
			if("KEY_INVAILD".equals(output)){
				this.plugin.log.log(Level.SEVERE,"Unable to check player. Invaild API Key.");
				return;
			}
			// Fields are read by position: 0 fly, 1 greif, 2 hack, 3 spam, 4 xray. A reply of "0,
			// 2, 0, 0, 0" with allow-greif=false refuses the login at the second check.
			String bans[] = output.split(",\\s*");
			// Any other value, including true, FALSE or a missing key, skips the category.
			if("false".equals(this.plugin.config.getProperty("allow-fly"))){
				if(Integer.parseInt(bans[0])>0){
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, this.plugin.config.getProperty("kickMessage"));
					this.plugin.log.log(Level.INFO,"[BanBucket] Player is Banned. Disconnecting "+event.getPlayer().getName());
				}
			}
			if("false".equals(this.plugin.config.getProperty("allow-greif"))){
				if(Integer.parseInt(bans[1])>0){
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, this.plugin.config.getProperty("kickMessage"));
					this.plugin.log.log(Level.INFO,"[BanBucket] Player is Banned. Disconnecting "+event.getPlayer().getName());
				}
			}
			if("false".equals(this.plugin.config.getProperty("allow-hack"))){
				if(Integer.parseInt(bans[2])>0){
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, this.plugin.config.getProperty("kickMessage"));
					this.plugin.log.log(Level.INFO,"[BanBucket] Player is Banned. Disconnecting "+event.getPlayer().getName());
				}
			}
			if("false".equals(this.plugin.config.getProperty("allow-spam"))){
				if(Integer.parseInt(bans[3])>0){
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, this.plugin.config.getProperty("kickMessage"));
					this.plugin.log.log(Level.INFO,"[BanBucket] Player is Banned. Disconnecting "+event.getPlayer().getName());
				}
			}
			if("false".equals(this.plugin.config.getProperty("allow-xray"))){
				if(Integer.parseInt(bans[4])>0){
					event.disallow(PlayerLoginEvent.Result.KICK_OTHER, this.plugin.config.getProperty("kickMessage"));
					this.plugin.log.log(Level.INFO,"[BanBucket] Player is Banned. Disconnecting "+event.getPlayer().getName());
				}
			}
		}
		catch (Exception ex) {
			this.plugin.log.log(Level.WARNING,"[BanBucket] CANNOT CONNECT! Player logged in unchecked!");
			ex.printStackTrace();
		}
	}
	
}
