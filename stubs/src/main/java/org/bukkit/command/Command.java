package org.bukkit.command;

/** Stand-in of Bukkit's command: a name and the usage line that plugin.yml gives it. */
public class Command {
	private final String name;
	private final String usage;

	/**
	 * Bukkit's Command is abstract; this one is built directly.
	 */
	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}
}
