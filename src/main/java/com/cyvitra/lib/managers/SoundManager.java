/*
 * Static sound player that caches sounds from the shared asset manager and skips playback while a
 * persisted disabled flag is set. Toggling the flag writes and flushes it to preferences at once.
 */
package com.cyvitra.lib.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyvitra.lib.AbstractGame;

public abstract class SoundManager {

    private static Preferences preferences = Gdx.app.getPreferences("sound");
    private static ObjectMap<String, Sound> soundMap = new ObjectMap<>();
    private static boolean disabled = preferences.getBoolean("disabled");

    public static boolean isDisabled() {
        return disabled;
    }

    public static void switchPref() {
        disabled = !disabled;
        preferences.putBoolean("disabled", disabled);
        preferences.flush();
    }

    public static void play(String soundParam) {
        play(soundParam, 1f, 1f);
    }

    public static void play(String soundParam, float volume) {
        play(soundParam, volume, 1f);
    }

    public static void play(String soundParam, float volume, float pitch) {
        if (!disabled) {
            // Pan 0 centres the sound; volume and pitch default to 1, which plays at unchanged
            // speed.
            getSound(soundParam).play(volume, pitch, 0);
        }
    }

    private static Sound getSound(String soundParam) {
        if (soundMap.containsKey(soundParam)) {
            return soundMap.get(soundParam);
        }
        // The path must already be loaded in the shared asset manager, or get throws.
        soundMap.put(soundParam, AbstractGame.ASSET_MANAGER.get(soundParam, Sound.class));
        return getSound(soundParam);
    }

}
