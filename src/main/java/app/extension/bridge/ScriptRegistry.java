/*
 * Process-wide singleton holding registered user scripts keyed by id, so registering an id again
 * replaces the earlier entry. getScripts returns a snapshot list, and removeScripts with null
 * clears everything while a list removes only the named ids.
 */
package app.extension.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ScriptEntry;

public class ScriptRegistry {
    private static ScriptRegistry instance;
    private Map<String, ScriptEntry> scripts = new HashMap<>();

    private ScriptRegistry() {}

    public static synchronized ScriptRegistry getInstance() {
        if (instance == null) {
            instance = new ScriptRegistry();
        }
        return instance;
    }

    public List<ScriptEntry> getScripts() {
        return new ArrayList<>(scripts.values());
    }

    public void putScripts(List<ScriptEntry> newScripts) {
        for (ScriptEntry s : newScripts) {
            scripts.put(s.id, s);
        }
    }

    public void removeScripts(List<String> ids) {
        if (ids == null) {
            scripts.clear();
            return;
        }
        for (String id : ids) {
            scripts.remove(id);
        }
    }
}
