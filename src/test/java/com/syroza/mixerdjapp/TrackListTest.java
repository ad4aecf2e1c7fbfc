/*
 * Fills Robolectric's media store with tracks and runs the track picker against it. The tests
 * check the listed titles, the path returned for a tap, the empty result on Back, and the
 * permission request followed by the list filling once the grant arrives.
 */
package com.syroza.mixerdjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    /**
     * The picker asks for this permission on Android 13 and later, and these tests expect that
     * branch.
     */
    private static final String PERMISSION = "android.permission.READ_MEDIA_AUDIO";

    /**
     * The track is inserted by display name only, and its DATA column is read back, because that
     * column holds the path the picker returns.
     */
    private String addTrack(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The inserted row's URI must come back with the DATA column set, or moveToFirst finds no
        // row and getString fails.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * setContentView puts the ListView directly under the content frame, so it is that frame's
     * first child.
     */
    private static ListView list(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsTheTracksAndReturnsTheTappedOnesPath() {
        addTrack("first");
        String second = addTrack("second");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        ListView list = list(picker);
        // Each title is expected to be the display name without ".mp3", listed in insertion order.
        assertEquals(2, list.getCount());
        assertEquals("first", list.getItemAtPosition(0));
        assertEquals("second", list.getItemAtPosition(1));

        // A tap on position 1 must finish the picker with RESULT_OK and the "url" extra set to the
        // path of the second inserted track.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(second, shadowOf(picker).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void backReturnsNoData() {
        // No permission is granted here, so the list stays empty and Back finishes with no result
        // intent.
        ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void asksForThePermissionAndFillsTheListOnceGranted() {
        addTrack("only");
        // Without a grant, onCreate requests the permission and sets no adapter, so getAdapter
        // returns null.
        ListViewActivity picker = Robolectric.buildActivity(ListViewActivity.class).setup().get();
        assertEquals(PERMISSION, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(list(picker).getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // The framework does not call the callback here, so the test grants the permission and
        // calls onRequestPermissionsResult itself; the list then fills from the store.
        picker.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("only", list(picker).getItemAtPosition(0));
    }
}
