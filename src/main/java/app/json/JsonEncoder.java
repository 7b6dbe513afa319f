/*
 * Declares one conversion that turns a list of Header values into a single JSONObject.
 */
package app.json;

import header.Header;

import java.util.List;

import org.json.JSONObject;

public interface JsonEncoder {
    JSONObject convert(List<Header> headers);
}
