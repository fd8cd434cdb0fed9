package com.TalleLor.dangdutadella2019terlengkap;

/**
 * Tags read from a track's file.
 */
public class TrackInfo {
    String artist;
    String album;
    String year;
}
