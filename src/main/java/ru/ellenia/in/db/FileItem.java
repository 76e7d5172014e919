package ru.ellenia.in.db;

import com.evtato.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A cached file kept in the table "LastModifiedFiles" (ID, FILENAME, LASTMODIFIED = the Last-Modified header it was loaded with).
 */
public class FileItem implements Identifiable<Long> {

    @Nullable
    private Long id;
    private String filename;
    private String lastModified;

    public FileItem() {
    }

    @Override
    @Nullable
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
