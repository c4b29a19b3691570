/*
 * Shared static store of the configured URLs and of the text values fetched from them; onEnable
 * sets the URLs, the loader methods overwrite the values, and the commands read them.
 */
package net.sourceforge.p.serverpop.plugin;

public class Refrences {
	public static String PMCurl;
	public static String PMCdiamonds;
	public static String PMCviews;
	public static String PMCtviews;
	public static String PMCscore;
	public static String PMCvotes;
	public static String PMCfav;
	public static String PMCcom;
	public static String PMCtitle;
	public static String PMCauthor;
	public static String PMCcurrent;
	//Minestatus
	public static String Mineurl;
	public static String Mineup;
	public static String Minetitle;
	public static String Minevotes;
	public static String Minescore;
	//MCSL
	public static String MCSLurl;
}
