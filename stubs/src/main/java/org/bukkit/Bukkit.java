package org.bukkit;

/** Stand-in of Bukkit's static entry point, written from this plug-in's callers. */
public final class Bukkit {
	/**
	 * Each new Server overwrites this, whereas Bukkit refuses a second setServer.
	 */
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}
}
