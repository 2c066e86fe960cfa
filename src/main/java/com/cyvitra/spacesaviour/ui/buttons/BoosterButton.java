/*
 * Booster button actor: a pulsing triangles backdrop, an icon or particle effect, a rotating
 * circle and a label with the remaining uses. Static setup builds three particle pools from the
 * asset manager and caches every booster's remaining count from SaveManager, so assets and saves
 * must be loaded before the class is first touched. The count map is static, so all buttons of one
 * type share and update the same number, and every change is written back through SaveManager. A
 * locked button skips the click listener, hides the count and draws a red lock overlay until
 * unlock() is called.
 */
package com.cyvitra.spacesaviour.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;

public class BoosterButton extends Group {

    /**
     * Boosters offered before a level starts; LEVEL_BOOSTERS holds those used during play.
     */
    public final static Array<Type> PRE_LEVEL_BOOSTERS = new Array<Type>();

    static {
        PRE_LEVEL_BOOSTERS.add(Type.star);
        PRE_LEVEL_BOOSTERS.add(Type.line);
        PRE_LEVEL_BOOSTERS.add(Type.bomb);
    }

    public final static Array<Type> LEVEL_BOOSTERS = new Array<Type>();

    static {
        LEVEL_BOOSTERS.add(Type.missile);
        LEVEL_BOOSTERS.add(Type.spaceship);
        LEVEL_BOOSTERS.add(Type.swap);
        LEVEL_BOOSTERS.add(Type.shuffle);
        LEVEL_BOOSTERS.add(Type.matchSpecials);
    }

    private static ParticleEffectPool starPool;
    private static ParticleEffectPool lineBoosterPool;
    private static ParticleEffectPool bombPool;

    private static ObjectMap<Type, Integer> typeUsesMap;

    static {
        //Particles
        starPool = new ParticleEffectPool(SS.ASSET_MANAGER.get("particles/star.p", ParticleEffect.class), 2, 4);
        lineBoosterPool = new ParticleEffectPool(SS.ASSET_MANAGER.get("particles/lineBooster.p", ParticleEffect.class), 2, 4);
        bombPool = new ParticleEffectPool(SS.ASSET_MANAGER.get("particles/bomb.p", ParticleEffect.class), 2, 4);

        //Boosters
        typeUsesMap = new ObjectMap<Type, Integer>();
        // Filling the map for every enum value means the later get calls never return null, so
        // unboxing the counts is sound.
        Array<Type> types = new Array<Type>(Type.values());

        for (int i = 0; i < types.size; i++) {
            Type type = types.get(i);
            typeUsesMap.put(type, SaveManager.getBoosterRemaining(type));
        }
    }

    /**
     * type must be non-null, since equals is called on it; line, the only value not tested, falls
     * through to CYAN.
     */
    public static Color getBoosterColor(Type type) {
        if (type.equals(Type.missile)) {
            return Color.PURPLE;
        } else if (type.equals(Type.spaceship)) {
            return Color.ROYAL;
        } else if (type.equals(Type.swap)) {
            return Color.LIME;
        } else if (type.equals(Type.star)) {
            return Color.MAGENTA;
        } else if (type.equals(Type.bomb)) {
            return Color.GOLD;
        } else if (type.equals(Type.matchSpecials)) {
            return Color.PINK;
        } else if (type.equals(Type.shuffle)) {
            return Color.ORANGE;
        } else {
            return Color.CYAN;
        }
    }

    private Type type;
    private ParticleEffect particleEffect;

    private Image trianglesImage;
    private Image circleImage;

    private TextureRegionDrawable locked;
    private float lockedWidth;
    private float lockedHeight;

    private Label usesLabel;


