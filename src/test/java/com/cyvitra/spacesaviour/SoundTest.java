/*
 * Swaps the music and sound that MusicManager and SoundManager hold in their private static maps
 * for objects that record what they are told. Tracks remember whether they are playing and their
 * volume, and the button click sound counts its plays. Tests switch screens and tap the worlds
 * window's switches, then read which tracks play. startGame must stop all music before swapping,
 * and switchOn puts music and sound back on after each test because the switch states persist in
 * preferences.
 */
package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.switches.AbstractSwitch;
import com.cyvitra.spacesaviour.ui.switches.MusicSwitch;
import com.cyvitra.spacesaviour.ui.switches.SoundSwitch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 16: a track per screen and level kind, fades, music and sound switched off and on. */
public class SoundTest {

    /**
     * The order here is the order playing() lists names in; each name maps to the key "music/" +
     * name + ".mp3".
     */
    private static final String[] TRACKS = {"menu", "map", "levels/collect", "levels/remove", "levels/item",
            "levels/timed", "levels/turns", "levels/success", "levels/failed", "levels/matter"};
    /** A timed level. */
    private static final int TIMED = 6;

    /** The headless MockMusic keeps nothing; a track here keeps what MusicManager told it. */
    private static class Track extends MockMusic {
        /**
         * True after play and false after pause or stop, so a paused track and a stopped one look
         * the same here.
         */
        boolean playing;
        /**
         * The last volume set; it starts at 0 until MusicManager sets it.
         */
        float volume;

        @Override
        public void play() {
            playing = true;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void stop() {
            playing = false;
        }

        @Override
        public void setVolume(float volume) {
            this.volume = volume;
        }

        @Override
        public float getVolume() {
            return volume;
        }
    }

    /**
     * Recording tracks by their short name, without the folder or extension.
     */
    private static final ObjectMap<String, Track> tracks = new ObjectMap<>();
    /**
     * Plays of the button click sound; the test sets it to 0 before counting.
     */
    private static int clicks;

    @BeforeClass
    public static void startGame() throws Exception {
        TestGame.start();
        // The loaded tracks leave MusicManager's playing list before the recording ones take their names.
        MusicManager.stopAll();
        // Reflection puts the recording tracks under the keys the manager looks music up by, so
        // the manager drives these objects instead of loaded files.
        ObjectMap<String, Object> musicMap = staticField(MusicManager.class, "musicMap");
        for (String name : TRACKS) {
            tracks.put(name, new Track());
            musicMap.put("music/" + name + ".mp3", tracks.get(name));
        }
        ObjectMap<String, Object> soundMap = staticField(SoundManager.class, "soundMap");
        // Only the button click sound is replaced; each play counts whatever its volume, and 0 is
        // returned as the sound id.
        soundMap.put("sounds/ui/buttonClick.mp3", new MockSound() {
            @Override
            public long play(float volume, float pitch, float pan) {
                clicks++;
                return 0;
            }
        });
    }

    @After
    public void switchOn() {
        // switchPref toggles the setting, so it is only called when the setting is off; a second
        // call would turn it off again.
        if (MusicManager.isDisabled()) {
            MusicManager.switchPref();
        }
        if (SoundManager.isDisabled()) {
            SoundManager.switchPref();
        }
    }

