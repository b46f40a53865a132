/*
 * Converts between LocalDateTime, Instant, ZonedDateTime, Date, epoch milliseconds and loosely
 * formatted strings, formats them, shifts moments between time zones and computes day boundaries
 * and differences. Zoned conversions read wall-clock time in ZONE_ID, while every LocalDateTime is
 * turned back into a moment with the fixed ZONE_OFFSET. String input goes through
 * formatTimeString, which rebuilds it as yyyy-MM-dd HH:mm:ss before parsing. The Object overloads
 * dispatch on runtime type, and the toInstant, toZdt and toDate variants for String and Object
 * first go through toLdt.
 */
package shz;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间类型工具; 默认时区为中国时区
 */
@SuppressWarnings("unused")
public final class TimeHelp {
    /**
     * Throwing here stops instantiation even when reflection calls the private constructor.
     */
    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * 转换到中国时区
     */
    public static final ZoneId ZONE_ID = ZoneId.of("Asia/Shanghai");

    public static LocalDateTime toLdt(Instant instant) {
        if (instant == null)
            return null;
        return LocalDateTime.ofInstant(instant, ZONE_ID);
    }

    public static LocalDateTime toLdt(ZonedDateTime zdt) {
        if (zdt == null)
            return null;
        // withZoneSameInstant keeps the moment and rewrites the wall clock, so 12:00 UTC becomes
        // 20:00 in ZONE_ID before the zone is dropped.
        return zdt.withZoneSameInstant(ZONE_ID).toLocalDateTime();
    }

