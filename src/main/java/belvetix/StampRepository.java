/*
 * Loads a member's stamp cards, attendance and stamp target days, and redeems stamp rewards,
 * getting an auth token from the identity SDK before each. fetchStampData gets the token, then
 * loadAll builds the three requests and hands them to a new StampLoader. The loader binds each
 * request to the lifecycle and passes back one StampData once all three succeed, or one
 * RequestError if any fails. The singleton keeps the last StampData it delivered in listener.
 * loadStampData with refresh false returns that cached value with no network call.
 * redeemStampReward takes the same token-first path before posting the exchange.
 */
package belvetix;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import java.util.Calendar;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Contract;

import retrofit2.Call;

import network.ApiFactory;
import network.CallLifecycleBinder;
import network.ResponseCallback;

import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.model.AttendanceModel;
import tv.tok.visselkobe.model.RewardExchangeBody;
import tv.tok.visselkobe.model.WeldeTorResponse;
import tv.tok.visselkobe.model.StampTargetDay;
import tv.tok.visselkobe.remote.stamp.StampService;
import tv.tok.visselkobe.remote.ticket.RequestError;

public class StampRepository {
    private final StampService stampService;
    /**
     * Last StampData delivered through deliverStampData. It starts null and is set back to null at
     * the start of each refresh, so a read with no refresh can get null.
     */
    private StampData listener = null;

    private StampRepository() {
        // Built once, because the singleton constructor runs once. Every request made by this
        // repository goes through this one service instance.
        this.stampService = ApiFactory.createService("https://gateway-api.example", StampService.class);
    }

