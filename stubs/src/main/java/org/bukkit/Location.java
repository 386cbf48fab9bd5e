// Stand-in for the Bukkit 1.12.2 API: only what the superluminal plugin and the stand-in server call.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location {
	private final World world;
	private final double x, y, z;
	private final float yaw, pitch;

	public Location(World world, double x, double y, double z){
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld(){
		return world;
	}

	public double getX(){
		return x;
	}

	public double getY(){
		return y;
	}

	public double getZ(){
		return z;
	}

	public float getYaw(){
		return yaw;
	}

	public float getPitch(){
		return pitch;
	}

	public double distance(Location o){
		if (o == null || world == null || o.world != world)
			throw new IllegalArgumentException("Cannot measure distance between worlds");
		return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
	}

	@Override
	public Location clone(){
		return new Location(world, x, y, z, yaw, pitch);
	}

	public Map<String, Object> serialize(){
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("world", world.getName());
		data.put("x", x);
		data.put("y", y);
		data.put("z", z);
		data.put("yaw", yaw);
		data.put("pitch", pitch);
		return data;
	}

	public static Location deserialize(Map<String, Object> args){
		World world = Bukkit.getServer().getWorld(String.valueOf(args.get("world")));
		if (world == null)
			throw new IllegalArgumentException("unknown world");
		return new Location(world, number(args, "x"), number(args, "y"), number(args, "z"),
				(float) number(args, "yaw"), (float) number(args, "pitch"));
	}

	/**
	 * A value that is not a Number, such as the string "2.5", gives 0 here, while Bukkit also
	 * parses strings.
	 */
	private static double number(Map<String, Object> args, String key){
		Object value = args.get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof Location)) return false;
		Location o = (Location) obj;
		return world == o.world && x == o.x && y == o.y && z == o.z && yaw == o.yaw && pitch == o.pitch;
	}

	@Override
	public int hashCode(){
		// Only the coordinates feed the hash here; Bukkit also mixes in the world, yaw and pitch.
		return Double.hashCode(x) ^ Double.hashCode(y) ^ Double.hashCode(z);
	}

	@Override
	public String toString(){
		return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z;
	}
}
