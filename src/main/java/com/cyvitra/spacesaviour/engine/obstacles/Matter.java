/*
 * Dark-matter obstacle drawn only as a pooled particle effect, not a texture. init takes an idle
 * effect, and a match swaps it for the match effect. act advances whichever effect is held until
 * it completes, then frees it and removes the actor.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Matter extends AbstractObstacle {
    private static ParticleEffectPool darkMatterPool;
    private static ParticleEffectPool darkMatterMatchPool;
    private ParticleEffectPool.PooledEffect pooledEffect;

    static {
        // Runs on first use of the class, so both effect files must already be loaded in
        // SS.ASSET_MANAGER; each pool starts empty and keeps up to 100 freed effects.
        ParticleEffect pe = SS.ASSET_MANAGER.get("particles/darkMatter.p", ParticleEffect.class);
        darkMatterPool = new ParticleEffectPool(pe, 0, 100);

        pe = SS.ASSET_MANAGER.get("particles/darkMatterMatch.p", ParticleEffect.class);
        darkMatterMatchPool = new ParticleEffectPool(pe, 0, 100);
    }

    @Override
    public void init(Cell cell) {
        // super.init is skipped, so no drawable or size is set; draw renders only this effect.
        pooledEffect = darkMatterPool.obtain();
    }

    @Override
    public Type getType() {
        return Type.matter;
    }

    @Override
    public void processAsMatched(LevelInterface li, Cell cell) {
        super.processAsMatched(li, cell);
        Grid.DARK_MATTER_WAS_MATCHED = true;
        Grid.PLAY_MATTER_MATCH_SOUND = true;

        // Returns the idle effect to its pool before the match effect replaces it.
        pooledEffect.free();
        pooledEffect = darkMatterMatchPool.obtain();
    }

    @Override
    public void act(float delta) {
        pooledEffect.update(delta);
        if (pooledEffect.isComplete()) {
            pooledEffect.free();
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        pooledEffect.draw(batch);

    }

    @Override
    public int getScore() {
        return 75;
    }
}
