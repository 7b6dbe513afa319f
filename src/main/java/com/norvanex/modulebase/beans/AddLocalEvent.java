package com.norvanex.modulebase.beans;

public class AddLocalEvent {
}
