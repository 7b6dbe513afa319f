/*
 * Holds a numeric code and a list of key and name entries; only the list has a getter here.
 */
package com.norvanex.modulebase.beans;

import java.io.Serializable;
import java.util.List;

public class FoxPlugTypeBean implements Serializable {

    private Integer code;

    private List<ListsDTO> lists;

    public List<ListsDTO> getLists() {
        return lists;
    }

    public static class ListsDTO {
        private Integer key;
        private String name;

    }

}
