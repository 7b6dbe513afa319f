/*
 * Handles user-script calls by parts[1]. register turns each argument object into a ScriptEntry
 * and stores the batch in the shared ScriptRegistry, getScripts lists the id and code of every
 * stored entry, and unregister removes entries by id or all of them. configureWorld and unknown
 * names just answer null, and a path without an API name answers nothing.
 */
package app.extension.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import model.ScriptEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserScriptsApi implements ExtensionApi {

    @Override
    public void handle(String[] parts, JSONArray args, String msgId, ApiCallback callback) {
        if (parts.length < 2) return;
        String apiName = parts[1];
        
        try {
            if ("register".equals(apiName)) {
                registerScripts(args, callback);
            } else if ("getScripts".equals(apiName)) {
                getScripts(args.optJSONObject(0), callback);
            } else if ("unregister".equals(apiName)) {
                unregisterScripts(args.optJSONObject(0), callback);
            } else if ("configureWorld".equals(apiName)) {
                callback.onResult(null);
            } else {
                callback.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * The whole batch is built before anything is stored, so one malformed entry aborts the entire
     * call and reports the exception message as a JSON error string.
     */
    private void registerScripts(JSONArray args, ApiCallback callback) {
        try {
            List<ScriptEntry> scripts = new ArrayList<>();
            for (int i=0; i<args.length(); i++) {
                JSONObject filterWrapper = args.getJSONObject(i);
                ScriptEntry script = new ScriptEntry();
                script.id = filterWrapper.optString("id");
                // optString gives an empty string for a missing id, which is replaced by a random
                // UUID so every entry gets its own key.
                if (script.id.isEmpty()) {
                     script.id = UUID.randomUUID().toString();
                }
                
                // Content JS is optional at register time
                JSONArray jsFiles = filterWrapper.optJSONArray("js");
                // js is either an array of objects with file and/or code, or a plain string; a
                // missing key yields an empty code string through optString.
                if (jsFiles != null) {
                    for (int j=0; j<jsFiles.length(); j++) {
                        JSONObject jsObj = jsFiles.optJSONObject(j);
                        if (jsObj != null) {
                             if (jsObj.has("file")) {
                                 script.files.add(jsObj.getString("file"));
                             }
                             // Several code pieces are joined with newlines, so codes a() and b()
                             // become a() and b() on two lines.
                             if (jsObj.has("code")) {
                                  String code = jsObj.getString("code");
                                  if (script.js == null) script.js = code;
                                  else script.js += "\n" + code;
                             }
                        }
                    }
                } else {
                    // js given as a plain string
                    script.js = filterWrapper.optString("js");
                }
                
                JSONObject metadata = filterWrapper.optJSONObject("scriptMetadata");
                // Metadata is kept as its JSON text.
                if (metadata != null) script.scriptMetadata = metadata.toString();
                
                JSONArray matches = filterWrapper.optJSONArray("matches");
                if (matches != null) {
                    for(int j=0; j<matches.length(); j++) script.matches.add(matches.getString(j));
                }
                
                JSONArray excludes = filterWrapper.optJSONArray("excludeMatches");
                if (excludes != null) {
                    for(int j=0; j<excludes.length(); j++) script.excludeMatches.add(excludes.getString(j));
                }
                
                // Defaults apply when the keys are missing: runAt document_idle and allFrames
                // false.
                script.runAt = filterWrapper.optString("runAt", "document_idle");
                script.allFrames = filterWrapper.optBoolean("allFrames", false);
                
                scripts.add(script);
            }
            
            ScriptRegistry.getInstance().putScripts(scripts);
            callback.onResult(null); // Success, no return value
            
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult("{\"error\": " + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    /**
     * Each entry reports only id and js; a null js leaves the key out, since JSONObject.put
     * removes a key given null.
     */
    private void getScripts(JSONObject filter, ApiCallback callback) {
        // Filter is ignored
        List<ScriptEntry> scripts = ScriptRegistry.getInstance().getScripts();
        JSONArray result = new JSONArray();
        try {
            for (ScriptEntry s : scripts) {
                JSONObject scriptJson = new JSONObject();
                scriptJson.put("id", s.id);
                scriptJson.put("js", s.js);
                result.put(scriptJson);
            }
            callback.onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the fallback is an empty array as JSON text rather than a JSONArray.
            callback.onResult("[]");
        }
    }

    private void unregisterScripts(JSONObject filter, ApiCallback callback) {
        try {
            List<String> ids = null;
            // No filter, or a filter without ids, passes null, which makes the registry drop every
            // script.
            if (filter != null && filter.has("ids")) {
                ids = new ArrayList<>();
                JSONArray idArr = filter.getJSONArray("ids");
                for(int i=0; i<idArr.length(); i++) ids.add(idArr.getString(i));
            }
            ScriptRegistry.getInstance().removeScripts(ids);
            callback.onResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }
}
