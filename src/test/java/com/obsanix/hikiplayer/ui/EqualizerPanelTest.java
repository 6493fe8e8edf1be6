/*
 * Drives the equalizer panel and EqualizerController against a simulated device, checking that
 * effect settings reach the attached audio effects and survive a service restart and a reattach.
 * The nested shadows replace Robolectric's audio effects: every effect reports control, bass boost
 * and virtualizer take a strength, and the equalizer answers from a static map of parameters with
 * five bands and two presets. Helpers write a one-track playlist and restart the host, start
 * PlaybackService with the intent held by the app's play PendingIntent, open MainActivity on the
 * panel, and read the controller's effects by reflection. Tests click and drag the panel's views,
 * then compare the panel's text with the effects' values.
 */
package com.obsanix.hikiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.Host;
import com.obsanix.hikiplayer.PlaybackService;
import com.obsanix.hikiplayer.cover.EqualizerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerPanelTest.DeviceEffect.class, EqualizerPanelTest.DeviceEqualizer.class,
        EqualizerPanelTest.DeviceBassBoost.class, EqualizerPanelTest.DeviceVirtualizer.class})
public class EqualizerPanelTest {
    private final Host host = new Host();
    private final App app = host.app;

    @Test
    public void panelSettingsAreAppliedToTheNextTrack() throws Exception {
        // A fresh module with one track, played so that the controller has effects attached before
        // the panel opens.
        AppModule module = startWithATrack();
        ServiceController<PlaybackService> service = play(module);
        View root = openPanel();
        CheckBox eq = Views.withText(root, CheckBox.class, "Equalizer");
        // The preset field reads Off while the equalizer is off, so it is found by that text
        // before the click changes it.
        TextView preset = Views.withText(root, "Off");

        // Switching the equalizer on enables the effect and shows the device's first preset, Rock
        // at index 0.
        eq.performClick();
        assertTrue(effect(Equalizer.class).getEnabled());
        assertEquals("Rock", preset.getText().toString());
        preset.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu lists Custom first, so device preset n sits under item id n: id 1 is Jazz,
        // which the effect then reports as its current preset.
        assertEquals("Custom", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        assertEquals("Jazz", preset.getText().toString());
        assertEquals(1, effect(Equalizer.class).getCurrentPreset());

        // Dragging the second band to the top makes the setting Custom.
        EqualizerView graph = Views.first(root, EqualizerView.class);
        // x = width × 1.5 / 5 is the middle of the second of five equal columns, for example 150
        // of 500 px, and y = 0 is the top edge; after the restart that band reads 1500, the top of
        // the -1500..1500 range.
        Views.drag(graph, graph.getWidth() * 1.5f / 5, graph.getWidth() * 1.5f / 5, 0);
        assertEquals("Custom", preset.getText().toString());

        Views.withText(root, CheckBox.class, "Bass boost").performClick();
        Views.withText(root, CheckBox.class, "Virtualizer").performClick();
        // The first MarkSeekBar in the layout is bass boost and the second is the virtualizer.
        MarkSeekBar bass = Views.all(root, MarkSeekBar.class).get(0);
        MarkSeekBar virtualizer = Views.all(root, MarkSeekBar.class).get(1);
        // A drag across the full width gives the highest strength, 1000; half the width lands near
        // 500, so only a range is checked and the exact progress is kept to compare after the
        // restart.
        Views.drag(bass, 0, bass.getWidth(), 0);
        Views.drag(virtualizer, 0, virtualizer.getWidth() / 2f, 0);
        assertEquals(1000, effect(BassBoost.class).getRoundedStrength());
        int strength = virtualizer.getProgress();
        assertTrue(strength > 300 && strength < 700);

        // The service ends; after a restart the next track gets new effects from PlaybackController.
        service.destroy();
        // The service is destroyed and the host restarted, so the new effects can only carry what
        // the panel stored.
        module = startWithATrack();
        service = play(module);
        assertTrue(effect(Equalizer.class).getEnabled());
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 1));
        assertTrue(effect(BassBoost.class).getEnabled());
        assertEquals(1000, effect(BassBoost.class).getRoundedStrength());
        assertTrue(effect(Virtualizer.class).getEnabled());
        assertEquals(strength, effect(Virtualizer.class).getRoundedStrength());

