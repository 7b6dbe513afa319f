package com.norvanex.rainhome.beans;

import java.util.List;

public class HotSearchData {
    public List<HotSearchItem> lists;
}
