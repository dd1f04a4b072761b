// Stand-in for the Minecraft server (a host that is not rebuilt) and for the Bukkit API's Server.
// Run it with `java -cp stubs.jar org.bukkit.Server` in the server's folder: it loads plugins/*.jar by their plugin.yml,
// then takes console lines: "join NAME", "/CMD ARGS...", "NAME /CMD ARGS..." and "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<Player> players = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final CommandSender console = System.out::println;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server();
		File folder = new File("plugins");
		folder.mkdirs();
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		System.out.println("Done. Type join NAME, /CMD ARGS, NAME /CMD ARGS or stop.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.run(line.trim().split("\\s+"));
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		server.pluginManager.disablePlugins();
	}

	@SuppressWarnings("unchecked")
	private void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
			commands.put(name, new PluginCommand());
		}
		plugin.initialize(this, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version"))));
		pluginManager.enablePlugin(plugin);
	}

	private void run(String[] words) {
		if (words[0].equals("join")) {
			join(words[1]);
		} else if (words[0].startsWith("/")) {
			command(console, words, 0);
		} else if (words.length > 1 && words[1].startsWith("/")) {
			Player player = getPlayer(words[0]);
			if (player == null) {
				console.sendMessage(words[0] + " is not online.");
			} else {
				command(player, words, 1);
			}
		} else {
			console.sendMessage("Unknown line. Type join NAME, /CMD ARGS, NAME /CMD ARGS or stop.");
		}
	}

	private void join(String name) {
		Player player = new Player(this, name);
		PlayerLoginEvent event = new PlayerLoginEvent(player);
		for (Listener listener : pluginManager.getListeners(Event.Type.PLAYER_LOGIN)) {
			((PlayerListener) listener).onPlayerLogin(event);
		}
		if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
			players.add(player);
			console.sendMessage(name + " joined the game.");
		} else {
			console.sendMessage(name + " could not join: " + event.getKickMessage());
		}
	}

	private void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		PluginCommand command = commands.get(label.toLowerCase());
		// Commands are found only by their plugin.yml name in lower case; aliases, which Bukkit
		// resolves, are not looked up here.
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage("Unknown command: " + label);
		} else {
			command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public List<Player> getOnlinePlayers() {
		return players;
	}

	/**
	 * Matches only the whole name, ignoring case; Bukkit's getPlayer also accepts the start of a
	 * name and returns the closest online match.
	 */
	public Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Prints only to the console with a [broadcast] prefix, while Bukkit's broadcastMessage also
	 * sends the message to online players.
	 */
	public void broadcastMessage(String message) {
		console.sendMessage("[broadcast] " + message);
	}
}
