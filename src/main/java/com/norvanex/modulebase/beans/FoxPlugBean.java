package com.norvanex.modulebase.beans;

public class FoxPlugBean {

    public static class ListsBean {
    }
}
