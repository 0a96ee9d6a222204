// Stand-in for the Minecraft server.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An inventory that is also the view it is shown in, with its title. */
public class StandInInventory extends InventoryView implements PlayerInventory {
    private final ItemStack[] items;
    private final String title;
    private ItemStack[] armor = new ItemStack[4];

    public StandInInventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public Inventory getTopInventory() { return this; }
    public String getTitle() { return title; }
    public void setItem(int index, ItemStack item) { items[index] = item; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setArmorContents(ItemStack[] items) { armor = items.clone(); }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) left.put(i, stacks[i]);
            else items[free] = stacks[i];
        }
        return left;
    }

    /** Empties every slot, armour included. */
    public void clear() {
        Arrays.fill(items, null);
        Arrays.fill(armor, null);
    }

    /** The filled slots, and the armour (boots to helmet) when any is worn. */
    @Override
    public String toString() {
        Map<Integer, ItemStack> filled = new TreeMap<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null) filled.put(i, items[i]);
        return title + " " + filled + (Arrays.stream(armor).allMatch(a -> a == null) ? "" : " armour " + Arrays.toString(armor));
    }
}
