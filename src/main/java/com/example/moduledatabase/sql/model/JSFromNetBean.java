package com.example.moduledatabase.sql.model;

import com.norvanex.modulebase.beans.PlugMenuBean;
import java.util.List;

/**
 * A user script as served by the script market; stored as JSON in myspt.DETAIL.
 */
public class JSFromNetBean {
    private int id;
    private String jsname;
    private String jsintroduce;
    private String jscourse;
    private String jseffective;
    private String jsconttent;
    private String jscondition;
    private String jsdefault;
    private String jsistesting;
    private String jskey;
    private String jssimpletitie;
    private String md5;
    private String icon;
    private int position;
    private String dealedContent;
    private List<PlugMenuBean> plugMenuBeans;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJsname() {
        return jsname;
    }

    public void setJsname(String jsname) {
        this.jsname = jsname;
    }

    public String getJsintroduce() {
        return jsintroduce;
    }

    public void setJsintroduce(String jsintroduce) {
        this.jsintroduce = jsintroduce;
    }

    public String getJscourse() {
        return jscourse;
    }

    public void setJscourse(String jscourse) {
        this.jscourse = jscourse;
    }

    public String getJseffective() {
        return jseffective;
    }

    public void setJseffective(String jseffective) {
        this.jseffective = jseffective;
    }

    public String getJsconttent() {
        return jsconttent;
    }

    public void setJsconttent(String jsconttent) {
        this.jsconttent = jsconttent;
    }

    public String getJscondition() {
        return jscondition;
    }

    public void setJscondition(String jscondition) {
        this.jscondition = jscondition;
    }

    public String getJsdefault() {
        return jsdefault;
    }

    public void setJsdefault(String jsdefault) {
        this.jsdefault = jsdefault;
    }

    public String getJsistesting() {
        return jsistesting;
    }

    public void setJsistesting(String jsistesting) {
        this.jsistesting = jsistesting;
    }

    public String getJskey() {
        return jskey;
    }

    public void setJskey(String jskey) {
        this.jskey = jskey;
    }

    public String getJssimpletitie() {
        return jssimpletitie;
    }

    public void setJssimpletitie(String jssimpletitie) {
        this.jssimpletitie = jssimpletitie;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDealedContent() {
        return dealedContent;
    }

    public void setDealedContent(String dealedContent) {
        this.dealedContent = dealedContent;
    }

    public List<PlugMenuBean> getPlugMenuBeans() {
        return plugMenuBeans;
    }

    public void setPlugMenuBeans(List<PlugMenuBean> plugMenuBeans) {
        this.plugMenuBeans = plugMenuBeans;
    }
}
