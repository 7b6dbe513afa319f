package com.norvanex.modulenetrequest.model;

public class JSAllSimpleFromNetBean {
    private String id;
    private String md5;
    private String position;
    private String jsname;
    private String jsintroduce;
    private String icon;
    private String jscourse;
    private String jseffective;

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getPosition() {
        return position;
    }

    public String getJsname() {
        return jsname;
    }

    public String getJsintroduce() {
        return jsintroduce;
    }

    public String getIcon() {
        return icon;
    }

    public String getJscourse() {
        return jscourse;
    }

    public String getJseffective() {
        return jseffective;
    }
}
