package com.TalleLor.dangdutadella2019terlengkap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file in the app's assets, a remote file or a live stream.
 */
public class AudioItem implements Parcelable {
    /**
     * The kind of track; type is the word R.array.Audio582631_track_types uses for it.
     */
    public enum Source {
        ASSET("asset"), REMOTE("remote"), LIVE("live");

        final String type;

        Source(String type) {
            this.type = type;
        }

        public boolean isLive() {
            return this == LIVE;
        }

        /**
         * The source a track type names; an unknown word gives ASSET.
         */
        static Source fromType(String type) {
            for (Source source : values()) {
                if (source.type.equalsIgnoreCase(type)) {
                    return source;
                }
            }
            return ASSET;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Source.ASSET);

    public String title;
    public String url;
    public String description;
    public String album;
    public String artist;
    public String year;
    public Source source;

    public AudioItem(String title, String url, String description, Source source) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.source = source;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    /**
     * only remote files can be kept in the offline cache
     */
    public boolean isCacheable() {
        return source == Source.REMOTE;
    }

    /**
     * remote files and streams have a url worth sharing; an asset's is a file name
     */
    public boolean showsUrl() {
        return source != Source.ASSET;
    }

    /**
     * the url without its query and fragment, the part that names the file
     */
    public static String cacheKey(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * true when both are items of the same source and url
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a != null && b != null && a.source == b.source && ObjectUtils.equal(a.url, b.url);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return isSameTrack(this, other) && ObjectUtils.equal(title, other.title)
                && ObjectUtils.equal(description, other.description);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Source.ASSET);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            item.source = Source.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
