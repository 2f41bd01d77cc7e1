/*
 * Holds a name and a list of Chapter entries set in the constructor; the getter returns the same
 * list reference it was given.
 */
package com.zalvolio.wyh.model.secret;

import java.util.List;

public class ChapterData {
    private String name;
    private List<Chapter> chapterList;

    public ChapterData(String name, List<Chapter> chapterList){
        this.name = name;
        this.chapterList = chapterList;
    }

    public String getName() {
        return name;
    }

    public List<Chapter> getChapterList() {
        return chapterList;
    }
}
