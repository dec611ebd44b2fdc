package com.velvevo.pub.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private fun formatOf(dateFormat: String) = SimpleDateFormat(dateFormat, Locale.CHINA)

/**
 * Reads a date written in dateFormat with any separators ("2024-03-05" or "2024.03.05" for "yyyy.MM.dd");
 * text that does not match throws ParseException.
 */
fun parseDate(date: String, dateFormat: String): Date =
    formatOf(dateFormat.replace(Regex("[^A-Za-z]+"), "-")).parse(date.replace(Regex("\\D+"), "-"))!!

@JvmName("parseDateOf")
fun String.parseDate(dateFormat: String): Date = parseDate(this, dateFormat)

fun parseDateToString(date: Date, dateFormat: String): String = formatOf(dateFormat).format(date)

/**
 * The date written in dateFormat, as a Calendar.
 */
fun parseCalender(date: String, dateFormat: String): Calendar =
    Calendar.getInstance().apply { time = parseDate(date, dateFormat) }

/**
 * Rewrites a date given as year, month and day with any separators in dateFormat (e.g. "2024.3.5"
 * or "2024-3-5" gives "2024-03-05" for "yyyy-MM-dd"); empty text stays empty.
 */
fun parseDateString(date: String, dateFormat: String): String =
    if (date.isBlank()) "" else parseDateToString(parseDate(date.trim().replace(Regex("\\D+"), "-"), "yyyy-M-d"), dateFormat)

@JvmName("parseDateStringOf")
fun String.parseDateString(dateFormat: String): String = parseDateString(this, dateFormat)

fun getCalendar(): Calendar = Calendar.getInstance()

fun getCurrentDate(dateFormat: String = "yyyy-MM-dd"): String = parseDateToString(Date(), dateFormat)

/**
 * Today three months ago, e.g. "2024-01-15" on 2024-04-15.
 */
fun getLastThreeMonths(dateFormat: String = "yyyy-MM-dd"): String {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.MONTH, -3)
    return parseDateToString(calendar.time, dateFormat)
}
