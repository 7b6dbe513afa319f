package com.norvanex.modulebase.beans;

public class DomBean {
    public String href;
}
