// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the web book a rule is read against.
package com.bifan.txtreaderlib.utils.readUtil.webBook;

public class Book {
    private String bookUrl;

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }
}
