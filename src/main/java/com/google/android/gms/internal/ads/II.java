/*
 * Gets a set from rI.g for the given ZC, passes it to MA0.b, then returns it.
 */
package com.google.android.gms.internal.ads;

import java.util.Set;

public abstract class II implements EA0 {
    public static Set a(rI ri, ZC zc) {
        Set set = ri.g(zc);
        MA0.b(set);
        return set;
    }
}
