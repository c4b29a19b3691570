/*
 * Bukkit plugin that reads which stats sources are enabled from its config, fetches text values
 * from those web pages and shows them through the /serverstats command. onEnable writes defaults,
 * copies the flags into static fields and stores the URLs in the static fields of Refrences. The
 * static load methods check those flags, call WebsiteValueCheck and overwrite the Refrences
 * values. onCommand reloads the needed values on every call, then sends them to the sender or, for
 * broadcast, to the whole server. onEnable must run before any command, because the loaders read
 * the URLs it stores.
 */
package net.sourceforge.p.serverpop.plugin;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginBase extends JavaPlugin {
	/**
	 * Static so the static loaders can read them; they start false and hold whatever onEnable last
	 * read from the config.
	 */
	public static boolean usingPerms = false;
	public static boolean usingPMC = false;
	public static boolean usingMinestatus = false;
	public static boolean usingMCSL = false;
	CommandSender sender;
	public void onEnable(){
		this.getLogger().info("##### Server Stats #####");
		this.getLogger().info("Loading Server Stats...");
		this.getLogger().info("Checking for URL...");
		this.getLogger().info("Checking Config...");
		// Runs first so the defaults are in the config before the flags below are read; a missing
		// key then resolves to its default, which is false for each source and true for perms.
		loadConfiguration();
		usingPMC = getConfig().getBoolean("settings.usingPMC");
		if(usingPMC){
			// No separator is inserted, so a configured value ending in a slash, say "X/", becomes
			// "X/stats", while "X" becomes "Xstats".
			Refrences.PMCurl = getConfig().getString("urls.pmc")+"stats";
			this.getLogger().info("usingPMC = true");
		}else{
			this.getLogger().info("usingPMC = false");
		}
		usingMinestatus = getConfig().getBoolean("settings.usingMinestatus");
		if(usingMinestatus){
			// Stored as configured, without the suffix that the PMC URL gets.
			Refrences.Mineurl = getConfig().getString("urls.minestatus");
			this.getLogger().info("usingMinestatus = true");
		}else{
			this.getLogger().info("usingMinestatus = false");
		}
		usingMCSL = getConfig().getBoolean("settings.usingMCSL");
		if(usingMCSL){
			Refrences.MCSLurl = getConfig().getString("urls.mcsl");
			this.getLogger().info("usingMCSL = true");
		}else{
			this.getLogger().info("usingMCSL = false");
		}
		usingPerms = getConfig().getBoolean("settings.usingPerms");
		if(usingPerms){
			this.getLogger().info("Using Perms = true");
		}else{
			this.getLogger().info("Using Perms = false");
		}
		if(usingPMC){
			this.getLogger().info("PMC post url = "+Refrences.PMCurl);
		}
		if(usingMinestatus){
			this.getLogger().info("Minestatus url = "+Refrences.Mineurl);
		}
		if(usingMCSL){
			this.getLogger().info("MCSL url = "+Refrences.MCSLurl);
		}
		this.getLogger().info("Loading Web Values...");
		this.getLogger().info("Server Stats [ORVEN FIX VERSION :D] has been enabled");
		// Constructed last, once every flag and URL is set.
		new EventListener(this);
	}
	public void onDisable(){
		this.getLogger().info("Server Stats has been disabled");
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("serverstats")){
			// The stats.pmc permission gates every subcommand, not only pmc; with usingPerms off,
			// anyone may run them.
			if(!usingPerms || sender.hasPermission("stats.pmc")){
				// Any argument count other than one, including none, gets the usage list in the
				// else branch.
				if(args.length== 1){
					if(args[0].equalsIgnoreCase("pmc")){
						if(usingPMC == false){
							sender.sendMessage("Not using PMC");
							return true;
						}else{
							try {
								// Fetches fresh values on every call, one page request per field,
								// before printing them.
								loadWebValuesPMC();
							} catch (ConnectException e) {
								sender.sendMessage(ChatColor.RED+"PMC IS DOWN RIGHT NOW");
								return true;
							} catch (MalformedURLException e) {
								sender.sendMessage(ChatColor.RED+"URL IS INVALID");
								return true;
							} catch (IOException e) {
								sender.sendMessage(ChatColor.RED+"IOEXCEPTION!");
								return true;
							}
							if(usingPerms && sender.hasPermission("stats.pmc") || !usingPerms){
								sender.sendMessage(ChatColor.GOLD+"oOo--.:: "+ChatColor.GOLD+"Server Stats"+" ("+ChatColor.GREEN+"PMC"+ChatColor.GOLD+")"+" ::.--oOo");
								sender.sendMessage(ChatColor.GOLD+"Server: "+ChatColor.WHITE+Refrences.PMCtitle);
								sender.sendMessage(ChatColor.GOLD+"Posted By: "+ChatColor.WHITE+Refrences.PMCauthor);
								sender.sendMessage(ChatColor.GOLD+"Total "+ChatColor.GREEN+"PMC "+ChatColor.GOLD+"views: "+ChatColor.WHITE+Refrences.PMCviews);
								sender.sendMessage(ChatColor.GOLD+"Todays "+ChatColor.GREEN+"PMC "+ChatColor.GOLD+"views: "+ChatColor.WHITE+Refrences.PMCtviews);
								sender.sendMessage(ChatColor.GOLD+"Total "+ChatColor.GREEN+"PMC "+ChatColor.AQUA+"diamonds"+ChatColor.GOLD+": "+ChatColor.WHITE+Refrences.PMCdiamonds);
								sender.sendMessage(ChatColor.GREEN+"PMC "+ChatColor.GOLD+"Server Score: "+ChatColor.WHITE+Refrences.PMCscore);
								sender.sendMessage(ChatColor.GOLD+"Server has been favorited by "+ChatColor.WHITE+Refrences.PMCfav+ChatColor.GOLD+" people.");
								sender.sendMessage(ChatColor.GOLD+"Server has "+ChatColor.WHITE+Refrences.PMCcom+ChatColor.GOLD+" comments");
								// PMCcurrent is the page's stats_updated text, shown as fetched.
								sender.sendMessage("Current as of: "+Refrences.PMCcurrent);
								return true;
							}
						}
					}else if(args[0].equalsIgnoreCase("minestatus")){
						if(usingMinestatus == true){
							try {
								// The values print only if loading returns; a caught exception
								// returns false, and Bukkit follows that with the command's usage
								// message.
								loadWebValuesMine();
								sender.sendMessage(ChatColor.GOLD+"oOo--.:: Server Stats ("+ChatColor.GREEN+"Minestatus"+ChatColor.GOLD+")"+" ::.--oOo");
								sender.sendMessage(ChatColor.GOLD+"Title: "+ChatColor.WHITE+Refrences.Minetitle);
								sender.sendMessage(ChatColor.GOLD+"Server UpTime: "+ChatColor.WHITE+Refrences.Mineup);
								return true;
							} catch (ConnectException e) {
								sender.sendMessage(ChatColor.RED+"Minestatus URl is down!");
								return false;
							} catch (MalformedURLException e) {
								sender.sendMessage(ChatColor.RED+"INVALID URL");
								return false;
							} catch (IOException e) {
								sender.sendMessage("IOEXCEPTION");
								return false;
							}
						}else{
							sender.sendMessage("not using Minestatus");
							return true;
						}
					}else if(args[0].equalsIgnoreCase("mcsl")){
						if(usingMCSL == true){
							// Sends only the header line; no MCSL fields are fetched or shown.
							sender.sendMessage(ChatColor.GOLD+"oOo--.:: Server Stats ("+ChatColor.GREEN+"MCSL"+ChatColor.GOLD+")"+" :..--oOo");
							return true;
						}else{
							sender.sendMessage("not using MCSL");
							return true;
						}
					}else if(args[0].equalsIgnoreCase("all")){
						sender.sendMessage(ChatColor.GOLD+"WIP");
						return true;
					}else if(args[0].equalsIgnoreCase("broadcast")){
							try {
								// Each enabled source is loaded, although only PMC values are
								// broadcast; an exception from any load skips the loads after it
								// and ends the command.
								if(usingPMC == true){
									loadWebValuesPMC();
								}
								if(usingMCSL == true){
									loadWebValuesMCSL();
								}
								if(usingMinestatus == true){
									loadWebValuesMine();			
								}
							} catch (ConnectException e) {
								sender.sendMessage(ChatColor.RED+"PMC IS DOWN RIGHT NOW");
								return true;
							} catch (MalformedURLException e) {
								sender.sendMessage(ChatColor.RED+"URL IS INVALID");
								return true;
							} catch (IOException e) {
								sender.sendMessage(ChatColor.RED+"IOEXCEPTION!");
								return true;
							}
							// With PMC off these fields hold stale values or "null", so nothing is sent.
							if(usingPMC == false){
								sender.sendMessage("Not using PMC");
								return true;
							}
							// Goes to every online player.
							broadcast(ChatColor.GOLD+"oOo--.:: "+ChatColor.GOLD+"Server Stats"+" ("+ChatColor.GREEN+"PMC"+ChatColor.GOLD+")"+" ::.--oOo");
							broadcast(ChatColor.GOLD+"Server: "+ChatColor.WHITE+Refrences.PMCtitle);
							broadcast(ChatColor.GOLD+"Posted By: "+ChatColor.WHITE+Refrences.PMCauthor);
							broadcast(ChatColor.GOLD+"Total "+ChatColor.GREEN+"PMC "+ChatColor.GOLD+"views: "+ChatColor.WHITE+Refrences.PMCviews);
							broadcast(ChatColor.GOLD+"Todays "+ChatColor.GREEN+"PMC "+ChatColor.GOLD+"views: "+ChatColor.WHITE+Refrences.PMCtviews);
							broadcast(ChatColor.GOLD+"Total "+ChatColor.GREEN+"PMC "+ChatColor.AQUA+"diamonds"+ChatColor.GOLD+": "+ChatColor.WHITE+Refrences.PMCdiamonds);
							broadcast(ChatColor.GREEN+"PMC "+ChatColor.GOLD+"Server Score: "+ChatColor.WHITE+Refrences.PMCscore);
							broadcast(ChatColor.GOLD+"Server has been favorited by "+ChatColor.WHITE+Refrences.PMCfav+ChatColor.GOLD+" people.");
							broadcast(ChatColor.GOLD+"Server has "+ChatColor.WHITE+Refrences.PMCcom+ChatColor.GOLD+" comments");
							broadcast("Current as of: "+Refrences.PMCcurrent);
							return true;
					}
				}else{
					sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"pmc");
					sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"minestatus");
					sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"mcsl");
					sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"all");
					sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"broadcast");
					sender.sendMessage(ChatColor.GOLD+"Server Stats was made by blue_heron");
					return true;
				}
			}else{
				// Reached only when usingPerms is on and the sender lacks stats.pmc; this list
				// leaves out broadcast, and nothing is fetched.
				sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"pmc");
				sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"minestatus");
				sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"mcsl");
				sender.sendMessage(ChatColor.DARK_BLUE+"/serverstats "+ChatColor.AQUA+"all");
				sender.sendMessage(ChatColor.GOLD+"Server Stats was made by blue_heron");
				return true;
			}
		}
		// Also reached for an unrecognised single argument, so Bukkit shows the command's usage.
		return false;
	}
	/**
	 * Sends the message to the plugin's logger, not to any player.
	 */
	public void addChat(String message){
		this.getLogger().info(message);
	}
	public void broadcast(String message){
		Bukkit.getServer().broadcastMessage(message);
	}
	/**
	 * Makes ten separate fetches of the same URL, one per field, and each takes the text between a
	 * key marker and the next quote-comma. For a line holding "views":"42","v_today":"3",
	 * splitting on the views marker leaves 42","v_today..., and cutting at ", gives 42. Fetch
	 * failures come back as message text stored in the field, such as "URL is down".
	 */
	public static void loadWebValuesPMC() throws ConnectException, MalformedURLException, IOException{
		// Returns without touching any field when PMC is off, so the fields keep earlier values or
		// stay null.
		if(usingPMC){
			Refrences.PMCdiamonds = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"diamonds\":\"","\",\"");
			Refrences.PMCviews = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"views\":\"","\",");
			Refrences.PMCtviews = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"v_today\":\"","\",\"");
			Refrences.PMCscore = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"server_score\":\"","\",\"");
			Refrences.PMCvotes =  WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"server_votes\":\"","\",\"");
			Refrences.PMCfav = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"favorites\":\"","\",\"");
			Refrences.PMCcom = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"comments\":\"","\",\"");
			Refrences.PMCtitle = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"title\":\"","\",\"");
			Refrences.PMCauthor = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"author\":\"","\",\"");
			Refrences.PMCcurrent = WebsiteValueCheck.getWebpageValue(Refrences.PMCurl,"\"stats_updated\":\"","\",\"");
			}
	}
	public static void loadWebValuesMine() throws ConnectException, MalformedURLException, IOException{
		if(usingMinestatus){
			// Takes the sixth token, index 5, counted across the lines that contain the marker,
			// with each line split on any of the marker's characters.
			Refrences.Mineup = WebsiteValueCheck.getWebpageValueByToken(Refrences.Mineurl,"<dd><span>",5);
			// The title is the text between <title> and </title> on the first line that contains
			// <title>.
			Refrences.Minetitle = WebsiteValueCheck.getWebpageValue(Refrences.Mineurl,"<title>","</title>");
		}
	}
	public static void loadWebValuesMCSL() throws ConnectException, MalformedURLException, IOException{
		
	}
	/**
	 * Defaults are added before copyDefaults so that any key missing from the file is written into
	 * it; saveConfig then persists the file, and values already set stay unchanged.
	 */
	public void loadConfiguration() {
	    getConfig().addDefault("urls.pmc", "PMC URL");
	    getConfig().addDefault("urls.minestatus", "MINESTATUS URL");
	    getConfig().addDefault("urls.mcsl", "MCSL URL");
	    getConfig().addDefault("settings.usingPMC", false);
	    getConfig().addDefault("settings.usingMinestatus",false);
	    getConfig().addDefault("settings.usingMCSL", false);
	    getConfig().addDefault("settings.usingPerms", true);
	    getConfig().options().copyDefaults(true);
	    saveConfig();
	}
}
