// Stand-in for the Bukkit 1.12.2 host: the plain server that lets the superluminal plugin run; see ../shared/stand-ins.md.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.SkullMeta;

/** The meta of any item; a skull's owner is kept too. */
public class StandInItemMeta implements SkullMeta {
	private String displayName;
	private List<String> lore;
	private String owner;

	public String getDisplayName(){
		return displayName;
	}

	public void setDisplayName(String name){
		displayName = name;
	}

	public void setLore(List<String> lore){
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}

	public boolean setOwner(String owner){
		this.owner = owner;
		return true;
	}

	public StandInItemMeta clone(){
		StandInItemMeta copy = new StandInItemMeta();
		copy.displayName = displayName;
		copy.setLore(lore);
		copy.owner = owner;
		return copy;
	}

	@Override
	public String toString(){
		return "\"" + displayName + "\"" + (owner != null ? " head of " + owner : "") + (lore != null ? " " + lore : "");
	}
}
