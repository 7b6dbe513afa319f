package com.norvanex.rainhome.beans;

import java.util.List;

public class CityNode {
    private String name;
    private List<CityNode> children;

    public String getName() {
        return name;
    }

    public List<CityNode> getChildren() {
        return children;
    }
}
