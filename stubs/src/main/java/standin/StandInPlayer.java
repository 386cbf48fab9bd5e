// Stand-in for the Bukkit 1.12.2 host: the plain server that lets the superluminal plugin run; see ../shared/stand-ins.md.
package standin;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/** A player on the console: what the server shows them is printed behind their name. */
public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private Location location;
	private ItemStack hand;
	private Inventory open;

	StandInPlayer(StandInServer server, String name, Location location){
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String message){
		System.out.println(name + ": " + message);
	}

	public boolean hasPermission(String node){
		return server.hasPermission(name, node);
	}

	public boolean hasPermission(Permission permission){
		return hasPermission(permission.getName());
	}

	public boolean isOp(){
		return server.hasPermission(name, null);
	}

	public Location getLocation(){
		return location.clone();
	}

	public World getWorld(){
		return location.getWorld();
	}

	/** Fires the teleport event, then moves the player. */
	public boolean teleport(Location to){
		// The player moves and true comes back even if a listener cancels this event, unlike
		// CraftBukkit, which then leaves the player where they were and returns false.
		HandlerList.call(new PlayerTeleportEvent(this, getLocation(), TeleportCause.PLUGIN));
		location = to.clone();
		System.out.println(name + " is teleported to " + location);
		return true;
	}

	void move(double x, double y, double z){
		location = new Location(location.getWorld(), x, y, z, location.getYaw(), location.getPitch());
	}

	void hold(ItemStack item){
		hand = item;
	}

	public PlayerInventory getInventory(){
		return () -> hand == null ? new ItemStack(org.bukkit.Material.AIR) : hand;
	}

	public InventoryView openInventory(Inventory inventory){
		open = inventory;
		System.out.println(name + " sees the inventory \"" + inventory.getName() + "\" (" + inventory.getSize() + " slots)");
		for (int slot = 0; slot < inventory.getSize(); slot++){
			if (inventory.getItem(slot) != null) System.out.println(name + "   slot " + slot + ": " + inventory.getItem(slot));
		}
		return new InventoryView(){};
	}

	public void closeInventory(){
		if (open != null) System.out.println(name + " closes the inventory");
		open = null;
	}

	void click(int slot){
		if (open == null){
			System.out.println(name + " has no inventory open");
		} else {
			HandlerList.call(new InventoryClickEvent(this, open, open.getItem(slot)));
		}
	}

	public boolean performCommand(String command){
		return server.dispatchCommand(this, command);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch){
		// The location, volume and pitch are ignored and only the sound is printed, unlike Bukkit,
		// which plays the sound at that location.
		System.out.println(name + " hears " + sound);
	}
}
