/*
 * Builds ContextInstance objects. Each get call takes a Context and two s0.a_2 values by calling
 * get on the three stored objects in constructor order, then passes them to newInstance. The
 * static create and newInstance methods let callers build the factory, or the instance, directly.
 */
package factories;

import android.content.Context;

public final class InstanceFactory implements k0.b_2 {
    private final j1.a_2 contextProvider;
    private final j1.a_2 firstProvider;
    private final j1.a_2 secondProvider;

    public InstanceFactory(j1.a_2 contextProvider, j1.a_2 firstProvider, j1.a_2 secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static InstanceFactory create(j1.a_2 contextProvider, j1.a_2 firstProvider, j1.a_2 secondProvider) {
        return new InstanceFactory(contextProvider, firstProvider, secondProvider);
    }

    public static ContextInstance newInstance(Context context, s0.a_2 first, s0.a_2 second) {
        return new ContextInstance(context, first, second);
    }

    @Override
    public ContextInstance get() {
        // The results are cast, so a stored object that returns a different type fails here with
        // ClassCastException.
        return newInstance((Context) this.contextProvider.get(), (s0.a_2) this.firstProvider.get(), (s0.a_2) this.secondProvider.get());
    }
}
