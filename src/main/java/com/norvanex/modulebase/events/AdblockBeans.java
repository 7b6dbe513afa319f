package com.norvanex.modulebase.events;

public class AdblockBeans {
}
