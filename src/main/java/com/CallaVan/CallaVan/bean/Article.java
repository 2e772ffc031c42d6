package com.CallaVan.CallaVan.bean;

/**
 * An article of the lists and the banner, parsed by Gson; sendDate is epoch milliseconds as text.
 */
public class Article {
    private String id;
    private String redirectUrl;
    private String thumb;
    private String title;
    private String sendDate;
    private String description;
    private int goodPost;

    public String getId() {
        return id;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getDescription() {
        return description;
    }

    public int getGoodPost() {
        return goodPost;
    }
}
