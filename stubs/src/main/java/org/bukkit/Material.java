// Stand-in for the Bukkit API (org.bukkit.Material): the item types the plugin's GUIs show.
package org.bukkit;

public enum Material {
    PAPER, BOOK, EMERALD, BARRIER
}