        // The reopened panel must show the stored state: the equalizer checked and Custom as its
        // setting.
        root = openPanel();
        eq = Views.withText(root, CheckBox.class, "Equalizer");
        assertTrue(eq.isChecked());
        Views.withText(root, "Custom");
        // Turning the equalizer and bass boost off must also outlast a restart, while the
        // virtualizer stays on.
        eq.performClick();
        Views.withText(root, CheckBox.class, "Bass boost").performClick();
        assertFalse(effect(Equalizer.class).getEnabled());
        assertFalse(effect(BassBoost.class).getEnabled());
        service.destroy();
        play(startWithATrack());
        assertFalse(effect(Equalizer.class).getEnabled());
        assertFalse(effect(BassBoost.class).getEnabled());
        assertTrue(effect(Virtualizer.class).getEnabled());
    }

    @Test
    public void panelDrawsADeviceWithOneOrTwoBands() throws Exception {
        // DEVICE is static and outlives this test, so the finally block puts back five bands even
        // if an assertion fails.
        try {
            // With two bands and then one, the panel must draw without failing and show one level
            // per band.
            for (int bands : new int[] {2, 1}) {
                DeviceEqualizer.DEVICE.put(ints(Equalizer.PARAM_NUM_BANDS), shorts(bands));
                play(startWithATrack());
                View root = openPanel();
                // Drawing onto a bitmap of the decor view's size runs the panel's drawing with
                // these small band counts.
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                assertEquals(bands, Views.first(root, EqualizerView.class).getLevels().length);
            }
        } finally {
            DeviceEqualizer.DEVICE.put(ints(Equalizer.PARAM_NUM_BANDS), shorts(5));
        }
    }

    @Test
    public void savedPresetIsRestoredOnAttach() {
        // A controller built directly over its own preferences file, without the service, to check
        // what it restores on attach.
        SharedPreferences prefs = app.getSharedPreferences("presets", 0);
        EqualizerController controller = new EqualizerController(prefs, app.getModule().getLogger());
        // Nothing is stored yet, so the first attach leaves the equalizer disabled.
        controller.attach(new MediaPlayer());
        assertFalse(effect(controller, Equalizer.class).getEnabled());

        // The first device preset (0) is what switching the equalizer on stores.
        controller.setEqualizerActive(true);
        // Applying the current preset right after switching on stores preset 0, which the reattach
        // then restores.
        controller.applyPreset(controller.getCurrentPreset());
        reattach(controller);
        assertTrue(effect(controller, Equalizer.class).getEnabled());
        assertEquals(0, effect(controller, Equalizer.class).getCurrentPreset());

        controller.applyPreset(1);
        reattach(controller);
        assertEquals(1, effect(controller, Equalizer.class).getCurrentPreset());

        // -2 selects the custom setting; six levels are given but only five are stored, one per
        // device band, and after a reattach bands 2 and 4 carry 900 and 1200.
        controller.applyPreset(-2);
        controller.setBandLevels(new int[] {-300, 0, 900, 0, 1200, 700});
        assertEquals("-300,0,900,0,1200", prefs.getString("eqPresetCustom", null));
        reattach(controller);
        assertTrue(effect(controller, Equalizer.class).getEnabled());
        assertEquals(-2, controller.getCurrentPreset());
        assertEquals(900, effect(controller, Equalizer.class).getBandLevel((short) 2));
        assertEquals(1200, effect(controller, Equalizer.class).getBandLevel((short) 4));

        // Switching off is stored too: after a reattach the effect is disabled and the current
        // preset reads -1.
        controller.setEqualizerActive(false);
        reattach(controller);
        assertFalse(effect(controller, Equalizer.class).getEnabled());
        assertEquals(-1, controller.getCurrentPreset());
    }

    // Releases the effects and attaches to a new player, so only what the controller stored can
    // carry over.
    private static void reattach(EqualizerController controller) {
        controller.release();
        controller.attach(new MediaPlayer());
    }

    /** A playlist of one track, loaded as the app starts. */
    private AppModule startWithATrack() throws Exception {
        // The playlist file named default holds the folder path on its first line and the track
        // name on its second; host.restart is what loads it.
        File music = host.folder("music", "a.mp3");
        File playlists = new File(app.getFilesDir(), "playlists");
        playlists.mkdirs();
        try (FileWriter w = new FileWriter(new File(playlists, "default"))) {
            w.write(music.getAbsolutePath() + "\na.mp3\n");
        }
        host.restart();
        return host.module();
    }

    /** Play, as the notification or a widget asks the service. */
    private static ServiceController<PlaybackService> play(AppModule module) {
        // The play PendingIntent's saved Intent starts the service through create and then
        // startCommand with flags 0 and start id 1; idling the main looper runs the work the
        // service posts.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class,
                shadowOf(module.getServiceController().playIntent()).getSavedIntent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private View openPanel() {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // returned decor view holds the panel.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction("EqualizerPanel"))
                .setup().get().getWindow().getDecorView();
    }

    /** The effect of that kind the app has attached. */
    private <T extends AudioEffect> T effect(Class<T> type) {
        return effect(app.getModule().getEqualizer(), type);
    }

    private static <T extends AudioEffect> T effect(EqualizerController controller, Class<T> type) {
        // The effects live in private fields of EqualizerController; any type other than Equalizer
        // or BassBoost is read from the virtualizer field.
        String field = type == Equalizer.class ? "equalizer" : type == BassBoost.class ? "bassBoost" : "virtualizer";
        return type.cast(ReflectionHelpers.getField(controller, field));
    }

    // Packs each int in AudioEffect's byte form; ByteBuffer equality and hash depend on the
    // remaining bytes, so these buffers work as DEVICE keys and in the equals checks below.
    private static ByteBuffer ints(int... values) {
        byte[] bytes = new byte[0];
        for (int value : values) bytes = AudioEffect.concatArrays(bytes, AudioEffect.intToByteArray(value));
        return ByteBuffer.wrap(bytes);
    }

    // Same as ints, but each value is cut to a 16-bit short first.
    private static ByteBuffer shorts(int... values) {
        byte[] bytes = new byte[0];
        for (int value : values) bytes = AudioEffect.concatArrays(bytes, AudioEffect.shortToByteArray((short) value));
        return ByteBuffer.wrap(bytes);
    }

    /**
     * The device's audio effects, the host's part: Robolectric's stand-in never has control, and
     * gives bass boost and virtualizer no strength. Here both support a strength, starting at 0.
     */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        @Implementation
        protected boolean native_hasControl() {
            return true;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Strength supported answers 1, and the starting strength is 0; every other parameter
            // gets no default.
            if (parameter.equals(ints(BassBoost.PARAM_STRENGTH_SUPPORTED))) return Optional.of(ints(1));
            if (parameter.equals(ints(BassBoost.PARAM_STRENGTH))) return Optional.of(shorts(0));
            return Optional.empty();
        }
    }

    /** Named for each effect too, so that one made by an earlier test in the sandbox is not left behind. */
    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends DeviceEffect {}

    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends DeviceEffect {}

    /** A device equalizer: five bands of -15..15 dB, two presets, Rock and Jazz. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
        /**
         * Keyed by the packed parameter and holding the packed value; the static block fills it,
         * and the band test replaces the PARAM_NUM_BANDS entry in place.
         */
        private static final Map<ByteBuffer, ByteBuffer> DEVICE = new HashMap<>();

        static {
            DEVICE.put(ints(Equalizer.PARAM_NUM_BANDS), shorts(5));
            DEVICE.put(ints(Equalizer.PARAM_LEVEL_RANGE), shorts(-1500, 1500));
            // Centre frequencies are in the milliHertz that Equalizer reports, so 60000 is 60 Hz.
            int[] centres = {60000, 230000, 910000, 3600000, 14000000};
            for (int band = 0; band < 5; band++) {
                DEVICE.put(ints(Equalizer.PARAM_BAND_LEVEL, band), shorts(0));
                DEVICE.put(ints(Equalizer.PARAM_CENTER_FREQ, band), ints(centres[band]));
            }
            DEVICE.put(ints(Equalizer.PARAM_CURRENT_PRESET), shorts(0));
            DEVICE.put(ints(Equalizer.PARAM_GET_NUM_OF_PRESETS), shorts(2));
            // Each preset name ends in a zero byte, as a terminated string.
            DEVICE.put(ints(Equalizer.PARAM_GET_PRESET_NAME, 0), ByteBuffer.wrap("Rock\0".getBytes(StandardCharsets.ISO_8859_1)));
            DEVICE.put(ints(Equalizer.PARAM_GET_PRESET_NAME, 1), ByteBuffer.wrap("Jazz\0".getBytes(StandardCharsets.ISO_8859_1)));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // A parameter absent from DEVICE gives an empty Optional.
            return Optional.ofNullable(DEVICE.get(parameter));
        }
    }
}
