package org.bukkit.event;

/** Stand-in of Bukkit's marker for event listeners. */
public interface Listener {
}
