package com.melrelix.radar.ecdsa;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * ECDSA signature check on one curve.
 */
public final class Ecdsa {
    private final Curve curve;

    private Ecdsa(Curve curve) {
        this.curve = curve;
    }

    public static Ecdsa from(Curve curve) {
        return new Ecdsa(curve);
    }

    /**
     * Checks a signature over a hash that is already computed; the hash is not hashed again.
     *
     * @param publicKey    the public key point as X followed by Y, 32 bytes each on P-256
     * @param hash         the signed hash
     * @param signatureHex r followed by s in hex, 64 digits each on P-256
     * @return true when the signature is valid for the key and hash
     */
    public boolean verify(byte[] publicKey, byte[] hash, String signatureHex) {
        ECDomainParameters domain = new ECDomainParameters(curve.parameters.getCurve(), curve.parameters.getG(),
                curve.parameters.getN(), curve.parameters.getH());
        // 0x04 marks an uncompressed point X || Y.
        byte[] encodedPoint = new byte[publicKey.length + 1];
        encodedPoint[0] = 0x04;
        System.arraycopy(publicKey, 0, encodedPoint, 1, publicKey.length);
        ECPoint q = domain.getCurve().decodePoint(encodedPoint);

        int half = signatureHex.length() / 2;
        BigInteger r = new BigInteger(signatureHex.substring(0, half), 16);
        BigInteger s = new BigInteger(signatureHex.substring(half), 16);

        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(q, domain));
        return signer.verifySignature(hash, r, s);
    }
}