    @Test
    public void eachScreenAndLevelKindPlaysItsTrackAndTheEndFadesIn() {
        switchOn();
        TestGame.resetSave();
        SaveManager.disableMatchingTutorial(1, false);
        SS.switchScreen(new MenuScreen());
        assertEquals(List.of("menu"), playing());
        // Play opens the map.
        WorldsTest.tap(TestGame.find(MenuButton.class));
        // start returns the already running game here, used only to read the current screen.
        assertTrue(TestGame.start().getScreen() instanceof MapScreen);
        assertEquals(List.of("map"), playing());
        SS.switchScreen(new LevelScreen(TestGame.level(TIMED)));
        assertEquals(List.of("levels/timed"), playing());
        // A level track starts at full volume with no fade.
        assertEquals(1, tracks.get("levels/timed").volume, 0);

        // The end of a level fades its track out and the success track in (LevelSuccessGroup takes 2 s).
        MusicManager.fadeInOut("music/levels/success.mp3", true, 0.5f);
        assertEquals(List.of("levels/timed", "levels/success"), playing());
        assertEquals(0, tracks.get("levels/success").volume, 0);
        // Waits up to 10 wall seconds for the old track to stop; the success track should by then
        // be within 0.02 of full volume.
        TestGame.until(() -> !tracks.get("levels/timed").playing, 10);
        assertEquals(List.of("levels/success"), playing());
        assertEquals(1, tracks.get("levels/success").volume, 0.02f);
        // Stopped, not paused: switching music off and on leaves it stopped.
        MusicManager.switchPref();
        MusicManager.switchPref();
        assertEquals(List.of("levels/success"), playing());
        SS.switchScreen(new MenuScreen());
        assertEquals(List.of("menu"), playing());
    }

    @Test
    public void switchesInTheWorldsWindowAreSavedAndPauseMusicAndMuteSounds() {
        switchOn();
        TestGame.resetSave();
        SS.switchScreen(new MapScreen(1, false));
        WorldsTest.tap(TestGame.find(MenuButton.class));
        // Tapping the map's menu button opens the worlds window, and 0.6 s of frames let it open
        // before its switches are found.
        TestGame.run(0.6f);

        tapSwitch(MusicSwitch.class);
        assertTrue(MusicManager.isDisabled());
        // The choice is saved as "disabled" in the "music" preferences.
        assertTrue(Gdx.app.getPreferences("music").getBoolean("disabled"));
        assertEquals(List.of(), playing());
        // A track started while music is off stays paused, and so after a rewarded video closes.
        SS.switchScreen(new MenuScreen());
        assertEquals(List.of(), playing());
        // Unpausing everything, as happens after a video closes, still leaves music silent while
        // it is off.
        MusicManager.unpauseAll();
        assertEquals(List.of(), playing());
        SS.switchScreen(new MapScreen(1, false));
        WorldsTest.tap(TestGame.find(MenuButton.class));
        TestGame.run(0.6f);
        tapSwitch(MusicSwitch.class);
        assertFalse(MusicManager.isDisabled());
        assertFalse(Gdx.app.getPreferences("music").getBoolean("disabled"));
        // Switching music back on resumes the map's track.
        assertEquals(List.of("map"), playing());

        // The switch's own click sounds before it turns sound off, not before it turns it back on.
        clicks = 0;
        tapSwitch(SoundSwitch.class);
        assertTrue(SoundManager.isDisabled());
        assertTrue(Gdx.app.getPreferences("sound").getBoolean("disabled"));
        tapSwitch(SoundSwitch.class);
        assertFalse(SoundManager.isDisabled());
        assertFalse(Gdx.app.getPreferences("sound").getBoolean("disabled"));
        // Turning sound off clicked once; turning it back on did not click, since sound was still
        // off at the tap.
        assertEquals(1, clicks);
        tapSwitch(SoundSwitch.class);
        // With sound on again the next tap clicks, making 2.
        assertEquals(2, clicks);
    }

    private static void tapSwitch(Class<? extends AbstractSwitch> type) {
        // The frame, the last child, takes the taps.
        Array<Actor> children = TestGame.find(type).getChildren();
        // The tap goes to the last child, the switch's frame.
        WorldsTest.tap(children.peek());
        // 0.3 s of frames let the switch act on the tap.
        TestGame.run(0.3f);
    }

    private static List<String> playing() {
        List<String> names = new ArrayList<>();
        for (String name : TRACKS) {
            if (tracks.get(name).playing) {
                names.add(name);
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T> T staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself and throws if the name
        // is absent, which fails startGame; get(null) reads the static value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }
}
