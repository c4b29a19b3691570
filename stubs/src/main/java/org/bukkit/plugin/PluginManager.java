package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of Bukkit's plug-in manager: it keeps the registered listeners; the stand-in fires no events. */
public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only stores the listener; Bukkit also binds its handler methods to the plug-in.
		listeners.add(listener);
	}

	public List<Listener> getListeners() {
		return listeners;
	}
}
