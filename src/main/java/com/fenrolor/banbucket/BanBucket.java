/*
 * Starts the plugin. On enable it reads the version, loads or creates a properties file, and asks
 * the remote service whether the configured API key is accepted. Commands and the login listener
 * are wired only after an accepted key or any exception during that check; every other reply
 * disables the plugin first. The same Handler goes to both command executors, so a ban left
 * pending by one is seen by the other.
 */
package com.fenrolor.banbucket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BanBucket extends JavaPlugin{

	public Logger log = Logger.getLogger("Minecraft");
    public String name;
    public String version;
    protected String host = "http://www.banbucket.com/api";
    /**
     * Starts true and becomes false only when the key check answers that protection is active.
     */
    public Boolean disabled=true;
	private final CommandManager commandManager = new CommandManager(this);
	private final playerListener pListener = new playerListener(this);
	public String apikey="";
	/**
	 * Must stay above gban and cat: field initializers run in text order, so moving it below them
	 * would pass null to both executors.
	 */
	private Handler handler = new Handler(this);
	private gBanCmd gban = new gBanCmd(this,handler);
	private CatCmd cat = new CatCmd(this,handler);
    
	public void onDisable(){
		log.log(Level.INFO,"[BanBucket] BanBucket "+this.version+" is disabled.");
	}
	
	public void onEnable() {
		this.name = this.getDescription().getName();
		this.version = this.getDescription().getVersion();
		PluginManager pm = this.getServer().getPluginManager();
		log.log(Level.INFO, "[BanBucket] BanBucket Plugin Version " + this.version + " has started.");
		this.loadConfig();
		// Read after loadConfig so a first run sees the placeholder default that loadConfig has
		// just put in memory; a file lacking the key gives null here.
		this.apikey = this.config.getProperty("apiKey");
		//check the api key with banbucket's servers
		try {
			URL url = new URL(this.host+"/checkserver.php?api="+this.apikey);
			URLConnection conn = url.openConnection();
			DataInputStream in = new DataInputStream(conn.getInputStream());
			BufferedReader d = new BufferedReader((new InputStreamReader( in ) ) );
			String output = "";
			String line;
			// All reply lines are joined with no separator, and the result must equal one of the
			// status words exactly.
			while ((line = d.readLine()) != null)
				{
					output=output + line;
				}
			d.close();
			if("PROTECTION_ACTIVE".equals(output)){
	            log.log(Level.INFO,"[BanBucket] Connected! Protection is active.");
	            this.disabled=false;
				}
			else if("KEY_INVAILD".equals(output)){
				log.log(Level.SEVERE,"[BanBucket] Invaild API Key! Protection is disabled.");
				this.disabled=true;
				pm.disablePlugin(this);
				return;
				}
			else if("SERVER_DISABLED".equals(output)){
				log.log(Level.SEVERE,"[BanBucket] Server Disabled For Abuse! Correct at banbucket.com");
				log.log(Level.SEVERE,"[BanBucket] Protection is disabled.");
				pm.disablePlugin(this);
				this.disabled=true;
				return;
				}
			else{
				log.log(Level.SEVERE, "[BanBucket] SERVER SENT INVAILD PACKET "+output);
				pm.disablePlugin(this);
				return;
				}
		} catch (Exception ex) {
            log.log(Level.WARNING,"[BanBucket] Cannot connect to BanBucket! Protection is disabled.");
		}
		this.addCommand("gban", gban);
		this.addCommand("cat", cat);
		pm.registerEvent(Event.Type.PLAYER_LOGIN, pListener, Event.Priority.Highest, this);
	}
	
	private void addCommand(String command, CommandExecutor executor) {
		// getCommand finds only commands declared in the plugin description; an undeclared name
		// returns null and this line throws.
		getCommand(command).setExecutor(executor);
		commandManager.addCommand(command, executor);
	}
	
	private File folder = new File("plugins/BanBucket");
	private File file = new File("plugins/BanBucket/config.properties");
	public Properties config = new Properties();
	
	/**
	 * There are three cases. With no folder, it creates one and writes defaults. With a folder and
	 * a file, it loads the file. With a folder but no file, it writes the same defaults. Written
	 * defaults also stay in config, so no reload is needed, and errors are only logged.
	 */
	public void loadConfig(){
		if(!folder.isDirectory()){
			folder.mkdir();
			try{
				this.file.createNewFile();
				this.config.put("apiKey","REPLACEWITHAPIKEY");
				this.config.put("allow-fly","false");
				this.config.put("allow-greif", "false");
				this.config.put("allow-hack","false");
				this.config.put("allow-spam","false");
				this.config.put("allow-xray","false");
				this.config.put("kickMessage", "You are globally banned! Appeal at banbucket.com");
				FileOutputStream fout = new FileOutputStream(file);
				this.config.store(fout, "BanBucket Configuration");
				fout.close();
			}
			catch(Exception ex){
				log.log(Level.SEVERE,"[BanBucket] Unable to create configuration data!");
			}
		}
		else{
			if(file.exists()){
				try{
					FileInputStream fin = new FileInputStream(file);
					this.config.load(fin);
					fin.close();
				}
				catch(Exception ex){
					log.log(Level.SEVERE,"[BanBucket] Unable to load configuration data!");
				}
			}
			else{
				try{
					this.file.createNewFile();
					this.config.put("apiKey","REPLACEWITHAPIKEY");
					this.config.put("allow-fly","false");
					this.config.put("allow-greif", "false");
					this.config.put("allow-hack","false");
					this.config.put("allow-spam","false");
					this.config.put("allow-xray","false");
					this.config.put("kickMessage", "You are globally banned! Appeal at banbucket.com");
					FileOutputStream fout = new FileOutputStream(file);
					this.config.store(fout, "BanBucket Configuration");
					fout.close();
				}
				catch(Exception ex){
					log.log(Level.SEVERE,"[BanBucket] Unable to create configuration data!");
				}
			}
		}
	}

}
