/*
 * Adapts Retrofit's Callback to a pair of consumers, one for a decoded body and one for any
 * failure.
 */
package network;

import androidx.core.util.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T> {

    private final Consumer<T> successCallback;
    private final Consumer<Throwable> errorCallback;

    public ResponseCallback(Consumer<T> successCallback, Consumer<Throwable> errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // With no error consumer, failures are dropped silently.
        if (this.errorCallback == null) {
            return;
        }
        this.errorCallback.accept(t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // A successful status with a null body, such as 204, goes to the error path as an
        // HttpException.
        if (response.isSuccessful() && body != null) {
            this.successCallback.accept(body);
        } else if (this.errorCallback != null) {
            this.errorCallback.accept(new HttpException(response));
        }
    }
}
