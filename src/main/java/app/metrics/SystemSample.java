/*
 * Records a timestamped CPU or memory reading and serialises it as a two-element JSON array of
 * timestamp and value. The constructor sets the type and stamps the current time in milliseconds.
 * setValue must run before toJsonArray, because that method reads the value through
 * NumericSample.getNumber. A JSONException is logged and reported, and the array built so far is
 * still returned.
 */
package app.metrics;

import sample.BaseSample;

import agent.AgentErrorReporter;

import logging.Logger;
import logging.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemSample extends BaseSample {

    private static final Logger log = LoggerFactory.getLogger();

    private long timestamp;
    private NumericSample value;
    private ResourceType type;

    public enum ResourceType {
        MEMORY,
        CPU
    }

    public SystemSample(ResourceType type) {
        setType(type);
        setTimestamp(System.currentTimeMillis());
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();

        try {
            // Consumers read the array by position: index 0 is the timestamp and index 1 is the
            // value.
            array.put(0, timestamp);
            array.put(1, value.getNumber());
        } catch (JSONException e) {
            log.error("Caught error while Sample asJSONArray: ",e);
            AgentErrorReporter.reportException(e);
        }
        return array;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    public NumericSample getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = new NumericSample(value);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
