/*
 * Names an elliptic curve and loads its Bouncy Castle parameters once, in the constructor. Ecdsa
 * then builds its domain parameters from that stored copy.
 */
package com.melrelix.radar.ecdsa;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;

/**
 * A named elliptic curve.
 */
public final class Curve {
    /**
     * NIST P-256.
     */
    public static final Curve SECP_256_R1 = new Curve("secp256r1");

    final String name;
    final X9ECParameters parameters;

    private Curve(String name) {
        this.name = name;
        this.parameters = CustomNamedCurves.getByName(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
