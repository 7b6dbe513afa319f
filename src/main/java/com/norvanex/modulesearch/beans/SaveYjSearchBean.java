package com.norvanex.modulesearch.beans;

import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.ArrayList;

/**
 * What a search result page saves to be restored later: which kind of page it was and how far
 * it was scrolled.
 */
public class SaveYjSearchBean {

    public enum TYPE {
        WEB, HOT, RES, VIDEO, TIKI
    }

    public static class SaveYjSearchBeanItem {
        private TYPE type;
        private int scrollY;
        private int page;
        private int position;
        private ArrayList<YjSearchResultBean> resultLists;

        public void setType(TYPE type) {
            this.type = type;
        }

        public int getPage() {
            return page;
        }

        public int getPosition() {
            return position;
        }

        public ArrayList<YjSearchResultBean> getResultLists() {
            return resultLists;
        }

        /** The saved result list (same as getResultLists). */
        public ArrayList<YjSearchResultBean> getResults() {
            return resultLists;
        }

        public int getScrollY() {
            return scrollY;
        }

        public void setScrollY(int scrollY) {
            this.scrollY = scrollY;
        }
    }
}
