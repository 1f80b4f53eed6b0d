/*
 * Writes ints as short amounts with a k, m or b suffix, and reads such amounts, or plain digits,
 * back into exact ints.
 */
package me.welvozo.trustPrisonCore.utils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Pattern;

public class NumberFormatUtils {
    // Plain digits, or a number with a k/m/b suffix (1.5k)
    private static final Pattern COMPACT = Pattern.compile("\\d+|\\d+(\\.\\d+)?[kmb]", Pattern.CASE_INSENSITIVE);

    public static String compact(int number) {
        // Keeps one decimal and drops ".0", so 1500 gives "1.5k" and 2000 gives "2.0k" and then
        // "2k". Values below 1000, negatives included, come back as plain digits.
        if (number >= 1_000_000_000) return String.format(Locale.ROOT, "%.1fb", number / 1_000_000_000.0).replace(".0", "");
        if (number >= 1_000_000)     return String.format(Locale.ROOT, "%.1fm", number / 1_000_000.0).replace(".0", "");
        if (number >= 1_000)         return String.format(Locale.ROOT, "%.1fk", number / 1_000.0).replace(".0", "");
        return String.valueOf(number);
    }

    public static int parseCompactInt(String text) {
        if (!COMPACT.matcher(text).matches()) throw new IllegalArgumentException("Invalid amount: " + text);
        // power is 0 with no suffix, otherwise 1, 2 or 3. For "1.5k" the value is 1.5 moved three
        // places right, which is 1500.
        int power = "kmb".indexOf(Character.toLowerCase(text.charAt(text.length() - 1))) + 1;
        BigDecimal value = new BigDecimal(power == 0 ? text : text.substring(0, text.length() - 1)).movePointRight(3 * power);
        try {
            // "1.2345k" (1234.5, not whole) and "3b" (above Integer.MAX_VALUE) both fail here.
            // They are rethrown as the same IllegalArgumentException that a malformed text gets.
            return value.intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Invalid amount: " + text);
        }
    }
}
