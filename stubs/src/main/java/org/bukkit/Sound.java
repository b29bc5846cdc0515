// Stand-in for the Bukkit API (org.bukkit.Sound): the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_YES, UI_BUTTON_CLICK
}