    public static LocalDateTime toLdt(Date date) {
        if (date == null)
            return null;
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID);
    }

    public static LocalDateTime toLdt(Long timestamp) {
        if (timestamp == null)
            return null;
        // The value is read as epoch milliseconds, so 0 gives 1970-01-01T08:00 in ZONE_ID.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZONE_ID);
    }

    /**
     * This is the target shape of formatTimeString and the default output pattern; it has no
     * fraction, so formatting with it truncates to whole seconds.
     */
    public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 无需保证字符串格式与{@link LocalDateTime#toString()}格式一致(yyyy-MM-dd HH:mm:ss.nn)<br>
     * 支持替代字符串内非数值内容(如:yyyy/MM/dd HH.mm.ss.nn), 详见{@link #formatTimeString(String)}
     */
    public static LocalDateTime toLdt(String s) {
        // 统一为DATE_TIME_PATTERN格式后再解析
        if ((s = formatTimeString(s)) == null) {
            return null;
        }
        // Parsing throws DateTimeParseException when a normalized field is out of range, such as
        // month 13, or has more than two digits.
        return LocalDateTime.parse(s, DATE_TIME_PATTERN);
    }

    /**
     * 返回大日期部分为yyyy-MM-dd; 小时分秒部分为HH:mm:ss, 最终格式为yyyy-MM-dd HH:mm:ss
     */
    private static String formatTimeString(String s) {
        // The first run of digits is the year; a null string, no digits, or fewer than four digits
        // gives null, so "23-01-05" is rejected.
        final String yyyy = find(s);
        if (yyyy == null || yyyy.length() < 4) {
            return null;
        }
        // The first digit run equals the whole string only when the string is all digits, as in
        // "202301051230"; such input is split by position instead of by separators.
        final boolean packed = yyyy.length() == s.length();
        if (packed) {
            s = s.substring(4);
        }
        // In packed mode only four characters form the year and the rest is cut into two-character
        // fields; otherwise the whole first digit run is the year.
        final StringBuilder sb = new StringBuilder(19).append(packed ? yyyy.substring(0, 4) : yyyy);
        // Exactly five fields follow the year (month, day, hour, minute, second), so later digits
        // such as a fraction of a second are ignored.
        for (int i = 0; i < 5; i++) {
            String value;
            boolean appended;
            if (packed) {
                int length = s.length();
                value = null;
                // Two characters are taken while more than two remain, then the one or two left;
                // remaining "015" gives "01", then "5", which is padded to "05".
                if (length > 2) {
                    value = s.substring(0, 2);
                    s = s.substring(2);
                } else if (length == 2 || length == 1) {
                    value = s;
                    s = "";
                }
                appended = appendTime(sb, value, i);
            } else {
                // Removing the run already used lets find return the next one; "2023/1/5 8.30"
                // yields 1, 5, 8, 30 and then null, giving "2023-01-05 08:30:00".
                s = s.replaceFirst("\\d+", "");
                appended = appendTime(sb, find(s), i);
            }
            // appendTime returns false only after it has filled this and all later fields with
            // defaults, so stopping early still leaves every field in the builder.
            if (!appended) {
                break;
            }
        }
        return sb.toString();
    }

    private static String find(String s) {
        if (s == null) {
            return null;
        }
        final Matcher matcher = Pattern.compile("\\d+").matcher(s);
        return matcher.find() ? matcher.group(0) : null;
    }

    private static boolean appendTime(StringBuilder sb, String value, int field) {
        // A missing field fills itself and every later field with defaults, 01 for month and day
        // and 00 for time parts; a missing hour after "2023-01-05" appends " 00:00:00".
        if (value == null) {
            switch (field) {
                // -MM-dd HH:mm:ss
                case 0:
                    sb.append("-01-01 00:00:00");
                    break;
                // -dd HH:mm:ss
                case 1:
                    sb.append("-01 00:00:00");
                    break;
                // HH:mm:ss
                case 2:
                    sb.append(" 00:00:00");
                    break;
                // :mm:ss
                case 3:
                    sb.append(":00:00");
                    break;
                // :ss
                case 4:
                    sb.append(":00");
                    break;
                default:
            }
            return false;
        }
        switch (field) {
            // MM, dd
            case 0:
            case 1:
                sb.append("-");
                break;
            // HH
            case 2:
                sb.append(" ");
                break;
            // mm, ss
            case 3:
            case 4:
                sb.append(":");
                break;
            default:
        }
        // Single digits get a leading zero; values of two or more digits are appended unchanged.
        if (value.length() == 1) {
            sb.append("0");
        }
        sb.append(value);
        return true;
    }

    public static LocalDateTime toLdt(Object obj) {
        if (obj == null) {
            return null;
        }
        // Checks run in this order; a Number is read with longValue as epoch milliseconds, so a
        // Double loses its fraction, and any unlisted type yields null.
        if (obj instanceof LocalDateTime) {
            return (LocalDateTime) obj;
        }
        if (obj instanceof Instant) {
            return toLdt((Instant) obj);
        }
        if (obj instanceof ZonedDateTime) {
            return toLdt((ZonedDateTime) obj);
        }
        if (obj instanceof Date) {
            return toLdt((Date) obj);
        }
        if (obj instanceof Number) {
            return toLdt(((Number)obj).longValue());
        }
        if (obj instanceof CharSequence) {
            return toLdt(obj.toString());
        }
        return null;
    }

    /**
     * This fixed +08:00 offset is used whenever a LocalDateTime becomes a moment, so those
     * conversions read the wall clock at +8 rather than through ZONE_ID's rules.
     */
    public static final ZoneOffset ZONE_OFFSET = ZoneOffset.of("+8");

    public static Instant toInstant(LocalDateTime ldt) {
        if (ldt == null)
            return null;
        return ldt.toInstant(ZONE_OFFSET);
    }

    public static Instant toInstant(ZonedDateTime zdt) {
        if (zdt == null)
            return null;
        return zdt.toInstant();
    }

    public static Instant toInstant(Date date) {
        if (date == null)
            return null;
        return Instant.ofEpochMilli(date.getTime());
    }

    public static Instant toInstant(String s) {
        return toInstant(toLdt(s));
    }

    public static Instant toInstant(Long timestamp) {
        if (timestamp == null)
            return null;
        return Instant.ofEpochMilli(timestamp);
    }

    public static Instant toInstant(Object obj) {
        // Every input goes through toLdt and back at +8, so an Instant, Date or Number reaches its
        // result by a moment-to-local-to-moment round trip.
        return toInstant(toLdt(obj));
    }

    public static ZonedDateTime toZdt(LocalDateTime ldt) {
        if (ldt == null)
            return null;
        return ZonedDateTime.ofInstant(ldt.toInstant(ZONE_OFFSET), ZONE_ID);
    }

    public static ZonedDateTime toZdt(Instant instant) {
        if (instant == null)
            return null;
        return ZonedDateTime.ofInstant(instant, ZONE_ID);
    }

    public static ZonedDateTime toZdt(Date date) {
        if (date == null)
            return null;
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID);
    }

    public static ZonedDateTime toZdt(String s) {
        return toZdt(toLdt(s));
    }

    public static ZonedDateTime toZdt(Long timestamp) {
        // A null timestamp throws NullPointerException when unboxed, because this overload has no
        // null check.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZONE_ID);
    }

    public static ZonedDateTime toZdt(Object obj) {
        return toZdt(toLdt(obj));
    }

    public static Date toDate(LocalDateTime ldt) {
        if (ldt == null)
            return null;
        // The result is a java.sql.Timestamp, a Date subclass that keeps nanoseconds; only the
        // Long overload returns a plain Date.
        return Timestamp.from(ldt.toInstant(ZONE_OFFSET));
    }

    public static Date toDate(Instant instant) {
        if (instant == null)
            return null;
        return Timestamp.from(instant);
    }

    public static Date toDate(ZonedDateTime zdt) {
        if (zdt == null)
            return null;
        return Timestamp.from(zdt.toInstant());
    }

    public static Date toDate(String s) {
        return toDate(toLdt(s));
    }

    public static Date toDate(Long timestamp) {
        if (timestamp == null)
            return null;
        return new Date(timestamp);
    }

    public static Date toDate(Object obj) {
        return toDate(toLdt(obj));
    }

    public static String format(LocalDateTime ldt, String pattern) {
        // A new formatter is built on every call; a null ldt or an invalid pattern throws.
        return ldt.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(LocalDateTime ldt) {
        return ldt.format(DATE_TIME_PATTERN);
    }

    public static String format(Instant instant, String pattern) {
        return LocalDateTime.ofInstant(instant, ZONE_ID).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(Instant instant) {
        return LocalDateTime.ofInstant(instant, ZONE_ID).format(DATE_TIME_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID)
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID).format(DATE_TIME_PATTERN);
    }

    /**
     * Only LocalDateTime, Instant and Date are handled; ZonedDateTime and any other type give
     * null, as null input does.
     */
    public static String format(Object obj, String pattern) {
        if(obj == null) {
            return null;
        }
        if(obj instanceof LocalDateTime) {
            return format((LocalDateTime)obj, pattern);
        }
        if(obj instanceof Instant) {
            return format((Instant)obj, pattern);
        }
        if(obj instanceof Date) {
            return format((Date)obj, pattern);
        }
        return null;
    }

    public static String format(Object obj) {
        if(obj == null) {
            return null;
        }
        if(obj instanceof LocalDateTime) {
            return format((LocalDateTime)obj);
        }
        if(obj instanceof Instant) {
            return format((Instant)obj);
        }
        if(obj instanceof Date) {
            return format((Date)obj);
        }
        return null;
    }

    public static LocalDateTime exchange(LocalDateTime ldt, TimeZone src, TimeZone des) {
        // The local time is read at +8, shifted by the raw offset difference and read back in
        // ZONE_ID; with a UTC default zone, 10:00 becomes 18:00.
        return LocalDateTime.ofInstant(exchange(ldt.toInstant(ZONE_OFFSET), src, des), ZONE_ID);
    }

    /**
     * This is the destination zone for the one-argument exchange overloads, whose source is the
     * JVM default zone.
     */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    public static LocalDateTime exchange(LocalDateTime ldt) {
        return exchange(ldt, TimeZone.getDefault(), TIME_ZONE);
    }

    public static Instant exchange(Instant instant, TimeZone src, TimeZone des) {
        // The moment itself moves by des minus src raw offsets; getRawOffset ignores daylight
        // saving, so UTC to Asia/Shanghai adds 28,800,000 ms on any date.
        return Instant.ofEpochMilli(instant.toEpochMilli() + des.getRawOffset() - src.getRawOffset());
    }

    public static Instant exchange(Instant instant) {
        return exchange(instant, TimeZone.getDefault(), TIME_ZONE);
    }

    /**
     * 按给定单位计算两个时间的差值
     */
    public static long between(ChronoUnit unit, Temporal t1, Temporal t2) {
        // The result is negative when t2 precedes t1; both temporals must support the unit, or the
        // call throws.
        return unit.between(t1, t2);
    }

    public static Duration between(Temporal t1, Temporal t2) {
        return Duration.between(t1, t2);
    }

    public static Period between(LocalDate ld1, LocalDate ld2) {
        return Period.between(ld1, ld2);
    }

    public static LocalDateTime morning(LocalDateTime ldt) {
        return LocalDateTime.of(ldt.toLocalDate(), LocalTime.MIDNIGHT);
    }

    public static LocalDateTime morning() {
        // LocalDate.now uses the JVM default zone, not ZONE_ID, as do the other no-argument
        // variants below.
        return LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT);
    }

    public static LocalDateTime morningLess(LocalDateTime ldt) {
        // LocalTime.MAX is 23:59:59.999999999, so this is the last nanosecond of the previous day,
        // just before morning(ldt).
        return LocalDateTime.of(ldt.toLocalDate().minusDays(1), LocalTime.MAX);
    }

    public static LocalDateTime morningLess() {
        return LocalDateTime.of(LocalDate.now().minusDays(1), LocalTime.MAX);
    }

    public static LocalDateTime morningMore(LocalDateTime ldt) {
        // One nanosecond after midnight is the first moment strictly after morning(ldt).
        return LocalDateTime.of(ldt.toLocalDate(), LocalTime.ofNanoOfDay(1));
    }

    public static LocalDateTime morningMore() {
        return LocalDateTime.of(LocalDate.now(), LocalTime.ofNanoOfDay(1));
    }

    /**
     * These date-only and time-only patterns match the two halves of DATE_TIME_PATTERN.
     */
    public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("HH:mm:ss");
}
