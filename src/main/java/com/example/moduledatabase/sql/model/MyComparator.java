package com.example.moduledatabase.sql.model;

import java.util.Comparator;

/**
 * Orders collect folders by id, so folders appear in the order they were created.
 */
public class MyComparator implements Comparator<CollectTypeBean> {
    @Override
    public int compare(CollectTypeBean o1, CollectTypeBean o2) {
        return Integer.compare(o1.getId(), o2.getId());
    }
}
