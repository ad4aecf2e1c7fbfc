package com.syroza.mixerdjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    private Main_dj_studio studio;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        studio = Robolectric.buildActivity(Main_dj_studio.class).setup().get();
    }

    @Test
    public void startsWithEveryControlBound() {
        assertEquals(12, ((SeekBar) studio.findViewById(R.id.sb_levelA_volume)).getProgress());
        assertEquals(2, ((SeekBar) studio.findViewById(R.id.sb_levelB_volume)).getProgress());
        assertEquals(50, ((SeekBar) studio.findViewById(R.id.sb_AB_volume)).getProgress());
        for (int deck = 0; deck < 2; deck++) {
            assertFalse(Main_dj_studio.deckPlayers[deck].isPlaying());
            ImageView play = studio.findViewById(deck == 0 ? R.id.iv_playA : R.id.iv_playB);
            assertEquals(R.drawable.s_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
    }
}
