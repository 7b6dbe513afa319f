/*
 * Holds thirteen String settings in a Serializable bean whose getters and setters read and write
 * each field directly, with no checks or conversion. Every field starts as null and, being public,
 * can also be changed without going through its setter.
 */
package app.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class's members, so adding,
 * removing or renaming a field changes it and older serialized copies stop deserializing.
 */
public class ServiceConfig implements Serializable {
    /**
     * Field names are used as they stand, and each getter or setter is named after its field,
     * underscores included.
     */
    public String jkicon;
    public String safe_gjtag;
    public String safe_gj;
    public String safe_wx;
    public String jiekou;
    public String jk1_xz;
    public String jk1_bah;
    public String jk1_mc;
    public String jk1_danwei;
    public String jk1url;
    public String jk2url;
    public String guanjia;
    public String weixin;

    /**
     * Getters hand back the stored reference as is, so an unset field yields null.
     */
    public String getJkicon() {
        return jkicon;
    }

    public String getSafe_gjtag() {
        return safe_gjtag;
    }

    public String getSafe_gj() {
        return safe_gj;
    }

    public String getSafe_wx() {
        return safe_wx;
    }

    public String getJiekou() {
        return jiekou;
    }

    public String getJk1_xz() {
        return jk1_xz;
    }

    public String getJk1_bah() {
        return jk1_bah;
    }

    public String getJk1_mc() {
        return jk1_mc;
    }

    public String getJk1_danwei() {
        return jk1_danwei;
    }

    public String getJk1url() {
        return jk1url;
    }

    public String getJk2url() {
        return jk2url;
    }

    public String getGuanjia() {
        return guanjia;
    }

    public String getWeixin() {
        return weixin;
    }


    /**
     * Setters accept null or any string and simply overwrite the previous value.
     */
    public void setJkicon(String jkicon) {
        this.jkicon = jkicon;
    }

    public void setSafe_gjtag(String safe_gjtag) {
        this.safe_gjtag = safe_gjtag;
    }

    public void setSafe_gj(String safe_gj) {
        this.safe_gj = safe_gj;
    }

    public void setSafe_wx(String safe_wx) {
        this.safe_wx = safe_wx;
    }

    public void setJiekou(String jiekou) {
        this.jiekou = jiekou;
    }

    public void setJk1_xz(String jk1_xz) {
        this.jk1_xz = jk1_xz;
    }

    public void setJk1_bah(String jk1_bah) {
        this.jk1_bah = jk1_bah;
    }

    public void setJk1_mc(String jk1_mc) {
        this.jk1_mc = jk1_mc;
    }

    public void setJk1_danwei(String jk1_danwei) {
        this.jk1_danwei = jk1_danwei;
    }

    public void setJk1url(String jk1url) {
        this.jk1url = jk1url;
    }

    public void setJk2url(String jk2url) {
        this.jk2url = jk2url;
    }

    public void setGuanjia(String guanjia) {
        this.guanjia = guanjia;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
