/*
 * Retrofit interface for stamp-card endpoints: fetching cards and attendances for a service id and
 * year, fetching target days, and posting a reward exchange. The three fixed-path calls send the
 * caller's Authorization value plus a fixed X-Client-Id header.
 */
package tv.tok.visselkobe.remote.stamp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.tok.visselkobe.model.AttendanceModel;
import tv.tok.visselkobe.model.RewardExchangeBody;
import tv.tok.visselkobe.model.WeldeTorResponse;
import tv.tok.visselkobe.model.StampTargetDay;

public interface StampService {
    @GET("visselapp/stamp-cards/cards")
    @Headers({"X-Client-Id: api-jp-weldetor"})
    Call<WeldeTorResponse> getStampCards(@Header("Authorization") String authToken, @Query("service_id") int serviceID, @Query("year") int year);

    @GET("visselapp/stamp-cards/attendances")
    @Headers({"X-Client-Id: api-jp-weldetor"})
    Call<AttendanceModel> attendances(@Header("Authorization") String authToken, @Query("service_id") int serviceID, @Query("year") int year);

    @GET
    Call<StampTargetDay> getStampTargetDays(@Url String url);

    @POST("visselapp/stamp-cards/rewards/exchange")
    @Headers({"X-Client-Id: api-jp-weldetor"})
    Call<ResponseBody> rewardExchange(@Header("Authorization") String authToken, @Query("service_id") int serviceID, @Body RewardExchangeBody rewardExchangeBody);
}
