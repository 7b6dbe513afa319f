package com.norvanex.rainhome.widget;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.rainhome.beans.CityNode;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the region tree of the weather location picker: provinces whose "children" are cities,
 * each node with its "name".
 */
class CityData {

    static List<CityNode> parseNodes(JSONArray array) {
        List<CityNode> nodes = new Gson().fromJson(array.toString(), new TypeToken<List<CityNode>>() {
        }.getType());
        return nodes != null ? nodes : new ArrayList<>();
    }
}
