// Stand-in for the Bukkit API's PluginManager (the API is served by no registry here): enabled plug-ins and event listeners.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<Event.Type, List<Listener>> listeners = new EnumMap<>(Event.Type.class);
	private final Set<JavaPlugin> enabled = new LinkedHashSet<>();

	/**
	 * Priority and plugin are ignored, so listeners run in registration order, whereas Bukkit
	 * calls them by priority.
	 */
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
	}

	public List<Listener> getListeners(Event.Type type) {
		return listeners.getOrDefault(type, List.of());
	}

	public void enablePlugin(JavaPlugin plugin) {
		enabled.add(plugin);
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (enabled.remove(plugin)) {
			plugin.onDisable();
		}
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : new ArrayList<>(enabled)) {
			disablePlugin(plugin);
		}
	}
}
