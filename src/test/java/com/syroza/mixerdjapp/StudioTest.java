/*
 * Drives the studio screen under Robolectric through touches, bar moves and faked activity
 * results. It then reads the decks and loop players from the studio's static arrays, the SoundPool
 * shadows, and view images and animations. Every test starts from a fresh activity built in start.
 */
package com.syroza.mixerdjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StudioTest.RateSoundPool.class)
public class StudioTest {
    /** Robolectric's SoundPool ignores setRate; this one keeps the last rate set. */
    @Implements(SoundPool.class)
    public static class RateSoundPool extends ShadowSoundPool {
        /**
         * Static, so it holds the last rate set on any pool in this run until it is set again.
         */
        static float lastRate;

        @Implementation
        protected void setRate(int streamId, float rate) {
            lastRate = rate;
        }
    }

    private ActivityController<Main_dj_studio> controller;
    private Main_dj_studio studio;

    @Before
    public void start() {
        // Every media source is reported as 10000 ms long with no preparation delay, so the
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        controller = Robolectric.buildActivity(Main_dj_studio.class).setup();
        studio = controller.get();
    }

    /**
     * Only an ACTION_DOWN is sent, so this reaches controls that react to the press itself; the EQ
     * and share tests use performClick instead.
     */
    private void touch(int id) {
        studio.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) studio.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SeekBar bar(int id) {
        return studio.findViewById(id);
    }

    private static MediaPlayer deck(int i) {
        return Main_dj_studio.deckPlayers[i];
    }

    private static float gain(MediaPlayer player) {
        return shadowOf(player).getLeftVolume();
    }

    /**
     * Pending main-looper work runs first, so queued player events are applied before the position
     * is read.
     */
    private static int position(MediaPlayer player) {
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentPosition();
    }

    /**
     * A view can keep an animation attached after it stops, so the start time is checked as well,
     * and Long.MIN_VALUE counts as not spinning.
     */
    private boolean spinning(int recordId) {
        Animation spin = studio.findViewById(recordId).getAnimation();
        return spin != null && spin.getStartTime() != Long.MIN_VALUE;
    }

    /**
     * Advancing the main looper's clock lets started players move their position forward.
     */
    private void playFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void startsWithEveryControlBound() {
        // The expected start is level A at 12, level B at 2 and the crossfader at its middle, 50.
        assertEquals(12, bar(R.id.sb_levelA_volume).getProgress());
        assertEquals(2, bar(R.id.sb_levelB_volume).getProgress());
        assertEquals(50, bar(R.id.sb_AB_volume).getProgress());
        for (int id : new int[]{R.id.iv_playA, R.id.iv_playB})
            assertEquals(R.drawable.s_play, imageOf(id));
        assertFalse(deck(0).isPlaying() || deck(1).isPlaying());
    }

    @Test
    public void playPausesAndSpinsTheRecord() {
        // Deck B plays alone, and its button image and record spin follow; the second touch undoes
        // all three.
        touch(R.id.iv_playB);
        assertTrue(deck(1).isPlaying());
        assertFalse(deck(0).isPlaying());
        assertEquals(R.drawable.s_pause, imageOf(R.id.iv_playB));
        assertTrue(spinning(R.id.iv_record2));
        assertFalse(spinning(R.id.iv_record1));

        touch(R.id.iv_playB);
        assertFalse(deck(1).isPlaying());
        assertEquals(R.drawable.s_play, imageOf(R.id.iv_playB));
        assertFalse(spinning(R.id.iv_record2));
    }

    @Test
    public void stopRewindsAPlayingDeck() {
        // Two seconds of play put deck A past position 0, so the later 0 shows that stop rewound
        // it.
        touch(R.id.iv_playA);
        playFor(Duration.ofSeconds(2));
        touch(R.id.iv_stopA);
        assertFalse(deck(0).isPlaying());
        assertEquals(0, position(deck(0)));
        assertEquals(R.drawable.s_play, imageOf(R.id.iv_playA));
        assertFalse(spinning(R.id.iv_record1));
    }

