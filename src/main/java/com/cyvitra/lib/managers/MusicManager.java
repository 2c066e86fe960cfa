/*
 * Static music player that caches tracks from the shared asset manager, keeps a list of the tracks
 * that are playing, and stores a persisted disabled flag. While music is disabled, play still
 * starts and registers a track but pauses it at once, so turning the flag back off resumes
 * everything in the list. Non-looping tracks leave the list when they complete, and fadeInOut
 * cross-fades a new track in while a timer fades the others out.
 */
package com.cyvitra.lib.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.AbstractGame;

public abstract class MusicManager {

    /**
     * Preferences are read when the class first loads, so Gdx.app must already exist by then.
     */
    private static Preferences preferences = Gdx.app.getPreferences("music");
    private static ObjectMap<String, Music> musicMap = new ObjectMap<>();
    private static boolean disabled = preferences.getBoolean("disabled");
    /**
     * Tracks started through play and not yet stopped or completed; pausing, resuming and fading
     * act only on these.
     */
    private static Array<Music> playing = new Array<>();

    public static void pauseAll() {
        for (Music music : playing) {
            music.pause();
        }
    }

    public static void unpauseAll() {
        // While music is disabled the tracks stay paused, as play and switchPref keep them.
        if (disabled) {
            return;
        }
        for (Music music : playing) {
            music.play();
        }
    }

    /**
     * Each timer tick raises the new track by 0.01 and lowers every other previously playing track
     * by 0.01, stopping those below 0.01. With time 2, for example, ticks come 0.02 s apart and
     * about 100 of them complete the fade.
     */
    public static void fadeInOut(String musicParam, final boolean looping, float time) {
        final Array<Music> currentlyPlaying = new Array<>(playing);
        // Starts at volume 0, but if the track was already playing, play returns it at its current
        // volume.
        final Music fadeIn = play(musicParam, 0f, looping);
        // A track that was already playing fades in, not out.
        currentlyPlaying.removeValue(fadeIn, true);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                boolean isDone;
                if (fadeIn.getVolume() < 1f) {
                    fadeIn.setVolume(fadeIn.getVolume() + 0.01f);
                    isDone = false;
                } else {
                    isDone = true;
                }
                for (Music m : currentlyPlaying) {
                    if (m.getVolume() >= 0.01f) {
                        m.setVolume(m.getVolume() - 0.01f);
                        isDone = false;
                    } else {
                        stop(m);
                    }
                }
                if (isDone) {
                    cancel();
                }
            }
        }, 0, time / 100);
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static void switchPref() {
        disabled = !disabled;
        preferences.putBoolean("disabled", disabled);
        preferences.flush();

        /**
         * Lobe mööda taustaks panevaid muusikapalasid, pausi tegemiseks või taastamiseks
         */
        if (disabled) {
            for (int i = 0; i < playing.size; i++) {
                playing.get(i).pause();
            }
        } else {
            for (int i = 0; i < playing.size; i++) {
                playing.get(i).play();
            }
        }
    }

    public static Music play(String musicParam, float volume, boolean looping) {
        Music music = getMusic(musicParam);

        // A track already in the list is returned as is, so its volume and looping are left
        // unchanged.
        if (playing.contains(music, true)) {
            return music;
        }

        music.setLooping(looping);
        music.setVolume(volume);
        music.play();
        playing.add(music);

        music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {
                if (music.isLooping()) {
                    return;
                }

                // Removing a finished one-shot track means pause and resume skip it.
                playing.removeValue(music, true);
            }
        });

        if (disabled) {
            music.pause();
        }

        return music;
    }

    public static void stop(String musicParam) {
        stop(getMusic(musicParam));
    }

    public static void stop(Music music) {
        music.stop();
        playing.removeValue(music, true);
    }

    public static void stopAll() {
        // Iterates a copy because stop removes each track from playing.
        Array<Music> playingCopy = new Array<>(playing);
        for (Music music : playingCopy) {
            stop(music);
        }
    }

    private static Music getMusic(String musicParam) {
        if (musicMap.containsKey(musicParam)) {
            return musicMap.get(musicParam);
        }

        // get throws if the asset manager has not loaded this path; once the track is cached, the
        // recursive call returns it from the map.
        musicMap.put(musicParam, AbstractGame.ASSET_MANAGER.get(musicParam, Music.class));
        return getMusic(musicParam);
    }

}
