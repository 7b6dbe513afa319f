/*
 * Holds per-host permission settings as int codes and exposes most of them as Status values
 * through toStatus. Lombok generates setters only for id, host and audio; every other field is
 * fixed once a constructor sets it.
 */
package com.norvanex.modulebase.events;

import lombok.Setter;

public class PowerBean {
    @Setter
    int id;
    @Setter
    String host;
    String title;
    int app;
    int alert;
    int video;
    int copy;
    int out;
    int pace;
    int download;
    int fir;
    int two;
    @Setter
    int audio = 2;

    // the audio argument is not used; audio keeps its default until set
    public PowerBean(int id, String host, String title, int audio, int app, int alert, int video, int copy, int out, int pace, int download, int first, int second) {
        this.id = id;
        this.host = host;
        this.title = title;
        this.app = app;
        this.alert = alert;
        this.video = video;
        this.copy = copy;
        this.out = out;
        this.pace = pace;
        this.download = download;
        this.fir = first;
        this.two = second;
    }


    /**
     * The defaults give an id of -1 and code 2 for most fields, so those getters return ask. The
     * exception is out, which uses 0, so getOut returns allow.
     */
    public PowerBean() {
        this.id = -1;
        this.app = 2;
        this.download = 2;
        this.audio = 2;
        this.alert = 2;
        this.video = 2;
        this.copy = 2;
        this.out = 0;
        this.pace = 2;
        this.fir = 2;
        this.two = 2;
    }


    /**
     * The constant order does not match the stored codes: deny has ordinal 0, but code 0 means
     * allow. Convert through toStatus, not through ordinal().
     */
    public enum Status {
        deny, ask, allow
    }

    /**
     * Code 0 becomes allow, 1 becomes deny, and 2 or any other value becomes ask. For example,
     * toStatus(7) returns ask, and so does toStatus(-1).
     */
    private Status toStatus(int index) {
        switch (index) {
            case 0:
                return Status.allow;
            case 1:
                return Status.deny;
            case 2:
            default:
                return Status.ask;
        }
    }


    public Status getAlert() {
        return toStatus(alert);
    }


    public Status getApp() {
        return toStatus(app);
    }


    public Status getAudio() {
        return toStatus(audio);
    }


    public Status getCopy() {
        return toStatus(copy);
    }


    public Status getDownload() {
        return toStatus(download);
    }


    public Status getFirst() {
        return toStatus(fir);
    }


    public String getHost() {
        return host;
    }


    public int getId() {
        return id;
    }


    public Status getOut() {
        return toStatus(out);
    }


    public Status getPace() {
        return toStatus(pace);
    }


    public String getTitle() {
        return title;
    }


    public Status getSecond() {
        return toStatus(two);
    }
}
