package com.norvanex.modulechat.beans;

public class ChatMessage {
    private String content;
    private int showLength;
    private boolean filterDisabled;
    private long time;
    private boolean ai;
    private boolean shouldSearch;
    private boolean searchFolded;
    private String question;
    private String id;
    private boolean webOpened;
    private String query;
    private int avatarRes;
    private String nickname;
    private boolean error;
    private boolean webClosed;
    private boolean webSearch;
    private String html;
    private String text;
    private boolean fromAi;
    private String messageId;
    private boolean failed;
    private boolean finished;
    private int avatarResId;
    private String bindQue;
    private boolean showWeb;
    private boolean viewDestory;
    private boolean rebot;
    private String viewShowMsg;
    private String message;
    private String finishContent;

    public ChatMessage(int avatarRes, String nickname, String content, boolean ai) {
        this.avatarRes = avatarRes;
        this.nickname = nickname;
        this.content = content;
        this.ai = ai;
        this.time = System.currentTimeMillis();
    }

    public void setIcon(int avatarRes) {
        this.avatarRes = avatarRes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getShowLength() {
        return showLength;
    }

    public void setShowLength(int showLength) {
        this.showLength = showLength;
    }

    public boolean isFilterDisabled() {
        return filterDisabled;
    }

    public long getTime() {
        return time;
    }

    public boolean isAi() {
        return ai;
    }

    public boolean isShouldSearch() {
        return shouldSearch;
    }

    public void setShouldSearch(boolean shouldSearch) {
        this.shouldSearch = shouldSearch;
    }

    public void setSearchFolded(boolean searchFolded) {
        this.searchFolded = searchFolded;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getId() {
        return id;
    }

    public void setWebOpened(boolean webOpened) {
        this.webOpened = webOpened;
    }

    public String getQuery() {
        return question;
    }

    public int getAvatarRes() {
        return avatarRes;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isError() {
        return failed;
    }

    public boolean isWebClosed() {
        return webClosed;
    }

    public void setWebClosed(boolean webClosed) {
        this.webClosed = webClosed;
    }

    public boolean isWebSearch() {
        return shouldSearch;
    }

    public String getHtml() {
        return html;
    }

    public String getText() {
        return content;
    }

    public boolean isFromAi() {
        return fromAi;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getAvatarResId() {
        return avatarResId;
    }

    public String getBindQue() {
        return bindQue;
    }

    public boolean isShowWeb() {
        return showWeb;
    }

    public void setShowWeb(boolean showWeb) {
        this.showWeb = showWeb;
    }

    public boolean isViewDestory() {
        return viewDestory;
    }

    public void setViewDestory(boolean viewDestory) {
        this.viewDestory = viewDestory;
    }

    public boolean isRebot() {
        return rebot;
    }

    public String getViewShowMsg() {
        return viewShowMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setFinishContent(String finishContent) {
        this.finishContent = finishContent;
    }
    public static class Q_ChatMessage_getContent {
    }

    public boolean hasWebView() {
        return webOpened;
    }
}
