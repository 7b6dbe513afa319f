// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): a load failure message.
package com.bifan.txtreaderlib.bean;

public class TxtMsg {
    public static final TxtMsg NoData = new TxtMsg(1, "没有可显示的内容");

    public final int code;
    public final String msg;

    public TxtMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
