package payload;

import org.json.JSONArray;

/**
 * A payload that serialises itself as a JSON array.
 */
public abstract class JsonArrayPayload {
    public abstract JSONArray toJsonArray();
}
