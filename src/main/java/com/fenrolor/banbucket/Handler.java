/*
 * Keeps pending bans per command runner and sends ban requests to the remote service. gBanCmd
 * first tries getCategory on the reason. A hit goes straight to globalBan. A miss stores an
 * AwaitingBan in typewaiting, which CatCmd later reads to call globalBan with a chosen category.
 */
package com.fenrolor.banbucket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.bukkit.entity.Player;

public class Handler {

	private BanBucket plugin;
	/**
	 * Keyed by the runner, so each player has at most one pending ban, and a new one replaces the
	 * old.
	 */
	public HashMap<Player, AwaitingBan> typewaiting = new HashMap<Player, AwaitingBan>();
	
	public Handler(BanBucket plugin){
		this.plugin = plugin;
	}
	
	public String globalBan(Player toban,String cat,String reason,Player banner){
	    try {
	  	    // Construct data
	  	    String data = URLEncoder.encode("api", "UTF-8") + "=" + URLEncoder.encode(this.plugin.apikey, "UTF-8");
	  	    data += "&" + URLEncoder.encode("toban", "UTF-8") + "=" + URLEncoder.encode(toban.getName(), "UTF-8");
	  	    data += "&" + URLEncoder.encode("banner", "UTF-8") + "=" + URLEncoder.encode(banner.getName(), "UTF-8");
	  	    data += "&" + URLEncoder.encode("cat", "UTF-8") + "=" + URLEncoder.encode(cat, "UTF-8");
	  	    data += "&" + URLEncoder.encode("reason", "UTF-8") + "=" + URLEncoder.encode(reason, "UTF-8");
	  	 	    // Send data
	  	    URL url = new URL(this.plugin.host + "/ban.php");
	  	    URLConnection conn = url.openConnection();
	  	    conn.setDoOutput(true);
	  	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	  	    wr.write(data);
	  	    wr.flush();
	  	 	    // Get the response
	  	    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  	    String line;
	  	    String output = "";
	  	    // Only the last line of the reply is kept, unlike the startup and login checks, which
	  	    // join all lines.
	  	    while ((line = rd.readLine()) != null) {
	  	        output = line;
	  	    }
	  	    wr.close();
	  	    rd.close();
	  	   	   if("SUCCESS".equals(output)){
	  		   return "true";
	  		 }
	  		   else if("NOACCOUNT".equals(output)){
				   return "noaccount";
				}
			   else{
				   return "false";
				}
	  	}
	  	catch (Exception e) {
	  	    e.printStackTrace();
	  	    return "false";
	  	}
	}
	
	/**
	 * Matches are case-insensitive substrings tried in order, and the first hit wins. For example,
	 * " flying hacker" gives Fly, " used X-Ray" gives Xray, and " racist" matches nothing and
	 * gives WAIT.
	 */
	public String getCategory(String reason){
		if(reason.matches("(?i).*fly.*")){
			return "Fly";
		}
		if(reason.matches("(?i).*greif.*")){
			return "Greif";
		}
		if(reason.matches("(?i).*hack.*")){
			return "Hack";
		}
		if(reason.matches("(?i).*greif.*")){
			return "Greif";
		}
		if(reason.matches("(?i).*racism.*")){
			return "Racism";
		}
		if(reason.matches("(?i).*spam.*")){
			return "Spam";
		}
		if(reason.matches("(?i).*xray.*")){
			return "Xray";
		}
		if(reason.matches("(?i).*x-ray.*")){
			return "Xray";
		}
		return "WAIT";
	}
	
}
