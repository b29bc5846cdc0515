package com.ixnovel.registerplus.utils;

public class ValidatorUtils {

    // Senha forte: 6 ou mais caracteres, com pelo menos uma letra e um número
    public static boolean isSenhaForte(String senha) {
        return senha.length() >= 6 && senha.matches(".*[A-Za-z].*") && senha.matches(".*\\d.*");
    }

    public static boolean isEmailValido(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
