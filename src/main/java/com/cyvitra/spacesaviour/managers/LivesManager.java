/*
 * Keeps a capped life count that regenerates over time, with everything stored through
 * SaveManager. A saved timestamp marks the start of the current regeneration interval, and 0 means
 * no timer is running. Losing a life starts the timer if it is idle. processLives converts whole
 * elapsed intervals into lives and moves the timestamp forward. The timer is cleared once the
 * count is full again.
 */
package com.cyvitra.spacesaviour.managers;

import java.util.Date;

public abstract class LivesManager {

    private static long INTERVAL = 1800000; // 30 mins in milliseconds

    public static final int MAX_LIVES = 3;

    public static void increaseLivesByOne() {

        int lives = SaveManager.getLivesRemaining();

        if (lives == MAX_LIVES) {
            return;
        }

        lives++;

        // Reaching the cap clears the timer, as processLives does, so the next loss starts a new
        // one.
        if (lives == MAX_LIVES) {
            SaveManager.setLifeTime(0);
        }

        SaveManager.setLivesRemaining(lives);
    }

    public static void decreaseLivesByOne() {

        int lives = SaveManager.getLivesRemaining();

        if (lives == 0) {
            return;
        }

        // start the regeneration timer if it isn't running yet
        if (SaveManager.getLifeTime() == 0) {
            SaveManager.setLifeTime(new Date().getTime());
        }

        lives--;

        SaveManager.setLivesRemaining(lives);
    }

    public static int processLives() {

        int lives = SaveManager.getLivesRemaining();

        if (lives == MAX_LIVES) {
            return MAX_LIVES; // nothing to process
        }

        long lifeTime = SaveManager.getLifeTime();
        long delta = new Date().getTime() - lifeTime;

        // Only whole intervals count. For example, 65 minutes gives 2, and the min keeps very long
        // absences at MAX_LIVES.
        int divisions = Math.min(MAX_LIVES, (int) (delta / INTERVAL));

        int total = lives + divisions;

        // Full again: the count is set to the cap and the timer is cleared.
        if (total >= MAX_LIVES) {
            SaveManager.setLifeTime(0);
            SaveManager.setLivesRemaining(MAX_LIVES);
        } else if (divisions > 0) {
            // The timestamp moves forward only by the intervals used, so partial progress carries
            // over. For example, with 40 minutes elapsed, 1 life is added and 10 minutes count
            // toward the next.
            long newLifeTime = lifeTime + (divisions * INTERVAL);

            SaveManager.setLifeTime(newLifeTime);
            SaveManager.setLivesRemaining(total);
        }

        return total;
    }

    public static int getSecondsUntilNextLife() {

        long currentTimeInMilliseconds = new Date().getTime();

        long lifeTimeInMilliseconds = SaveManager.getLifeTime();

        long deltaInMilliseconds = currentTimeInMilliseconds - lifeTimeInMilliseconds;

        // Remaining milliseconds in the current interval. Integer division rounds down, so 500 ms
        // left reads as 0 seconds.
        int millisecondsLeft = (int) INTERVAL - (int) deltaInMilliseconds;

        return millisecondsLeft / 1000;
    }
}
