package com.norvanex.modulemovie.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A film or series found by the video search: its details and its episodes (EpisodeBean).
 */
public class MovieBean implements Serializable {
    private String url;
    private String title;
    private ArrayList series;
    private String introduction;
    private String imgurl;
    private String type;
    private String episode;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList getSeries() {
        return series;
    }

    public void setSeries(ArrayList series) {
        this.series = series;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getType() {
        return type;
    }

    public String getEpisode() {
        return episode;
    }

    /** One episode: its name and play address. */
    public class EpisodeBean implements Serializable {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
