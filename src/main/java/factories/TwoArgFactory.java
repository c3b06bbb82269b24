/*
 * Builds a ContextService from a Context and a ContextInstance, each taken by calling get on the
 * two stored objects every time get runs. The second value arrives as Object and newInstance casts
 * it, so any other type fails there with ClassCastException.
 */
package factories;

import android.content.Context;

public final class TwoArgFactory implements k0.b_2 {
    private final j1.a_2 contextProvider;
    private final j1.a_2 secondProvider;

    public TwoArgFactory(j1.a_2 contextProvider, j1.a_2 secondProvider) {
        this.contextProvider = contextProvider;
        this.secondProvider = secondProvider;
    }

    public static TwoArgFactory create(j1.a_2 contextProvider, j1.a_2 secondProvider) {
        return new TwoArgFactory(contextProvider, secondProvider);
    }

    public static ContextService newInstance(Context context, Object instance) {
        return new ContextService(context, (ContextInstance) instance);
    }

    @Override
    public ContextService get() {
        return newInstance((Context) this.contextProvider.get(), this.secondProvider.get());
    }
}
