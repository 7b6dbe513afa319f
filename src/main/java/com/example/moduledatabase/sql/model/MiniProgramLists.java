package com.example.moduledatabase.sql.model;

/**
 * One minipv3 row: its id, the parsed program and its PLACE.
 */
public class MiniProgramLists {
    private int id;
    private MiniProgramEvent miniProgramEvent;
    private int place;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MiniProgramEvent getMiniProgramEvent() {
        return miniProgramEvent;
    }

    public void setMiniProgramEvent(MiniProgramEvent miniProgramEvent) {
        this.miniProgramEvent = miniProgramEvent;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }
}
