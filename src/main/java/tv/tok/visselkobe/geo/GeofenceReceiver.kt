/*
 * Turns geofence broadcasts from the location SDK into user notifications after a chain of
 * filters. onReceive accepts only the geofence action between 07:00 and 22:59, reads the event log
 * parcel, parses its JSON detail into a GeoEventDetailModel, requires the current time to fall
 * inside the model's start/end window, then drops events already seen today before pushing a
 * notification. Per-event trigger times live in private SharedPreferences and are pruned of
 * entries from earlier days.
 */
package tv.tok.visselkobe.geo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import com.valvilio.geosdk.data.GeofenceEventLog
import tv.tok.visselkobe.model.GeoEventDetailModel
import tv.tok.visselkobe.utils.DateUtils
import tv.tok.visselkobe.utils.fromJson
import network.ApiFactory
import java.util.Calendar

class GeofenceReceiver : BroadcastReceiver() {

    companion object {
        private const val PREFS_NAME = "geofence_pref_name"
        private fun getPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun clearStaleEntries(prefs: SharedPreferences) {
        // commit = false writes through apply, so the disk write is asynchronous while the
        // in-memory removals are visible at once to the getLong that follows in isDuplicateEvent.
        prefs.edit(commit = false) {
            // Only Long values are considered; those are the timestamps written by
            // isDuplicateEvent.
            prefs.all.forEach { (key, value) ->
                if (value is Long && !wasRecentlyTriggered(value)) {
                    remove(key)
                }
            }
        }
    }

    private fun isDuplicateEvent(context: Context?, eventLog: GeofenceEventLog): Boolean {
        context ?: return false
        val prefs = getPreferences(context)
        // Remove entries that were not recorded today
        clearStaleEntries(prefs)
        val geofence = eventLog.geofence
        // Falls back to the geofence id when externalId is null or empty, so events without an
        // external id still get their own key.
        val externalId = if (geofence.externalId.isNullOrEmpty()) {
            geofence.id?.toString()
        } else {
            geofence.externalId
        }
        val key = "${eventLog.evenType}_$externalId"
        // A missing key yields 0, the epoch, which is never today, so the first trigger of the day
        // is not a duplicate.
        val lastTriggerTime = prefs.getLong(key, 0)
        val isDuplicate = wasRecentlyTriggered(lastTriggerTime)
        prefs.edit(commit = false) {
            // The time is rewritten even for duplicates; only the calendar day is compared, so
            // this does not change later outcomes.
            putLong(key, Calendar.getInstance().timeInMillis)
        }
        return isDuplicate
    }

    private fun wasRecentlyTriggered(time: Long) =
        DateUtils.isSameDay(
            Calendar.getInstance().apply {
                timeInMillis = time
            },
            Calendar.getInstance()
        )

    private fun isActiveHour(): Boolean {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The range is inclusive, so hour 22 passes: events are accepted until 22:59 and dropped
        // from 23:00 to 06:59.
        return hour in 7..22
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        if (intent.action == "com.valvilio.geosdk.ACTION_GEOFENCE") {
            if (!isActiveHour()) return
            // Before API 33 the untyped getter is used; from API 33 the class-typed overload
            // replaces it.
            val eventLog = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra<GeofenceEventLog>("data")
            } else {
                intent.getParcelableExtra(
                    "data",
                    GeofenceEventLog::class.java
                )
            } ?: return
            eventLog.eventDetail?.let { eventDetailStr: String ->
                fromJson(eventDetailStr, GeoEventDetailModel::class.java, ApiFactory.getGson())?.apply {
                    if (DateUtils.isNowBetween(startDateTime, endDateTime).not()) {
                        // Because apply is inline, this return exits onReceive itself.
                        return
                    }
                    // Checked only after the date window passes, so out-of-window events are never
                    // recorded and cannot mark a later in-window event as a duplicate.
                    if (isDuplicateEvent(context, eventLog)) return
                    context ?: return
                    GeoNotificationHelper.pushNotification(context, this)
                }
            }
        }
    }

}
