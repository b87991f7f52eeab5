/*
 * Ties a Retrofit call to a lifecycle. The call is enqueued at the first onStart and cancelled at
 * onDestroy. If the lifecycle is already started, addObserver delivers onStart at once and the
 * call is sent immediately. If it is already destroyed, no event arrives, so the call is never
 * sent and the callback never runs.
 */
package network;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Callback;

public class CallLifecycleBinder {
    public static <T> void bind(Call<T> call, Lifecycle lifecycle, Callback<T> callback) {
        lifecycle.addObserver(new LifecycleCallObserver<T>(call, lifecycle, callback));
    }

    private static class LifecycleCallObserver<T> implements DefaultLifecycleObserver {
        private final Call<T> call;
        private final Lifecycle lifecycle;
        private final Callback<T> callback;
        private boolean subscribed = false;

        public LifecycleCallObserver(Call<T> call, Lifecycle lifecycle, Callback<T> callback) {
            this.call = call;
            this.lifecycle = lifecycle;
            this.callback = callback;
        }

        @Override
        public void onStart(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStart(owner);
            // A Retrofit Call can be enqueued only once, so repeated onStart callbacks must not enqueue
            // again.
            if (subscribed) {
                return;
            }
            subscribed = true;
            call.enqueue(callback);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onDestroy(owner);
            // A call still in flight reports its cancellation to the callback's onFailure.
            call.cancel();
            // Removing the observer releases the lifecycle's reference to the call and the
            // callback.
            lifecycle.removeObserver(this);
        }
    }
}
