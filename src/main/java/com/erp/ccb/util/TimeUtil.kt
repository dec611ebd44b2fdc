package com.erp.ccb.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * From this moment on the app shows its recommendation side: the recommendation wording
 * (推荐) and the React Native control area; before it, the hot-list wording (热门/热卖) and the
 * native control area.
 */
private const val TIME_UP = "2022-03-01 00:00:00"

/**
 * True once the current time has reached TIME_UP.
 */
fun checkTimeIsUp(): Boolean {
    val timeUp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(TIME_UP)!!
    return !Date().before(timeUp)
}

private fun twoDigits(value: Long) = String.format(Locale.CHINA, "%02d", value)

/** Whole hours in second, two digits at least: 3725 gives "01". */
fun getHoursForSecond(second: Long): String = twoDigits(second / 3600)

@JvmName("hoursForSecond")
fun Long.getHoursForSecond(): String = getHoursForSecond(this)

/** The minutes left over after the whole hours: 3725 gives "02". */
fun getMinutesForSecond(second: Long): String = twoDigits(second % 3600 / 60)

@JvmName("minutesForSecond")
fun Long.getMinutesForSecond(): String = getMinutesForSecond(this)

/** The seconds left over after the whole minutes: 3725 gives "05". */
fun getSecondsForSecond(second: Long): String = twoDigits(second % 60)

@JvmName("secondsForSecond")
fun Long.getSecondsForSecond(): String = getSecondsForSecond(this)

/** Whole days in second: 90000 gives "01". */
fun getDaysForSecond(second: Long): String = twoDigits(second / 86400)

@JvmName("daysForSecond")
fun Long.getDaysForSecond(): String = getDaysForSecond(this)

/** The hours left over after the whole days: 90000 gives "01". */
fun getHoursOfDayForSecond(second: Long): String = twoDigits(second % 86400 / 3600)

@JvmName("hoursOfDayForSecond")
fun Long.getHoursOfDayForSecond(): String = getHoursOfDayForSecond(this)

/** One second after currentTime, as a new Date. */
fun getNextSeconds(currentTime: Date): Date = Date(currentTime.time + 1000)

@JvmName("nextSeconds")
fun Date.getNextSeconds(): Date = getNextSeconds(this)

private fun formatDate(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.CHINA).format(date)

/** The hour of date, "HH". */
fun getHours(date: Date): String = formatDate(date, "HH")

/** The minute of date, "mm". */
fun getMinute(date: Date): String = formatDate(date, "mm")

/** The second of date, "ss". */
fun getSecond(date: Date): String = formatDate(date, "ss")

/**
 * A "yyyy-MM-dd HH:mm:ss" time for message lists: today "HH:mm", yesterday "昨天 HH:mm", this year
 * "MM-dd HH:mm", earlier "yyyy-MM-dd". A time that does not parse comes back as it is.
 */
fun changeDate(time: String?): String {
    val value = time ?: return ""
    val date = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(value)
    } catch (e: Exception) {
        null
    } ?: return value
    val then = Calendar.getInstance().apply { this.time = date }
    val now = Calendar.getInstance()
    val sameYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
    val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
    return when {
        sameYear && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) -> formatDate(date, "HH:mm")
        then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) -> "昨天 " + formatDate(date, "HH:mm")
        sameYear -> formatDate(date, "MM-dd HH:mm")
        else -> formatDate(date, "yyyy-MM-dd")
    }
}

@JvmName("changeDateOf")
fun String?.changeDate(): String = changeDate(this)
