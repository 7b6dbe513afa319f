package com.norvanex.luntan.beans;

import java.util.List;

/**
 * A page of forum posts.
 */
public class Post {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<PostsDTO> posts;

        public List<PostsDTO> getPosts() {
            return posts;
        }

        /**
         * One post: comment count, first comment, image addresses, text,
         * the relative time text set by the list, its topic, its author and likes.
         */
        public static class PostsDTO {
            private int id;
            private Integer createTime;
            private String timeText;
            private String content;
            private List<String> imgs;
            private int commentCount;
            private int zanCount;
            private FiestCommentDTO fiestComment;
            private TopicDTO topic;
            private UserDTO user;

            public int getId() {
                return id;
            }

            public Integer getCreateTime() {
                return createTime;
            }

            public void setTimeText(String timeText) {
                this.timeText = timeText;
            }

            public int getCommentCount() {
                return commentCount;
            }

            public FiestCommentDTO getFiestComment() {
                return fiestComment;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public String getContent() {
                return content;
            }

            public String getTimeText() {
                return timeText;
            }

            public TopicDTO getTopic() {
                return topic;
            }

            public UserDTO getUser() {
                return user;
            }

            public int getZanCount() {
                return zanCount;
            }

            /** The first comment: its text and its author's name. */
            public static class FiestCommentDTO {
                private String content;
                private String name;

                public String getContent() {
                    return content;
                }

                public String getName() {
                    return name;
                }
            }

            /** The post's topic: its name. */
            public static class TopicDTO {
                private String name;

                public String getName() {
                    return name;
                }
            }

            /** The author: avatar, sex (0 is female) and name. */
            public static class UserDTO {
                private String avatar;
                private int sex;
                private String name;

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
