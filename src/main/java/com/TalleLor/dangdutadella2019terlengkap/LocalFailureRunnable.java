/*
 * When run, calls removeDialog(3) on Audio582631, resets and refreshes its track-info state, and
 * fills it with the item's title and description, leaving artist, album, year and shoutcast blank.
 * It then marks the info as shown and shows dialog 2.
 */
package com.TalleLor.dangdutadella2019terlengkap;

final class LocalFailureRunnable
    implements Runnable
{

    final AudioItem item;
	final Audio582631 audio;

    LocalFailureRunnable(Audio582631 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.resetTrackInfoState();
        audio.refreshTrackInfoView();
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
