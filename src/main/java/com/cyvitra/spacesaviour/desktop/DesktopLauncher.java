package com.cyvitra.spacesaviour.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyvitra.spacesaviour.SS;

/**
 * Desktop entry point: runs the game in a 2:3 window with the stand-in ad network.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration configuration = new Lwjgl3ApplicationConfiguration();
        configuration.setTitle("Space Saviour");
        configuration.setWindowedMode(SS.WIDTH * 3 / 4, SS.HEIGHT * 3 / 4);
        DesktopAdmobResolver admobResolver = new DesktopAdmobResolver();
        // A rewarded video is loaded at start, as AndroidLauncher.onCreate does.
        admobResolver.loadRewardedVideoAd();
        new Lwjgl3Application(new SS(admobResolver), configuration);
    }
}
