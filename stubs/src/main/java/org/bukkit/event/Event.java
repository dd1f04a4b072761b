// Stand-in for the Bukkit API's Event (the API is served by no registry here), with the event type and priority the plug-in uses.
package org.bukkit.event;

public abstract class Event {
	public enum Type { PLAYER_LOGIN }

	public enum Priority { Highest }
}
