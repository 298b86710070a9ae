/*
 * Measures named time spans in one static map shared by all callers. start records the current
 * time with no end, end adds the end time for a name that was already started, and getString
 * reports every entry.
 */
package si.elrarix.biview.utils;

import android.util.Pair;

import java.util.HashMap;

public class Time {
    private static HashMap<String, Pair<Long, Long>> t;

    public static void init() {
        t = new HashMap<>();
    }

    /**
     * Starting a name again overwrites its earlier start and clears its end.
     */
    public static void start(String name) {
        if (t == null) {
            init();
        }
        t.put(name, new Pair<Long, Long>(System.currentTimeMillis(), null));
    }

    public static void end(String name) {
        Pair p = t.get(name);
        if (p != null) {
            // A new Pair is stored because the fields of android.util.Pair are final; a name that
            // was never started is ignored.
            p = new Pair(p.first, System.currentTimeMillis());
            t.put(name, p);
        }
    }

    /**
     * Entries appear in HashMap order, separated by two spaces. A finished span prints like
     * "load:120ms", while an unfinished one prints its start time followed by "->null".
     */
    public static String getString() {
        if (t == null) {
            return "null";
        } else {
            StringBuilder s = new StringBuilder();

            String delim = "";
            for (String key : t.keySet()) {
                Pair p = t.get(key);
                if (p != null) {
                    s.append(delim).append(key).append(":");
                    if (p.first != null && p.second != null) {
                        s.append((Long)p.second - (Long)p.first).append("ms");
                    } else {
                        s.append(String.valueOf(p.first)).append("->").append(String.valueOf(p.second));
                    }
                }
                delim = "  ";
            }

            return s.toString();
        }
    }
}
