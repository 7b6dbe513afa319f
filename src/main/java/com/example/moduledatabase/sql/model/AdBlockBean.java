package com.example.moduledatabase.sql.model;

/**
 * One adblockv2 rule row, passed through to the ad blocker.
 */
public class AdBlockBean {
}