    /**
     * The year comes from the device calendar when the request is built, not when it is sent.
     */
    private PendingRequest<AttendanceModel> attendanceRequest(String token) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return new PendingRequest<>(this.stampService.attendances(token, 1, year));
    }

    private void fetchAccessToken(Consumer<String> success, Consumer<Throwable> failed) {
        // Callers always get the token already prefixed, never the raw value. The SDK answers off
        // the main thread; the calls bind to the lifecycle and the errors show dialogs, so both
        // go back to it.
        Handler main = new Handler(Looper.getMainLooper());
        // Success and failure are posted to the main thread separately. The failure callback gets
        // the SDK error unchanged.
        IdsdkTool.getInstance().requestRaeToken(access -> main.post(() -> deliverAuthToken(success, access)),
                error -> main.post(() -> failed.accept(error)));
    }

    /**
     * The holder class is initialised on the first call. JVM class initialisation then creates
     * exactly one instance, even if several threads call this at once.
     */
    public static StampRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    private PendingRequest<WeldeTorResponse> weldeTorRequest(String token) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return new PendingRequest<>(this.stampService.getStampCards(token, 1, year));
    }

    private static void deliverAuthToken(Consumer<String> callback, String raw) {
        // For example, a raw token "abc" reaches the callback as "OAuth2 abc".
        callback.accept("OAuth2 " + raw);
    }

    private void deliverStampData(Consumer<StampData> callback, StampData data) {
        // The cache is updated before the callback runs. A callback that immediately calls
        // loadStampData with refresh false therefore sees this new data.
        this.listener = data;
        callback.accept(data);
    }

    private void loadAll(Lifecycle lifecycle, Consumer<StampData> onResult, Consumer<Throwable> onError, String token) {
        // The three calls are only built here. Nothing is sent until load binds them to the
        // lifecycle. A fresh loader per load keeps the completion flags and the error flag from
        // one load out of the next.
        StampLoader loader = new StampLoader(weldeTorRequest(token), attendanceRequest(token), stampTargetDaysRequest(), lifecycle);
        loader.load(value -> deliverStampData(onResult, value), error -> onError.accept(error));
    }

    /**
     * The response body is ignored; a successful exchange only signals completion.
     */
    private static void runAction(Runnable runnable, ResponseBody body) {
        runnable.run();
    }

    private void redeemReward(Lifecycle lifecycle, int rewardId, Runnable onComplete, Consumer<Throwable> onError, String token) {
        postRewardExchange(lifecycle, token, rewardId, body -> runAction(onComplete, body), onError);
    }

    private void postRewardExchange(Lifecycle lifecycle, String token, int rewardId, Consumer<ResponseBody> success, Consumer<Throwable> failure) {
        StampService service = this.stampService;
        Call<ResponseBody> call = service.rewardExchange(token, 1, new RewardExchangeBody(rewardId));
        // The call is enqueued only once the lifecycle reaches started, and it is cancelled when
        // the lifecycle is destroyed.
        CallLifecycleBinder.bind(call, lifecycle, new ResponseCallback<>(success, failure));
    }

    @Contract(" -> new")
    private PendingRequest<StampTargetDay> stampTargetDaysRequest() {
        StampService stampService = this.stampService;
        // The service method gets an absolute address and no token, so this request does not use
        // the gateway base address or authentication.
        Call<StampTargetDay> stampTargetDays = stampService.getStampTargetDays("https://app.example/media/club/belvetix/stamp_target_day.json");
        return new PendingRequest<>(stampTargetDays);
    }

    public void loadStampData(Lifecycle lifecycle, boolean refresh, Consumer<StampData> onResult, Consumer<Throwable> onError) {
        if (!refresh) {
            // Delivers synchronously, with no token fetch. The value is null if nothing has loaded
            // yet or if the last refresh did not succeed.
            onResult.accept(this.listener);
            return;
        }
        // The cache is cleared before fetching, so a refresh that fails leaves null behind and not
        // the older data.
        this.listener = null;
        fetchStampData(lifecycle, onResult, onError);
    }

    /**
     * Does not clear the cache first. A successful load still overwrites it through
     * deliverStampData.
     */
    public void fetchStampData(Lifecycle lifecycle, Consumer<StampData> onResult, Consumer<Throwable> onError) {
        fetchAccessToken(token -> loadAll(lifecycle, onResult, onError, token), onError);
    }

    public void redeemStampReward(Lifecycle lifecycle, int rewardId, Runnable onComplete, Consumer<Throwable> onError) {
        fetchAccessToken(token -> redeemReward(lifecycle, rewardId, onComplete, onError, token), onError);
    }

    private static class InstanceHolder {
        private static final StampRepository instance = new StampRepository();

        static StampRepository getInstance() {
            return instance;
        }
    }

    /**
     * Wraps one call together with its decoded result and a completed flag. The loader sets
     * completed on success and on failure, and cancelCall reads it to skip calls that have already
     * finished.
     */
    private static class PendingRequest<T> {
        T result = null;
        boolean completed = false;
        Call<T> call;

        public PendingRequest(Call<T> call) {
            this.call = call;
        }

        static void cancel(PendingRequest pending) {
            pending.cancelCall();
        }

        private void cancelCall() {
            // Finished calls are left alone, and a call that is already cancelled is not cancelled
            // twice.
            if (!completed) {
                Call<T> call = this.call;
                if (call != null && !call.isCanceled()) {
                    this.call.cancel();
                }
            }
        }
    }

    private static class StampLoader {
        private final PendingRequest<WeldeTorResponse> cardResult;
        private final PendingRequest<AttendanceModel> attendanceResult;
        private final PendingRequest<StampTargetDay> targetDayResult;
        private final Lifecycle lifecycle;
        /**
         * Set by the first failure. It stops any later failure in the same load from being
         * reported.
         */
        private boolean errorReported = false;

        public StampLoader(PendingRequest<WeldeTorResponse> cardRequest, PendingRequest<AttendanceModel> attendanceRequest, PendingRequest<StampTargetDay> targetDayRequest, Lifecycle lifecycle) {
            this.cardResult = cardRequest;
            this.attendanceResult = attendanceRequest;
            this.targetDayResult = targetDayRequest;
            this.lifecycle = lifecycle;
        }

        // Cancels the remaining requests and reports only the first failure.
        private void failWith(Throwable raw, Consumer<RequestError> callback) {
            // A cancelled enqueued call reports back through onFailure, which enters failWith
            // again. Without errorReported, the caller would get a second error for the same load.
            PendingRequest.cancel(this.cardResult);
            PendingRequest.cancel(this.attendanceResult);
            PendingRequest.cancel(this.targetDayResult);
            if (!this.errorReported) {
                // Other throwables become Unknown. One example is the HttpException that
                // ResponseCallback builds for a success response with no body.
                if (raw instanceof RequestError) {
                    callback.accept((RequestError) raw);
                } else {
                    callback.accept(new RequestError(RequestError.State.Unknown));
                }
            }
            this.errorReported = true;
        }

        private <T> void observe(PendingRequest<T> request, Consumer<StampData> deliverResult, Consumer<RequestError> deliverError) {
            // Each call gets its own callback that carries its PendingRequest, so every result is
            // stored in the matching slot whatever order the responses arrive in.
            CallLifecycleBinder.bind(request.call, this.lifecycle, new ResponseCallback<>(
                    value -> onResult(request, deliverResult, value),
                    error -> onRequestFailed(request, deliverError, error)
            ));
        }

        private void onResult(PendingRequest request, Consumer<StampData> callback, Object value) {
            // The raw PendingRequest type lets one method store results of any type. emitIfReady
            // casts them back to their real types.
            request.result = value;
            request.completed = true;
            emitIfReady(callback);
        }

        private void onRequestFailed(PendingRequest request, Consumer<RequestError> callback, Throwable error) {
            // Marked completed so that failWith's cancel pass skips this call.
            request.completed = true;
            failWith(error, callback);
        }

        private void emitIfReady(Consumer<StampData> callback) {
            // Each success calls this method. Once all three flags are set, it builds StampData
            // from the three stored results.
            if (this.cardResult.completed && this.attendanceResult.completed && this.targetDayResult.completed) {
                PendingRequest<WeldeTorResponse> pendingRequest = this.cardResult;
                Object card = pendingRequest.result;
                PendingRequest<AttendanceModel> attendanceRequest = this.attendanceResult;
                Object attendance = attendanceRequest.result;
                PendingRequest<StampTargetDay> targetDayRequest = this.targetDayResult;
                Object stampTargetDay = targetDayRequest.result;
                callback.accept(new StampData((WeldeTorResponse) card, (AttendanceModel) attendance, (StampTargetDay) stampTargetDay));
            }
        }

        public void load(Consumer<StampData> deliverResult, Consumer<RequestError> deliverError) {
            StampLoader loader = this;
            // Binding order does not fix response order. Once the lifecycle is started, all three
            // calls run at the same time.
            loader.observe(loader.cardResult, deliverResult, deliverError);
            loader.observe(loader.attendanceResult, deliverResult, deliverError);
            loader.observe(loader.targetDayResult, deliverResult, deliverError);
        }
    }

    /**
     * A plain mutable holder. The repository hands the same cached instance to every non-refresh
     * caller, so a change one caller makes to a field shows up for the later callers.
     */
    public static class StampData {
        public AttendanceModel attendance;
        public WeldeTorResponse weldeTor;
        public StampTargetDay stampTargetDay;

        public StampData(WeldeTorResponse card, AttendanceModel attendance, StampTargetDay stampTargetDay) {
            this.weldeTor = card;
            this.attendance = attendance;
            this.stampTargetDay = stampTargetDay;
        }
    }
}
