/*
 * Computes a seeded 32-bit MurmurHash3 (x86 variant) over the first length bytes of an array and
 * returns it with the sign bit cleared, so the result can be used directly as a non-negative
 * bucket index.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

public class HashUtils {
    public static final int GAID_BUCKET_SEED = 131;

    public static int murmurHash(byte[] data, int length, int seed) {
        int mixConstant1 = 0xcc9e2d51;
        int mixConstant2 = 0x1b873593;
        int hash = seed;
        // Length covered by whole 4-byte blocks: for length 7 this is 4, leaving 3 tail bytes.
        // length must not exceed data.length, or the reads below go out of bounds.
        int roundedEnd = length & ~3;

        for (int i = 0; i < roundedEnd; i += 4) {
            // Little-endian read. The top byte needs no 0xff mask because its sign extension is
            // shifted out past bit 31.
            int k1 = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8)
                    | ((data[i + 2] & 0xff) << 16) | (data[i + 3] << 24);
            k1 *= mixConstant1;
            k1 = (k1 << 15) | (k1 >>> 17);
            k1 *= mixConstant2;

            hash ^= k1;
            hash = (hash << 13) | (hash >>> 19);
            hash = (hash * 5) + 0xe6546b64;
        }

        // Handle remaining bytes
        int k1 = 0;
        // Tail bytes are folded in through the fall-through cases; with no tail (length a multiple
        // of 4) nothing is mixed here.
        switch (length & 3) {
            case 3:
                k1 = (data[roundedEnd + 2] & 0xff) << 16;
                // fall through
            case 2:
                k1 |= (data[roundedEnd + 1] & 0xff) << 8;
                // fall through
            case 1:
                k1 |= (data[roundedEnd] & 0xff);
                k1 *= mixConstant1;
                k1 = (k1 << 15) | (k1 >>> 17);
                k1 *= mixConstant2;
                hash ^= k1;
                break;
        }

        // Finalization
        hash ^= length;
        // Final avalanche mixing. The return then clears only the sign bit, so 0x80000001 becomes
        // 1 and the result lies in 0 to 2^31-1.
        hash ^= (hash >>> 16);
        hash *= 0x85ebca6b;
        hash ^= (hash >>> 13);
        hash *= 0xc2b2ae35;
        hash ^= (hash >>> 16);

        // Ensure non-negative result
        return hash & 0x7fffffff;
    }

}
