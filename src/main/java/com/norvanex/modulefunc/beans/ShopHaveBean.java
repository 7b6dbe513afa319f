package com.norvanex.modulefunc.beans;

public class ShopHaveBean {

    public static class DetailBean {
        private String downloadurl;

        public String getDownloadurl() {
            return downloadurl;
        }
    }
}
