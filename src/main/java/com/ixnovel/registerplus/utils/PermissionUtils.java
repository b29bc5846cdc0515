/*
 * Checks whether a command sender holds the given permission node.
 */
package com.ixnovel.registerplus.utils;

import org.bukkit.command.CommandSender;

public class PermissionUtils {

    public static boolean has(CommandSender sender, String permissao) {
        return sender.hasPermission(permissao);
    }
}
