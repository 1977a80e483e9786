package com.garverel.axialfinance.trading.dialogs;

/**
 * One item of an online library: its name, author and description, and the resource to download
 * to import it.
 */
public class LibraryEntry {

    /**
     * Immutable. When built by LibraryDownloader.parse, each field is trimmed, and it is empty
     * rather than null when its tag is missing.
     */
    private final String name;
    private final String author;
    private final String description;
    private final String resource;

    public LibraryEntry(String name, String author, String description, String resource) {
        this.name = name;
        this.author = author;
        this.description = description;
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getResource() {
        return resource;
    }
}
