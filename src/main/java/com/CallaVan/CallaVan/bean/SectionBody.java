package com.CallaVan.CallaVan.bean;

/**
 * The text of a section; sectionBlocks holds a JSON array of SectionBlock as a string.
 */
public class SectionBody {
    private String sectionBlocks;
    private Section section;

    public String getSectionBlocks() {
        return sectionBlocks;
    }

    public Section getSection() {
        return section;
    }
}
