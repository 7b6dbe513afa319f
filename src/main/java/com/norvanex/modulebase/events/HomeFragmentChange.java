/*
 * Defines an event object that pairs a Type with a message and, optionally, a number.
 */
package com.norvanex.modulebase.events;

public class HomeFragmentChange {
    Type type;
    String msg;
    int number;

    public String getMsg() {
        return msg;
    }

    public int getNumber() {
        return number;
    }

    public Type getType() {
        return type;
    }

    /**
     * With this constructor, number keeps the int default of 0, so getNumber returns 0.
     */
    public HomeFragmentChange(Type type,String msg) {
        this.type = type;
        this.msg = msg;
    }

    public HomeFragmentChange(Type type, String msg,int number) {
        this.type = type;
        this.msg = msg;
        this.number = number;
    }

    public enum Type {THINKCOLOR, USERINPUTCOLOR, USERINPUTCOLORSIMPLE
        ,LOGOSHOW,LIGHTFONTCOLOR,KUANCOLOR,BGTRANS,UpdateLightAppEvent,onItemClick}
}
