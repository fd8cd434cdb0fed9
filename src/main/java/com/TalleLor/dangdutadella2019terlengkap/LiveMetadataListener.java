package com.TalleLor.dangdutadella2019terlengkap;

final class LiveMetadataListener implements LiveMetadataTask.Listener {

    final AudioItem item;
	final Audio582631 audio;

    LiveMetadataListener(Audio582631 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        audio.showTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 mark the URL as the last failure. Other errors are dropped.
        if (i == -3 || i == -1) {
            audio.lastFailedUrl = s;
        }
    }
}
