/*
 * Plain holder of a version string, an update URL string and two integer fields.
 */
package com.norvanex.modulebase.beans;

public class FoxVersionBean {
    private String version;
    private String updateurl;
    private Integer code;
    private Integer rebuild;
}
