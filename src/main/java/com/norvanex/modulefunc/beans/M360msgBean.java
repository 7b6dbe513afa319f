package com.norvanex.modulefunc.beans;

import java.io.Serializable;

/**
 * CSS selectors for reading 360kan search pages, parsed with Gson from a JSON config: how to
 * pick the result items and their title, link and detail, with a block per kind of show.
 */
public class M360msgBean implements Serializable {
    String msg;
    String bodys;
    String title;
    String url;
    String murl;
    String detail;
    String attr;
    SeriesRule sitcom;
    SeriesRule film;
    SeriesRule zongyi;

    public SeriesRule getSitcom() {
        return sitcom;
    }

    public SeriesRule getFilm() {
        return film;
    }

    public SeriesRule getZongyi() {
        return zongyi;
    }

    /** Where the episode list sits on a show's page and how to read each entry. */
    public static class SeriesRule implements Serializable {
        String index;
        String list;
        String list2;
        String title;
        String url;
        String attr;

        public String getIndex() {
            return index;
        }

        public String getList() {
            return list;
        }

        public String getList2() {
            return list2;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getAttr() {
            return attr;
        }
    }
}
