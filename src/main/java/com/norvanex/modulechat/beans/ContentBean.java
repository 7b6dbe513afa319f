package com.norvanex.modulechat.beans;

/**
 * One message of a chat request: who said it ("user" or "assistant") and what was said.
 */
public class ContentBean {
    private String role;
    private String content;

    public ContentBean(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
