/*
 * Runs a Bukkit plugin that moves players through chest-style menus: to named warps that may be
 * grouped, to worlds registered through Multiverse, to other online players on request, and back
 * to where their last command or plugin teleport started. onCommand checks permissions and either
 * opens a menu or edits the in-memory warp, group and world collections. The nested listener tells
 * the menus apart by title and the entries by the colour prefix of their display names, then calls
 * warpTo, meetPlayer, a Multiverse command or payAndUndoTeleport. Prices come from per-warp cost
 * strings or config entries and are withdrawn through Vault when an economy was found. Warps and
 * worlds are read from YAML in onEnable and written back in onDisable.
 */
package de.zalrarel.superluminal;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.api.MVWorldManager;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;
import com.onarandombox.MultiverseCore.destination.WorldDestination;
import com.onarandombox.MultiverseCore.enums.TeleportResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;


/**
 * Holds all plugin state in memory between onEnable and onDisable; the maps and lists below are
 * reached only through the methods of this class and its inner listener.
 */
public class Main extends JavaPlugin {

	/**
	 * Keyed by the warp's own name. onCommand lowercases every argument, so names created or
	 * renamed by command are lowercase, which is why the main menu lowercases display names before
	 * looking them up here.
	 */
	private HashMap<String, Warp> warpList;
	/**
	 * Distinct non-empty group names, kept by hand by the set, edit and delete commands. contains
	 * checks on it are case-sensitive, while warps are matched to a group with equalsIgnoreCase.
	 */
	private ArrayList<String> warpGroupList = new ArrayList<String>();
	/**
	 * Keyed by the superluminal display name, not the Multiverse world name; lookups by Multiverse
	 * name have to scan the values.
	 */
	private HashMap<String, SuperluminalWorld> worldMap;
	/**
	 * Maps a target player to the players waiting for that target's answer. Entries leave the list
	 * on cancel, answer or timeout, but removeMeetRequest puts the list back, so a target keeps an
	 * empty list once all requests are gone.
	 */
	private HashMap<Player, ArrayList<Player>> meetRequestsToTargetPlayers = new HashMap<Player, ArrayList<Player>>(); // not saved
	/**
	 * Filled by onPlayerTeleport with the location a player left on each COMMAND or PLUGIN
	 * teleport; read by /back and the pay menu. Like the meet requests it is never written to
	 * disk.
	 */
	private HashMap<Player, Location> teleportUndoTarget = new HashMap<Player, Location>();
	
	/**
	 * These titles are the only way onInvClick tells the menus apart, so editing one changes which
	 * click branch runs. Group menus are matched by the suffix, and their group name is cut out
	 * between warpGroupItemColor and this suffix.
	 */
	private static final String warpsInvTitle = "§f§lWarps §7- Superluminal";
	private static final String warpGroupInvTitleSuffix = " §f§l- Superluminal";
	private static final String worldsInvTitle = "§1Worlds §7- Superluminal";
	private static final String playerInvTitle = "§1Player §7- Superluminal";
	private static final String backInvTitle = "§1Back §7- Superluminal";
	
	/**
	 * Clicked entries are classified by which of these prefixes their display name starts with;
	 * the rest of the name is then used as the warp, group, world or player key.
	 */
	private static final String warpItemColor = "§9";
	private static final String warpGroupItemColor = "§6";
	private static final String worldItemColor = "§2";
	private static final String playerItemColor = "§1";
	/**
	 * The back menu's pay item is named with this prefix followed by the formatted price; only the
	 * prefix is checked on click.
	 */
	private static final String payBackItemPrefix = "§fPay §l§b";
	/**
	 * Navigation items are matched by their whole name and are tested before the entry prefixes in
	 * every menu.
	 */
	private static final String navItemNextName = "§5next page";
	private static final String navItemPrevName = "§5previous page";
	private static final String navItemBackName = "§5close group";
	
	/**
	 * A cost string equal to this symbol means the price is computed live as distance times
	 * costPerBlock instead of being a fixed amount.
	 */
	private static final String costPerBlockSymbol = "%";
	private static final String worldPermission = "superluminal.worlds";
	private static final String worldEditPermission = "superluminal.editworlds";
	private static final String meetPermission = "superluminal.meet";
	/**
	 * A warp's permission value is appended to this prefix: a warp with permission vip needs
	 * superluminal.warps.vip.
	 */
	private static final String warpPermissionPrefix = "superluminal.warps.";
	private static final String costBypassPermission = "superluminal.nocost";
	
	// save locations
	private File warpsFile = new File(getDataFolder(), "warps.yml");
	/**
	 * Both files are built from getDataFolder() when the plugin object is constructed;
	 * YamlConfiguration.loadConfiguration returns an empty configuration for a missing file, so a
	 * first start simply loads no warps or worlds.
	 */
	private File worldsFile = new File(getDataFolder(), "worlds.yml");
	
	
	/**
	 * Stays null unless Vault supplies an Economy; every cost path checks for null and then treats
	 * the trip as free or shows the cost as inactive.
	 */
	private Economy economy = null;
	
	@Override
	public void onEnable(){
		message("Accelerating to superluminal, loading warps...", true);
		
		getServer().getPluginManager().registerEvents(new EventListener(), this);
		
		// addDefault plus copyDefaults(true) and saveConfig writes every missing key into
		// config.yml while keeping values already set; meetPlayerCost and backCost default to the
		// per-block symbol.
		getConfig().addDefault("costPerBlock", 0.1);
		getConfig().addDefault("meetPlayerCost", costPerBlockSymbol);
		getConfig().addDefault("backCost", costPerBlockSymbol);
		getConfig().addDefault("setHandItemWithWarp", false);
		getConfig().addDefault("displayGlobalWarps", true);
		getConfig().addDefault("displayGlobalPlayers", true);
		getConfig().addDefault("meetRequestTimeout", 120);
		getConfig().addDefault("playTeleportSound", false);
		getConfig().addDefault("defaultWarpItem", "ender_pearl");
		getConfig().addDefault("defaultWarpItemDamage", 0);
		getConfig().addDefault("warpGroupItem", "map");
		getConfig().addDefault("warpGroupItemDamage", 0);
		getConfig().addDefault("pageScrollItem", "arrow");
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		// The warps and worlds are loaded before any command can reach them, since commands read
		// warpList and worldMap directly.
		loadWarpList();
		loadWorldList();
		boolean foundVault = false;
		// The economy is looked up only here, once, so an economy that is absent at this moment
		// leaves all prices disabled until the next enable.
		if (getServer().getPluginManager().isPluginEnabled("Vault")){
			@SuppressWarnings({ "unchecked", "rawtypes" })
			RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class); 
			if (rsp != null) {
				 economy = rsp.getProvider();
				 if (economy != null){
					 message("Connected successfully to Vault!", false);
					 foundVault = true;
				 }
			}
		}
		// Reached when Vault is not enabled, has no Economy registration, or its provider is null.
		if (foundVault == false){
			message("Unable to locate Vault, all warps will be for free!", false);
		}
		
