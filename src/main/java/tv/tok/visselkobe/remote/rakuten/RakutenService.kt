/*
 * Declares a suspending POST call that sends a string map as its body and returns a nullable name
 * response.
 */
package tv.tok.visselkobe.remote.rakuten

import retrofit2.http.Body
import retrofit2.http.POST
import tv.tok.visselkobe.model.MemberNameResponse

interface RakutenService {
    @POST("engine/api/MemberInformation/GetName/20110901")
    suspend fun getName(@Body body: Map<String, String>): MemberNameResponse?
}
