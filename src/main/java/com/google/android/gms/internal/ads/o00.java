/*
 * Each zzb call reads a fresh timestamp from the injected clock and returns qm0.h applied to a new
 * p00 built from the I90 and that timestamp; zza always reports 4.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements E40 {
    private final H0.d_2 a;
    private final I90 b;

    o00(H0.d_2 clock, I90 i90) {
        this.a = clock;
        this.b = i90;
    }

    @Override // com.google.android.gms.internal.ads.E40
    public final Y0.a_2 zzb() {
        H0.d_2 clock = this.a;
        I90 i90 = this.b;
        long timestamp = clock.a();
        return qm0.h(new p00(i90, timestamp));
    }

    @Override // com.google.android.gms.internal.ads.E40
    public final int zza() {
        return 4;
    }
}
