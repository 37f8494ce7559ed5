/*
 * Holds one article's language, section, title, file name, HTML body and image path. All values
 * are set once in the constructor and read back through getters; no method changes them.
 */
package com.TalvaTec.magic.model;

/**
 * One row of the Article table.
 */
public class PregWeekByWeekArticle {

    private String lang;
    private String section;
    private String title;
    private String fileName;
    private String htmlArticle;
    private String imgPath;

    /**
     * The argument order matches the column order ReadingTest uses for its MatrixCursor.
     */
    public PregWeekByWeekArticle(String lang, String section, String title, String fileName, String htmlArticle, String imgPath) {
        this.lang = lang;
        this.section = section;
        this.title = title;
        this.fileName = fileName;
        this.htmlArticle = htmlArticle;
        this.imgPath = imgPath;
    }

    public String getLang() {
        return lang;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHtmlArticle() {
        return htmlArticle;
    }

    public String getImgPath() {
        return imgPath;
    }
}
