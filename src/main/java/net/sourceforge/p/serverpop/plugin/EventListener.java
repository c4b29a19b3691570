/*
 * Constructing the listener registers it with the given plug-in's plug-in manager, so no separate
 * registration call is needed.
 */
package net.sourceforge.p.serverpop.plugin;

import org.bukkit.event.Listener;

/**
 * Registered with the server by onEnable. Nothing in the plug-in names an event, so it handles none.
 */
public class EventListener implements Listener {
	public EventListener(PluginBase plugin){
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
}
