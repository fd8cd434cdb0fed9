/*
 * doInBackground fetches and parses the stats page, keeping the url and any error code in fields.
 * onPostExecute reads those fields to call the listener: onError first when a code was set, then
 * onMetadata every time.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's stats from its SHOUTcast server's /7.html, whose body is "current
 * listeners,status,peak,max,unique listeners,bitrate,song title". A failure is reported with -1
 * (no connection) or -3 (a reply not in that form), followed by the empty metadata.
 */
public class LiveMetadataTask extends TrackInfoTask<String, StreamMetadata> {
    public interface Listener {
        void onMetadata(StreamMetadata metadata);

        void onError(String url, int code);
    }

    private final Listener listener;
    private String url;
    private int errorCode;

    public LiveMetadataTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        String body;
        try {
            URL stream = new URL(url);
            // The stats page is requested at the stream's protocol, host and port, and the
            // stream's own path is dropped; a url without a port gives -1, which keeps the
            // protocol's default port.
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast answers /7.html only to a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, such as a malformed url or a read past the 10-second timeouts,
            // reports -1.
            errorCode = -1;
            return StreamMetadata.empty();
        }
        // Tags are stripped before splitting, and the limit of 7 keeps commas in the song title
        // inside the last field; for example "<body>12,1,30,100,9,128,A, B</body>" gives the title
        // "A, B".
        String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            StreamMetadata metadata = new StreamMetadata();
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.status = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            metadata.songTitle = fields[6].trim();
            return metadata;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            errorCode = -3;
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        // errorCode starts at 0, so a run without a failure calls only onMetadata.
        if (errorCode != 0) {
            listener.onError(url, errorCode);
        }
        listener.onMetadata(metadata);
    }
}
