package com.TalleLor.dangdutadella2019terlengkap;

public interface TrackInfoCallback {
    /**
     * the tags read, null when they could not be read
     */
    void onTrackInfo(TrackInfo trackInfo);
}
