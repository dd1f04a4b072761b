// Stand-in for the Bukkit API's Command (the API is served by no registry here).
package org.bukkit.command;

public class Command {
}
