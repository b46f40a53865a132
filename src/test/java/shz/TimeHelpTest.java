/*
 * Tests TimeHelp's conversions, loose parsing, formatting, zone shifts, intervals and day bounds
 * against one fixed moment. Every route between LocalDateTime, Instant, ZonedDateTime, Date, epoch
 * millis and text must reach the same instant. The expectations imply that TimeHelp.ZONE_ID is
 * eight hours ahead of UTC on that date. toLdt(Object) is the dispatcher for mixed input, and the
 * other Object overloads must agree with it.
 */
package shz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class TimeHelpTest {
    /** 2023-01-05 03:04:05 in Shanghai is 2023-01-04 19:04:05 UTC. */
    private static final LocalDateTime LDT = LocalDateTime.of(2023, 1, 5, 3, 4, 5);
    /**
     * INSTANT and MILLIS name the same moment in UTC; every assertion compares against them.
     */
    private static final Instant INSTANT = Instant.parse("2023-01-04T19:04:05Z");
    private static final long MILLIS = INSTANT.toEpochMilli();

    @Test
    public void conversionsAgreeOnOneInstant() {
        ZonedDateTime zdt = ZonedDateTime.of(LDT, TimeHelp.ZONE_ID);
        Date date = new Date(MILLIS);
        assertEquals(INSTANT, TimeHelp.toInstant(LDT));
        assertEquals(zdt, TimeHelp.toZdt(LDT));
        assertEquals(MILLIS, TimeHelp.toDate(LDT).getTime());
        // The round trip through Date is exact because LDT has no fraction of a second, which
        // Date's millisecond precision would otherwise cut.
        assertEquals(LDT, TimeHelp.toLdt(TimeHelp.toDate(LDT)));

        assertEquals(INSTANT, TimeHelp.toInstant(zdt));
        assertEquals(INSTANT, TimeHelp.toInstant(date));
        assertEquals(INSTANT, TimeHelp.toInstant("2023-01-05 03:04:05"));
        assertEquals(INSTANT, TimeHelp.toInstant(MILLIS));
        assertEquals(zdt, TimeHelp.toZdt(INSTANT));
        assertEquals(zdt, TimeHelp.toZdt(date));
        assertEquals(zdt, TimeHelp.toZdt("2023-01-05 03:04:05"));
        assertEquals(zdt, TimeHelp.toZdt(MILLIS));
        assertEquals(MILLIS, TimeHelp.toDate(INSTANT).getTime());
        assertEquals(MILLIS, TimeHelp.toDate(zdt).getTime());
        assertEquals(MILLIS, TimeHelp.toDate("2023-01-05 03:04:05").getTime());
        assertEquals(MILLIS, TimeHelp.toDate(MILLIS).getTime());

        // toLdt(Object) dispatches to each typed toLdt; the others go through it.
        for (Object o : new Object[]{LDT, INSTANT, zdt, INSTANT.atZone(ZoneOffset.UTC), date, MILLIS,
                new StringBuilder("2023-01-05 03:04:05")}) {
            assertEquals(LDT, TimeHelp.toLdt(o));
            assertEquals(INSTANT, TimeHelp.toInstant(o));
            assertEquals(zdt, TimeHelp.toZdt(o));
            assertEquals(MILLIS, TimeHelp.toDate(o).getTime());
        }
        // Unknown types and null give null rather than throwing.
        assertNull(TimeHelp.toLdt(new Object()));
        assertNull(TimeHelp.toLdt((Object) null));
        assertNull(TimeHelp.toInstant((Object) null));
        assertNull(TimeHelp.toZdt((Object) null));
        assertNull(TimeHelp.toDate((Object) null));
        assertNull(TimeHelp.toLdt((Long) null));
    }

    @Test
    public void looseParsing() {
        // Slashes and unpadded month, day and hour are accepted.
        assertEquals(LDT, TimeHelp.toLdt("2023/1/5 3:04:05"));
        // Unseparated digits are split by length: eight give a date at midnight and ten add the
        // hour; fields left out take their earliest value, so "2023" means 1 January and "2023年2月"
        // means 1 February.
        assertEquals(LocalDateTime.of(2023, 1, 5, 0, 0), TimeHelp.toLdt("20230105"));
        assertEquals(LocalDateTime.of(2023, 1, 5, 3, 0), TimeHelp.toLdt("2023010503"));
        assertEquals(LocalDateTime.of(2023, 1, 1, 0, 0), TimeHelp.toLdt("2023"));
        assertEquals(LocalDateTime.of(2023, 2, 1, 0, 0), TimeHelp.toLdt("2023年2月"));
        // A three-digit year is rejected with null, as is text without digits.
        assertNull(TimeHelp.toLdt("123/1/5"));
        assertNull(TimeHelp.toLdt("no digits"));
        assertNull(TimeHelp.toLdt((String) null));
    }

    @Test
    public void format() {
        // The default pattern is yyyy-MM-dd HH:mm:ss.
        assertEquals("2023-01-05 03:04:05", TimeHelp.format(LDT));
        assertEquals("20230105", TimeHelp.format(LDT, "yyyyMMdd"));
        assertEquals("2023-01-05 03:04:05", TimeHelp.format(INSTANT));
        // Instants are shown in ZONE_ID, so 19:04 UTC prints as 03:04.
        assertEquals("03:04", TimeHelp.format(INSTANT, "HH:mm"));
        assertEquals("2023-01-05 03:04:05", TimeHelp.format(new Date(MILLIS)));
        assertEquals("2023/01/05", TimeHelp.format((Object) new Date(MILLIS), "yyyy/MM/dd"));
        assertEquals("2023-01-05 03:04:05", TimeHelp.format((Object) INSTANT));
        assertNull(TimeHelp.format((Object) null));
    }

    @Test
    public void exchange() {
        TimeZone utc = TimeZone.getTimeZone("UTC"), tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        // The value is read in the first zone and returned in the second: from UTC into the +8
        // zone adds 8 hours, and from Tokyo (+9) it takes off 1.
        assertEquals(INSTANT.plusSeconds(8 * 3600), TimeHelp.exchange(INSTANT, utc, TimeHelp.TIME_ZONE));
        assertEquals(LDT.plusHours(8), TimeHelp.exchange(LDT, utc, TimeHelp.TIME_ZONE));
        assertEquals(LDT.minusHours(1), TimeHelp.exchange(LDT, tokyo, TimeHelp.TIME_ZONE));
    }

    @Test
    public void betweenAndDayBounds() {
        // Jan 5 to Feb 7 is a Period of 1 month and 2 days; the unit overload counts whole units,
        // giving 24 hours for one day.
        assertEquals(24, TimeHelp.between(ChronoUnit.HOURS, LDT, LDT.plusDays(1)));
        assertEquals(Duration.ofMinutes(90), TimeHelp.between(LDT, LDT.plusMinutes(90)));
        assertEquals(Period.of(0, 1, 2), TimeHelp.between(LocalDate.of(2023, 1, 5), LocalDate.of(2023, 2, 7)));
        // morning truncates to midnight, and morningLess and morningMore lie one nanosecond either
        // side of it.
        assertEquals(LocalDateTime.of(2023, 1, 5, 0, 0), TimeHelp.morning(LDT));
        assertEquals(LocalDateTime.of(2023, 1, 4, 23, 59, 59, 999_999_999), TimeHelp.morningLess(LDT));
        assertEquals(LocalDateTime.of(2023, 1, 5, 0, 0, 0, 1), TimeHelp.morningMore(LDT));
    }
}
