/*
 * Keeps dates as epoch-millisecond longs in a private preferences file, keyed by each Keys
 * constant's name.
 */
package app.common

import android.content.Context
import java.util.Date

/** The app's own settings, kept in its shared preferences. */
class AppPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    enum class Keys {
        LAST_HEART_BEAT,
    }

    /**
     * The contains check makes a key that was never written read as null, not as the epoch date
     * from the default 0.
     */
    fun getDateValue(key: Keys): Date? =
        if (preferences.contains(key.name)) Date(preferences.getLong(key.name, 0)) else null

    fun setValue(key: Keys, value: Date) {
        preferences.edit().putLong(key.name, value.time).apply()
    }

    /** Forgets every setting. */
    fun reset() {
        preferences.edit().clear().apply()
    }
}
