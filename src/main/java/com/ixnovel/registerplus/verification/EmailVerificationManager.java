package com.ixnovel.registerplus.verification;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EmailVerificationManager {

    private final SecureRandom random = new SecureRandom();

    // UUID -> código de 6 dígitos enviado no chat
    private final Map<UUID, String> codigos = new HashMap<>();

    // Jogadores que ainda precisam digitar o código
    private final Set<UUID> aguardando = new HashSet<>();

    public String gerarCodigo(UUID uuid) {
        String codigo = String.format("%06d", random.nextInt(1_000_000));
        codigos.put(uuid, codigo);
        return codigo;
    }

    public void marcarAguardando(UUID uuid) {
        aguardando.add(uuid);
    }

    public boolean verificarCodigo(UUID uuid, String codigo) {
        return aguardando.contains(uuid) && codigo.equals(codigos.get(uuid));
    }

    public void limpar(UUID uuid) {
        codigos.remove(uuid);
        aguardando.remove(uuid);
    }
}
