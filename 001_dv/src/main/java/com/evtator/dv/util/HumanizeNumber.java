/*
 * Formats counts with metric or binary suffixes and microsecond durations as day, hour, minute and
 * second text. It also offers JavaFX StringBindings that recompute the text whenever the observed
 * number changes.
 */
package com.evtator.dv.util;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class HumanizeNumber {
    /**
     * Keys are the lower bound of each suffix, so floorEntry picks the largest unit not above the
     * value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    private static final NavigableMap<Long, String> suffixesBase2 = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");

        suffixesBase2.put(1_024L, "K");
        suffixesBase2.put((long) 1024 * 1024, "M");
        suffixesBase2.put((long) 1024 * 1024 * 1024, "G");
        suffixesBase2.put((long) 1024 * 1024 * 1024 * 1024, "T");
        suffixesBase2.put((long) 1024 * 1024 * 1024 * 1024 * 1024, "P");
    }

    public static String format(long value) {
        return format(value, false);
    }

    public static String format(long value, boolean power2) {
        // Long.MIN_VALUE has no positive counterpart, so it is moved up by one before the sign is
        // split off.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1, power2);
        if (value < 0) return "-" + format(-value, power2);
        // Below the first unit (1000, or 1024 in base 2) the plain number is returned without a
        // suffix.
        if (value < (power2 ? 1024 : 1000)) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = (power2 ? suffixesBase2 : suffixes).floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // For example, 1_234_567 picks M, divides by 100_000 and gets 12, giving 1.2M. 123_456_789
        // gives 1234 and so 123M. In base 2, 1536 is divided by 102 to give 15, which becomes
        // 1.5K.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only below 10 units and only if it is non-zero: 2_000_000 gives 20,
        // so the result is 2M rather than 2.0M.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static StringBinding formatBinding(ObservableValue<Number> value) {
        return formatBinding(value, "");
    }

    public static StringBinding formatBinding(ObservableValue<Number> value, String suffix) {
        return formatBinding(value, false, suffix);
    }

    public static StringBinding formatBinding(ObservableValue<Number> value, boolean power2, String suffix) {
        // value is passed as a dependency, so the binding is invalidated and recomputed whenever
        // it changes.
        return Bindings.createStringBinding(() -> format(value.getValue().longValue(), power2) + suffix, value);
    }

    /**
     * time is in microseconds. Days and hours appear only when non-zero, minutes always appear,
     * and seconds are padded to two digits. For example, 3_723_000_042 gives 1h 2m 03s, and with
     * microseconds a new line of 000042us is added.
     */
    public static String timeFormat(long time, boolean withMicroseconds) {
        StringBuilder sb = new StringBuilder();

        long val = time;
        if(val < 0) {
            sb.append("-");
            val = -time;
        }

        final long days = val / (24 * 60 * 60 * 1000000L);
        val = val % (24 * 60 * 60 * 1000000L);
        if(days > 0) {
            sb.append(days).append("d ");
        }

        final long hours = val / (60 * 60 * 1000000L);
        val = val % (60 * 60 * 1000000L);
        if(hours > 0) {
            sb.append(hours).append("h ");
        }

        final long minutes = val / (60 * 1000000L);
        val = val % (60 * 1000000L);
        sb.append(String.format("%dm ", minutes));

        final long seconds = val / 1000000L;
        val = val % 1000000L;
        sb.append(String.format("%02ds ", seconds));

        if(withMicroseconds) {
            sb.append(String.format("\n%06dus", val));
        }

        return sb.toString();
    }


    public static StringBinding timeFormatBinding(ObservableValue<Number> value, boolean withMicroseconds) {
        return Bindings.createStringBinding(() -> timeFormat(value.getValue().longValue(), withMicroseconds), value);
    }
}
