package com.CallaVan.CallaVan.bean;

/**
 * One block of a section body: type "txt" with text in data, or "img" with the picture URL in data.
 */
public class SectionBlock {
    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
