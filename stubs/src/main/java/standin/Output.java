// Stand-in server (stubs/): the one sink for every line that reaches a player or the console; not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean echo;

    private Output() {}

    /** Prints text (split at '\n'), each line behind the prefix; '§' colour codes shown as '&'. */
    public static void send(String prefix, String text) {
        for (String part : String.valueOf(text).split("\n", -1)) add(prefix + part);
    }

    public static void line(String text) { send("", text); }

    private static void add(String text) {
        String s = text.replace('\u00a7', '&');
        synchronized (LINES) {
            if (echo) System.out.println(s);
            else LINES.add(s);
        }
    }

    static void echo(boolean on) { echo = on; }

    static void clear() { synchronized (LINES) { LINES.clear(); } }

    static int size() { synchronized (LINES) { return LINES.size(); } }

    static List<String> since(int from) {
        synchronized (LINES) { return new ArrayList<>(LINES.subList(Math.min(from, LINES.size()), LINES.size())); }
    }
}
