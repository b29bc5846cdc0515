// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerCommandPreprocessEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

    /**
     * No command text, unlike Bukkit's, which takes the typed line.
     */
    public PlayerCommandPreprocessEvent(Player player) {
        super(player);
    }
}
