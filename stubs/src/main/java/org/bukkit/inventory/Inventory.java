// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): slots holding items, under a title.
package org.bukkit.inventory;

/**
 * Keeps a title and a fixed slot array, and toString lists the title and then each filled slot.
 */
public class Inventory {

    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) text.append(" | ").append(slot).append('=').append(items[slot]);
        }
        return text.toString();
    }
}
