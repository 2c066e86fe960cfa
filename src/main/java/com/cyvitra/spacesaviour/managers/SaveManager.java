/*
 * Stores all persistent progress in one libGDX Preferences store named "save": stars, unlocks,
 * tutorial flags, boosters, lives, gears, level progress and best scores. Every setter flushes
 * right away, so each write is persisted on its own. The lives and lifeTime writers are
 * package-private so that LivesManager owns those keys.
 */
package com.cyvitra.spacesaviour.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public abstract class SaveManager {

    /**
     * Created when the class is first used, so Gdx.app must already exist by then.
     */
    private static Preferences preferences = Gdx.app.getPreferences("save");

    public static void increaseWorldStars(int world) {

        // Reads the current value and writes it back one higher, defaulting to 0, so the first
        // call stores 1.
        preferences.putInteger("worldStars" + world, getWorldStars(world) + 1);

        preferences.flush();
    }

    public static int getWorldStars(int world) {
        return preferences.getInteger("worldStars" + world, 0);
    }

    public static void setWorldUnlocked(int world) {
        preferences.putInteger("worldUnlocked", world);
        preferences.flush();
    }

    public static int getWorldUnlocked() {
        return preferences.getInteger("worldUnlocked", 0);
    }

    public static void disableLevelTutorial(LevelInterface.Type type) {
        preferences.putBoolean("levelTutorial" + type, false);
        preferences.flush();
    }

    public static boolean showLevelTutorial(LevelInterface.Type type) {
        return preferences.getBoolean("levelTutorial" + type, true);
    }

    public static void disableMatchingTutorial(int level, boolean show) {
        // Writes show as given. False hides the tutorial, because showMatchingTutorial reads this
        // key.
        preferences.putBoolean("matchingTutorial" + level, show);
        preferences.flush();
    }

    public static boolean showMatchingTutorial(int level) {
        return preferences.getBoolean("matchingTutorial" + level, true);
    }

    public static boolean boosterLocked(BoosterButton.Type type) {
        // Boosters count as locked until unlockBooster stores false.
        return preferences.getBoolean(type.name() + "Locked", true);
    }

    public static void unlockBooster(BoosterButton.Type type) {
        preferences.putBoolean(type.name() + "Locked", false);
        preferences.flush();
    }

    public static int getLivesRemaining() {
        // Defaults to LivesManager.MAX_LIVES, so a fresh install starts full.
        return preferences.getInteger("lives", LivesManager.MAX_LIVES);
    }

    static void setLivesRemaining(int lives) {
        preferences.putInteger("lives", lives);
        preferences.flush();
    }

    static long getLifeTime() {
        return preferences.getLong("lifeTime", 0);
    }

    static void setLifeTime(long time) {
        preferences.putLong("lifeTime", time);
        preferences.flush();
    }

    public static long getFreeGearsVideoTime() {
        return preferences.getLong("freeGearsVideoTime", 0);
    }

    public static void setFreeGearsVideoTime(long time) {
        preferences.putLong("freeGearsVideoTime", time);
        preferences.flush();
    }

    public static int getGearsRemaining() {
        return preferences.getInteger("gears", 0);
    }

    public static void setGearsRemaining(int gears) {
        preferences.putInteger("gears", gears);
        preferences.flush();
    }

    public static int getBoosterRemaining(BoosterButton.Type type) {
        // A booster with no saved count reports one use.
        return preferences.getInteger(type.name(), 1);
    }

    public static void saveBoosterRemaining(BoosterButton.Type type, int uses) {
        preferences.putInteger(type.name(), uses);
        preferences.flush();
    }

    public static int getLevelProgress() {
        return preferences.getInteger("level", 1);
    }

    public static void saveLevelProgress(int level) {
        // Progress only moves forward; a lower level number is ignored.
        if(level > getLevelProgress()) {
            preferences.putInteger("level", level);
            preferences.flush();
        }
    }

    /**
     * Scores are keyed by the bare level number, separate from the "level" progress key.
     */
    public static int getLevelScore(int level) {
        return preferences.getInteger("" + level, 0);
    }

    public static void saveLevelScore(int level, int score) {
        // Keeps only the best score. An equal or lower score is not written.
        if(score > getLevelScore(level)) {
            preferences.putInteger("" + level, score);
            preferences.flush();
        }
    }

    public static void removeLevelScore(int level) {
        // Deleting the key makes getLevelScore return 0 again, so the next saveLevelScore call
        // stores any positive score.
        preferences.remove("" + level);
        preferences.flush();
    }
}
