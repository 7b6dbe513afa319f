package com.norvanex.modulefunc.beans;

import java.util.List;

/**
 * The extension list served by the cloud API.
 */
public class CrxNet {
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * Stored status of an installed extension: LOCALNO is an extension with no stored status yet
     * (BookmarkPrefs.getCrxStatus returns -1), which counts as in use.
     */
    public enum StatusType {
        LOCALNO(-1), NOUSE(0), INUSER(1);

        private final int state;

        StatusType(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static class ListsBean {
        private String name;
        private String crxkey;
        private int status;
        private String icon_image;
        private String intro;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCrxkey() {
            return crxkey;
        }

        public void setCrxkey(String crxkey) {
            this.crxkey = crxkey;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setIcon_image(String icon_image) {
            this.icon_image = icon_image;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
