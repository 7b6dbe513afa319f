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
     * One subscription notification: a() its id (also the notification id), b() the page it
     * opens, c() its title, d() its text and e() the site whose icon is shown.
     */
    public static class NitifyDataDTO {
        private Integer id;
        private String url;
        private String title;
        private String content;
        private String weburl;

        public Integer a() {
            return id;
        }

        public String b() {
            return url;
        }

        public String c() {
            return title;
        }

        public String d() {
            return content;
        }

        public String e() {
            return weburl;
        }
    }
}
