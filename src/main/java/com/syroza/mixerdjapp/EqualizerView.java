package com.syroza.mixerdjapp;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The EQ screen for one deck: a bar per band of an Equalizer on the audio session that the
 * studio passes. One Equalizer is kept per session, static like the players, so its settings stay
 * in force after the screen closes and show again when it reopens.
 */
public class EqualizerView extends Activity {
    static final Map<Integer, Equalizer> equalizers = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sessionId = this.getIntent().getIntExtra(Main_dj_studio.extraPrefix + "audioSessionId", 0);
        Equalizer equalizer = equalizers.computeIfAbsent(sessionId, id -> new Equalizer(0, id));
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            layout.addView(label);
            SeekBar bar = new SeekBar(this);
            bar.setMax(range[1] - range[0]);
            bar.setProgress(equalizer.getBandLevel(band) - range[0]);
            final short bandIndex = band;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                    equalizer.setBandLevel(bandIndex, (short) (progress + range[0]));
                }
                @Override
                public void onStartTrackingTouch(SeekBar sb) {}
                @Override
                public void onStopTrackingTouch(SeekBar sb) {}
            });
            layout.addView(bar);
        }
        this.setContentView(layout);
    }
}
