package com.TalleLor.dangdutadella2019terlengkap;

/**
 * A SHOUTcast server's stats of a live stream, as its /7.html gives them.
 */
public class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata();

    int currentListeners;
    /** 0 offline, else online */
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String songTitle = "";

    /**
     * the metadata of a stream whose stats are unknown
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * the song now playing, "" when unknown
     */
    public String getDescription() {
        return songTitle;
    }
}
