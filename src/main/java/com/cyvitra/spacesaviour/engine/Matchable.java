/*
 * Draws one asteroid or blocker inside a cell, turns flings on it into swap requests for the grid,
 * and scores itself when matched. Cell.init calls init, which records the owning cell and grid,
 * applies any type set before init, and attaches the fling listener. setType picks the texture and
 * tint, setSpecial attaches a particle effect pooled by the grid, and draw and act render and
 * advance that effect together with the image. processAsMatched adds points to the parent cell,
 * returns the effect to its pool and reports the match to the level.
 */
package com.cyvitra.spacesaviour.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Matchable extends Image{

    private Cell cell;
    private Grid grid;
    // list of variants to randomly pull from
    private Array<TextureAtlas.AtlasRegion> asteroids = SS.ATLAS.findRegions("asteroids/asteroid");
    private Special special;
    public enum Special{ none, bomb, horizontal, vertical, star }
    /**
     * Taken from the grid's pool; it is freed before being replaced or dropped in setSpecial and
     * processAsMatched.
     */
    private ParticleEffectPool.PooledEffect pooledEffect;
    private LevelInterface levelInterface;

    //[FINAL VARIABLES]
    public static final float MATCH_ANIMATION_TIME = 0.25f, MOVE_ANIMATION_TIME = 0.065f, SWITCH_ANIMATION_TIME = 0.25f;
    public static final Interpolation MAIN_INTERPOLATION = Interpolation.slowFast;
    public static final int SPECIAL_SCORE = 250;
    private static final int SCORE = 25;
    //[FINAL VARIABLES]

    private boolean startingType;
    //[REGULAR-VARIABLES]
    private Type type;

    //[/REGULAR-VARIABLES]
    //[PUBLIC-API]
    public Cell getCell(){return this.cell;}

    public enum Type{ blue, green, orange, pink, red, yellow, purple, blocker }

    private void addTouchListener(){
        addListener(new ActorGestureListener(){
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);
                // ignore flings while the grid is busy
                Cell cell = (Cell) getParent();
                // Casts the parent, so this assumes the matchable is attached to a Cell when
                // flung.
                if(!cell.getGrid().isBusy()){
                    // A fling moves one cell along the stronger axis; for example, a velocity of
                    // (-300, 100) swaps left with (-1, 0). Equal magnitudes count as vertical.
                    if(Math.abs(velocityX) > Math.abs(velocityY)){
                        if(Math.signum(velocityX) < 0.0f) cell.getGrid().userCellSwap(cell, -1, 0); // left
                        else cell.getGrid().userCellSwap(cell, 1, 0);
                    }else{
                        if(Math.signum(velocityY) < 0.0f) cell.getGrid().userCellSwap(cell, 0, -1);
                        else cell.getGrid().userCellSwap(cell, 0, 1);
                    }
                }
            }
        });
    }

    /**
     * Must run before hasSpecial or setSpecial, which rely on special and grid being set here;
     * startingType records whether a type was assigned before this call.
     */
    public void init(LevelInterface levelInterface, Cell cell){
        this.levelInterface = levelInterface;
        this.cell = cell;
        this.grid = cell.getGrid();

        if(special == null){
            special = Special.none;
        }
        if(type != null){
            startingType = true;
            setType(type, true);
        }else{
            startingType = false;
        }
        addTouchListener();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // A star shows only its particle effect, with the asteroid image hidden.
        if(!hasSpecial(Matchable.Special.star))
            super.draw(batch, parentAlpha); // asteroid rendering

        if (pooledEffect != null) {
            // getX and getY use Align.center, so the effect is centred on the matchable.
            pooledEffect.setPosition(getX(Align.center), getY(Align.center));
            pooledEffect.draw(batch);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (pooledEffect != null) {
            pooledEffect.update(delta);
        }
    }

    /**
     * Both yellow and blocker fall through to yellow, and a null type gives white.
     */
    public static Color getTypeColor(Type type){
        if(type == null) return Color.WHITE;
        else if(type.equals(Type.blue)) return Color.CYAN;
        else if(type.equals(Type.green)) return Color.GREEN;
        else if(type.equals(Type.orange)) return Color.ORANGE;
        else if(type.equals(Type.pink)) return Color.PINK;
        else if(type.equals(Type.red)) return Color.RED;
        else if(type.equals(Type.purple)) return Color.PURPLE;
        return Color.YELLOW;
    }
    /**
     * Null-safe: two null types are equal, and a null type never equals a non-null one.
     */
    public boolean hasType(Type type){
        if(this.type == null && type == null) return true;
        else if(this.type == null && type != null) return false;
       return this.type.equals(type);
    }

    //[/PUBLIC-API]
    //[PRIVATE-API]
    // Analysis
    protected Type getType(){
        return type;
    }
    //[GETTERS/SETTERS]
    public void setType(Type type, boolean spawn){
        // With spawn false only the field changes. With spawn true a blocker keeps its region's
        // own size, centred in the cell, and pulses white to light grey and back every 4.5 s. An
        // asteroid becomes 58 by 58 placed 1 pixel in from each edge of the 60 by 60 cell, with
        // its scale reset to 1 and its tint set by type.
        this.type = type;
        if(spawn){
            if(type.equals(Type.blocker)){
                TextureRegion mb = SS.ATLAS.findRegion("grid/blocker");
                setDrawable(new TextureRegionDrawable(mb));
                setOrigin(mb.getRegionWidth() / 2, mb.getRegionHeight() / 2);
                setSize(mb.getRegionWidth(), mb.getRegionHeight());
                setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);
                addAction(forever(sequence(color(Color.WHITE, 1.5f), color(Color.LIGHT_GRAY, 1.5f), color(Color.WHITE, 1.5f))));
            }else{
                setDrawable(new TextureRegionDrawable(asteroids.random()));
                setSize(Cell.WIDTH - 2, Cell.HEIGHT - 2);
                setOrigin(getWidth()/2, getHeight()/2);
                setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);
                setScale(1f);
                setColor(getTypeColor());
            }
        }
    }
    protected boolean hasDefinedStartingType(){
        return startingType;
    }
    protected Color getTypeColor(){
        return getTypeColor(type);
    }

    /**
     * Null replays the current special, taking a fresh effect, and none frees the effect. A
     * special other than star plays a 0.25 s flourish: it spins to 360 while shrinking to half
     * size over 0.125 s, then spins back to 0 and returns to full size over the next 0.125 s.
     */
    protected void setSpecial(Special special) {
        if(special == null)this.setSpecial(this.special);
        else {
            this.special = special;
            if (!special.equals(Special.none)) {

                // Freeing the old effect first returns it to the pool instead of losing it when
                // the field is overwritten.
                if(pooledEffect != null) pooledEffect.free();
                pooledEffect = grid.getSpecialPooledEffect(special);
                pooledEffect.reset();

                if (!special.equals(Special.star))
                    addAction(
                            sequence(
                                    parallel(
                                            rotateTo(360, MATCH_ANIMATION_TIME / 2),
                                            scaleTo(0.5f, 0.5f, MATCH_ANIMATION_TIME / 2)
                                    ),
                                    parallel(
                                            rotateTo(0, MATCH_ANIMATION_TIME / 2),
                                            scaleTo(1, 1, MATCH_ANIMATION_TIME / 2)
                                    )
                            )
                    );
            }else{
                if(pooledEffect != null){
                    pooledEffect.free();
                    pooledEffect = null;
                }
            }
        }
    }
    /**
     * Requires special to be set, which init guarantees.
     */
    public boolean hasSpecial(Special special){return this.special.equals(special);}
    //[/GETTERS/SETTERS]
    //[FRIEND-API]
    // Analysis, SequenceAction, State

    // affect parent cell data
    protected void processAsMatched(){
        // Does nothing once detached, so a matchable already removed by processAsEmpty is not
        // scored again.
        if(!hasParent()) return;

        // Stops pulses and special flourishes so they cannot keep changing the matchable after the
        // match.
        clearActions();
        // A blocker gives a flat 75. Anything else gives 25 times the multiplier capped at
        // Grid.MAX_MULTIPLIER, plus 500 for a star or 250 for any other special; with a multiplier
        // of 3 under the cap, a bomb scores 75 + 250 = 325.
        if(hasType(Type.blocker)) ((Cell)getParent()).addScore(75);
        else{
            int specialScore = 0;
            if(special.equals(Special.star)) specialScore = SPECIAL_SCORE * 2;
            else if(!special.equals( Special.none))specialScore = SPECIAL_SCORE;
            ((Cell)getParent()).addScore((SCORE * Math.min(Grid.MULTIPLIER, Grid.MAX_MULTIPLIER)) + specialScore);
        }

        if(pooledEffect != null) {
            pooledEffect.free(); // return the effect to its pool
            pooledEffect = null;
        }

        // The level is told last, after the cell's score and the effect have been settled.
        this.levelInterface.processMatchableAsMatched(this);
    }

    //[/FRIEND-API]
}
