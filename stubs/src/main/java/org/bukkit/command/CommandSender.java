package org.bukkit.command;

/** Stand-in of Bukkit's command sender: whoever typed a command. */
public interface CommandSender {
	/**
	 * Bukkit's sender has many more methods, such as getName.
	 */
	void sendMessage(String message);

	boolean hasPermission(String name);
}
