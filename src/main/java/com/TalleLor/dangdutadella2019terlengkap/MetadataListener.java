/*
 * Copies a TrackInfo for one AudioItem into Audio582631's track-info fields. The title and
 * description always come from the item. Artist, album and year come from the info, or are blank
 * when it is null, and shoutcast is cleared. It then updates the views and shows dialog 2.
 */
package com.TalleLor.dangdutadella2019terlengkap;

final class MetadataListener
    implements TrackInfoCallback
{

    final Audio582631 audio;
    final AudioItem item;

    MetadataListener(Audio582631 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.resetTrackInfoState();
        audio.trackInfoTitle = item.title;
        if (info != null) {
            audio.trackInfoArtist = info.artist;
            audio.trackInfoAlbum = info.album;
            audio.trackInfoYear = info.year;
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        // Here refreshTrackInfoView runs after the fields are filled, while LocalFailureRunnable
        // calls it straight after the reset.
        audio.refreshTrackInfoView();
        audio.showDialog(2);
    }
}
