package com.norvanex.modulebase.beans;

import java.util.List;

public class SubscribeBean {
    private boolean subscribed;
    private int count;
    /** Updates of the subscribed sites that are waiting to be notified. */
    private List<NitifyDataDTO> nitifyData;

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getCount() {
        return count;
    }

    public List<NitifyDataDTO> getNitifyData() {
        return nitifyData;
    }

    /**
     * One subscription notification: its id (also the notification id), the page it
     * opens, its title, its text and the site (weburl) whose icon is shown.
     */
    public static class NitifyDataDTO {
        private Integer id;
        private String url;
        private String title;
        private String content;
        private String weburl;

        public Integer getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getWeburl() {
            return weburl;
        }
    }
}
