/*
 * Tests the per-row context actions that set a track as ringtone, notification or alarm sound or
 * share it, and also the toolbar share. open builds the activity, optionally after writing a saved
 * list whose current track is a live stream, and then registers heard for the ringtone service's
 * success and error broadcasts. select, click and canWrite drive the context menu, the latest
 * dialog and the write-settings app op. Permission and settings answers are fed back by hand
 * through onRequestPermissionsResult and onActivityResult.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundAndShareTest {
    /**
     * URL of the saved list's live track; any share describing that track ends with it.
     */
    private static final String LIVE = "http://127.0.0.1/live";
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Actions of the ringtone broadcasts received, in order.
     */
    private final List<String> heard = new ArrayList<>();
    private Host host;
    private Audio582631 activity;

    /**
     * the screen with the bundled tracks, or with a saved list of track1.wav and a live stream,
     * the stream being the current track
     */
    private void open(boolean savedList) throws Exception {
        if (savedList) {
            // currentIndex 1 makes the live stream current, which the toolbar share then
            // describes.
            JSONObject json = new JSONObject().put("playlistId", "Audio582631/playlist_1021518_417767_582631")
                    .put("buildMode", "AUTOMATIC").put("sourceKind", "RESOURCES").put("playbackMode", "SEQUENTIAL")
                    .put("repeatMode", "OFF").put("currentIndex", 1).put("timestamp", System.currentTimeMillis())
                    .put("tracks", new JSONArray()
                            .put(new JSONObject().put("title", "Track One").put("url", "track1.wav").put("source", "ASSET"))
                            .put(new JSONObject().put("title", "Radio").put("url", LIVE).put("artist", "Band")
                                    .put("year", "1999").put("source", "LIVE")));
            // Written before the activity is built so that its load finds the file; the timestamp
            // is the current time, so the file is fresh.
            try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("Audio582631_playlist.json", 0)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        host = new Host();
        activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();
        IntentFilter filter = new IntentFilter(SetRingtoneService.ACTION_RINGTONE_SET);
        filter.addAction(SetRingtoneService.ACTION_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
    }

    private void select(int group, int row) {
        // The group id picks the action and the item id the row; as the toasts and shares show, 1
        // is ringtone, 2 notification, 3 alarm and 4 share.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        Host.idle();
    }

    private void canWrite(boolean allowed) {
        // With the op errored, choosing a sound first shows a dialog whose positive button opens
        // the write-settings screen.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    /**
     * The next started activity must be a send intent; its text is returned.
     */
    private String shared() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void setsNotificationSoundAfterAskingForSettingsAndStorage() throws Exception {
        // Mounted storage lets the copy be written; the refusal test starts unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(false);
        canWrite(false);
        // Row 1 of the bundled list, whose sound is track2.wav, as the byte comparison below
        // confirms.
        select(2, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        canWrite(true);
        // Even a cancelled result moves on, because write access was granted meanwhile; the next
        // step is the storage request with code 2.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, STORAGE, new int[] { 0 });
        // The grant leads to exactly one delivery here, whereas the refusal test expects zero.
        assertEquals(1, host.deliver());

        assertEquals(List.of(SetRingtoneService.ACTION_RINGTONE_SET), heard);
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = activity.getContentResolver().query(sound, new String[] { MediaStore.MediaColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null);
                InputStream asset = activity.getAssets().open("track2.wav")) {
            assertTrue(row.moveToFirst());
            File file = new File(row.getString(0));
            // the media store names the copy after the track, in the shared folder
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Notifications"), file.getParentFile());
            assertTrue(file.getName().startsWith("track2"));
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
            // The new row is flagged as a notification sound but not as a ringtone.
            assertEquals(1, row.getInt(1));
            assertEquals(0, row.getInt(2));
        }
    }

    @Test
    public void refusalsShowWhyAndDropThePendingRequest() throws Exception {
        open(true);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Storage is granted but unmounted, so the alarm request is refused with a toast.
        select(3, 0);
        assertEquals("No external storage to save the alarm sound", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        select(2, 1);
        assertEquals("A live stream can't be set as notification sound", ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With phone type none, the ringtone request is refused.
        select(1, 0);
        assertEquals("This device has no phone, so it has no ringtone", ShadowToast.getTextOfLatestToast());

        // a declined settings dialog, then storage denied: a later settings result sets nothing
        canWrite(false);
        select(2, 0);
        click(AlertDialog.BUTTON_NEGATIVE);
        canWrite(true);
        activity.onActivityResult(50, Activity.RESULT_OK, null);
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        select(2, 0);
        // Denying storage drops the pending request, so a grant and another settings result
        // afterwards start nothing.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] { -1 });
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onActivityResult(50, Activity.RESULT_OK, null);
        assertEquals(0, host.deliver());
        assertEquals(List.of(), heard);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void toolbarShareFallsBackToListTrackThenTitle() throws Exception {
        open(false);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        // The bundled list has no current track, so the text falls back to the title.
        assertEquals("Listening to Dangdut Adella 2019", shared());
        open(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The current live track gives its title, then artist and year in parentheses, then its
        // URL.
        assertEquals("Listening to Radio (Band, 1999) " + LIVE, shared());
    }

    @Test
    public void rowShareDescribesTheTrack() throws Exception {
        open(true);
        select(4, 0);
        // Row 0 has no artist or year, so the text is its title alone.
        assertEquals("Listening to Track One", shared());
        select(4, 1);
        assertEquals("Listening to Radio (Band, 1999) " + LIVE, shared());
    }
}
