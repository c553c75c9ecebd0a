/*
 * Wraps a SecureRandom to hand out random doubles, bounded ints and byte arrays, with each method
 * delegating to that one source.
 */
package com.rennotia.industry.ecdsa;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class CLGRandom {
    static AtomicLong seed;

    private final SecureRandom source = new SecureRandom();

    public CLGRandom() {
        seed = new AtomicLong(System.nanoTime() & 0x36e216d71L);
    }

    double nextDouble() {
        return source.nextDouble();
    }

    public int nextInt(int bound) {
        // Zero or negative bounds are rejected, so results fall in 0 to bound minus one.
        if (bound <= 0)
            throw new IllegalArgumentException("bound must be positive");

        return source.nextInt(bound);
    }

    public double random() {
        return nextDouble();
    }

    public byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        source.nextBytes(bytes);

        return bytes;
    }
}
