/*
 * One background layer: an optional texture region drawn at its own pixel size, a scene2d group of
 * actors that ParallaxBackground moves, and per-axis tile modes and speed ratios. The scale
 * applies only to actors added through addActor, never to the texture. A null region draws nothing
 * and reports zero width and height.
 */
package com.cyvitra.lib.parallax;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ParallaxLayer {

    public static enum TileMode {
        repeat,
        noRepeat;
    }

    private TileMode tileModeX = TileMode.noRepeat;
    /**
     * By default the layer repeats vertically but not horizontally.
     */
    private TileMode tileModeY = TileMode.repeat;

    private Vector2 scale;
    private Vector2 speedRatio;
    private Group layerGroup;
    private TextureRegion textureRegion;
    /**
     * Stays zero when no region is given, which makes vertical tiling stop after one pass.
     */
    private float regionWidth;
    private float regionHeight;

    public ParallaxLayer(TextureRegion textureRegion, Vector2 speedRatio, Vector2 scale) {
        this.speedRatio = speedRatio;
        this.layerGroup = new Group();
        this.scale = scale;
        this.textureRegion = textureRegion;
        if (textureRegion != null) {
            this.regionWidth = textureRegion.getRegionWidth();
            this.regionHeight = textureRegion.getRegionHeight();
        }
    }

    public Group getLayerGroup() {
        return layerGroup;
    }

    public void addActor(Actor actor) {
        // The scale is set once on adding; actors added straight to the group keep their own
        // scale.
        actor.setScale(getScaleX(), getScaleY());
        layerGroup.addActor(actor);
    }

    public void removeActor(Actor actor) {
        layerGroup.removeActor(actor);
    }

    public float getScaleX() {
        return scale.x;
    }

    public float getScaleY() {
        return scale.y;
    }

    public void draw(Batch batch, float x, float y) {
        if (textureRegion != null) {
            batch.draw(textureRegion, x, y, regionWidth, regionHeight);
        }
    }

    public Vector2 getSpeedRatio() {
        return speedRatio;
    }

    public float getWidth() {
        return regionWidth;
    }

    public float getHeight() {
        return regionHeight;
    }

    public TileMode getTileModeX() {
        return tileModeX;
    }

    public void setTileModeX(TileMode tileModeX) {
        this.tileModeX = tileModeX;
    }

    public TileMode getTileModeY() {
        return tileModeY;
    }

    public void setTileModeY(TileMode tileModeY) {
        this.tileModeY = tileModeY;
    }
}
