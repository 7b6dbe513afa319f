package com.norvanex.luntan.beans;

import java.util.List;

/**
 * Reply of the forum login: code 1 is success; data holds the user, the banner ads and the
 * topics.
 */
public class Login {
    private Integer code;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private int scId;
        private String token;
        private String name;
        private String avatar;
        private String message;
        private int unreadCount;
        private List<AdDTO> ads;
        private List<TopicDTO> topics;

        public int getScId() {
            return scId;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMessage() {
            return message;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public List<AdDTO> getAds() {
            return ads;
        }

        public List<TopicDTO> getTopics() {
            return topics;
        }

        /** A banner: its image and the page it opens. */
        public static class AdDTO {
            private String img;
            private String url;

            public String getImg() {
                return img;
            }

            public String getUrl() {
                return url;
            }
        }

        /** A topic tab: its name and whether it is the selected tab. */
        public static class TopicDTO {
            private int id;
            private String name;
            private boolean selected;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
