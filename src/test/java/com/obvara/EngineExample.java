package com.obvara;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the game's activity comes up under Robolectric and this example plays the engine.
 * It reads engine messages, one JSON object a line ({"receiver": ..., "method": ..., "params": {...}}),
 * from the file named by -Dmessages, sends each through the bridge and prints every message the
 * modules send back to the engine.
 *
 *   mvn -q test -Dtest=EngineExample -Dmessages=src/test/resources/engine-messages.jsonl
 */
public class EngineExample extends EngineTestCase {
    public static final String SAMPLE = "src/test/resources/engine-messages.jsonl";

    @Test
    public void play() throws Exception {
        for (JSONObject message : play(Files.readAllLines(Paths.get(System.getProperty("messages", SAMPLE))))) {
            System.out.println(message);
        }
    }

    /** Sends each line's message through the bridge; returns what the engine got. */
    public static List<JSONObject> play(List<String> lines) throws Exception {
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject message = new JSONObject(line);
            AndroidNDKHelper.receiveEngineMessage(message.getString("receiver"), message.getString("method"), message.getJSONObject("params"));
            shadowOf(getMainLooper()).idle();
        }
        return new ArrayList<>(AndroidNDKHelper.sentMessages);
    }
}
