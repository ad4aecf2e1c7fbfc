/*
 * Runs the EQ screen under Robolectric with an Equalizer shadow that reports a usable level range.
 * The test checks that each bar's scale follows that range, that moving a bar sets only its band,
 * and that reopening the screen on the same session shows the kept level.
 */
package com.syroza.mixerdjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerViewTest.RangedEqualizer.class)
public class EqualizerViewTest {
    /**
     * Robolectric's Equalizer reads its band level range as 0 to 0, and a band's level fails until
     * one is set; this one gives -1500 to 1500, and 0 for a band not yet set.
     */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // The request's first int picks the answer: case 1 gets the range pair -1500 and 1500,
            // case 2 gets a level of 0, and any other request goes to the parent shadow.
            switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
                case 1:
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case 2:
                    value.putShort((short) 0);
                    break;
                default:
                    return super.getDefaultParameter(parameter);
            }
            // Flipping sets the limit to the bytes written (4 for the range, 2 for the level) and
            // moves reading back to the start.
            value.flip();
            return Optional.of(value);
        }
    }

    /**
     * The content view's first child is the vertical layout, and only the SeekBars are collected,
     * so bars.get(i) is band i with the labels skipped.
     */
    private static List<SeekBar> open(int sessionId) {
        Intent intent = new Intent().putExtra(Main_dj_studio.extraPrefix + "audioSessionId", sessionId);
        Activity screen = Robolectric.buildActivity(EqualizerView.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        List<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof SeekBar)
                bars.add((SeekBar) layout.getChildAt(i));
        return bars;
    }

    @Test
    public void oneBarPerBandSetsThatBandOnTheSessionAndStays() {
        List<SeekBar> bars = open(42);
        assertEquals(5, bars.size());
        // The range gives a max of 1500 - (-1500) = 3000, and the unset level 0 gives a progress
        // of 0 + 1500 = 1500.
        assertEquals(3000, bars.get(2).getMax());
        assertEquals(1500, bars.get(2).getProgress());

        // Progress 2000 maps to level 2000 + (-1500) = 500 on band 2, while band 1 keeps 0.
        bars.get(2).setProgress(2000);
        Equalizer equalizer = EqualizerView.equalizers.get(42);
        assertTrue(equalizer.getEnabled());
        assertEquals(500, equalizer.getBandLevel((short) 2));
        assertEquals(0, equalizer.getBandLevel((short) 1));

        // Reopening on session 42 reuses the kept Equalizer, so the bar shows 500 + 1500 = 2000.
        assertEquals(2000, open(42).get(2).getProgress());
    }
}
