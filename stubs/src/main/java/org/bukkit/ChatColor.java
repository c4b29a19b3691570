package org.bukkit;

/** Stand-in of Bukkit's chat colours: the ones this plug-in uses, each printing as '§' and its code. */
public enum ChatColor {
	/**
	 * Only six colours exist here; Bukkit defines all sixteen plus formatting codes.
	 */
	DARK_BLUE('1'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
