package com.norvanex.modulebase.sniffer.models;

/**
 * A media address found while sniffing a page.
 */
public class DetectedVideoInfo {

    /** Where the address was found. */
    public enum OriginType {
        JS, XIUTAN
    }
}
