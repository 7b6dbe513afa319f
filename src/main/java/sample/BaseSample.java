package sample;

import payload.JsonArrayPayload;

/**
 * A measured sample, serialised as a JSON array.
 */
public abstract class BaseSample extends JsonArrayPayload {
}
