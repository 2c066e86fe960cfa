/*
 * Draws layered backgrounds that scroll at per-layer rates. Each draw adds speed times delta to
 * the pending distance, plus any jump set by scrollTo, and adds that distance to the total scroll.
 * It then shifts the camera by the scroll, draws each layer's texture, repeating it along the axes
 * set to repeat, and moves each layer's actors against the distance. Afterwards the camera is put
 * back. draw begins and ends the batch itself, so it must be called outside another begin/end
 * pair.
 */
package com.cyvitra.lib.parallax;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class ParallaxBackground {
    private Array<ParallaxLayer> layers = new Array<ParallaxLayer>();

    private Matrix4 cachedProjectionView = new Matrix4();
    private Vector3 cachedPos = new Vector3();

    private Vector2 speed;
    private Vector2 scroll = new Vector2();
    /**
     * Pending movement for the next draw; scrollTo sets it and draw clears it to zero at the end.
     */
    private Vector2 distance = new Vector2();

    private boolean isPaused = false;

    public ParallaxBackground(Group parent, Vector2 speed, ParallaxLayer... layers) {
        this.speed = speed;
        this.layers.addAll(layers);
        for (int i = 0; i < this.layers.size; i++) {
            parent.addActor(getParallaxLayer(i).getLayerGroup());
        }
    }

    public ParallaxLayer getParallaxLayer(int index) {
        return this.layers.get(index);
    }

    public void setSpeed(float x, float y) {
        this.speed.x = x;
        this.speed.y = y;
    }

    public Vector2 getSpeed() {
        return speed;
    }

    public Vector2 getScroll() {
        return scroll;
    }

    /**
     * Sets the pending jump, so the next unpaused draw lands scroll on (x, y) plus that frame's
     * speed step; a second call before draw replaces the first.
     */
    public void scrollTo(float x, float y) {
        distance.x = x - scroll.x;
        distance.y = y - scroll.y;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void draw(OrthographicCamera camera, Batch batch, float delta) {
        cachedProjectionView.set(camera.combined);
        cachedPos.set(camera.position);
        float zoom = camera.zoom;

        // Speed still accumulates while paused, but the distance is thrown away at the end of
        // draw.
        distance.add(speed.x * delta, speed.y * delta);

        if (!isPaused) {
            scroll.add(distance);
        }

        camera.position.set(cachedPos.x + scroll.x, cachedPos.y + scroll.y, cachedPos.z);
        camera.update();

        // Only the projection is used, not the combined matrix, so layers are drawn in camera
        // space centred on the origin; draw therefore offsets them by half the viewport.
        batch.setProjectionMatrix(camera.projection);
        batch.begin();
        batch.setColor(Color.WHITE);

        for (int i = 0; i < layers.size; i++) {

            ParallaxLayer layer = layers.get(i);

            ParallaxLayer.TileMode tileModeX = layer.getTileModeX();
            ParallaxLayer.TileMode tileModeY = layer.getTileModeY();
            float startX = 0;
            float startY = 0;

            /**
             * Nihutame parallaxlayeril olevate actorite positioone paralaxe siuta, arvesse võttes kaamera kiirust
             */
            if (!isPaused) {
                SnapshotArray<Actor> children = layer.getLayerGroup().getChildren();
                for (int j = 0; j < children.size; j++) {
                    Actor actor = children.get(j);
                    // Children move against the scroll, so distance.x 10 with ratio 0.5 shifts
                    // each child by -5.
                    actor.moveBy(distance.x * layer.getSpeedRatio().x * -1, distance.y * layer.getSpeedRatio().y * -1);
                }
            }

            if (tileModeX.equals(ParallaxLayer.TileMode.repeat)) {
                // Java's % keeps the sign of the left side, so camera x 250, ratio 0.5 and width
                // 100 give -125 % 100 = -25; a negative x speed starts one more width to the left.
                startX = camera.position.x * -1 * layer.getSpeedRatio().x % layer.getWidth();
                if (speed.x < 0) {
                    startX -= layer.getWidth();
                }
            }

            /**
             * Joonistame parallax layeri teksti horisontaalselt perioodiliselt ekraani vasakult parempoolsesse äärde
             */
            xLoop:
            while (true) {

                if (tileModeY.equals(ParallaxLayer.TileMode.repeat)) {
                    startY = camera.position.y * -1 * layer.getSpeedRatio().y % layer.getHeight();
                    if (speed.y < 0) {
                        startY -= layer.getHeight();
                    }
                }

                /**
                 * Joonistame parallax layeri teksti vertikaalselt perioodiliselt ekraani all servast ülimasse ossa
                 */
                yLoop:
                while (true) {

                    layer.draw(batch, startX + (-1 * camera.viewportWidth / 2), startY + (-1 * camera.viewportHeight / 2));

                    // A zero height would never advance startY, so the loop stops after one draw.
                    if (tileModeY.equals(ParallaxLayer.TileMode.noRepeat) || layer.getHeight() == 0) {
                        break yLoop;
                    }

                    startY += layer.getHeight();

                    // startY is measured from the bottom edge, so tiling stops once a tile would
                    // start at or above the viewport height.
                    if (startY >= camera.viewportHeight) {
                        break yLoop;
                    }
                }

                if (tileModeX.equals(ParallaxLayer.TileMode.noRepeat)) {
                    break xLoop;
                }

                startX += layer.getWidth();

                if (startX >= camera.viewportWidth) {
                    break xLoop;
                }
            }
        }
        distance.setZero();

        // Restores the camera so the shifted position used for tiling does not affect later
        // drawing.
        camera.combined.set(cachedProjectionView);
        camera.position.set(cachedPos);
        camera.zoom = zoom;
        camera.update();
        batch.end();
        batch.setProjectionMatrix(camera.projection);
    }
}
