/*
 * Keeps the K1 passed to its constructor in field a, and zza always returns the constant
 * 1718776947.
 */
package com.google.android.gms.internal.ads;

final class I1 implements z1_2 {
    public final K1 a;

    public I1(K1 k1) {
        this.a = k1;
    }

    @Override // com.google.android.gms.internal.ads.z1_2
    public final int zza() {
        return 1718776947;
    }
}
