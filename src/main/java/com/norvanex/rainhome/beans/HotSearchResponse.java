package com.norvanex.rainhome.beans;

public class HotSearchResponse {
    public int code;
    public HotSearchData data;
}
