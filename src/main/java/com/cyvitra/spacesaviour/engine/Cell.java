/*
 * Represents one grid slot as a scene2d group that owns an optional matchable plus stacks of
 * obstacles drawn below and above it. init runs once per cell: it fixes the cell's index and pixel
 * position, turns the relative from and to offsets into absolute indices, and picks the starting
 * state from what the slot holds. Matching then moves the state through processAsMatched,
 * processAsAdjacentMatch, processAsActive and processAsEmpty. Move animations are queued with
 * prependAction and appendAction and then started together by animate. Score earned by the
 * matchable builds up in the cell until resetScore clears it.
 */
package com.cyvitra.spacesaviour.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Cell extends Group{

    //[PUBLIC-API]
    public static final int HEIGHT = 60;
    public static final int WIDTH = 60;
    /**
     * init sets idle for a cell with neither from nor to, empty when no matchable was supplied,
     * active when one was, and blocking while obstacles sit above; processAsMatched sets matched.
     */
    public enum State{ idle, active, empty, blocking, matched }
    //[/PUBLIC-API]
    //[REGULAR-VARIABLES]

    private Grid grid;
    private Matchable matchable;
    private Group aboveGroup, belowGroup;
    /**
     * Both stacks are used from the end: peek and pop take the last element, so the last obstacle
     * in each array is the first one cleared.
     */
    private Array<ObstacleInterface> above, below;
    private Array<Action> sequenceActions; // queued actions, played as one sequence by animate()
    private Vector2 from, to; // relative offsets, turned into absolute indices in init()
    private Vector2 index;
    /**
     * Set through setLastTravelledPath; Generator compares the last point of this path with its
     * own position.
     */
    private Path lastTravelledPath;
    private State state;
    private LevelInterface levelInterface;
    /**
     * Points are added by the matchable's processAsMatched and stay until resetScore sets them
     * back to zero.
     */
    private int score;
    //[END-VARIABLES]

    //[GETTERS/SETTERS]
    protected void setLastTravelledPath(Path path) { this.lastTravelledPath = path; }
    public Path getLastTravelledPath() { return this.lastTravelledPath; }
    //[/GETTERS/SETTERS]

    //[PUBLIC-API]

    protected void init(Grid grid, LevelInterface levelInterface, int indexX, int indexY) {
        // Must run before any other method, because it creates the action queue and the index
        // vector that later calls dereference.
        this.levelInterface = levelInterface;
        setSize(WIDTH, HEIGHT);
        setOrigin(WIDTH / 2, HEIGHT / 2);

        sequenceActions = new Array<Action>();
        this.grid = grid;
        index = new Vector2(indexX, indexY);
        setPosFromIndex();

        // cells without from/to stay idle
        if(from == null && to == null)
            setState(State.idle);
        else{
            // [PATH-COMPUTATION ONCE IN LIFETIME]
            if(from != null) from.add(index);
            // For example, a cell at index (3,5) with a from offset of (0,1) ends up with from =
            // (3,6); calling this a second time would shift the values again.
            if(to != null) to.add(index);
            // set obstacles below the matchable
            if(below != null){
                this.belowGroup = new Group();
                belowGroup.setPosition(getXFromIndexX(), getYFromIndexY());
                for(int i = 0; i < below.size; i++){
                    ObstacleInterface ob  = below.get(i);
                    ob.init(this);
                    belowGroup.addActor((Actor)ob);
                }
                // The below group is added to the grid before the cell and the above group after
                // it, and scene2d draws children in insertion order, so obstacles below appear
                // under the matchable and obstacles above appear over it.
                grid.addActor(belowGroup);
            }
            if(matchable == null) {
                // The new matchable is initialised but not added as a child, so nothing is drawn
                // for it until processAsActive attaches it.
                matchable = new Matchable();
                matchable.init(levelInterface, this);
                // A state set before init is kept; only a missing state is filled in here.
                if(state == null)
                    setState(State.empty);
            }else{
                matchable.init(levelInterface, this);
                addActor(matchable);
                if(state == null)
                    setState(State.active);
            }
            grid.addActor(this);

            // set and add obstacles above the matchable
            if(above != null){
                aboveGroup = new Group();
                aboveGroup.setPosition(getXFromIndexX(), getYFromIndexY());
                for(int i = 0; i < above.size; i++){
                    ObstacleInterface ob = above.get(i);
                    ob.init(this);
                    aboveGroup.addActor((Actor)ob);
                }
                // Overrides whichever state was chosen or preset above, as long as any obstacles
                // sit on top.
                setState(State.blocking); // can't swap till the obstacles are cleared
                grid.addActor(aboveGroup);
            }

        }

        // In test mode, clicking a cell logs its index, which is the whole of toString.
        if(SS.TEST_MODE){
            addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.log("cell", Cell.this.toString());
                }
            });
        }
    }

    public void addScore(int score){this.score += score;}
    public int getScore(){return this.score;}
    public void resetScore(){this.score = 0;}
    @Override
    public String toString() {
        return index.toString();
    }
    //[/PUBLIC-API]

    //[PRIVATE-API]
    //[GETTERS/SETTERS]
    public Vector2 getIndex(){
        return index;
    }
    /**
     * Loops forever: scales to 1.25 by 1.235 over 0.25 s and then back to 1 over 0.25 s, a
     * half-second pulse that lasts until the matchable's actions are cleared.
     */
    public void addSpaceshipBoosterEffect(){
        matchable.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.250f, 1.235f, 0.25f), Actions.scaleTo(1.0f, 1.0f, 0.25f))));
    }
    public Grid getGrid(){
        return grid;
    }
    public Matchable getMatchable(){return this.matchable;}
    /**
     * Counts matches of the given type across both stacks; for example, one matter below and two
     * metal above gives 2 when asked for metal.
     */
    protected int getObstacleCount(ObstacleInterface.Type type){
        int result = 0;
        if(below != null)
            for(int i = 0; i < below.size; i++){
                ObstacleInterface.Type t = below.get(i).getType();
                if(t.equals(type))
                    result++;
            }
        if(above != null)
            for(int i = 0; i < above.size; i++){
                ObstacleInterface.Type t = above.get(i).getType();
                if(t.equals(type))
                    result++;
            }
        return result;
    }
    /**
     * A cell is a source when it has a from index and that index is either off the grid or points
     * at an idle cell.
     */
    public boolean isSourceCell(){
        return from != null && (!grid.cellExists(from) || grid.getCell(from).hasState(State.idle));
    }
    //[/GETTERS/SETTERS]
    //[FRIEND-API]
    // Constructors/instances
    protected Group getBelowGroup() {
        return belowGroup;
    }
    protected void setBelowGroup(Group belowGroup) {
        this.belowGroup = belowGroup;
    }
    protected Array<ObstacleInterface> getBelow() {
        return below;
    }
    protected void setBelow(Array<ObstacleInterface> below) {
        this.below = below;
    }
    protected Group getAboveGroup() {
        return aboveGroup;
    }
    protected void setAboveGroup(Group aboveGroup) {
        this.aboveGroup = aboveGroup;
    }
    protected Array<ObstacleInterface> getAbove() {
        return above;
    }
    protected void setAbove(Array<ObstacleInterface> above) {
        this.above = above;
    }

    // Analysis, SequenceAction, State
    protected Vector2 getFrom() {
        return from;
    }
    protected void setFrom(Vector2 from) {
        this.from = from;
    }
    protected Vector2 getTo() {
        return to;
    }
    protected void setTo(Vector2 to) {
        this.to = to;
    }
    /**
     * Inserting at index 0 makes this action run before everything already queued.
     */
    protected void prependAction(Action action){ sequenceActions.insert(0, action); }
    protected void appendAction(Action action){ sequenceActions.add(action); }
    protected int getActionCount(){ return sequenceActions.size; }
    /**
     * Queued actions run in order as one SequenceAction; clearing the queue afterwards means the
     * next batch starts empty instead of replaying this one.
     */
    protected void animate() {
        // set action sequence to cell with last added sequence
        if(sequenceActions.size > 0){
            SequenceAction sequence = new SequenceAction();
            for(int i = 0; i < sequenceActions.size; i++){
                Action action = sequenceActions.get(i);
                sequence.addAction(action);
            }
            sequenceActions.clear();
            addAction(sequence);
        }
    }
    protected void setState(State state) {
        this.state = state;
    }
    /**
     * Requires state to be set, which every path through init does.
     */
    protected boolean hasState(State state) {
        return this.state.equals(state);
    }
    // Algorithm access
    protected void processAsMatched() {
        // With obstacles above, only a wire or metal wire on top is removed and the matchable is
        // left untouched; other obstacle types stay and keep the cell blocking. With nothing
        // above, one obstacle below is removed, the matchable is scored, and the cell becomes
        // matched.
        if(above != null && above.size > 0){
            if(above.peek().getType().equals(ObstacleInterface.Type.wire) || above.peek().getType().equals(ObstacleInterface.Type.wireMetal)) {
                above.pop().processAsMatched(levelInterface, this);
            }
            // set next state if no more obstacles on top
            if(above.size == 0){
                // Nulling the array lets the null checks elsewhere treat the cell as having
                // nothing above.
                above = null;
                setState(State.active);
            }else{
                setState(State.blocking);
            }
        }else{
            if(below != null && below.size > 0)
                below.pop().processAsMatched(levelInterface, this);
            matchable.processAsMatched();
            setState(State.matched);
        }
    }
    /**
     * Returns true when a neighbouring match had an effect, meaning a metal, matter or metal wire
     * on top was removed or a blocker matchable was destroyed; a plain matchable, or a cell
     * blocked by another obstacle type, is left alone and false is returned.
     */
    protected boolean processAsAdjacentMatch(){
        // determine state and apply effects, return result
        if(hasState(State.blocking) && above.size > 0){
            ObstacleInterface.Type aboveType = above.peek().getType();
            if(aboveType.equals(ObstacleInterface.Type.metal) || aboveType.equals(ObstacleInterface.Type.matter) || aboveType.equals(ObstacleInterface.Type.wireMetal)){
                above.pop().processAsMatched(levelInterface, this);
                if(above.size == 0){
                    above = null;
                    //Not possible to destroy blocker or metal wire via adjacent cell
                    if(matchable.hasType(Matchable.Type.blocker) || aboveType.equals(ObstacleInterface.Type.wireMetal))setState(State.active);
                    else setState(State.matched);
                }
                return true;
            }
        }else if(matchable.hasType(Matchable.Type.blocker)){
            setState(State.matched);
            matchable.processAsMatched();
            return true;
        }
        return false;
    }
    // reprocess to get brand new matchable
    protected void processAsActive() {

        // Gives the cell a new type from the grid with no special. After processAsEmpty the
        // matchable is detached, so reattaching it here makes it drawn and able to receive flings
        // again.
        if(matchable.hasParent() == false) this.addActor(matchable);
        // A match's shrink may still run on the reused matchable; it would end at scale 0.
        matchable.clearActions();

        matchable.setSpecial(Matchable.Special.none);
        // Passing true reloads the texture, size and tint for the new type.
        matchable.setType(grid.getNextMatchableType(), true);

        setState(State.active);
    }
    // reprocess to get rid of matchable
    protected void processAsEmpty() {
        // The matchable object is kept and only detached, so processAsActive can reuse it.
        removeActor(matchable);
        setState(State.empty);
    }
    // index helpers
    protected void setIndex(int i, int j) {
        // Only updates the index; setPosFromIndex must be called to move the actor.
        index.x = i;
        index.y = j;
    }
    protected int getIndexX(){
        return (int) index.x;
    }
    protected int getIndexY(){
        return (int) index.y;
    }
    /**
     * Pixel position is the index times the cell size; index (2,3) gives (120, 180).
     */
    protected float getXFromIndexX(){
        return index.x * WIDTH;
    }
    protected float getYFromIndexY(){
        return index.y * HEIGHT;
    }
    // Reset cell position from its index
    protected void setPosFromIndex() {
        setPosition(getXFromIndexX(), getYFromIndexY());
    }
    //[/FRIEND-API]
}
