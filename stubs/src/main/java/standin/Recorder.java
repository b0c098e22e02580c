// Part of the stand-in host (stubs/): what the game would show or play (sounds, particles, GUI
// text, spawned entities, chat) is printed and kept here instead of being rendered.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Recorder {
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void record(String line) {
        lines.add(line);
    }

    /** Everything recorded since the last call. */
    public static synchronized List<String> drain() {
        List<String> copy = new ArrayList<>(lines);
        lines.clear();
        return copy;
    }
}
