package com.norvanex.luntan.beans;

import java.util.List;

/**
 * A page of forum posts. Short accessor names are those the post list calls.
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
         * One post: a() comment count, c() first comment, e() image addresses, f() text,
         * g() the relative time text set by the list, h() its topic, i() its author, j() likes.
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

            public int a() {
                return commentCount;
            }

            public FiestCommentDTO c() {
                return fiestComment;
            }

            public List<String> e() {
                return imgs;
            }

            public String f() {
                return content;
            }

            public String g() {
                return timeText;
            }

            public TopicDTO h() {
                return topic;
            }

            public UserDTO i() {
                return user;
            }

            public int j() {
                return zanCount;
            }

            /** The first comment: a() its text, b() its author's name. */
            public static class FiestCommentDTO {
                private String content;
                private String name;

                public String a() {
                    return content;
                }

                public String b() {
                    return name;
                }
            }

            /** The post's topic: a() its name. */
            public static class TopicDTO {
                private String name;

                public String a() {
                    return name;
                }
            }

            /** The author: a() avatar, b() sex (0 is female), c() name. */
            public static class UserDTO {
                private String avatar;
                private int sex;
                private String name;

                public String a() {
                    return avatar;
                }

                public int b() {
                    return sex;
                }

                public String c() {
                    return name;
                }
            }
        }
    }
}