    public BoosterButton(Type type) {
        this.type = type;

        trianglesImage = new Image(SS.ATLAS.findRegion("buttons/booster/triangles"));
        trianglesImage.setOrigin(Align.center);
        // Each 2.5 s cycle waits 2 s, then scales to 1.1 over 0.25 s and back to 1 over 0.25 s.
        trianglesImage.addAction(Actions.forever(Actions.sequence(Actions.delay(2), Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.25f, Interpolation.sineIn), Actions.scaleTo(1f, 1f, 0.25f, Interpolation.sineOut)))));
        addActor(trianglesImage);
        // The group's size comes from the triangles image, and all later centering is computed
        // against it.
        setSize(trianglesImage.getWidth(), trianglesImage.getHeight());

        // These five boosters use an atlas icon whose region name is the enum constant's name,
        // e.g. "buttons/booster/icons/swap".
        if (type.equals(Type.missile) || type.equals(Type.swap) || type.equals(Type.spaceship) || type.equals(Type.matchSpecials) || type.equals(Type.shuffle)) {
            Image booster = new Image(SS.ATLAS.findRegion("buttons/booster/icons/" + type));

            // Centered on the triangles and raised 11 units, the same offset used for the circle
            // and the particle effect.
            booster.setPosition(trianglesImage.getWidth() / 2 - booster.getWidth() / 2, trianglesImage.getHeight() / 2 - booster.getHeight() / 2 + 11);
            addActor(booster);

            if (type.equals(Type.matchSpecials)) {
                booster.setColor(Color.YELLOW);
            } else if (type.equals(Type.shuffle)) {
                booster.setColor(Color.YELLOW);
            } else if (type.equals(Type.swap)) {
                booster.setColor(Color.CYAN);
            }

            booster.setOrigin(Align.center);
            // Each 5 s cycle spins one full turn over 2.5 s, then pauses 2.5 s.
            booster.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360, 2.5f, Interpolation.circle), Actions.delay(2.5f))));
        } else if (type.equals(Type.star)) {
            // The star booster shows only its particle effect, with no image.
            particleEffect = starPool.obtain();
        } else if (type.equals(Type.line)) {
            particleEffect = lineBoosterPool.obtain();

            Image line = new Image(SS.ATLAS.findRegions("asteroids/asteroid").get(3));
            line.setColor(Color.LIGHT_GRAY);
            line.setOrigin(Align.center);
            line.setScale(0.8f);
            line.setPosition(trianglesImage.getWidth() / 2 - line.getWidth() / 2, trianglesImage.getHeight() / 2 - line.getHeight() / 2 + 11);
            addActor(line);
        } else if (type.equals(Type.bomb)) {
            particleEffect = bombPool.obtain();

            Image bomb = new Image(SS.ATLAS.findRegions("asteroids/asteroid").get(4));
            bomb.setColor(Color.LIGHT_GRAY);
            bomb.setOrigin(Align.center);
            bomb.setScale(0.9f);
            bomb.setPosition(trianglesImage.getWidth() / 2 - bomb.getWidth() / 2, trianglesImage.getHeight() / 2 - bomb.getHeight() / 2 + 11);
            addActor(bomb);
        }

        // The circle must exist before setColor() runs at the end, because setColor tints it.
        circleImage = new Image(SS.ATLAS.findRegion("buttons/booster/circle"));
        circleImage.setPosition(trianglesImage.getWidth() / 2 - circleImage.getWidth() / 2, trianglesImage.getHeight() / 2 - circleImage.getHeight() / 2 + 11);
        circleImage.setOrigin(Align.center);
        circleImage.addAction(Actions.forever(Actions.sequence(Actions.delay(2.5f), Actions.rotateBy(360, 2.5f, Interpolation.sine))));
        addActor(circleImage);

        // The text comes from the shared cached count, not straight from SaveManager.
        usesLabel = new Label(typeUsesMap.get(type) + "", SS.SKIN);
        usesLabel.setFontScale(0.5f);
        addActor(usesLabel);

        // Locked buttons store the lock drawable and its pixel size for draw() and get no click
        // listener.
        if (SaveManager.boosterLocked(type)) {
            TextureAtlas.AtlasRegion lockedRegion = SS.ATLAS.findRegion("ui/locked");
            locked = new TextureRegionDrawable(lockedRegion);
            lockedWidth = lockedRegion.getRegionWidth();
            lockedHeight = lockedRegion.getRegionHeight();
            usesLabel.setVisible(false);
        } else {
            addListener(new ClickListener() {
                private Color color;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The current tint is copied so touchUp can restore it after the white press
                    // flash.
                    color = new Color(circleImage.getColor());
                    circleImage.setColor(Color.WHITE);

                    SoundManager.play("sounds/ui/buttonClick.mp3");

                    // Returning true claims the touch, so this listener also receives the matching
                    // touchUp.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    circleImage.setColor(color);
                }
            });
        }

        // Applies the type's color from getBoosterColor to the circle and triangles.
        setColor();
    }

    public void increaseUsesByOne() {
        addUses(1);
    }

    public void decreaseUsesByOne() {
        // No lower bound is enforced: with 0 stored, the cached and saved value becomes -1.
        int newUses = typeUsesMap.get(type) - 1;
        typeUsesMap.put(type, newUses);

        SaveManager.saveBoosterRemaining(type, newUses);
    }

    /**
     * Clearing the drawable stops the overlay in draw() and lets act() refresh the count again;
     * the saved lock state is left as it is.
     */
    public void unlock() {
        locked = null;
        usesLabel.setVisible(true);
    }

    public void addUses(int newUses) {
        // The argument becomes the new total, e.g. 3 stored plus 2 gives 5, cached and saved; a
        // negative argument subtracts.
        newUses = typeUsesMap.get(type) + newUses;
        typeUsesMap.put(type, newUses);

        SaveManager.saveBoosterRemaining(type, newUses);
    }

    /**
     * Reads SaveManager directly rather than the cache; the two match as long as counts change
     * only through these methods.
     */
    public int getUsesLeft() {
        return SaveManager.getBoosterRemaining(type);
    }

    public Type getType() {
        return type;
    }

    public String getDescription() {
        // The locked check comes first; unlocked star, line and bomb have no text and fall to the
        // empty string.
        if (SaveManager.boosterLocked(type)) {
            return "This booster is locked, keep playing to unlock it!";
        } else {
            if (type.equals(Type.missile)) {
                return "Click on an asteroid to send a missile its way!";
            } else if (type.equals(Type.swap)) {
                return "Swap any two adjacent asteroids for free!";
            } else if (type.equals(Type.spaceship)) {
                return "Click on an asteroid to start an alien attack!";
            } else if (type.equals(Type.shuffle)) {
                return "Click on an asteroid to shuffle!";
            } else if (type.equals(Type.matchSpecials)) {
                return "Click on a special asteroid to explode them all!";
            }
        }

        return "";
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);

        // The particle effect is not a child actor, so Group scaling never reaches it and it is
        // scaled here.
        if (particleEffect != null) {
            particleEffect.scaleEffect(scaleXY);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Refreshed each frame from the shared map, so a change made through another button of the
        // same type shows here too.
        if (locked == null)
            usesLabel.setText(typeUsesMap.get(type) + "");

        if (particleEffect != null) {
            // The center of the scaled bounds, raised 11 scaled units to match the icon: x 10,
            // width 100, scale 1 gives 60.
            particleEffect.setPosition(getX() + getWidth() * getScaleX() / 2, getY() + getHeight() * getScaleY() / 2 + 11 * getScaleY());
            particleEffect.update(delta);
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        // Drawn after the children, so the effect is on top, in the parent's coordinates like
        // getX/getY.
        if (particleEffect != null)
            particleEffect.draw(batch);

        if (locked != null) {
            batch.setColor(Color.RED);

            // Centers the lock on the triangles: x 0, width 100, lock width 40, scale 1 gives 30;
            // y is also raised 12 scaled units.
            float x = getX() + trianglesImage.getWidth() * getScaleX() / 2 - lockedWidth * getScaleX() / 2;
            float y = getY() + trianglesImage.getHeight() * getScaleY() / 2 - lockedHeight * getScaleY() / 2 + 12 * getScaleY();

            locked.draw(batch, x, y, getOriginX(), getOriginY(), lockedWidth, lockedHeight, getScaleX(), getScaleY(), getRotation());
            // The batch tint goes back to white so the red does not carry into later draws.
            batch.setColor(Color.WHITE);
        }
    }

    public void setColor() {
        setColor(getBoosterColor(type));
    }

    @Override
    public void setColor(Color color) {
        circleImage.setColor(color);

        // A copy is changed, so shared constants such as Color.CYAN keep their own alpha.
        Color trianglesColor = new Color(color);
        trianglesColor.a = 0.5f;
        trianglesImage.setColor(trianglesColor);
    }

    public enum Type {
        star, line, bomb, missile, swap, spaceship, shuffle, matchSpecials
    }
}
