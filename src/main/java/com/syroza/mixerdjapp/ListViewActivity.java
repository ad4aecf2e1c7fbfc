/*
 * Lists the media store's audio tracks by title once the read permission is held, either straight
 * away in onCreate or after the permission dialog. Titles and file paths are read in the same
 * cursor pass, so a tapped list position indexes the matching path.
 */
package com.syroza.mixerdjapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The track picker: lists the media store's audio tracks by title. A tap finishes with RESULT_OK
 * and the track's file path in the extra "url"; Back finishes with no data.
 */
public class ListViewActivity extends Activity {
    /**
     * Android 13 (TIRAMISU) and later check READ_MEDIA_AUDIO, and older versions check
     * READ_EXTERNAL_STORAGE; the same string is used for both the check and the request.
     */
    private final String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Runs parallel to the adapter's titles: entry i is the path of the row at position i.
     */
    private final List<String> paths = new ArrayList<>();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listView = new ListView(this);
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            this.setResult(RESULT_OK, new Intent().putExtra("url", this.paths.get(position)));
            this.finish();
        });
        this.setContentView(this.listView);
        // Without the permission, the list keeps no adapter until the grant arrives in
        // onRequestPermissionsResult.
        if (this.checkSelfPermission(this.permission) == PackageManager.PERMISSION_GRANTED)
            this.fillList();
        else
            this.requestPermissions(new String[]{this.permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from a dismissed dialog, or a denial leaves the list empty; the
        // request code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            this.fillList();
    }

    private void fillList() {
        List<String> titles = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = this.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            // The query can return null, which ends the loop at once; column 0 is the title and
            // column 1 the path, in the order of the columns array.
            while (cursor != null && cursor.moveToNext()) {
                titles.add(cursor.getString(0));
                this.paths.add(cursor.getString(1));
            }
        }
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
