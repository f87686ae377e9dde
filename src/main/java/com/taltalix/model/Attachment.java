package com.taltalix.model;

/** A file attached to a notice being written: a picked image or the recorded audio. */
public class Attachment {

    /** The tag of the thumbnail that shows it. */
    private final int id;
    private final String filePath;
    private final boolean isAudio;

    public Attachment(int id, String filePath, boolean isAudio) {
        this.id = id;
        this.filePath = filePath;
        this.isAudio = isAudio;
    }

    public Attachment(int id, String filePath) {
        this(id, filePath, false);
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isAudio() {
        return isAudio;
    }
}