		message("Ready to warp space!", false);
	}
	
	@Override
	public void onDisable(){
		// This is the only place the two collections are persisted; warp and world edits live in
		// memory until the plugin is disabled.
		saveWarpList();
		saveWorldList();
		// Only this plugin's EventListener is removed; other plugins keep theirs.
		HandlerList.unregisterAll(this);
		System.out.println("[superluminal] Deactivating superluminal warps, reducing to normal speed!");
	}
	
	/**
	 * Console output with the plugin tag; errors go to standard error, everything else to standard
	 * output.
	 */
	public static void message(String msg, boolean error){
		if (error){
			System.err.println("[superluminal] " + msg);
		} else {
			System.out.println("[superluminal] " + msg);
		}
	}
	
	/**
	 * Chat output to one player, red (§4) for errors and green (§a) otherwise.
	 */
	public static void message(String msg, boolean error, Player p){
		if (error){
			p.sendMessage("§4" + msg);
		} else {
			p.sendMessage("§a" + msg);
		}
	}
	
	/**
	 * Sends raw JSON chat by dispatching the vanilla tellraw command from the console with the
	 * player's name, so the text must be valid tellraw JSON; null or empty input sends nothing.
	 */
	public static void sendJsonMessage(String jsonMsg, Player p){
		if (p == null || jsonMsg == null || jsonMsg.equals("")) return;
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + p.getName() + " " + jsonMsg);
	}
	
	
	//  Save & Load lists from file
	
	public void saveWarpList(){
		// A fresh configuration is filled from the map on every save, so the file is rewritten in
		// full and warps deleted from the map disappear from it.
		FileConfiguration cf = new YamlConfiguration();
		
		for (Warp w: warpList.values()){
			w.toConfigSection(cf);
		}
		
		cf.options().copyDefaults(false);
		try {
			cf.save(warpsFile);
		} catch (IOException e) {
			// On failure the in-memory warps are kept; only the file stays as it was.
			message("Could not save the Warps!", true);
			e.printStackTrace();
		}
	}
	
	public void loadWarpList(){
		// Each top-level key is read as one Warp section; a warp whose name comes out empty is
		// reported and skipped, and the rest are keyed by their name rather than by the YAML key.
		FileConfiguration cf = YamlConfiguration.loadConfiguration(warpsFile);
		
		warpList = new HashMap<String, Warp>();
		for (String path : cf.getValues(false).keySet()){
			Warp w = new Warp(cf.getConfigurationSection(path));

			if (w.name.equals("")){
				message("Failed to load warp " + path + " from " + warpsFile.getName() + "!", true);
			} else {
				warpList.put(w.name, w);
			}
		}
		
		// Collect groups
		for (Warp w : warpList.values()){
			// Groups are appended to the existing warpGroupList rather than a fresh one; empty,
			// null and already listed names are skipped.
			if (w.group != null && !w.group.equals("") && !warpGroupList.contains(w.group)){
				warpGroupList.add(w.group);
			}
		}
	}
	
	public void saveWorldList(){
		// Same scheme as saveWarpList: the whole worlds file is rewritten from worldMap.
		FileConfiguration cf = new YamlConfiguration();
		
		for (SuperluminalWorld sWorld : worldMap.values()){
			sWorld.toConfigSection(cf);
		}
		
		cf.options().copyDefaults(false);
		try {
			cf.save(worldsFile);
		} catch (IOException e) {
			message("Could not save the Worlds! Below the doomsday cause:", true);
			e.printStackTrace();
		}
	}
	
	public void loadWorldList(){
		// The map is replaced before reading, so a reload drops worlds that are no longer in the
		// file; entries with an empty name are reported and skipped.
		worldMap = new HashMap<String, SuperluminalWorld>();
		FileConfiguration cf = YamlConfiguration.loadConfiguration(worldsFile);
		
		for (String path : cf.getValues(false).keySet()){
			SuperluminalWorld sWorld = new SuperluminalWorld(cf.getConfigurationSection(path));
			if (sWorld.name.equals("")){
				message("Failed to load world " + path + " from " + worldsFile.getName() + "!", true);
			} else {
				worldMap.put(sWorld.name, sWorld);
			}
		}
	}
	
	
	//  User commands
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only players can use these commands; other senders get no reply, and returning true
		// keeps Bukkit from printing the usage text.
		if (!(sender instanceof Player)) return true;
		Player p = (Player)sender;
		// getName() is the registered command name, so aliases arrive at the same case below.
		String cmdName = cmd.getName().toLowerCase();
		for (int i=0; i<args.length; i++){ // We'll work with string comparisons which are case sensitive
			// Because of this, every warp, group and world name created through commands is stored
			// in lowercase.
			args[i] = args[i].toLowerCase();
		}
		boolean permissionError = false;
		
		// Each case checks its permission first; superluminal.edit works as a blanket edit
		// permission next to the specific edit permissions. A failed check only sets
		// permissionError.
		switch (cmdName){
		
		// Main teleportation
		case "warp":
			if (p.hasPermission("superluminal.warp")){
				warpInv(p, 0);
				break;
			}
			permissionError = true;
			break;
			
		case "setwarp":
			if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps")){
				setwarpCmd(p, args);
				break;
			}
			permissionError = true;
			break;
			
		case "editwarp":
			if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps")){
				editwarpCmd(p, cmd, args);
				break;
			}
			permissionError = true;
			break;
			
		case "delwarp":
			if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps")){
				delwarpCmd(p, args);
				break;
			}
			permissionError = true;
			break;
			
		case "editwgroup":
			if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps")){
				editwgroupCmd(args, p);
				break;
			}
			permissionError = true;
			break;
			
		case "delwgroup":
			if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps")){
				delwgroupCmd(args, p);
				break;
			}
			permissionError = true;
			break;
		
		// Special travel locations
		case "world":
			if (p.hasPermission(worldPermission)){
				worldInv(p, 0);
				break;
			}
			permissionError = true;
			break;
			
		case "addworld":
			if (p.hasPermission("superluminal.edit") || p.hasPermission(worldEditPermission)){
				addworldCmd(args, p);
				break;
			}
			permissionError = true;
			break;
			
		case "editworld":
			if (p.hasPermission("superluminal.edit") || p.hasPermission(worldEditPermission)){
				editworldCmd(p, args);
				break;
			}
			permissionError = true;
			break;
			
		case "delworld":
			if (p.hasPermission("superluminal.edit") || p.hasPermission(worldEditPermission)){
				delworldCmd(p, args);
				break;
			}
			permissionError = true;
			break;
		
		
		// Player travel
		case "meet":
			if (p.hasPermission(meetPermission)){
				// Exactly two arguments starting with yes or no answer a request; these are the
				// commands the clickable chat message sends. Any other form opens the player menu.
				if (args.length == 2 && (args[0].equals("no") || args[0].equals("yes"))){
					meetRequestAnswer(p, args);
				} else {
					playerInv(p, 0);
				}
				break;
			}
			permissionError = true;
			break;
			
		case "back":
			if (p.hasPermission("superluminal.back")){
				backCmd(p);
				break;
			}
			permissionError = true;
			
		}
		
		// The method returns true on every path, so Bukkit never shows the usage text for these
		// commands.
		if (permissionError){
			message("That is not in your power!", true, p);
			return true;
		}
		return true;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args){
		List<String> suggestions = new ArrayList<String>();
		String cmdName = cmd.getName().toLowerCase();
		
		if (args.length == 1){
			if (cmdName.equals("editwarp") || cmdName.equals("delwarp")){
				// An empty prefix offers every warp name; otherwise only names starting with what
				// was typed.
				if (args[0].length() > 0){
					for (String warpName : warpList.keySet()){
						if (warpName.startsWith(args[0])) suggestions.add(warpName);
					}
				} else {
					suggestions.addAll(warpList.keySet());
				}
			} else if (cmdName.equals("editwgroup") || cmdName.equals("delwgroup")){
				if (args[0].length() > 0){
					for (String groupName : warpGroupList){
						if (groupName.startsWith(args[0])) suggestions.add(groupName);
					}
				} else {
					suggestions.addAll(warpGroupList);
				}
			} else if (cmdName.equals("editworld")){
				// For editworld the first argument is the subcommand, not a world name.
				for (String sugg : Arrays.asList("item", "name")){
					if (sugg.startsWith(args[0])) suggestions.add(sugg);
				}
			} else if (cmdName.equals("delworld")){
				for (String world : worldMap.keySet()){
					if (world.startsWith(args[0])) suggestions.add(world);
				}
			}
		} else if (args.length == 2){
			if (cmdName.equals("setwarp")){
				suggestions.addAll(warpGroupList);
			} else if (cmdName.equals("editwarp")){
				// Arrays.asList gives a fixed-size list, which is only read below when filtering
				// into a new list.
				suggestions = Arrays.asList("cost", "group", "item", "name", "perm", "pos");
			} else if (cmdName.equals("editwgroup")){
				suggestions = Arrays.asList("cost", "item", "name", "perm");
			} else if (cmdName.equals("delwgroup")){
				suggestions.add("delwarps");
			} else {
				// Other commands get no suggestions for the second argument.
				return suggestions;
			}
			// Filters the second-argument suggestions by prefix, e.g. /editwarp home g leaves only
			// group.
			if (args[1].length() > 0 && suggestions.size() > 0){
				List<String> sugg = new ArrayList<String>();
				for (String s : suggestions){
					if (s.startsWith(args[1])) sugg.add(s);
				}
				return sugg;
			}
		}
		
		return suggestions;
	}
	
	
	//// map functions
	
	private void warpInv(Player p, int page){
		// Fifty-four slots, the last two kept for previous (slot 52) and next (slot 53); groups
		// fill first and groupless warps follow on one running index.
		int invSize = 54;
		int navigationItems = 2;
		Inventory inv = Bukkit.createInventory(p, invSize, warpsInvTitle);
		
		// reduce the warp list to display and warp groups by the current world
		ArrayList<Warp> grouplessWarps = new ArrayList<Warp>();
		ArrayList<String> groupList = new ArrayList<String>();
		// With global display every groupless warp and every known group is shown; otherwise only
		// warps in the player's world, with groups taken from those warps alone.
		if (getConfig().getBoolean("displayGlobalWarps", true)){
			for (Warp w : warpList.values()){
				if(w.group.equals("")){
					grouplessWarps.add(w);
				}
			}
			// This points at the field itself; this branch only reads it.
			groupList = warpGroupList;
		} else {
			for (Warp w : warpList.values()){
				// In world-limited mode warps without a location are left out entirely.
				if (w.loc != null && w.loc.getWorld().equals(p.getWorld())){
					if(w.group.equals("")){
						grouplessWarps.add(w);
						continue;
					} else if (!groupList.contains(w.group)){
						groupList.add(w.group);
						continue;
					}
				}
			}
		}
		int warpGroupsCount = groupList.size();
		int grouplessWarpsCount = grouplessWarps.size();
		
		// An empty selection or a negative page closes the menu and reports instead of opening an
		// empty one.
		if (warpGroupsCount + grouplessWarpsCount == 0 || page < 0){
			p.closeInventory();
			message("No warps to travel!", true, p);
			return;
		}
		
		// Create the default items for inv
		String warpItemMaterialName = getConfig().getString("defaultWarpItem", "ender_pearl");
		// An unknown or AIR material from the config falls back to an ender pearl, because an AIR
		// stack cannot carry a name or lore.
		Material m = Material.matchMaterial(warpItemMaterialName);
		if (m == null){
			message("Failed to Load default warp material from config!", true, p);
			m = Material.matchMaterial("ender_pearl");
		} else if (m.equals(Material.AIR)){
			message("The default warp item (config) may not be air!", true, p);
			m = Material.matchMaterial("ender_pearl");
		}
		ItemStack defaultWarpItem = new ItemStack(m);
		defaultWarpItem.setDurability((short)getConfig().getInt("defaultWarpItemDamage"));
		
		String warpGroupItemMaterialName = getConfig().getString("warpGroupItem", "map");
		// Group entries use their own configured material, falling back to a map on the same
		// conditions.
		m = Material.matchMaterial(warpGroupItemMaterialName);
		if (m == null){
			message("Failed to Load default warp group material from config!", true, p);
			m = Material.MAP;
		} else if (m.equals(Material.AIR)){
			message("Warp group item type in config.yml cannot be air!", true, p);
			m = Material.MAP;
		}
		ItemStack warpGroupItem = new ItemStack(m);
		warpGroupItem.setDurability((short)getConfig().getInt("warpGroupItemDamage"));
		
		// temporary item
		ItemStack is;
		
		// Create the actual inventory
		boolean finished = false;
		// Warp groups first
		for (int slot = 0; slot < invSize-navigationItems && !finished; slot++){
			int index = slot+page*(invSize-navigationItems);
			if (warpGroupsCount > index){
				ItemMeta im = warpGroupItem.getItemMeta();
				im.setDisplayName(warpGroupItemColor + groupList.get(index));
				warpGroupItem.setItemMeta(im);
				inv.setItem(slot, warpGroupItem);
			} else 
			// Groupless warps
			if (grouplessWarpsCount > index-warpGroupsCount){
				Warp w = grouplessWarps.get(index-warpGroupsCount);
				ItemStack item;
				// The warp's own item is used when it has one; a new stack is built either way so
				// the name and lore set here are not written into the stored item.
				if (w.item != null){
					item = new ItemStack(w.item);
				} else {
					item = new ItemStack(defaultWarpItem);
				}
				item.setItemMeta(createWarpMeta(w, p, item.getItemMeta()));
				inv.setItem(slot, item);
			} else {
				finished = true;
			}
		}
		
		// get the navigation items
		Material scrollItem = Material.matchMaterial(getConfig().getString("pageScrollItem"));
		if (scrollItem == null || scrollItem.equals(Material.AIR)){
			scrollItem = Material.ARROW;
		}
		
		// Add navigation buttons
		if (page > 0){
			is = new ItemStack(scrollItem, page);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(navItemPrevName);
			is.setItemMeta(im);
			inv.setItem(invSize-2, is);
		}
		if (!finished){
			is = new ItemStack(scrollItem, page+2);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(navItemNextName);
			is.setItemMeta(im);
			inv.setItem(invSize-1, is);
		}
		
		p.openInventory(inv);
	}
	
	private void warpGroupInv(Player p, int page, String group){
		// A null player or negative page returns without opening anything.
		if (p == null || page < 0) return;
		
		int invSize = 54;
		// Fifty-four slots: warps in 0 to 50, previous at 51, next at 52 and the close item at 53.
		int navigationItems = 3;
		// The title embeds the group name between the group colour and the suffix, which the click
		// handler cuts back out to know which group to page through.
		Inventory inv = Bukkit.createInventory(p, invSize, warpGroupItemColor + group + warpGroupInvTitleSuffix);
		ArrayList<Warp> warps = new ArrayList<Warp>(); 
		
		// Warps are matched to the group ignoring case; in world-limited mode they must also lie
		// in the player's world.
		if (getConfig().getBoolean("displayGlobalWarps", true)){
			for (Warp w : warpList.values()){
				if (w.group.equalsIgnoreCase(group)){
					warps.add(w);
				}
			}
		} else {
			for (Warp w : warpList.values()){
				if (w.group.equalsIgnoreCase(group) && w.loc != null && w.loc.getWorld().equals(p.getWorld())){
					warps.add(w);
				}
			}
		}
		
		int indexStart = page*(invSize-navigationItems);
		// A start index beyond the warp count opens nothing; a start exactly at the count still
		// opens an empty page.
		if (indexStart > warps.size()) return;
		
		// Create the default items for inv
		String warpItemMaterialName = getConfig().getString("defaultWarpItem", "ender_pearl");
		Material m = Material.matchMaterial(warpItemMaterialName);
		if (m == null){
			message("Failed to Load default warp material from config!", true, p);
			m = Material.matchMaterial("ender_pearl");
		}
		
		ItemStack defaultWarpItem = new ItemStack(m);
		defaultWarpItem.setDurability((short)getConfig().getInt("defaultWarpItemDamage"));
		ItemStack is;
		
		// Create the actual inventory
		boolean finished = false;
		// index keeps the last value tried so the check after the loop can see where it stopped.
		int index = indexStart;
		for (int slot = 0; slot < invSize-navigationItems && !finished; slot++){
			index = indexStart+slot;
			if (index < warps.size()){
				Warp w = warps.get(index);
				is = w.item;
				if (is == null){
					is = defaultWarpItem;
				}
				is = new ItemStack(is);
				is.setItemMeta(createWarpMeta(w, p, is.getItemMeta()));
				inv.setItem(slot, is);
			} else {
				finished = true;
			}
		}
		
		// the last warp filled the last slot, so there is no next page
		if (index + 1 == warps.size()){
			finished = true;
		}
		
		// get the navigation items
		Material scrollItem = Material.matchMaterial(getConfig().getString("pageScrollItem"));
		if (scrollItem == null || scrollItem.equals(Material.AIR)){
			scrollItem = Material.ARROW;
		}
		
		// Add navigation buttons
		if (!finished){
			is = new ItemStack(scrollItem, page+2);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(navItemNextName);
			is.setItemMeta(im);
			inv.setItem(invSize-2, is);
		}
		if (page > 0){
			is = new ItemStack(scrollItem, page);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(navItemPrevName);
			is.setItemMeta(im);
			inv.setItem(invSize-3, is);
		}
		// add closing item
		is = new ItemStack(Material.MAP, 1);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(navItemBackName);
		is.setItemMeta(im);
		inv.setItem(invSize - 1, is);
		
		// The current menu is closed before the new one opens.
		p.closeInventory();
		p.openInventory(inv);
	}
	
	private void worldInv(Player p, int page){
		// Items are built for every registered world before the empty check, which tests worldMap
		// rather than the item list.
		ArrayList<ItemStack> worldItems = getWorldItems(p);
		
		int invSize = 54;
		int navigationItems = 2;
		
		int worldCount = worldItems.size();
		
		// Setup inventory
		Inventory worldsInv = Bukkit.createInventory(p, invSize, worldsInvTitle);
		
		if (worldMap.size() == 0 || page < 0){
			p.closeInventory();
			message("No worlds to travel!", true, p);
			return;
		}
		
		// Create inventory
		boolean finished = false;
		// Same paging as the warp menu: 52 worlds per page, index = slot + page * 52.
		for(int slot = 0; slot < invSize-navigationItems && finished == false; slot++){
			int index = slot+page*(invSize-navigationItems);
			if (index < worldCount){
				worldsInv.setItem(slot, worldItems.get(index));
			} else {
				finished = true;
			}
		}
		
		Material scrollItem = Material.matchMaterial(getConfig().getString("pageScrollItem"));
		if (scrollItem == null || scrollItem.equals(Material.AIR)){
			scrollItem = Material.ARROW;
		}
		
		// Add navigation buttons
		if (!finished){
			ItemStack nextPageItem = new ItemStack(scrollItem, page+2);
			ItemMeta im = nextPageItem.getItemMeta();
			im.setDisplayName(navItemNextName);
			nextPageItem.setItemMeta(im);
			
			worldsInv.setItem(invSize-1, nextPageItem);
		}
		if (page > 0){
			ItemStack prevPageItem = new ItemStack(scrollItem, page);
			ItemMeta im = prevPageItem.getItemMeta();
			im.setDisplayName(navItemPrevName);
			prevPageItem.setItemMeta(im);
			
			worldsInv.setItem(invSize-2, prevPageItem);
		}
		
		p.openInventory(worldsInv);
	}
	
	private void playerInv(Player p, int page){
		int invSize = 54;
		int navigationItems = 2;
		
		// Get all Players (in that world)
		ArrayList<Player> players = new ArrayList<Player>(getServer().getOnlinePlayers());
		// The requesting player is never offered as a target.
		players.remove(p);
		// With Multiverse, players count as local when their worlds map to the same Multiverse
		// world; without it, the Bukkit worlds are compared. A player whose world is unknown to
		// Multiverse sees nobody.
		if (getConfig().getBoolean("displayGlobalPlayers") == false){
			ArrayList<Player> localPlayers = new ArrayList<Player>();
			MultiverseCore mvc = getMultiverse();
			
			if (mvc == null){
				for (Player listedPlayer : players){
					if (p.getWorld().equals(listedPlayer.getWorld())){
						localPlayers.add(listedPlayer);
					}
				}
			} else {
				MVWorldManager manager = mvc.getMVWorldManager();
			    MultiverseWorld current = manager.getMVWorld(p.getWorld());
			    for(Player listedPlayer : players) {
			        if(current != null && current.equals(manager.getMVWorld(listedPlayer.getWorld()))){
			        	localPlayers.add(listedPlayer);
			        }
			    }
			}
			players = localPlayers;
		}
		
		int playerCount = players.size();
		// No candidates sends a message and opens no menu; the wording depends on whether the
		// search was server-wide.
		if (playerCount == 0){
			if (getConfig().getBoolean("displayGlobalPlayers")){
				message("Nobody found on this server!", true, p);
			} else {
				message("Nobody found in this world!", true, p);
			}
			return;
		}
		
		Inventory inv = Bukkit.createInventory(p, invSize, playerInvTitle);
		
		// Create inventory
		boolean finished = false;
		int index = 0;
		// Fifty-two heads per page, index = slot + page * 52, with previous and next in the last
		// two slots.
		for(int slot = 0; slot < invSize-navigationItems && finished == false; slot++){
			index = slot+page*(invSize-navigationItems);
			if (index < playerCount){
				ItemStack playerItem = createPlayerItemStack(players.get(index), p);
				inv.setItem(slot, playerItem);
			} else {
				finished = true;
			}
		}
		
		Material scrollItem = Material.matchMaterial(getConfig().getString("pageScrollItem"));
		if (scrollItem == null || scrollItem.equals(Material.AIR)){
			scrollItem = Material.ARROW;
		}
		
		// Add navigation buttons
		if (!finished){
			ItemStack nextPageItem = new ItemStack(scrollItem, page+2);
			ItemMeta im = nextPageItem.getItemMeta();
			im.setDisplayName(navItemNextName);
			nextPageItem.setItemMeta(im);
			
			inv.setItem(invSize-1, nextPageItem);
		}
		if (page > 0){
			ItemStack prevPageItem = new ItemStack(scrollItem, page);
			ItemMeta im = prevPageItem.getItemMeta();
			im.setDisplayName(navItemPrevName);
			prevPageItem.setItemMeta(im);
			
			inv.setItem(invSize-2, prevPageItem);
		}
		
		p.openInventory(inv);
	}
	
	private ArrayList<ItemStack> getWorldItems(Player p){
		// One item per registered world, in the HashMap's iteration order.
		ArrayList<ItemStack> worldItems = new ArrayList<ItemStack>();
		for (SuperluminalWorld sWorld : worldMap.values()){
			ItemStack is = sWorld.item;
			// A world with no item, or an AIR item, is shown as a spawner.
			if (is == null || is.getType().equals(Material.AIR)){
				is = new ItemStack(Material.MOB_SPAWNER);
			}
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(worldItemColor + sWorld.name);
			
			List<String> lore = new ArrayList<String>();
			MultiverseCore mvc = getMultiverse();
			if (mvc != null){
				MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(sWorld.mvWorldName);
				// Marks worlds whose Multiverse access permission the player lacks; worlds unknown
				// to Multiverse get no mark.
				if (mvWorld != null && !p.hasPermission(mvWorld.getAccessPermission())){
					lore.add("§4Access denied!");
				}
			}
			// A price line appears only when the world has a positive cost and an economy exists.
			if (sWorld.cost > 0 && economy != null){
				lore.add(economy.format(sWorld.cost));
			}
			im.setLore(lore);
			is.setItemMeta(im);
			worldItems.add(is);
		}
		return worldItems;
	}
	
	private ItemStack createPlayerItemStack(Player targetPlayer, Player requestPlayer){
		// The damage value taken from SkullType.PLAYER's ordinal selects the player-head variant
		// of SKULL_ITEM.
		ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short)SkullType.PLAYER.ordinal());
		SkullMeta meta = (SkullMeta)head.getItemMeta();
		meta.setOwner(targetPlayer.getName());
		// The click handler later strips the colour prefix from this name and looks the player up
		// by what remains.
		meta.setDisplayName(playerItemColor + targetPlayer.getName());
		ArrayList<String> lore  = new ArrayList<String>();
		
		int distance = calculateDistance(targetPlayer.getLocation(), requestPlayer);
		// A negative distance comes from calculateDistance when Multiverse is missing or cannot
		// place the world.
		if (distance < 0){
			lore.add("distance unknown");
		} else if (targetPlayer.getWorld().equals(requestPlayer.getWorld())){
			lore.add("distance: " + String.valueOf(distance) + " blocks");
		} else {
			lore.add("distance: " + String.valueOf(distance) + " blocks in world " + targetPlayer.getWorld().getName());
		}
		
		// Players with the cost-bypass permission see no price; others see it only when it is
		// positive and an economy exists.
		if (!requestPlayer.hasPermission(costBypassPermission)){
			double cost = getCostFromConfig("meetPlayerCost", requestPlayer, targetPlayer.getLocation());

			if (cost > 0 && economy != null){
				lore.add("cost: " + economy.format(cost));
			}
		}
		
		// Marks heads the viewer has already clicked, so a second click, which cancels the
		// request, is recognisable.
		if (meetRequestExists(targetPlayer, requestPlayer)){
			lore.add(ChatColor.GREEN + "request sent");
		}
		
		meta.setLore(lore);
		head.setItemMeta(meta);
		return head;
	}
	
	/**
	 * Fills and returns the meta it was given: the coloured warp name, a distance line, a price
	 * line and an access warning as they apply.
	 */
	private ItemMeta createWarpMeta(Warp w, Player p, ItemMeta emptyMeta){
		emptyMeta.setDisplayName(warpItemColor + w.name);
		ArrayList<String> lore  = new ArrayList<String>();
		if (w.loc != null){
			if (w.loc.getWorld().equals(p.getWorld())){
				int distance = (int) p.getLocation().distance(w.loc);
				lore.add("Distance: " + String.valueOf(distance) + " blocks");
			} else {
				// For another world the distance is measured from the warp to where a Multiverse
				// world teleport would land the player in that world.
				int distance = calculateDistance(w.loc, p);
				if (distance >= 0){
					lore.add("Distance:");
					lore.add(String.valueOf(distance) + " blocks in world " + w.loc.getWorld().getName());
				} else {
					lore.add("§4far away in " + w.loc.getWorld().getName());
				}
			}
		}
		
		if (w.cost != null && !w.cost.equals("") && !p.hasPermission(costBypassPermission)){
			if (economy != null){
				// Per-block price, e.g. 250 blocks times the default 0.1 gives 25; a zero price
				// adds no line, and a negative one comes from an unknown distance.
				if (w.cost.equals(costPerBlockSymbol)){ // let the price depend on the distance
					double cost = calculateDistance(w.loc, p) * getConfig().getDouble("costPerBlock", 0.1);
					if (cost > 0) lore.add("Cost: " + economy.format(cost));
					else if (cost < 0) lore.add("§4a wired cost error");
				} else {
					// A fixed cost that does not parse is cleared in memory, so the warp becomes
					// free from then on.
					try {
						double cost = Double.parseDouble(w.cost);
						lore.add("Cost: " + economy.format(cost));
					} catch (Exception e){
						message("The price of the warp " + w.name + " is crabbed, it is considered complimentary!", true, p);
						w.cost = "";
						lore.add("§4invalid cost");
					}
				}
			} else {
				lore.add("§7§ocost inactive");
			}
		}
		
		// Only warps with a non-empty permission can be denied; the check uses the
		// warpPermissionPrefix.
		if (w.permission != null && !w.permission.equals("") && !p.hasPermission(warpPermissionPrefix + w.permission)){
			lore.add("§4Access denied!");
		}
		
		emptyMeta.setLore(lore);
		return emptyMeta;
	}
	
	private boolean payWarp(Warp w, Player p){
		// Returns true to let warpTo teleport: no cost, the bypass permission or a missing economy
		// all mean free travel without withdrawing.
		if (w.cost == null || w.cost.equals("") || p.hasPermission(costBypassPermission) || economy == null) return true;
		double cost = 0;
		
		// Per-block pricing uses the absolute value of costPerBlock; 0.1 per block over 300 blocks
		// gives 30.
		if (w.cost.equals(costPerBlockSymbol)){
			cost = getConfig().getDouble("costPerBlock", 0.1);
			if (cost < 0) cost *= -1;
			cost *= calculateDistance(w.loc, p);
		} else {
			try {
				cost = Double.parseDouble(w.cost);
			} catch (NumberFormatException e){
				message("The price of the warp is crabbed, it is considered complimentary!", true, p);
				w.cost = "";
				// A broken fixed cost is cleared and the trip allowed rather than refused.
				return true; // So that the warp can not be aborted
			}
		}
		
		// A computed price of zero or less refuses the trip: with an unknown distance of -1 and
		// 0.1 per block the price is -0.1, so warpTo does not teleport.
		if (cost<=0) return false;
		
		EconomyResponse er = economy.withdrawPlayer(p, cost);
		if (er.transactionSuccess()){
			message("The teleport withdrew " + economy.format(cost) + "!", false, p);
			return true;
		} else {
			message("Failed to pay the warp fee! (" + er.errorMessage + ")", true, p);
			return false;
		}
	}
	
	private void warpTo(Player p, Warp w){
		// Checks run in this order so a player is charged only after the target is reachable and
		// the warp permission is held; the menu closes whatever the outcome.
		if (playerMayTeleport(p, w.loc, w.name)){	
			if (!w.permission.equals("") && !p.hasPermission(warpPermissionPrefix + w.permission)){
				message("You don't have the permission to warp to " + w.name + "!", true, p);
				
			} else if (payWarp(w, p)){
				teleportPlayer(p, w.loc);	
			}
						
		}
		p.closeInventory();
	}
	
	
	
	
	
	private SuperluminalWorld getCurrentSWorld(Player p){
		// Maps the player's Bukkit world to its Multiverse world, then scans the registered worlds
		// for one with that Multiverse name; every failure messages the player and returns null,
		// so callers only test for null.
		MultiverseCore mvc = getMultiverse();
		if (mvc != null){
			MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
			if (mvWorld != null){
				// find corresponding world
				for (SuperluminalWorld sWorld : worldMap.values()){
					if (sWorld.mvWorldName.equals(mvWorld.getName())){
						return sWorld;
					}
				}
				message("Your current world is not known to superluminal! Try /addworld", true, p);
				return null;
			}
			message("I could not locate this world in Multiverse!", true, p);
			return null;
		}
		message("I could not locate Multiverse!", true, p);
		return null;
	}
	
	private MultiverseCore getMultiverse(){
		// Looked up on every call, so Multiverse being enabled or disabled later is noticed;
		// anything registered under that name that is not a MultiverseCore counts as missing.
		if (getServer().getPluginManager().isPluginEnabled("Multiverse-Core")){
			Plugin multiverse = getServer().getPluginManager().getPlugin("Multiverse-Core");
			if (multiverse instanceof MultiverseCore){
				return (MultiverseCore) multiverse;
			}
		}
		return null;
	}
	
	
	// World editing commands
	
	private void addworldCmd(String[] args, Player p){
		// Registers the player's current world, which must already be a Multiverse world.
		MultiverseCore mvc = getMultiverse();
		if (mvc != null){
			if (mvc.getMVWorldManager().isMVWorld(p.getWorld())){
				MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
				
				String mvWorldName = mvWorld.getName();
				// A Multiverse world may be registered only once, whatever display name it has.
				for (SuperluminalWorld w : worldMap.values()){
					if (mvWorldName.equals(w.mvWorldName)){
						message("This world is already known to superluminal as " + w.name + "!", true, p);
						return;
					}
				}
				
				SuperluminalWorld sWorld = new SuperluminalWorld();
				sWorld.mvWorldName = mvWorldName;
				
				// The name is the first argument, already lowercased, or else the Multiverse alias
				// as it stands; put replaces any registered world with the same display name.
				if (args.length > 0){
					sWorld.name = args[0];
				} else {
					sWorld.name = mvWorld.getAlias();
				}
				
				worldMap.put(sWorld.name, sWorld);
				message("Saved the current world as " + sWorld.name, false, p);
			} else {
				message("Your world must be assigned to multiverse at first!", true, p);
			}
		} else {
			message("This function requires Multiverse!", true, p);
		}
	}
	
	private void delworldCmd(Player p, String[] args){
		// With an argument the world is removed by display name; without one the player's current
		// Multiverse world is looked up among the registered worlds.
		if (args.length > 0){
			if (worldMap.containsKey(args[0])){
				worldMap.remove(args[0]);
				message("The world " + args[0] + " will no longer appear in superluminal", false, p);
			} else {
				message("No need to delete the world " + args[0], false, p);
			}
		} else {
			MultiverseCore mvc = getMultiverse();
			if (mvc != null){
				MultiverseWorld currentMVWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
				if (currentMVWorld != null){
					for (SuperluminalWorld sWorld : worldMap.values()){
						if (currentMVWorld.getName().equals(sWorld.mvWorldName)){
							// Removing from the map during iteration over its values is followed
							// at once by return, so the loop never advances past the change.
							worldMap.remove(sWorld.name);
							message("Removed this world from superluminal!", false, p);
							return;
						}
					}
					message("Your current world was not listed in superluminal!", false, p);
				} else {
					message("Your current world could not be found in Multiverse!", true, p);
				}
				
			} else {
				message("You need MultiverseCore to use this command without parameter!", true, p);
			}
		}
	}
	
	private void editworldCmd(Player p, String[] args){
		if (args.length > 0){
			// Renaming re-keys the map: the old key is removed, the name changed and the entry put
			// under the new key; a name already in use, including the same one, is refused.
			if (args[0].equals("name")){
				if (args.length>1){
					SuperluminalWorld sWorld = getCurrentSWorld(p);
					if (sWorld != null){
						if (!worldMap.containsKey(args[1])){
							worldMap.remove(sWorld.name);
							sWorld.name = args[1];
							worldMap.put(args[1], sWorld);
							message("This world will now be labeled " + args[1], false, p);
						} else {
							message("There already exists a world with that name!", true, p);
						}
					}
				} else {
					message("Please type in the new name!", true, p);
				}
			} else if (args[0].equals("item")){
				SuperluminalWorld sWorld = getCurrentSWorld(p);
				if (sWorld != null){
					if (args.length>1){
						// An item type may come with a damage value; a damage that does not parse
						// is reported but the item is still set, without damage.
						Material m = Material.matchMaterial(args[1]);
						if (m != null && m != Material.AIR){
							ItemStack is = new ItemStack(m, 1);
							
							if (args.length>2){
								try {
									short damage = Short.parseShort(args[2]);
									is.setDurability(damage);
								} catch (NumberFormatException e) {
									message("The damage data must be a short number!", true, p);
								}
							}
							
							sWorld.item = is;
							worldMap.put(sWorld.name, sWorld);
							
							message("Updated the item of this world!", false, p);
						} else {
							message("Invalid item type!", true, p);
						}
					} else {
						// Without a type the main-hand item is copied with its amount set to 1; an
						// empty hand is refused.
						ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
						if (is.getType() != Material.AIR){
							is.setAmount(1);
							sWorld.item = is;
							worldMap.put(sWorld.name, sWorld);
							message("Updated the item of this world!", false, p);
						} else {
							message("You must hold an Item in your main hand or enter the type (and damage)!", true, p);
						}
					}
				} else {
					message("Your current world was not found in superluminal! Try /addworld", true, p);
				} 
				
			} else {
				message("The fist parameter must be §oitem§r§4 or §oname§r§4!", true, p);
			}
		} else {
			message("That's the way to edit this world:\n"
					+ " /editworld name [newname]\n"
					+ " /editworld item\n"
					+ " /editworld item [itemtype] [itemdamage]", true, p);
		}
	}
	
	
	// Warp and group commands
	
	private void setwarpCmd(Player p, String[] args){
		// The warp targets the player's current position; its name is the first argument,
		// lowercased by onCommand.
		if (args.length>0){
			if (warpList.containsKey(args[0])){
				message("There already exists a warp with that name!", true, p);
			} else {
				Warp w = new Warp(p.getLocation(), args[0]);
				// An optional second argument puts the warp in a group, adding the group to the
				// list when new.
				if (args.length>1){
					w.group = args[1];
					if (!warpGroupList.contains(w.group)) warpGroupList.add(w.group);
				}
				
				// The warp's item starts as the configured default material, or an ender pearl
				// when that is unknown or AIR.
				Material mat = Material.matchMaterial(getConfig().getString("defaultWarpItem"));
				if (mat != null && mat != Material.AIR){
					w.item = new ItemStack(mat);
				} else {
					w.item = new ItemStack(Material.ENDER_PEARL);
				}
				
				// With setHandItemWithWarp on, a non-empty main-hand item, set to one, takes
				// priority over the default.
				if (getConfig().getBoolean("setHandItemWithWarp") == true){
					ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
					is.setAmount(1);
					if (is != null && is.getType() != Material.AIR){ // give priority to the item in your hand
						w.item = is;
					}
				}
				
				warpList.put(w.name, w);
				message("Created new Warp!", false, p);
			}
		} else {
			message("Please name the warp!", true, p);
		}
	}
	
	private void editwarpCmd(Player p, Command cmd, String[] args){
		// Expects a warp name and a subcommand; an unknown subcommand does nothing and sends no
		// message.
		if (args.length>1){
			if (warpList.containsKey(args[0])){
				Warp w = warpList.get(args[0]);
				if (args[1].equals("name")){
					if (args.length > 2 && warpList.containsKey(args[2])){
						message("There already exists a warp with that name!", true, p);
					} else if (args.length > 2){
						// The warp is re-keyed under its new name.
						w.name = args[2];
						warpList.remove(args[0]);
						warpList.put(args[2], w);
						message("Changed warp name!", false, p);
					} else {
						message("What should the new name be?", true, p);
					}
				} else if (args[1].equals("group")){
					// Assigning a group only adds the new name to warpGroupList; the list is
					// recomputed from all warps only in the clearing branch below.
					if (args.length > 2){
						w.group = args[2];
						if (!warpGroupList.contains(args[2])){
							warpGroupList.add(args[2]);
							message("Added warp to new group!", false, p);
						} else {
							message("Updated warp group!", false, p);
						}
					} else {
						if (w.group.isEmpty()){
							message("What should the new group be?", true, p);
						} else {
							w.group = "";
							message("Isolated warp from group.", false, p);
						}

						// renew the group list
						warpGroupList = new ArrayList<String>();
						for (Warp warp : warpList.values()){
							if (!warp.group.equals("") && !warpGroupList.contains(warp.group)){
								warpGroupList.add(warp.group);
							}
						}
					}
				} else if (args[1].equals("pos")){
					// The warp moves to where the player stands now.
					w.loc = p.getLocation();
					message("The warp will now target your location!", false, p);
				} else if (args[1].equals("item")){
					if (args.length > 2){
						Material m = Material.matchMaterial(args[2]);
						if (m != null && m != Material.AIR){
							ItemStack is = new ItemStack(m, 1);
							// A damage value that does not parse is reported, but the item is
							// still set without it.
							if (args.length>3){
								try {
									short damage = Short.parseShort(args[3]);
									is.setDurability(damage);
								} catch (NumberFormatException e){
									message("The damage data must be a short number!", true, p);
								}
							}
							w.item = is;
							message("Updated the item of the warp " + w.name + "!", false, p);
						} else {
							message("Invalid item type!", true, p);
						}
					} else {
						ItemStack hand = p.getInventory().getItemInMainHand();
						if (hand != null && hand.getType() != Material.AIR){
							w.item = new ItemStack(hand);
							w.item.setAmount(1);
							message("Adjusted the item of the warp " + w.name + "!", false, p);
						} else {
							message("Please take the item in your main hand or type the material (and durability)!", true, p);
						}
					}
				} else if (args[1].equals("perm")){
					if (args.length > 2){
						// Only lowercase letters and digits pass; since onCommand already
						// lowercased the input, typing VIP stores vip.
						if (args[2].matches("[a-z0-9]+")){
							w.permission = args[2].toLowerCase();
							message("Updated permission!", false, p);
						} else {
							message("The permission may only contain letters and decimals!", true, p);
						}
					} else {
						message("Please name the permission! (without prefix)", true, p);
					}
				} else if (args[1].equals("cost")){
					if (args.length > 2){
						if (args[2].equals(costPerBlockSymbol)){
							w.cost = args[2];
							message("The warp " + w.name + " will now be charged per block.", false, p);
						} else {
							boolean success = true;
							// A decimal comma becomes a point, so 2,5 is parsed and stored as 2.5.
							args[2] = args[2].toLowerCase().replace(',', '.'); // decimal comma to decimal point for parsing
							double cost = -1;
							try {
							    cost = Double.parseDouble(args[2]);
							    // Positive amounts are stored as typed, zero clears the cost so
							    // the warp is free, and negative or unparsable input only prints
							    // the usage message.
							    if (cost > 0){
									w.cost = args[2];
								} else if (cost == 0){
									w.cost = "";
									message("The warp " + w.name + " will be now for free!", false, p);
								} else {
									success = false;
								}
							} catch (NumberFormatException e) {
							    success = false;
							}
							
							if (!success){
								message("Please specify the amount to price the warp (no currency symbol, at least zero)"
									 + " or type % calculate the price in real-time based on the distance to skip.", true, p);
							} else if (cost > 0){
								message("The warp " + w.name + " will cost now " + (economy != null ? economy.format(cost) : String.valueOf(cost)), false, p);
							}
						}
					} else {
						// Omitting the amount makes the warp free.
						w.cost = "";
						message("The warp " + w.name + " will be now for free!", false, p);
					}
				}
				
			} else {
				message("I do not remember this warp...", true, p);
			}
			
		} else {
			message("What shall I do without target nor purpose?", true, p);
			// Prints the usage text declared for the editwarp command.
			p.sendMessage(getCommand("editwarp").getUsage());
		}
	}
	
	private void delwarpCmd(Player p, String[] args){
		// Deletes the warp, then drops its group from the list when no remaining warp belongs to
		// it, e.g. deleting the last warp of mines also removes mines.
		if (args.length>0 && warpList.containsKey(args[0])){
			String group = warpList.get(args[0]).group;
			warpList.remove(args[0]);
			message("Deleted warp " + args[0] + "!", false, p);
			
			// delete group if empty
			for (Warp w : warpList.values()){
				if (w.group.equalsIgnoreCase(group)){
					return;
				}
			}
			warpGroupList.remove(group);
			message("The group " + group + " vanished, it is empty!", false, p);
			
		} else {
			message("No need to delete this warp!", true, p);
		}
	}
	
	private void editwgroupCmd(String[] args, Player p){
		if (args.length > 0){
			// The group must already be listed; the subcommands below act on every warp whose
			// group matches it, ignoring case.
			if (warpGroupList.contains(args[0].toLowerCase())){
				if (args.length > 1){
					if (args[1].equals("name")){
						if (args.length > 2){
							// Every warp of the old group moves to the new name; when that name is
							// already listed the two groups are merged, otherwise it is added as a
							// new group.
							for (Warp w : warpList.values()){
								if (w.group.equalsIgnoreCase(args[0])){
									w.group = args[2];
								}
							}
							warpGroupList.remove(args[0]);
							
							if (warpGroupList.contains(args[2])){
								message("Merged group " + args[0] + " into group " + args[2] + "!", false, p);
							} else {
								warpGroupList.add(args[2].toLowerCase());
								message("Renamed group!", false, p);
							}
						} else {
							message("Your creativity is in demand! We need a cool name for the warp!", true, p);
						}
					} else if (args[1].equals("cost")){
						if (args.length > 2){
							// Cost input follows editwarp: the per-block symbol, zero meaning
							// free, or a positive amount with a comma allowed as the decimal mark;
							// a negative or unparsable value sets nothing.
							String newCost = args[2].replace(',', '.');
							
							boolean success = false;
							if (newCost.equals(costPerBlockSymbol)){
								success = true;
								message("All warps in the group " + args[0] + " will be now charged per block.", false, p);
								
							} else {
								try{
								    double cost = Double.parseDouble(newCost);
								    if (cost == 0){
								    	newCost = "";
										message("All warps in the group " + args[0] + " will be now complimentary!", false, p);
										success = true;
									} else if (cost > 0){
										message("All warps in the group " + args[0] + " will now cost " + (economy != null ? economy.format(cost) : String.valueOf(cost)), false, p);
										success = true;
									}
								} catch (NumberFormatException e){}
							}
							
							// Apply new cost
							if (success == true){
								for (Warp w : warpList.values()){
									if (w.group.equalsIgnoreCase(args[0])){
										w.cost = newCost;
									}
								}
							} else {
								message("Please specify the amount to price the warps (no currency symbol) or type % calculate the price in real-time based on the distance to skip", true, p);
							}
							
						} else {
							// Omitting the amount clears the cost of the group's warps, matched
							// here with case-sensitive equals.
							for (Warp w : warpList.values()){
								if (w.group.equals(args[0])){
									w.cost = "";
								}
							}
							message("All warps in the group " + args[0] + " will be now complimentary!", false, p);
						}
					} else if (args[1].equals("perm")){
						if (args.length > 2){
							String input = args[2].toLowerCase();
							// The same letters-and-digits rule as for a single warp; the
							// permission goes to every warp of the group.
							if (input.matches("[a-z0-9]+")){
								for (Warp w : warpList.values()){
									if (w.group.equalsIgnoreCase(args[0])){
										w.permission = input;
										warpList.put(w.name, w);
									}
								}
								message("Updated permissions!", false, p);
							} else {
								message("The permission may only contain letters and decimals!", true, p);
							}
						} else {
							message("Please name the permission! (without prefix)", true, p);
						}
					} else if (args[1].equals("item")){
						if (args.length > 2){
							Material m = Material.matchMaterial(args[2]);
							if (m != null && m != Material.AIR){
								// One ItemStack object is assigned to every warp of the group; the
								// menus build new stacks from w.item before setting names, so it
								// is not renamed through them.
								ItemStack is = new ItemStack(m, 1);
								if (args.length > 3){
									try {
										is.setDurability(Short.parseShort(args[3]));
									} catch (Exception e){
										message("The item damage must be a short number!", true, p);
									}
								}
								
								for (Warp w : warpList.values()){
									if (w.group.equalsIgnoreCase(args[0])){
										w.item = is;
										warpList.put(w.name, w);
									}
								}
								message("Updated warp items!", false, p);
							} else {
								message("Invalid item name!", true, p);
							}
						} else {
							// With no type, each warp gets its own copy of the main-hand item, set
							// to one.
							ItemStack is = p.getInventory().getItemInMainHand();
							if (is != null && is.getType() != Material.AIR){
								for (Warp w : warpList.values()){
									if (w.group.equalsIgnoreCase(args[0])){
										w.item = new ItemStack(is);
										w.item.setAmount(1);
										warpList.put(w.name, w);
									}
								}
								message("Updated warp items!", false, p);
							} else {
								message("Invalid Item!", true, p);
							}
						}
					}
					
				} else {
					message("usage: /editwgroup [name] [cost|name|perm] ...", true, p);
				}
			} else {
				message("This warp group does not exist!", true, p);
			}
		} else {
			message("usage: /editwgroup [name] [cost|name|perm] ...", true, p);
		}
	}
	
	private void delwgroupCmd(String[] args, Player p){
		if (args.length > 0){
			if (warpGroupList.contains(args[0])){
				// The group is dropped from the list only by the two valid forms, so an invalid
				// second argument leaves it in place.
				if (args.length > 1){
					// delwarps removes the group and every warp in it; the values are copied into
					// a list first, because removing from warpList while iterating its values view
					// would throw ConcurrentModificationException.
					if (args[1].equals("delwarps")){
						warpGroupList.remove(args[0]);
						ArrayList<Warp> allWarps = new ArrayList<Warp>(warpList.values());
						for (Warp w : allWarps){
							if (w.group.equalsIgnoreCase(args[0])){
								warpList.remove(w.name);
							}
						}
						message("Removed the group " + args[0] + " with all its warps!", false, p);
					} else {
						message("The second parameter con only be 'delwarps'", true, p);
					}
				} else {
					// Without a second argument only the group goes; its warps stay and become
					// groupless.
					warpGroupList.remove(args[0]);
					for (Warp w : warpList.values()){
						if (w.group.equalsIgnoreCase(args[0])){
							w.group = "";
							warpList.put(w.name, w);
						}
					}
					message("Removed the group " + args[0] + ", warps are straying around.", false, p);
				}
			} else {
				message("This group does not exist!", true, p);
			}
		} else {
			message("Please name the group to delete and add §odelwarps§r§4 if you want to delete the warps in it!", true, p);
		}
	}
	
	/////// Meet command
	
	private boolean playerMayTeleport(Player p, Location loc, String target){
		// Only checks whether a target is reachable; it neither charges nor teleports. A null
		// location means the target could not be found.
		if (loc == null){
			message("Failed to locate " + target + "!", true, p);
			return false;
		}
		
		// Same-world targets are always allowed; another world needs Multiverse, a Multiverse
		// world, and permission to enter an exact-location destination at the target's
		// coordinates.
		if (!loc.getWorld().equals(p.getWorld())){
			MultiverseCore mvc = getMultiverse();
			if (mvc == null){
				message("You need multiverse to reach " + target + "!", true, p);
				return false;
			} else {
				MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(loc.getWorld());
				if (mvWorld == null){
					message("Failed to locate " + target + " in the world " + loc.getWorld().getName() + " within Multiverse!", true, p);
					return false;
				}
				MVDestination mvDestination = mvc.getDestFactory().getDestination("e:" +
					mvWorld.getName() + ":" + String.valueOf(loc.getX()) + "," + String.valueOf(loc.getY()) + "," + String.valueOf(loc.getZ()));
				if (!mvc.getMVPerms().canEnterDestination(p, mvDestination)){
					// I am afraid you are not authorized
					message("You may not teleport to " + target + " in world " + mvWorld.getAlias() + "!", true, p);
					return false;
				}
			}
		}
		return true;
	}
	
	private void teleportPlayer(Player p, Location loc){
		// The start location is kept only for the sounds; the /back target is recorded separately
		// by onPlayerTeleport.
		Location fromLocation = p.getLocation();
		MultiverseCore mvc = getMultiverse();
		// Multiverse's safe teleporter is tried first; without Multiverse, or with any result
		// other than SUCCESS, a plain teleport is used.
		if (mvc == null || mvc.getSafeTTeleporter().safelyTeleport(getServer().getConsoleSender(), p, loc, true) 
				!= TeleportResult.SUCCESS) {
			
			p.teleport(loc);
		}
		playTeleportSound(p, fromLocation);
	}
	
	private void playTeleportSound(Player p, Location fromLocation){
		// Sounds play only when enabled in the config, the player lacks superluminal.silenttp, and
		// the player actually moved.
		if  (getConfig().getBoolean("playTeleportSound", false) 
				&& !p.hasPermission("superluminal.silenttp") 
				&& !p.getLocation().equals(fromLocation)){
			
			Sound takeoffSound = null;
			Sound landingSound = null;
			int random;
			// Operators draw a takeoff index from 0 to 7 and a landing index from 0 to 6; other
			// players only from 0 to 4 and 0 to 3.
			if (p.isOp()){
				random = (int)(Math.random()*8);
			} else {
				random = (int)(Math.random()*5);
			}
					
			switch (random){
			case 0:
				takeoffSound = Sound.ENTITY_FIREWORK_LAUNCH;
				break;
			case 1:
				takeoffSound = Sound.ENTITY_ENDERDRAGON_FLAP;
				break;
			case 2: 
				takeoffSound = Sound.ENTITY_ARROW_SHOOT;
				break;
			case 3:
				takeoffSound = Sound.ENTITY_TNT_PRIMED;
				break;
			case 4:
				takeoffSound = Sound.ENTITY_EGG_THROW;
				break;
			case 5:
				takeoffSound = Sound.ENTITY_ENDERPEARL_THROW;
				break;
			case 6:
				takeoffSound = Sound.ENTITY_LIGHTNING_IMPACT;
				break;
			case 7:
				takeoffSound = Sound.ENTITY_TNT_PRIMED;
				break;
			case 8:
				takeoffSound = Sound.ENTITY_SPIDER_STEP;
				break;
			}
			
			if (p.isOp()){
				random = (int)(Math.random()*7);
			} else {
				random = (int)(Math.random()*4);
			}
			
			switch (random){
			case 0:
				landingSound = Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED;
				break;
			case 1:
				landingSound = Sound.ENTITY_ENDERMEN_TELEPORT;
				break;
			case 2: 
				landingSound = Sound.ENTITY_ARROW_HIT;
				break;
			case 3:
				landingSound = Sound.ENTITY_CHICKEN_EGG;
				break;
			case 4:
				landingSound = Sound.ENTITY_MAGMACUBE_JUMP;
				break;
			case 5:
				landingSound = Sound.ENTITY_GHAST_SHOOT;
				break;
			case 6:
				landingSound = Sound.ENTITY_FIREWORK_LARGE_BLAST_FAR;
				break;
			case 7:
				landingSound = Sound.ENTITY_WITHER_SPAWN;
				break;
			}
			
			// The landing sound plays at the new position and the takeoff sound at the spot left
			// behind, in that spot's world.
			p.getWorld().playSound(p.getLocation(), landingSound, 1, 1);
			fromLocation.getWorld().playSound(fromLocation, takeoffSound, 1, 1);
		}
	}
	
	private boolean meetRequestExists(Player targetPlayer, Player requestPlayer){
		// True only when the target has a pending request from this requester.
		ArrayList<Player> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer);
		return requestingPlayers != null && requestingPlayers.contains(requestPlayer);
	}
	
	private boolean payMeetPlayer(Player requestPlayer, Player targetPlayer){
		// Returns false only when a withdrawal fails; the bypass permission or a missing economy
		// makes the meet free.
		if (economy != null && !requestPlayer.hasPermission(costBypassPermission)){
			double cost = getCostFromConfig("meetPlayerCost", requestPlayer, targetPlayer.getLocation());
			
			// The -0.5 marker from getCostFromConfig means the configured price did not parse; the
			// meet is then free with a warning.
			if (cost == -0.5) {
				message("The price to meet a player is crabbed, it is considered complimentary!", true, requestPlayer);
			} else if (cost >= 0){
				EconomyResponse er = economy.withdrawPlayer(requestPlayer, cost);
				if (!er.transactionSuccess()){
					message("Failed to pay the teleport fee! (" + er.errorMessage + ")", true, requestPlayer);
					return false;
				} else {
					message("The teleport withdrew " + economy.format(cost) + "!", false, requestPlayer);
				}
			}
		}
		return true;
	}

	private void meetPlayer(Player requestPlayer, Player targetPlayer){
		
		// Clicking a head toggles: a second click on the same player cancels the pending request
		// and tells both sides.
		if (requestPlayer.equals(targetPlayer)){
			Main.message("You do not need to teleport to yourself!", true, requestPlayer);
		} else if (meetRequestExists(targetPlayer, requestPlayer)){
			// remove the request
			removeMeetRequest(requestPlayer, targetPlayer);
			message(requestPlayer.getName() + " wants no longer to meet you.", false, targetPlayer);
			message("You canceled your request to " + targetPlayer.getName(), false, requestPlayer);
		} else if (requestPlayer.hasPermission("superluminal.norequest")){
			if (playerMayTeleport(requestPlayer, targetPlayer.getLocation(), targetPlayer.getName())){
				if (payMeetPlayer(requestPlayer, targetPlayer)){
					teleportPlayer(requestPlayer, targetPlayer.getLocation());
				}
			}
		} else {
			// Update the request list
			ArrayList<Player> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer);
			if (requestingPlayers == null){
				requestingPlayers = new ArrayList<Player>();
			}
			// No duplicate check is needed here, since an existing request takes the cancel branch
			// above.
			requestingPlayers.add(requestPlayer);
			meetRequestsToTargetPlayers.put(targetPlayer, requestingPlayers);
			
			// construct json message
			String jsonRequestMessage =
			"["
			+ "{\"text\":\"May \",\"color\":\"dark_aqua\"},"
			+ "{\"text\":\"";
			jsonRequestMessage+=requestPlayer.getName();
			jsonRequestMessage+="\",\"bold\":true,\"color\":\"aqua\"},"
			+ "{\"text\":\" teleport to you?\",\"color\":\"dark_aqua\"},"
			+ "{\"text\":\" \"},"
			+ "{\"text\":\"yes\",\"bold\":true,\"italic\":true,\"color\":\"green\","
			+ "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
			jsonRequestMessage+="/meet yes " + requestPlayer.getName();
			jsonRequestMessage+="\"},"
			+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click to accept!\"}},"
			+ "{\"text\":\" | \"},"
			+ "{\"text\":\"no\",\"bold\":true,\"italic\":true,\"color\":\"dark_red\","
			+ "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
			jsonRequestMessage+="/meet no " + requestPlayer.getName();
			jsonRequestMessage+="\"},"
			+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click to decline!\"}}"
			+ "]";
			
			sendJsonMessage(jsonRequestMessage, targetPlayer);
			message(targetPlayer.getName() + " recieved a meet request!", false, requestPlayer);
			// Each new request gets its own timeout, started after the message is sent.
			startMeetRequestTimeout(requestPlayer, targetPlayer);
		}
	}
	
	private void removeMeetRequest(Player requestPlayer, Player targetPlayer){
		// Removes the requester if present; the target's list, possibly empty, is always put back,
		// so the key stays in the map.
		ArrayList<Player> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer);
		if (requestingPlayers == null){
			requestingPlayers = new ArrayList<Player>();
		} else {
			requestingPlayers.remove(requestPlayer);
		}
		meetRequestsToTargetPlayers.put(targetPlayer, requestingPlayers);
	}
	
	private void startMeetRequestTimeout(Player requestPlayer, Player targetPlayer){
		// The delay is given in seconds and converted at 20 ticks per second, e.g. 120 seconds is
		// 2400 ticks; zero or less schedules nothing, so the request waits until answered or
		// cancelled.
		long delayInSeconds = getConfig().getInt("meetRequestTimeout", 120);
		if (delayInSeconds > 0) getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
	    	@Override
	    	public void run(){
	    	  // Runs on the main server thread and acts only if the request is still pending.
	    	  if (meetRequestExists(targetPlayer, requestPlayer)){
	    		  Main.message(targetPlayer.getName() + " didn't answered your meet request!", true, requestPlayer);
	    		  removeMeetRequest(requestPlayer, targetPlayer);
	    	  }
	    	}
		}, 20 * delayInSeconds);
	}
	
	private void meetRequestAnswer(Player targetPlayer, String[] args ){
		// args[1] is the requester's name, lowercased by onCommand; Bukkit.getPlayer matches names
		// ignoring case.
		Player requestPlayer = Bukkit.getPlayer(args[1]);
		if (requestPlayer != null){
			// Check if the targetPlayer accepts a request
			if (meetRequestsToTargetPlayers.get(targetPlayer) != null && meetRequestsToTargetPlayers.get(targetPlayer).contains(requestPlayer)){
				if (args[0].equals("no")){
					removeMeetRequest(requestPlayer, targetPlayer);
					message(targetPlayer.getName() + " declined your request!", true, requestPlayer);
					message(requestPlayer.getName() + " will not teleport to you.", false, targetPlayer);
				} else if (playerMayTeleport(requestPlayer, targetPlayer.getLocation(), targetPlayer.getName())){
					if (payMeetPlayer(requestPlayer, targetPlayer)){
						teleportPlayer(requestPlayer, targetPlayer.getLocation());
						message(args[1] + " arrived now!", false, targetPlayer);
					} else {
						message(args[1] + " failed to pay the teleport!", true, targetPlayer);
					}
				} else {
					message(args[1] + " may not access your location!", true, targetPlayer);
				}
			} else {
				message(args[1] + " does no request to meet you!", true, targetPlayer);
			}
			// Every case with a found player ends by removing the request, so one answer settles
			// it.
			removeMeetRequest(requestPlayer, targetPlayer);
		} else {
			message("The Player " + args[1] + " couldn't be found on the server!", true, targetPlayer);
		}
	}
	
	// Back command
	
	private void backCmd(Player p){
		// The target is the location left on the player's last COMMAND or PLUGIN teleport.
		Location lastLocation = teleportUndoTarget.get(p);
		if (lastLocation == null){
			message("Unable to find your previous location!", true, p);
			
		} else if (playerMayTeleport(p, lastLocation, "your previous location")){
			// Bypass or no economy means a free jump without the pay menu.
			if (p.hasPermission(costBypassPermission) || economy == null){
				teleportPlayer(p, lastLocation);
				
			} else {
				double cost = getCostFromConfig("backCost", p, lastLocation);
				// An invalid or zero cost, or one of an unknown distance, makes the jump free, without
				// the pay menu.
				if (cost == -0.5){
					message("The price to jump to your last location is crabbed, it is considered complimentary!", true, p);
				}
				// A positive price opens a hopper menu instead of paying at once; payment happens
				// only when the emerald is clicked.
				if (cost <= 0){
					teleportPlayer(p, lastLocation);
				} else {
					// prepare the inventory
					Inventory inv = Bukkit.createInventory(p, InventoryType.HOPPER, backInvTitle);
					ItemStack payItem = new ItemStack(Material.EMERALD);
					ItemMeta meta = payItem.getItemMeta();
					meta.setDisplayName(payBackItemPrefix + economy.format(cost));
					ArrayList<String> lore = new ArrayList<String>();
					lore.add("to undo your last");
					lore.add("teleportation!");
					lore.add("§odistance: " + calculateDistance(lastLocation, p));
					meta.setLore(lore);
					payItem.setItemMeta(meta);
					
					// The hopper's five slots run 0 to 4, so slot 2 centres the pay item.
					inv.setItem(2, payItem);
					
					p.openInventory(inv);
				}
			}
		}
	}
	
	/**
	 * Recomputes the price when the emerald is clicked, so it can differ from the price shown if
	 * the player moved meanwhile; withdraws and teleports only for a positive price and an
	 * existing economy.
	 */
	private void payAndUndoTeleport(Player p){
		Location lastLocation = teleportUndoTarget.get(p);
		if (lastLocation != null && economy != null){
			double cost = getCostFromConfig("backCost", p, lastLocation);
			if (cost > 0){
				EconomyResponse response = economy.withdrawPlayer(p, cost);
				if (response.transactionSuccess()){
					Main.message("The teleport withdrew " + economy.format(cost), false, p);
					teleportPlayer(p, lastLocation);
				} else {
					Main.message("Failed to pay the teleport fee! (" + response.errorMessage + ")", true, p);
				}
			}
		}
	}
	
	
	/////  misc
	
	private int calculateDistance(Location target, Player p){
		// Same world gives the straight-line distance truncated to whole blocks, e.g. 12.9 becomes
		// 12.
		if (p.getLocation().getWorld().equals(target.getWorld())){
			return (int)p.getLocation().distance(target);
		} 
		
		// Across worlds, -1 means Multiverse is missing and -2 that the world or its landing spot
		// could not be found; callers treat any negative value as an unknown distance.
		MultiverseCore mvc = getMultiverse();
		if (mvc == null){
			message("Failed to find the Multiverse-Core plugin!", true);
			return-1;
		}
		
		MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(target.getWorld());
		if (mvWorld != null){
			WorldDestination remoteDestination = new WorldDestination();
			remoteDestination.setDestination(mvc, mvWorld.getName());
			Location spawnLoc = remoteDestination.getLocation(p);
			// Otherwise the result is the distance from the target to where Multiverse would land
			// the player in the target's world.
			if (spawnLoc != null) return (int) target.distance(spawnLoc);
		}
		
		message("Failed to locate warp target in the world " + target.getWorld().getName() + " within Multiverse!", true);
		return -2;
	}
	
	private double getCostFromConfig(String path, Player p, Location targetLoc){
		// Reads a price setting: the per-block symbol gives distance times the absolute
		// costPerBlock, anything else must parse as a number. With % and 400 blocks at 0.1 the
		// result is 40; 5 gives 5; text that does not parse gives -0.5.
		String costString = getConfig().getString(path, "0");
		double cost;
		if (costString.equals(costPerBlockSymbol)){
			cost = calculateDistance(targetLoc, p);
			// A negative distance is returned unscaled, so callers still see -1 or -2 rather than
			// a scaled value.
			if (cost >= 0){
				cost *= Math.abs(getConfig().getDouble("costPerBlock", 0.1));
			}
		} else {
			try {
				cost = Double.parseDouble(costString);
			} catch (NumberFormatException e){
				cost = -0.5; // marks an invalid cost in the config
			}
		}
		return cost;
	}
	
	
	// Listener class
	private class EventListener implements Listener{
		
		@EventHandler
		public void onInvClick(InventoryClickEvent e){
			// The clicked inventory is used rather than the open top one, so clicks in the
			// player's own inventory fall through to the final return and are left alone.
			Inventory inv = e.getClickedInventory();
			Player p = (Player) e.getWhoClicked();
			ItemStack is = e.getCurrentItem();
			
			if (inv == null || is == null) return;
			if (p == null) return;
			// Items without meta carry no display name and are ignored.
			if (!is.hasItemMeta()) return;
			
			String invName = inv.getName();
			String itemName = is.getItemMeta().getDisplayName();

			if (invName.equals(warpsInvTitle)){
				// Navigation items open the page stored in their stack size minus one.
				if (itemName.equals(navItemNextName) || itemName.equals(navItemPrevName)){
					warpInv(p,is.getAmount()-1);
				} else if (itemName.startsWith(warpGroupItemColor)){
					// The display name is lowercased before the colour prefix is cut off, matching
					// the lowercase names stored by commands; e.g. §6mines gives mines, which must
					// be a listed group.
					String groupName = itemName.toLowerCase().substring(warpGroupItemColor.length());
					if (warpGroupList.contains(groupName)){
						warpGroupInv(p, 0, groupName);
					}
				} else if (itemName.startsWith(warpItemColor)){
					String warpName = itemName.toLowerCase().substring(warpItemColor.length());
					Warp w = warpList.get(warpName);
					warpTo(p, w);
				}
				
			} else if (invName.endsWith(warpGroupInvTitleSuffix)){
				if (itemName.equals(navItemNextName) || itemName.equals(navItemPrevName)){
					// The group comes from the title: §6mines followed by the suffix yields mines
					// between the colour prefix and the suffix.
					String groupName = invName.substring(warpGroupItemColor.length(), invName.indexOf(warpGroupInvTitleSuffix)).toLowerCase();
					warpGroupInv(p, is.getAmount()-1, groupName);
					
				} else if (itemName.equals(navItemBackName)){
					// The close item leads back to the first page of the main warp menu.
					warpInv(p, 0);
				} else if (itemName.startsWith(warpItemColor)){
					String warpName = itemName.substring(warpItemColor.length());
					Warp w = warpList.get(warpName);
					warpTo(p, w);
				}
				
			} else if (invName.equals(worldsInvTitle)){
				if (itemName.equals(navItemNextName) || itemName.equals(navItemPrevName)){
					worldInv(p,is.getAmount()-1);
				} else if (itemName.startsWith(worldItemColor)){
					// The name after the world prefix is the worldMap key.
					String worldName = itemName.substring(worldItemColor.length());
					SuperluminalWorld sWorld = worldMap.get(worldName);
					if (sWorld != null){
						EconomyResponse er = null;
						// A positive world cost is withdrawn before travelling unless the player
						// has the bypass permission or there is no economy; a failed withdrawal
						// stops the trip.
						if (sWorld.cost > 0 && economy != null && !p.hasPermission(costBypassPermission)){
							er = economy.withdrawPlayer(p, sWorld.cost);
						}
						if (er != null && !er.transactionSuccess()){
							message("Failed to pay the teleport fee! (" + er.errorMessage + ")", true, p);
						} else {
							if (er != null) message("The teleport withdrew " + economy.format(sWorld.cost) + "!", false, p);
							Location fromLocation = p.getLocation();
							// Travel runs the Multiverse mvtp command as the player, so it needs
							// whatever permissions that command demands of them.
							p.performCommand("mvtp " + sWorld.mvWorldName);
							playTeleportSound(p, fromLocation);
						}
					} else {
						message("Superluminal does not remember this world!", true, p);
					}
				}
			} else if (invName.equals(playerInvTitle)){
				if (itemName.equals(navItemNextName) || itemName.equals(navItemPrevName)){
					playerInv(p,is.getAmount()-1);
				} else if (itemName.startsWith(playerItemColor)){
					// The head's name after the prefix is looked up among online players; the menu
					// closes whether or not the player was found.
					String playerName = itemName.substring(playerItemColor.length());
					Player targetPlayer = getServer().getPlayer(playerName);
					if (targetPlayer == null){
						message("The selected player couldn't be found!", true, p);
					} else {
						meetPlayer(p, targetPlayer);
					}
					p.closeInventory();
				}
			} else if (invName.equals(backInvTitle)){
				// Only the pay item acts; other clicks in the back menu return before the click
				// sound and cancellation.
				if (itemName.startsWith(payBackItemPrefix)){
					payAndUndoTeleport(p);
					p.closeInventory();
				} else {
					return;
				}
			} else {
				return;
			}
			// Every handled click in a plugin menu plays a click sound and is cancelled, so menu
			// items cannot be taken out.
			p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			e.setCancelled(true);
		}
		
		@EventHandler
		public void onPlayerTeleport(PlayerTeleportEvent e){
			// Only COMMAND and PLUGIN teleports set the /back target, so other causes leave it
			// unchanged. Teleports via p.teleport(Location), whose default cause is PLUGIN, are
			// recorded too, including the jump /back itself makes.
			if (e.getCause().equals(PlayerTeleportEvent.TeleportCause.COMMAND) || e.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)){
				teleportUndoTarget.put(e.getPlayer(), e.getFrom());
			}
		}
		
	}
	

}
