/*
 * A particle-effect actor that marks one edge of a grid cell. init needs alignment and position
 * set first: it places the actor at the cell's bottom centre, picks one of four particle effects
 * and an offset from the alignment, can retint the emitters, and then adds itself to the grid.
 * After that, act keeps the effect at the actor's position and advances it, and draw renders it.
 */
package com.cyvitra.spacesaviour.engine.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;

public class Portal extends Actor {

    private enum Alignment {
        left,
        right,
        top,
        bottom
    }

    private Alignment alignment;
    private Vector2 position;
    private String hexColor;

    private ParticleEffect particleEffect;

    public Portal() { super(); }

    /**
     * If alignment matches none of the four branches, particleEffect stays null and act and draw
     * fail.
     */
    public void init(Grid parent) {

        Cell portalCell = parent.getCell(position);

        setPosition(portalCell.getX() + Cell.WIDTH / 2, portalCell.getY());

        if (alignment.equals(Alignment.bottom)) {
            // Copying the loaded effect gives each portal its own emitters, so a tint or position
            // change here leaves the shared asset alone.
            particleEffect = new ParticleEffect(SS.ASSET_MANAGER.get("particles/portalBottom.p", ParticleEffect.class));
            this.moveBy(0, -5);
        } else if (alignment.equals(Alignment.top)) {
            particleEffect = new ParticleEffect(SS.ASSET_MANAGER.get("particles/portalTop.p", ParticleEffect.class));
            this.moveBy(0, Cell.HEIGHT + 5);
        } else if (alignment.equals(Alignment.left)) {
            particleEffect = new ParticleEffect(SS.ASSET_MANAGER.get("particles/portalLeft.p", ParticleEffect.class));
            // Left and right portals sit 5 units outside the cell's side at half its height; top
            // and bottom portals sit 5 units beyond the top or bottom edge.
            this.moveBy((Cell.WIDTH/2 + 5) * -1, Cell.HEIGHT/2);
        } else if (alignment.equals(Alignment.right)) {
            particleEffect = new ParticleEffect(SS.ASSET_MANAGER.get("particles/portalRight.p", ParticleEffect.class));
            this.moveBy(Cell.WIDTH/2 + 5, Cell.HEIGHT/2);
        }

        // An empty or missing hex string keeps the effect's own colours.
        if (hexColor != null && !hexColor.equals("")) {

            Color color = Color.valueOf(hexColor);

            Array<ParticleEmitter> particleEmitterArray = particleEffect.getEmitters();
            for (int i = 0; i < particleEmitterArray.size; i++) {
                ParticleEmitter particleEmitter = particleEffect.getEmitters().get(i);
                // The tint array stores RGB triples per timeline point, so only the first point's
                // colour is replaced.
                float[] rgb = particleEmitter.getTint().getColors();

                rgb[0] = color.r;
                rgb[1] = color.g;
                rgb[2] = color.b;
            }
        }

        parent.addActor(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The effect is moved before it is updated, so newly emitted particles start at the
        // actor's current position.
        particleEffect.setPosition(getX(), getY());
        particleEffect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        particleEffect.draw(batch);
    }
}
