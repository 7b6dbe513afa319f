package com.norvanex.moduleplayer.events;

public class DanmuEvent {
}
