// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): who clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity {

    String getName();
}
