package com.galtato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both DateUtil classes, the library's own and util's. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void formatsAndParsesInUtc() throws Exception {
        // 86400000 ms is one day after the epoch, so UTC midnight of the second day.
        assertEquals("1970-01-02 00:00:00", DateUtil.getFormattedDateTime(86400000L));
        assertEquals("1970-01-02 00:00:00", com.galtato.library.util.DateUtil.getFormattedDateTime(86400000L));
        assertEquals(86400000L, DateUtil.parseFormattedDateTime("1970-01-02 00:00:00").getTime());
        assertEquals(86400000L, com.galtato.library.util.DateUtil.parseFormattedDateTime("1970-01-02 00:00:00").getTime());
    }

    @Test
    public void zeroMeansNowAndEmptyFormatAndZoneAreTheDefaults() throws Exception {
        // Truncated to whole seconds because the format drops milliseconds: 1234567 becomes
        // 1234000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // A timestamp of 0 formats the current time.
        long now = DateUtil.parseFormattedDateTime(DateUtil.getFormattedDateTime(0)).getTime();
        long utilNow = com.galtato.library.util.DateUtil.parseFormattedDateTime(
                com.galtato.library.util.DateUtil.getFormattedDateTime(0)).getTime();
        long after = System.currentTimeMillis();
        assertTrue(now >= before && now <= after && utilNow >= before && utilNow <= after);

        TimeZone zone = TimeZone.getDefault();
        try {
            // With empty format and zone arguments the default zone applies, so UTC midnight shows
            // as 02:00.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            assertEquals("1970-01-02 02:00:00", DateUtil.getFormattedDateTime(86400000L, "", ""));
            assertEquals("1970-01-02 02:00:00", com.galtato.library.util.DateUtil.getFormattedDateTime(86400000L, "", ""));
        } finally {
            // Restores the default zone so later tests in the same JVM keep it.
            TimeZone.setDefault(zone);
        }
    }
}
