// Stand-in for the Bukkit API's ChatColor (the API is served by no registry here): the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
