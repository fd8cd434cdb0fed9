/*
 * Passes live stream metadata for one AudioItem to Audio582631.showTrackInfo, and on error code -3
 * or -1 stores the failing URL in its lastFailedUrl.
 */
package com.TalleLor.dangdutadella2019terlengkap;

final class LiveMetadataListener implements LiveMetadataTask.Listener {

    final AudioItem item;
	final Audio582631 audio;

    LiveMetadataListener(Audio582631 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        if (code == -3 || code == -1) {
            audio.lastFailedUrl = url;
        }
    }
}
