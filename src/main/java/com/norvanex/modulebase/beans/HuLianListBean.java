package com.norvanex.modulebase.beans;

import java.util.List;

public class HuLianListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        private String title;
        private String url;
        private String favIconUrl;
        private String md5;
        private int updatetime;
        private String downloadurl;
        private String qiniukey;
        private List<FirefoxTabBean> firefoxTabBean;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getFavIconUrl() {
            return favIconUrl;
        }

        public String getMd5() {
            return md5;
        }

        public int getUpdatetime() {
            return updatetime;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public List<FirefoxTabBean> getFirefoxTabBean() {
            return firefoxTabBean;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setUpdatetime(int updatetime) {
            this.updatetime = updatetime;
        }

        public void setQiniukey(String qiniukey) {
            this.qiniukey = qiniukey;
        }

        public void setFirefoxTabBean(List<FirefoxTabBean> firefoxTabBean) {
            this.firefoxTabBean = firefoxTabBean;
        }
    }
}
