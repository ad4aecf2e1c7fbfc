/*
 * Runs a two-deck DJ mixer screen with two looping deck MediaPlayers, six loop players, and three
 * SoundPools for scratch and effect sounds. setUpStudio, called from onCreate once the layout is
 * set, builds the players and routes every button touch and seek bar change back to this activity.
 * onTouch dispatches presses by view id, and onProgressChanged turns crossfader and level moves
 * into per-deck gains with the same rule throughout: deck A gets (1 - x) * levelA and deck B gets
 * x * levelB. Deck players, loop players and their pause flags are static arrays, which onPause
 * and onResume use to pause and later restart exactly the players that were running. This is
 * skipped while awaitingResult marks a child activity launched for a track or equalizer, and
 * onActivityResult swaps the chosen deck's player for one on the returned url.
 */
package com.syroza.mixerdjapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Arrays;

/**
 * The activity is its own SoundPool load listener, touch listener and seek bar listener, so one
 * onTouch and one onProgressChanged serve every wired view and tell them apart by view id.
 */
public class Main_dj_studio extends Activity implements SoundPool.OnLoadCompleteListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = "myLogs";
    final int[] recordDrawables = {R.drawable.record1, R.drawable.record2, R.drawable.bg2};
    ImageView[] recordViews = new ImageView[2];
    final int[] recordIds = {R.id.iv_record1, R.id.iv_record2};
    /**
     * Filled in the constructor. Position i pairs a loop button id with loopButtons[i],
     * loopPlayers[i] and loopRawIds[i], and onTouch relies on that pairing.
     */
    final int[] loopIds;
    /**
     * Prepended to the "audioSessionId" extra key that eqA and eqB send to EqualizerView.
     */
    public static String extraPrefix;
    /**
     * Created on deck A's audio session in setUpStudio only to read its band count, and released
     * in onDestroy.
     */
    private Equalizer equalizer;
    int bandCount;
    int record1Sound;
    int record2Sound;
    /**
     * Maximum index of the music stream. It is the max of both level bars and the divisor that
     * scales a level to the range 0..1.
     */
    int maxVolume;
    private String trackUrl;
    String[] fxNames;
    String[] musicNames;
    Animation spinAnimA;
    Animation spinAnimB;
    MediaPlayer fxPreview;
    LinearLayout mainLayout;
    /**
     * Stream id from the most recent effect play. A pitch bar change alters the rate of this
     * stream only.
     */
    int fxStreamId;
    private LinearLayout backLayout;
    SoundPool record1Pool;
    SoundPool record2Pool;
    SoundPool fxPool;
    /**
     * Sample id of the selected effect. It is replaced each time fxIndex changes, so the next fx
     * press plays the new sample.
     */
    int fxSoundId;
    ImageView record1View;
    ImageView record2View;
    Button fxButton;
    ImageView syncButton;
    ImageView fxLeftButton;
    ImageView fxRightButton;
    /**
     * Index into both fxNames and fxRawIds, wrapping in both directions. fxNames therefore must
     * not hold more entries than fxRawIds.
     */
    int fxIndex = 0;
    ImageView loadButtonA;
    ImageView loadButtonB;
    ImageView playButtonA;
    ImageView playButtonB;
    ImageView stopButtonA;
    ImageView stopButtonB;
    ImageView[] deckViews = new ImageView[2];
    /**
     * Static, so deck and loop players are shared across activity instances; setUpStudio frees
     * the old ones first.
     */
    static MediaPlayer[] deckPlayers = new MediaPlayer[2];
    /**
     * Set by onPause for each deck it paused, then read and cleared by onResume so that only those
     * decks restart.
     */
    static boolean[] pausedDecks = new boolean[2];
    SeekBar pitchSeekBar;
    SeekBar crossfader;
    SeekBar levelBSeekBar;
    SeekBar levelASeekBar;
    /**
     * Same role as pausedDecks, for the six loop players.
     */
    static boolean[] pausedLoops = new boolean[6];
    static MediaPlayer[] loopPlayers = new MediaPlayer[6];
    AudioManager audioManager;
    DialogInterface.OnClickListener exitListener = new ExitDialogListener();

    /**
     * Default tracks for decks A and B, loaded in setUpStudio until a picked track replaces one.
     */
    int[] recordRawIds = {R.raw.record1_beat, R.raw.record2_beat};
    final int[] loopRawIds = {
            R.raw.loop10, R.raw.loop11, R.raw.loop12,
            R.raw.loop7, R.raw.loop8, R.raw.loop9
    };
    /**
     * Effect samples in the same order as the fx_array names, because one fxIndex selects both the
     * label and the sample.
     */
    final int[] fxRawIds = {
            R.raw.fx1, R.raw.fx2, R.raw.fx3, R.raw.fx4,
            R.raw.fx5, R.raw.fx6, R.raw.fx7, R.raw.fx8,
            R.raw.fx9, R.raw.fx10, R.raw.fx11, R.raw.fx12,
            R.raw.fx13, R.raw.fx14
    };
    int[] deckSlots = new int[2];
    /**
     * True from launching the track list or equalizer until onActivityResult. While it is set,
     * onPause leaves every player running.
     */
    boolean awaitingResult = false;
    /**
     * Deck that onActivityResult replaces. Only openTrackList sets it; equalizer launches leave it
     * unchanged.
     */
    int pendingDeck = 0;
    boolean leftEnabled = true;
    boolean rightEnabled = true;
    ImageView[] loopButtons = new ImageView[6];

    public Main_dj_studio() {
        loopIds = new int[]{
                R.id.iv_loop1, R.id.iv_loop2, R.id.iv_loop3,
                R.id.iv_loop4, R.id.iv_loop5, R.id.iv_loop6
        };
    }

    /**
     * Applies a crossfader position (0..100) to both decks. Deck A gets (1 - crossfade) * levelA
     * and deck B gets crossfade * levelB, each level divided by maxVolume. At 50 that is
     * 0.5 * levelA and 0.5 * levelB. Only a playing deck is paused and restarted.
     */
    private void applyCrossfader(int progress) {
        // Both levels are scaled to 0..1 by maxVolume, which is also the max of their bars.
        float volA = (float)this.levelASeekBar.getProgress() / (float)this.maxVolume;
        float volB = (float)this.levelBSeekBar.getProgress() / (float)this.maxVolume;
        // At 0 deck A gets its full level and deck B is silent; at 100 it is the reverse.
        float crossfade = progress / 100.0F;

        for(int i = 0; i < deckPlayers.length; ++i) {
            // A stopped deck only stores the gain, which takes effect when it is started later.
            if (!deckPlayers[i].isPlaying()) {
                float gain;
                switch(i) {
                    case 0:
                        gain = (1.0F - crossfade) * volA;
                        deckPlayers[i].setVolume(gain, gain);
                        break;
                    case 1:
                        gain = crossfade * volB;
                        deckPlayers[i].setVolume(gain, gain);
                }
            } else {
                // A playing deck is paused, given its new gain, then started again, so the gain is
                // in place before playback resumes.
                deckPlayers[i].pause();
                float gain;
                switch(i) {
                    case 0:
                        gain = (1.0F - crossfade) * volA;
                        deckPlayers[i].setVolume(gain, gain);
                        break;
                    case 1:
                        gain = crossfade * volB;
                        deckPlayers[i].setVolume(gain, gain);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + i);
                }
                deckPlayers[i].start();
            }
        }
    }
    /**
     * Gain for one deck when its level bar moves; progress runs 0..maxVolume. Deck A gets progress
     * * (1 - x) / max, deck B gets progress * x / max. With max 15, progress 12 and the
     * crossfader at 50, deck A gets 12 * 0.5 / 15 = 0.4.
     */
    private void setDeckVolume(int progress, int deck) {
        // output holds the crossfade fraction first and is then overwritten with the gain.
        float output = this.crossfader.getProgress() / 100.0F;
        if (deckPlayers[deck].isPlaying()) {
            deckPlayers[deck].pause();
            switch(deck) {
                case 0:
                    output = progress * (1.0F - output) / this.maxVolume;
                    deckPlayers[deck].setVolume(output, output);
                    break;
                case 1:
                    // Example for deck B: progress 3 with max 15 and the crossfader at 50 gives 3
                    // * 0.5 / 15 = 0.1.
                    output = progress * output / this.maxVolume;
                    deckPlayers[deck].setVolume(output, output);
                    break;
            }
            deckPlayers[deck].start();
        } else {
            switch(deck) {
                case 0:
                    output = progress * (1.0F - output) / this.maxVolume;
                    deckPlayers[deck].setVolume(output, output);
                    break;
                case 1:
                    output = progress * output / this.maxVolume;
                    deckPlayers[deck].setVolume(output, output);
            }
        }
    }
    /**
     * Stops and releases one player. Exceptions are printed so the caller carries on, and looping
     * is turned off first when the player is playing.
     */
    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                if (mp.isPlaying())
                    mp.setLooping(false);
                mp.stop();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Releases both deck players, the effect preview and all six loop players. A slot is set to
     * null only after its release returns. The SoundPools and the equalizer are left to onDestroy.
     */
    private void releaseAll() {
        for (int i = 0; i < deckPlayers.length; i++) {
            if (deckPlayers[i] != null) {
                try {
                    deckPlayers[i].release();
                    deckPlayers[i] = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (fxPreview != null) {
            try {
                fxPreview.release();
                fxPreview = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < loopPlayers.length; i++)
            if (loopPlayers[i] != null) {
                try {
                    loopPlayers[i].release();
                    loopPlayers[i] = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
    /**
     * awaitingResult is set before the launch, so the onPause the picker causes keeps the music
     * playing. The track list and the equalizer share request code 1, and onActivityResult does
     * not check the code.
     */
    private void openTrackList(int deckIndex) {
        this.awaitingResult = true;
        Intent intent = new Intent(this, ListViewActivity.class);
        startActivityForResult(intent, 1);
        this.pendingDeck = deckIndex;
    }
    /**
     * playButtonId is the deck's play button, reset to the play icon. Only a playing deck is
     * rewound; a paused one keeps its position.
     */
    private void stopDeck(int playButtonId, int deckIndex) {
        Animation anim = null;
        ImageView img = findViewById(playButtonId);
        if (deckPlayers[deckIndex].isPlaying()) {
            deckPlayers[deckIndex].pause();
            // The deck is rewound after the pause, so the next play starts from the beginning.
            deckPlayers[deckIndex].seekTo(0);
            img.setImageResource(R.drawable.s_play);
            switch(deckIndex) {
                case 0:
                    anim = this.spinAnimA;
                    break;
                case 1:
                    anim = this.spinAnimB;
                    break;
            }
            // anim stays null only for an index outside 0 and 1.
            if (anim != null)
                anim.cancel();
        }
    }
    /**
     * Restarts from position 0 every deck and loop that is playing, so they line up. Every running
     * player is first paused and rewound, then all loops are started and then all decks. Players
     * that are not playing are left alone. The flags are local, so the static pause flags are
     * untouched.
     */
    private void syncAll() {
        boolean[] deckPausedFlags = new boolean[deckPlayers.length];
        boolean[] loopPausedFlags = new boolean[loopPlayers.length];
        Arrays.fill(loopPausedFlags, false);

        for (int i = 0; i < deckPlayers.length; i++) {
            if (deckPlayers[i].isPlaying()) {
                deckPlayers[i].pause();
                deckPlayers[i].seekTo(0);
                deckPausedFlags[i] = true;
            }
        }
        for (int i = 0; i < loopPlayers.length; i++) {
            if (loopPlayers[i].isPlaying()) {
                loopPlayers[i].pause();
                loopPlayers[i].seekTo(0);
                loopPausedFlags[i] = true;
            }
        }
        // Starts happen only after all players are rewound, so the restarted players begin close
        // together.
        for (int i = 0; i < loopPlayers.length; i++) {
            if (loopPausedFlags[i])
                loopPlayers[i].start();
        }
        for (int i = 0; i < deckPlayers.length; i++) {
            if (deckPausedFlags[i])
                deckPlayers[i].start();
        }
    }
    /**
     * Recomputes one deck's gain from the current bar positions, using maxVolume for both levels.
     * With the crossfader at 50 and level A at 12 of 15, deck A gets 0.5 * 0.8 = 0.4. A playing
     * deck is paused around setVolume and then resumed; a stopped deck only has its gain stored.
     */
    private void updateDeckVolume(int deckIndex) {
        float crossfade = this.crossfader.getProgress() / 100.0F;
        float levelA = (float)this.levelASeekBar.getProgress() / (float)this.maxVolume;
        float levelB = (float)this.levelBSeekBar.getProgress() / (float)this.maxVolume;

        if (deckPlayers[deckIndex].isPlaying()) {
            deckPlayers[deckIndex].pause();
            switch(deckIndex) {
                case 0:
                    float gainA = (1.0F - crossfade) * levelA;
                    deckPlayers[deckIndex].setVolume(gainA, gainA);
                    break;
                case 1:
                    float gainB = crossfade * levelB;
                    deckPlayers[deckIndex].setVolume(gainB, gainB);
                    break;
            }
            deckPlayers[deckIndex].start();
        } else {
            switch(deckIndex) {
                case 0:
                    float gainA = (1.0F - crossfade) * levelA;
                    deckPlayers[deckIndex].setVolume(gainA, gainA);
                    break;
                case 1:
                    float gainB = crossfade * levelB;
                    deckPlayers[deckIndex].setVolume(gainB, gainB);
            }
        }
    }
    /**
     * Toggles a deck between play and pause. Pausing keeps the position, unlike stopDeck, and the
     * play icon and record spin follow the new state.
     */
    private void togglePlay(int playButtonId, int deckIndex) {
        ImageView img = findViewById(playButtonId);
        if (deckPlayers[deckIndex].isPlaying()) {
            deckPlayers[deckIndex].pause();
            img.setImageResource(R.drawable.s_play);
            switch(deckIndex) {
                case 0:
                    this.spinAnimA.cancel();
                    break;
                case 1:
                    this.spinAnimB.cancel();
                    break;
            }
        } else {
            deckPlayers[deckIndex].start();
            img.setImageResource(R.drawable.s_pause);
            switch(deckIndex) {
                case 0:
                    this.record1View.startAnimation(this.spinAnimA);
                    break;
                case 1:
                    this.record2View.startAnimation(this.spinAnimB);
            }
        }
    }
  // Builds the line paints; nothing is drawn with them.
  private void drawLine(int line) {
        Paint paintA = new Paint();
        paintA.setStrokeWidth(5.0F);
        paintA.setAntiAlias(true);
        paintA.setColor(Color.argb(88, 0, 128, 255));
        Paint paintB = new Paint();
        paintB.setStrokeWidth(0.1F);
        paintB.setAntiAlias(true);
        paintB.setColor(Color.argb(188, 255, 255, 255));
        new ExitDialogListener(paintA, paintB, true);
    }
    /**
     * Needs the layout to be set because it looks up views. releaseAll runs first because the
     * static arrays may still hold players from an earlier instance of this activity.
     */
    public void setUpStudio() {
        // The hardware volume keys and every player here use the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        releaseAll();
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Each SoundPool holds at most one stream at a time. The two scratch pools and the effect
        // pool are separate, so they can sound together.
        this.record1Pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.record1Pool.setOnLoadCompleteListener(this);
        this.record2Pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.record2Pool.setOnLoadCompleteListener(this);
        this.fxPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.fxPool.setOnLoadCompleteListener(this);
        // fx1 is fxRawIds[0], which matches the starting fxIndex of 0.
        this.fxSoundId = this.fxPool.load(this, R.raw.fx1, 1);
        this.record1Sound = this.record1Pool.load(this, R.raw.scratch3, 1);
        this.record2Sound = this.record2Pool.load(this, R.raw.scratch4, 1);
        this.spinAnimA = AnimationUtils.loadAnimation(this, R.anim.rotate);
        this.spinAnimB = AnimationUtils.loadAnimation(this, R.anim.rotate);
        this.fxPreview = MediaPlayer.create(this, fxRawIds[0]);
        this.fxNames = this.getResources().getStringArray(R.array.fx_array);
        this.musicNames = this.getResources().getStringArray(R.array.music_array);
        // Must be read before the level bars are sized and before updateDeckVolume divides by it.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Loop pause flags are cleared here; deck pause flags are cleared further down, after the
        // players are built.
        Arrays.fill(pausedLoops, false);
        for(int i = 0; i < deckPlayers.length; ++i) {
            // MediaPlayer.create returns a prepared player, so togglePlay and syncAll can start it
            // directly.
            deckPlayers[i] = MediaPlayer.create(this, recordRawIds[i]);
            deckPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            deckPlayers[i].setLooping(true);
        }

        for(int i = 0; i < loopPlayers.length; ++i) {
            loopPlayers[i] = MediaPlayer.create(this, loopRawIds[i]);
            loopPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            loopPlayers[i].setLooping(true);
        }

        // Priority 0 on deck A's session. Only the band count is used: both equalizer buttons are
        // hidden unless it is exactly 5.
        this.equalizer = new Equalizer(0, deckPlayers[0].getAudioSessionId());
        this.bandCount = this.equalizer.getNumberOfBands();
        Log.d(TAG, "mn "+ this.bandCount);
        if (this.bandCount != 5) {
            ImageView btnEQB = findViewById(R.id.btn_eqB);
            ImageView btnEQA = findViewById(R.id.btn_eqA);
            btnEQA.setVisibility(View.INVISIBLE);
            btnEQB.setVisibility(View.INVISIBLE);
        }
        for(int i = 0; i < this.loopButtons.length; ++i) {
            this.loopButtons[i] = findViewById(loopIds[i]);
            this.loopButtons[i].setOnTouchListener(this);
        }
        this.fxLeftButton = findViewById(R.id.iv_fx_left);
        this.fxRightButton = findViewById(R.id.iv_fx_right);
        this.loadButtonA = findViewById(R.id.iv_loadA);
        this.loadButtonB = findViewById(R.id.iv_loadB);
        this.playButtonA = findViewById(R.id.iv_playA);
        this.playButtonB = findViewById(R.id.iv_playB);
        this.stopButtonA = findViewById(R.id.iv_stopA);
        this.stopButtonB = findViewById(R.id.iv_stopB);
        this.record1View = findViewById(R.id.iv_record1);
        this.record2View = findViewById(R.id.iv_record2);
        this.fxButton = findViewById(R.id.btn_fx);
        this.syncButton = findViewById(R.id.btn_sync);
        this.fxLeftButton.setOnTouchListener(this);
        this.fxRightButton.setOnTouchListener(this);
        this.loadButtonA.setOnTouchListener(this);
        this.loadButtonB.setOnTouchListener(this);
        this.playButtonA.setOnTouchListener(this);
        this.playButtonB.setOnTouchListener(this);
        this.stopButtonA.setOnTouchListener(this);
        this.stopButtonB.setOnTouchListener(this);
        this.record1View.setOnTouchListener(this);
        this.record2View.setOnTouchListener(this);
        this.fxButton.setOnTouchListener(this);
        this.syncButton.setOnTouchListener(this);
        this.crossfader = findViewById(R.id.sb_AB_volume);
        this.levelASeekBar = findViewById(R.id.sb_levelA_volume);
        this.levelBSeekBar = findViewById(R.id.sb_levelB_volume);
        this.pitchSeekBar = findViewById(R.id.sb_pitch_fx);
        // Level bars run 0..maxVolume, so progress / maxVolume falls in 0..1.
        this.levelASeekBar.setMax(this.maxVolume);
        this.levelBSeekBar.setMax(this.maxVolume);
        this.crossfader.setMax(100);
        this.crossfader.setProgress(50);
        // With a max of 15, level A starts at (int) 12.75 = 12 and level B at (int) 2.25 = 2.
        this.levelASeekBar.setProgress((int)(this.maxVolume * 0.85F));
        this.levelBSeekBar.setProgress((int)(this.maxVolume * 0.15F));
        // Listeners are attached only after the starting positions are set, so those setProgress
        // calls do not reach onProgressChanged. The gains are therefore applied explicitly below.
        this.crossfader.setOnSeekBarChangeListener(this);
        this.levelASeekBar.setOnSeekBarChangeListener(this);
        this.levelBSeekBar.setOnSeekBarChangeListener(this);
        this.pitchSeekBar.setOnSeekBarChangeListener(this);
        // With a max of 15, deck A gets 0.5 * 12 / 15 = 0.4 and deck B gets 0.5 * 2 / 15, about
        // 0.067.
        this.updateDeckVolume(0);
        this.updateDeckVolume(1);
        Arrays.fill(pausedDecks, false);
        this.backLayout = findViewById(R.id.back_layout);
        for(int i = 0; i < this.recordViews.length; ++i)
            this.recordViews[i] = this.findViewById(this.recordIds[i]);
    }

    public void linePressed(View v) {
        this.drawLine(1);
        this.drawLine(2);
    }
    /**
     * Sends deck A's audio session id to EqualizerView. It sets awaitingResult so the deck keeps
     * playing while that screen is open, and eqB does the same for deck B.
     */
    public void eqA(View v) {
        int sessionId = deckPlayers[0].getAudioSessionId();
        Intent intent = new Intent(this, EqualizerView.class);
        intent.putExtra(extraPrefix + "audioSessionId", sessionId);
        this.awaitingResult = true;
        Log.d(this.TAG, "id = " + sessionId);
        this.startActivityForResult(intent, 1);
    }
    public void eqB(View v) {
        int sessionId = deckPlayers[1].getAudioSessionId();
        Intent intent = new Intent(this, EqualizerView.class);
        intent.putExtra(extraPrefix + "audioSessionId", sessionId);
        this.awaitingResult = true;
        Log.d(this.TAG, "id = " + sessionId);
        this.startActivityForResult(intent, 1);
    }
    public void clearPressed(View v) {}

    /**
     * A null result or one without "url", such as a cancelled picker, only clears awaitingResult.
     * Otherwise the deck chosen in openTrackList is replaced by a new player on the returned "url".
     * If setDataSource or prepare fails, the error is printed and the deck keeps its old player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null || data.getStringExtra("url") == null) {
                this.awaitingResult = false;
            } else {
                this.awaitingResult = false;
                this.trackUrl = data.getStringExtra("url");
                // Captured before the swap, so the new track starts only if the old one was
                // playing.
                boolean wasPlaying = deckPlayers[this.pendingDeck].isPlaying();
                MediaPlayer previous = deckPlayers[this.pendingDeck];
                // The new player goes into the slot before it is prepared. On failure the previous
                // player is put back.
                deckPlayers[this.pendingDeck] = new MediaPlayer();
                boolean prepared = false;

                try {
                    // If setDataSource fails, the player stays unprepared. The prepare below then
                    // throws IllegalStateException, which leaves prepared false.
                    deckPlayers[this.pendingDeck].setDataSource(this.trackUrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                deckPlayers[this.pendingDeck].setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    deckPlayers[this.pendingDeck].prepare();
                    prepared = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!prepared) {
                    deckPlayers[this.pendingDeck].release();
                    deckPlayers[this.pendingDeck] = previous;
                    return;
                }
                // The old player is released only after the new one is prepared, so a failed load
                // never leaves the deck without a player.
                this.releasePlayer(previous);

                deckPlayers[this.pendingDeck].setLooping(true);
                // A fresh player starts at full volume, so the gain from the current bars is
                // applied before any restart.
                this.updateDeckVolume(this.pendingDeck);
                if (wasPlaying)
                    deckPlayers[this.pendingDeck].start();
            }
        }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once, with no confirmation dialog.
        this.finish();
    }

    /**
     * The title is hidden before setContentView, as requestWindowFeature requires. setUpStudio
     * needs the layout to be set because it looks up views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.new_dj_studio);
        MyApplication.AdMobBanner(this, findViewById(R.id.btm10));
        this.setUpStudio();
    }

    @Override
    public void onDestroy() {
        // Players are released before the per-instance pools and the equalizer. All of these were
        // created in setUpStudio.
        this.releaseAll();
        this.record1Pool.release();
        this.record2Pool.release();
        this.fxPool.release();
        this.equalizer.release();
        super.onDestroy();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }

    @Override
    public void onPause() {
        int i;
        // Only players that are actually playing are paused and flagged, so onResume restarts
        // exactly those. With awaitingResult set, nothing is paused and no flag is set.
        for(i = 0; i < deckPlayers.length; ++i) {
            if (!this.awaitingResult && deckPlayers[i].isPlaying()) {
                deckPlayers[i].pause();
                pausedDecks[i] = true;
            }
        }

        for(i = 0; i < loopPlayers.length; ++i) {
            if (!this.awaitingResult && loopPlayers[i].isPlaying()) {
                loopPlayers[i].pause();
                pausedLoops[i] = true;
            }
        }

        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        switch(sb.getId()) {
            case R.id.sb_AB_volume:
                this.applyCrossfader(progress);
                break;
            case R.id.sb_levelA_volume:
                this.setDeckVolume(progress, 0);
                break;
            case R.id.sb_levelB_volume:
                this.setDeckVolume(progress, 1);
                break;
            case R.id.sb_pitch_fx:
                // Rate is progress * 2 / 100, so progress 50 gives 1.0 and 100 gives 2.0. It
                // applies only to the last effect stream played.
                this.fxPool.setRate(this.fxStreamId, progress * 2 / 100.0F);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        int i;
        // Restarts only the players that onPause flagged and clears each flag. A new instance's
        // setUpStudio also clears these static flags.
        for(i = 0; i < deckPlayers.length; ++i) {
            if (pausedDecks[i]) {
                deckPlayers[i].start();
                pausedDecks[i] = false;
            }
        }
        for(i = 0; i < loopPlayers.length; ++i) {
            if (pausedLoops[i]) {
                loopPlayers[i].start();
                pausedLoops[i] = false;
            }
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN acts. Every path returns false, so the touch is never consumed.
        if (action != MotionEvent.ACTION_DOWN)
            return false;
         else {
            // Runs for every touched view before the switch. A loop button's id matches one index:
            // a playing loop is stopped and rewound with its button set to off, and a stopped loop
            // is started with its button set to on.
            for(int i = 0; i < this.loopIds.length; ++i) {
                if (v.getId() == this.loopIds[i])
                    if (loopPlayers[i].isPlaying()) {
                        this.loopButtons[i].setImageResource(R.drawable.btn_loop_off);
                        if (loopPlayers[i].isPlaying()) {
                            loopPlayers[i].pause();
                            loopPlayers[i].seekTo(0);
                        }
                    } else {
                        this.loopButtons[i].setImageResource(R.drawable.btn_loop_on);
                        if (!loopPlayers[i].isPlaying())
                            loopPlayers[i].start();
                    }
            }
            switch(v.getId()) {
                case R.id.btn_fx:
                    // Rate is pitch progress * 2 / 100, as sb_pitch_fx sets it, so progress 50
                    // gives 1.0.
                    this.fxStreamId = this.fxPool.play(this.fxSoundId, 0.75F, 0.75F, 0, 0, this.pitchSeekBar.getProgress() * 2 / 100.0F);
                    return false;
                case R.id.btn_sync:
                    this.syncAll();
                    return false;
                case R.id.iv_record1:
                    this.record1Pool.play(this.record1Sound, 1.0F, 1.0F, 0, 0, 1.0F);
                    return false;
                case R.id.iv_record2:
                    this.record2Pool.play(this.record2Sound, 1.0F, 1.0F, 0, 0, 1.0F);
                    return false;
                case R.id.iv_fx_left:
                    // Wraps backwards: with 14 names, index 0 becomes 13.
                    this.fxIndex = (this.fxIndex <= 0 ? this.fxNames.length : this.fxIndex) - 1;
                    this.fxButton.setText(this.fxNames[this.fxIndex]);
                    this.fxSoundId = this.fxPool.load(this, this.fxRawIds[this.fxIndex], 1);
                    break;
                case R.id.iv_fx_right:
                    // Wraps forwards: the last index goes back to 0.
                    this.fxIndex = this.fxIndex < this.fxNames.length - 1 ? this.fxIndex + 1 : 0;
                    this.fxButton.setText(this.fxNames[this.fxIndex]);
                    this.fxSoundId = this.fxPool.load(this, this.fxRawIds[this.fxIndex], 1);
                    break;
                case R.id.iv_loadA:
                    this.openTrackList(0);
                    return false;
                case R.id.iv_loadB:
                    this.openTrackList(1);
                    return false;
                case R.id.iv_playA:
                    this.togglePlay(R.id.iv_playA, 0);
                    return false;
                case R.id.iv_playB:
                    this.togglePlay(R.id.iv_playB, 1);
                    return false;
                case R.id.iv_stopA:
                    this.stopDeck(R.id.iv_playA, 0);
                    return false;
                case R.id.iv_stopB:
                    this.stopDeck(R.id.iv_playB, 1);
                    return false;
            }
            return false;
        }
    }
    /**
     * Shares, as plain text, an app store link built from this package name, through whatever app
     * the user picks.
     */
    public void share(View v) {
        String message = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        this.startActivity(shareIntent);
    }
   /**
    * Handles the buttons of an exit dialog: negative cancels the dialog, positive finishes the
    * enclosing activity, and any other button is ignored. The three-argument constructor ignores
    * its arguments.
    */
   class ExitDialogListener implements DialogInterface.OnClickListener {
    ExitDialogListener() {}

    public ExitDialogListener(Paint paintA, Paint paintB, boolean flag) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Main_dj_studio.this.finish();
                break;
            default:
                break;
        }

    }
} }