    /**
     * Touching a load button must start the track picker for a result; the returned intent is
     * handed back through receiveResult.
     */
    private Intent pickTrack(int loadId) {
        touch(loadId);
        Intent picker = shadowOf(studio).getNextStartedActivityForResult().intent;
        assertEquals(ListViewActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void loadPlaysTheChosenFileWithTheDeckGains() {
        touch(R.id.iv_playB);
        // Deck B is playing when its track loads and keeps playing, with gain (2 / 15) x 0.5 from
        // level 2 at crossfader 50.
        shadowOf(studio).receiveResult(pickTrack(R.id.iv_loadB), Activity.RESULT_OK, new Intent().putExtra("url", "/music/b.mp3"));
        assertEquals(DataSource.toDataSource("/music/b.mp3"), shadowOf(deck(1)).getDataSource());
        assertTrue(deck(1).isPlaying());
        assertEquals(2 / 15f * 0.5f, gain(deck(1)), 1e-4);

        // Deck A was paused, so the new file loads without playing, with gain (12 / 15) x 0.5 =
        // 0.4.
        shadowOf(studio).receiveResult(pickTrack(R.id.iv_loadA), Activity.RESULT_OK, new Intent().putExtra("url", "/music/a.mp3"));
        assertEquals(DataSource.toDataSource("/music/a.mp3"), shadowOf(deck(0)).getDataSource());
        assertFalse(deck(0).isPlaying());
        assertEquals(12 / 15f * 0.5f, gain(deck(0)), 1e-4);

        MediaPlayer loaded = deck(0);
        // A cancelled pick with no data leaves the same player object on the deck.
        shadowOf(studio).receiveResult(pickTrack(R.id.iv_loadA), Activity.RESULT_CANCELED, null);
        assertSame(loaded, deck(0));

        MediaPlayer playing = deck(1);
        // This path is made to throw IOException on load, and players created from here on emulate
        // invalid-state calls; neither this failing file nor a result without a "url" extra
        // replaces playing deck B.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        shadowOf(studio).receiveResult(pickTrack(R.id.iv_loadB), Activity.RESULT_OK, new Intent().putExtra("url", "/music/gone.mp3"));
        shadowOf(studio).receiveResult(pickTrack(R.id.iv_loadB), Activity.RESULT_OK, new Intent());
        assertSame(playing, deck(1));
        assertTrue(playing.isPlaying());
    }

    @Test
    public void crossfaderAndLevelsSetEachDecksGain() {
        touch(R.id.iv_playA);
        // At crossfader 50 with level 15, the expected gain is (15 / 15) x 0.5 = 0.5, and level 3
        // on B gives (3 / 15) x 0.5 = 0.1.
        bar(R.id.sb_levelA_volume).setProgress(15);
        assertEquals(0.5f, gain(deck(0)), 1e-4);
        bar(R.id.sb_levelB_volume).setProgress(3);
        assertEquals(0.1f, gain(deck(1)), 1e-4);

        // At 0, deck A gets its full level share and B none; at 100 this flips, so B gets 3 / 15 =
        // 0.2 and A gets 0.
        bar(R.id.sb_AB_volume).setProgress(0);
        assertEquals(1f, gain(deck(0)), 1e-4);
        assertEquals(0f, gain(deck(1)), 1e-4);
        bar(R.id.sb_AB_volume).setProgress(100);
        assertEquals(0f, gain(deck(0)), 1e-4);
        assertEquals(0.2f, gain(deck(1)), 1e-4);
        assertTrue(deck(0).isPlaying());
        assertFalse(deck(1).isPlaying());
    }

    @Test
    public void loopPadsToggleTheirLoopFromTheStart() {
        touch(R.id.iv_loop3);
        assertTrue(Main_dj_studio.loopPlayers[2].isPlaying());
        assertFalse(Main_dj_studio.loopPlayers[1].isPlaying());
        assertEquals(R.drawable.btn_loop_on, imageOf(R.id.iv_loop3));
        playFor(Duration.ofSeconds(1));

        touch(R.id.iv_loop3);
        assertFalse(Main_dj_studio.loopPlayers[2].isPlaying());
        assertEquals(R.drawable.btn_loop_off, imageOf(R.id.iv_loop3));
        assertEquals(0, position(Main_dj_studio.loopPlayers[2]));
    }

    @Test
    public void effectsStepWrapAndPlayTheChosenOneAtTheBarsRate() {
        Button fx = studio.findViewById(R.id.btn_fx);
        String[] names = studio.getResources().getStringArray(R.array.fx_array);
        assertEquals(names[0], fx.getText());
        // Stepping left from the first effect is expected to wrap to index 13; two steps right
        // then give 13, 0, 1.
        touch(R.id.iv_fx_left);
        assertEquals(names[13], fx.getText());
        touch(R.id.iv_fx_right);
        touch(R.id.iv_fx_right);
        assertEquals(names[1], fx.getText());

        // Pressing the effect button plays only the effect shown, fx2 for index 1, at rate 1.0.
        touch(R.id.btn_fx);
        ShadowSoundPool pool = shadowOf(studio.fxPool);
        assertFalse(pool.wasResourcePlayed(R.raw.fx1));
        assertEquals(1.0f, pool.getResourcePlaybacks(R.raw.fx2).get(0).rate, 1e-6);
        // Setting the pitch bar to 75 is expected to change the rate to 1.5, which the
        // RateSoundPool shadow records.
        bar(R.id.sb_pitch_fx).setProgress(75);
        assertEquals(1.5f, RateSoundPool.lastRate, 1e-6);
    }

    @Test
    public void syncRestartsWhatPlaysFromTheStart() {
        touch(R.id.iv_playA);
        touch(R.id.iv_loop2);
        playFor(Duration.ofSeconds(2));
        // After two seconds of play, sync is expected to restart the playing deck and loop at
        // position 0 and leave stopped players stopped.
        touch(R.id.btn_sync);
        for (MediaPlayer player : new MediaPlayer[]{deck(0), Main_dj_studio.loopPlayers[1]}) {
            assertTrue(player.isPlaying());
            assertEquals(0, position(player));
        }
        assertFalse(deck(1).isPlaying());
        assertFalse(Main_dj_studio.loopPlayers[0].isPlaying());
    }

    @Test
    public void eqOpensOnTheDecksSessionWhileTheDecksPlayOn() {
        touch(R.id.iv_playB);
        studio.findViewById(R.id.btn_eqB).performClick();
        Intent eq = shadowOf(studio).getNextStartedActivityForResult().intent;
        assertEquals(EqualizerView.class.getName(), eq.getComponent().getClassName());
        assertEquals(deck(1).getAudioSessionId(), eq.getIntExtra(Main_dj_studio.extraPrefix + "audioSessionId", -1));
        // Pausing and stopping the studio while the EQ screen is open is expected to leave the
        // deck playing.
        controller.pause().stop();
        assertTrue(deck(1).isPlaying());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // The click must start an ACTION_SEND intent of type text/plain whose text is the app's
        // store page.
        studio.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.syroza.mixerdjapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void touchingARecordPlaysItsScratch() {
        // Each record has its own pool, and a touch is expected to play that record's scratch
        // sound.
        touch(R.id.iv_record1);
        assertTrue(shadowOf(studio.record1Pool).wasResourcePlayed(R.raw.scratch3));
        touch(R.id.iv_record2);
        assertTrue(shadowOf(studio.record2Pool).wasResourcePlayed(R.raw.scratch4));
    }

    @Test
    public void leavingPausesWhatPlaysAndComingBackResumesJustThat() {
        touch(R.id.iv_playA);
        touch(R.id.iv_loop1);
        // Pausing is expected to stop both running players, and resuming to restart only those
        // two.
        controller.pause();
        assertFalse(deck(0).isPlaying() || Main_dj_studio.loopPlayers[0].isPlaying());
        controller.resume();
        assertTrue(deck(0).isPlaying() && Main_dj_studio.loopPlayers[0].isPlaying());
        assertFalse(deck(1).isPlaying() || Main_dj_studio.loopPlayers[1].isPlaying());

        // With the track picker open, pausing the studio is expected to leave its players running.
        pickTrack(R.id.iv_loadB);
        controller.pause();
        assertTrue(deck(0).isPlaying() && Main_dj_studio.loopPlayers[0].isPlaying());
    }
}
