package com.fenletia.elite.teleprompter.Model;

/**
 * One recorded file of the video list: its full path, the name shown under it and whether it is
 * selected.
 */
public class FileModel {
    /**
     * Full path; VideoListAdapter builds a File from it and also sends it as an extra.
     */
    String filePath;
    String name;
    boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
