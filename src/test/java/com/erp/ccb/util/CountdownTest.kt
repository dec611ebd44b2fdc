/*
 * Checks the countdown and date helpers: splitting a second count into zero-padded clock parts,
 * the order-closing text built from those parts, the parts of a parsed start time, and the
 * shortening of message dates. Most helpers are called both as a plain function and as an
 * extension.
 */
package com.erp.ccb.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CountdownTest {

    @Test
    fun remainingSecondsSplitIntoClockParts() {
        // 1 h 2 min 5 s
        assertEquals("01", getHoursForSecond(3725))
        assertEquals("02", getMinutesForSecond(3725))
        assertEquals("05", 3725L.getSecondsForSecond())
        // hours are not capped at a day; days + hours of the day split them
        assertEquals("25", 90000L.getHoursForSecond())
        assertEquals("01", getDaysForSecond(90000))
        assertEquals("01", 90000L.getHoursOfDayForSecond())
        assertEquals("00", getSecondsForSecond(0))
    }

    @Test
    fun orderCountdownTextAsTheOrderPagesBuildIt() {
        // the delivery order row: "剩h小时m分钟s秒自动关闭" while hours remain
        var now = Date(0)
        val end = Date(2 * 3600 * 1000L)
        // getNextSeconds moves now one second forward, to 1000 ms. diff is then 7200 − 1 = 7199 s,
        // which is 1 h 59 min 59 s.
        now = getNextSeconds(now)
        val diff = (end.time - now.time) / 1000
        // The text is built only while at least one whole hour remains; below an hour it is empty.
        val text = if (getHoursForSecond(diff).toInt() > 0) "剩" + getHoursForSecond(diff) + "小时" + getMinutesForSecond(diff) + "分钟" + getSecondsForSecond(diff) + "秒自动关闭" else ""
        assertEquals("剩01小时59分钟59秒自动关闭", text)
        assertEquals(2000L, now.getNextSeconds().time)
    }

    @Test
    fun startTimeParts() {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2024-05-06 09:07:03")!!
        assertEquals("09:07:03", "${getHours(date)}:${getMinute(date)}:${getSecond(date)}")
    }

    @Test
    fun messageDatesGetShorterTheNewerTheyAre() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // Today's time shows as the time alone and the same time a day earlier gets the yesterday
        // prefix. Older dates keep only the date, and unparsable input comes back unchanged.
        val cal = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 30) }
        assertEquals("08:30", changeDate(format.format(cal.time)))
        cal.add(Calendar.DAY_OF_YEAR, -1)
        assertEquals("昨天 08:30", format.format(cal.time).changeDate())
        assertEquals("2001-02-03", changeDate("2001-02-03 04:05:06"))
        assertEquals("not a date", changeDate("not a date"))
    }
}
