/*
 * Holds the title text that TagListView.setTags puts on one chip.
 */
package com.dorletec.runningman.widget.tag;

/**
 * One chip of a TagListView.
 */
public class Tag {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
