/*
 * Wraps the journal entries read from the JSON key "items" together with the time of the latest
 * belly picture. Its setters return the same object for chaining.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JournalEntryList implements Serializable {
    @Expose
    @SerializedName("items")
    List<JournalEntry> journalEntries = new ArrayList<>();
    @Expose
    @SerializedName("lastBellyPictureTime")
    long lastBellyPictureTime;

    /**
     * Returns the stored list itself, so caller edits change this object; it is null after
     * setJournalEntries(null).
     */
    public List<JournalEntry> getJournalEntries() {
        return journalEntries;
    }

    public JournalEntryList setJournalEntries(List<JournalEntry> journalEntries) {
        this.journalEntries = journalEntries;
        return this;
    }

    public long getLastBellyPictureTime() {
        return lastBellyPictureTime;
    }

    public JournalEntryList setLastBellyPictureTime(long lastBellyPictureTime) {
        this.lastBellyPictureTime = lastBellyPictureTime;
        return this;
    }
}
