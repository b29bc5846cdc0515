/*
 * Hashes passwords with BCrypt and a new random salt on each call, and checks a password against a
 * stored BCrypt hash.
 */
package com.ixnovel.registerplus.utils;

import org.mindrot.jbcrypt.BCrypt;

public class PasswordUtils {

    public static String hashPassword(String senha) {
        return BCrypt.hashpw(senha, BCrypt.gensalt());
    }

    public static boolean checkPassword(String senha, String hash) {
        return BCrypt.checkpw(senha, hash);
    }
}
