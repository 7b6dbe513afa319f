package com.norvanex.modulebase.beans;

public class SubscribeBean {
    private boolean subscribed;
    private int count;

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getCount() {
        return count;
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
