/*
 * Runnable that checks a watched Future: if the Future is still pending, it cancels it with
 * interruption, logs a warning under the BillingClient tag and then runs the optional timeout
 * action.
 */
package app.billing2;

import com.google.android.gms.internal.play_billing.c1_2;

import java.util.concurrent.Future;

public final class TimeoutCanceller implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    public TimeoutCanceller(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        Future future = this.future;
        // A finished or already-cancelled future is left alone and the timeout action is skipped,
        // so the action only runs when this call did the cancelling.
        if (!future.isDone() && !future.isCancelled()) {
            Runnable timeoutAction = this.timeoutAction;
            future.cancel(true);
            c1_2.j("BillingClient", "Async task is taking too long, cancel it!");
            if (timeoutAction != null) {
                timeoutAction.run();
            }
        }
    }
}
