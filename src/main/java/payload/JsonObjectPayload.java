package payload;

import org.json.JSONObject;

/**
 * A payload that serialises itself as a JSON object.
 */
public abstract class JsonObjectPayload {
    public abstract JSONObject toJson();
}
