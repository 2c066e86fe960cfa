/*
 * Decides whether a spawn point at a fixed grid position produces a given matchable type for a
 * cell, based on the last point of the path that cell travelled.
 */
package com.cyvitra.spacesaviour.engine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Generator {

    private Vector2 pos;
    private float[] chances;
    private Array<Matchable.Type> matchableTypes;

    public Vector2 getPos(){return this.pos;}
    public Array<Matchable.Type> getMatchableTypes(){return this.matchableTypes;}
    public boolean containsTypesWhichAreNotNull(){
        for(Matchable.Type m : matchableTypes)
            if(m != null) return true;
        return false;
    }

    public boolean hasMatchableType(Matchable.Type matchableType){
        return matchableTypes.contains(matchableType, false);
    }

    /**
     * All checks must pass: the type is listed, the cell has a travelled path, the path's last
     * point equals pos, and a random roll succeeds. Without a chances array, a null type always
     * passes the roll and any other type passes three times in four; with an array, the chance at
     * the type's index in matchableTypes is used.
     */
    public boolean doesGenerate(Cell c, Matchable.Type matchableType){

        // if matchabletype is in matchable types list
        if(!hasMatchableType(matchableType)) return false;

        // if chance to produce the matchable type occurs
        float chance = chances != null ? chances[getMatchableTypes().indexOf(matchableType, false)] : (matchableType == null ) ? 1 : 0.75f;

        Path path = c.getLastTravelledPath();
        if(path == null) return false;

        // last cell travelled has generators position
        Vector2 from = path.getVectorPath().peek();
        if(from.x != this.pos.x || from.y != this.pos.y) return false;
        // The roll comes last, so random numbers are drawn only for cells that pass every other
        // check.
        if(!MathUtils.randomBoolean(chance)) return false;

        return true;
    }
}
