/*
 * Runs a match-three board as a scene2d Group over a rows-by-columns array of Cell actors. init
 * must come before start; start refills and calls processGridMatches, the cascade step that
 * gathers matched cells, lets specials widen them, makes new specials, clears and scores the
 * cells, refills along paths and calls itself again on a timer until a pass finds nothing. Moves
 * arrive through userCellSwap and a click listener for booster modes, and are checked against swap
 * sets that detectValidSwaps rebuilds after each cascade. busy stays true from a move until that
 * cascade ends, and MULTIPLIER and the sound flags are shared by its passes.
 */
package com.cyvitra.spacesaviour.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.actor.AnimationActor;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.actors.MissileBooster;
import com.cyvitra.spacesaviour.engine.actors.ScoreLabel;
import com.cyvitra.spacesaviour.engine.actors.SpaceshipBooster;
import com.cyvitra.spacesaviour.engine.obstacles.Matter;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.levels.ItemLevel;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.TurnsLevel;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.TutorialInterface;

import java.util.Iterator;

public class Grid extends Group {

	/**
	 * userCellSwap acts only in normal and swap modes; in swap mode the move goes ahead even when
	 * it makes no match, and it costs no turn. missile, spaceship, matchSpecials and shuffle are
	 * one-shot modes. The click listener acts on them at the next tap of an active, typed,
	 * non-blocker cell and sets the mode back to normal first. Each pass of processGridMatches
	 * also resets the mode to normal.
	 */
	public enum InputMode{
		normal,
		missile,
		swap,
		spaceship,
		matchSpecials,
		shuffle
	}

	/**
	 * Read only at the end of a cascade that was not started by start. If it is still false while
	 * matter obstacles remain, addDarkMatterToGrid spreads matter to one more cell. The same
	 * branch then sets it back to false.
	 */
	public static boolean DARK_MATTER_WAS_MATCHED;


	public static final int MAX_MULTIPLIER = 6;
	/**
	 * Counts the passes of processGridMatches in the current cascade. Each pass raises it at its
	 * start, and the first pass that finds no match zeroes it. The match sound plays at pitch
	 * min(2, MULTIPLIER / 5 + 1), so the first pass plays at 1.2, the third at 1.6 and the fifth
	 * or later at 2.
	 */
	public static int MULTIPLIER;

	private LevelInterface level;
	/**
	 * The outer index is y (row) and the inner index is x, so getCell reads a cell as
	 * cells.get(y).get(x). init reverses the outer array, so the first row in the loaded data ends
	 * up with the highest y. Neighbour code treats y + 1 as the cell above.
	 */
	private Array<Array<Cell>> cells; // first set of arrays are rows

	private InputMode inputMode;
	/**
	 * True while a move, cascade, shuffle or booster is being resolved; isBusy exposes it. It is
	 * cleared by a pass that finds no match and leaves a move available, after a rejected swap has
	 * bounced back, 0.9 s after a shuffle's cells start returning, and between completedMode
	 * steps.
	 */
	private boolean busy;

	private int columns; // the x length of the grid
	private int rows; // the y length of the grid

	/**
	 * For each cell, the neighbours it can be swapped with. The first map holds swaps that make a
	 * plain run of three; the second holds swaps that combine a star or two specials. init creates
	 * an empty set for every cell, and detectValidSwaps refills the sets of active cells.
	 * isValidSwap and areMovesAvailable read both maps, and processGridMatches uses the second to
	 * send a user swap to processSpecialSpecialMatch.
	 */
	private ObjectMap<Cell, ObjectSet<Cell>> validMatchableTypeSwaps;
	private ObjectMap<Cell, ObjectSet<Cell>> validMatchableSpecialSwaps;

	/**
	 * Cells to be cleared in the current pass. Run detection, specials, boosters and completedMode
	 * all add to it. setCellsAsSpecials takes new special cells back out so they stay on the
	 * board. The sound task of the pass clears it once processMatchedCells has handed the cells to
	 * processAsMatched.
	 */
	private ObjectSet<Cell> matchedCells;
	/**
	 * Blocking cells topped by metal or matter that a special hit. They receive
	 * processAsAdjacentMatch instead of being cleared.
	 */
	private ObjectSet<Cell> matchedAdjacentCellsFromSpecials;
	/**
	 * Cells already counted toward a special in this pass, so setCellsAsSpecials does not count
	 * them toward a second special.
	 */
	private ObjectSet<Cell> cellsUsedForSpecials;
	/**
	 * Particle effects now playing. draw renders them after the cells, and act frees each one back
	 * to its pool once it is complete.
	 */
	private ObjectSet<ParticleEffectPool.PooledEffect> pooledEffectsSet;

	/**
	 * Delay in seconds before processMatchedCells clears the matched cells and before the sound
	 * task of a pass runs. That task sets it back to 0.
	 */
	private float initialMatchDelay;
	/**
	 * Raised by each valid swap made in normal mode and by each completedMode step. The tutorial's
	 * end-of-turn step runs only while it is above zero.
	 */
	private int turnsTaken;
	/**
	 * processSpecialCellMatches sets these when a line, bomb or star special fires in this pass.
	 * The sound task plays the matching sounds and resets them.
	 */
	private boolean verticalHorizontalMatch;
	private boolean bombMatch;
	private boolean starMatch;
	/**
	 * Public flags for obstacle sounds. This class never sets them to true; it only plays the
	 * sounds and resets the flags in the sound task of a pass.
	 */
	public static boolean PLAY_ICE_MATCH_SOUND;
	public static boolean PLAY_METAL_MATCH_SOUND;
	public static boolean PLAY_MATTER_MATCH_SOUND;
	public static boolean PLAY_WIRE_MATCH_SOUND;

	/**
	 * The cell the player dragged and the cell it was swapped with. processGridMatches reads them
	 * to detect a special combination, and setCellsAsSpecials puts a new special on whichever of
	 * them lies in the run. The first pass's sound task nulls them, so later passes of the cascade
	 * are not treated as user swaps.
	 */
	private Cell userSwapCell;
	private Cell userSwapCell2;

	// background
	private Group backgroundGroup;

	// particle effect pools
	private ParticleEffectPool matchPool;
	/**
	 * init fills all of these pools. Pools for single matches and single specials keep up to
	 * overlayCount freed effects, one per non-idle cell; pools for two-special combinations keep
	 * one. getSpecialPooledEffect serves the four plain special pools, and addMatchParticleEffect
	 * serves the match and combination pools.
	 */
	private ParticleEffectPool verticalPool;
	private ParticleEffectPool horizontalPool;
	private ParticleEffectPool bombPool;
	private ParticleEffectPool starPool;
	private ParticleEffectPool verticalBombMatchPool;
	private ParticleEffectPool horizontalBombMatchPool;
	private ParticleEffectPool verticalMatchPool;
	private ParticleEffectPool horizontalMatchPool;
	private ParticleEffectPool horizontalVerticalMatchPool;
	private ParticleEffectPool bombMatchPool;
	private ParticleEffectPool bombBombMatchPool;
	private ParticleEffectPool starMatchPool;
	private ParticleEffectPool starStarMatchPool;

	/**
	 * Specials completedMode still has to place in its current round; 0 means the next call starts
	 * a new round.
	 */
	private int completeModeChangeToSpecialCount;

	/**
	 * start sets it, and the first pass that finds no match resets it. While it is set, that pass
	 * places the level's booster specials instead of checking dark matter.
	 */
	private boolean gridStarted;

	/**
	 * When above zero, init keeps only this many distinct types, chosen at random; otherwise every
	 * type except blocker is used.
	 */
	private int colorCount;
	/**
	 * The types getNextMatchableType draws from. init keeps a palette that is already set.
	 */
	private Array<Matchable.Type> matchables;
	/**
	 * The type the previous getNextMatchableType call returned, used so that consecutive draws
	 * differ.
	 */
	private Matchable.Type lastMatchableType;

	/**
	 * Prepares the grid for a level. It stores the level, attaches the click listener for booster
	 * modes, picks the type palette, sizes and centres the group, and initialises each cell with
	 * its index. It then builds the swap sets, overlays and effect pools, and fills every non-idle
	 * cell with random types so that no run of three exists. The cells array must already hold its
	 * Cell objects. busy is left true until start's cascade clears it.
	 */
	public void init(LevelInterface level){

		// set level first as children will need its reference
		this.level = level;

		// set up grid
		busy = true;
		// Reversing the outer array makes the first loaded row the top row, since y grows upward
		// in scene2d and the grid treats y + 1 as up.
		cells.reverse();
		addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Local touch coordinates become indices by integer division by the cell size; a
				// tap 2.5 cell widths from the left edge lands in column 2. In normal or swap mode
				// the tap matches none of the branches below and does nothing.
				final Cell cell = getCell((int)x /Cell.WIDTH, (int)y/ Cell.HEIGHT);

				// Only active cells with a real, non-blocker type respond. An ignored tap leaves
				// the mode unchanged, so the player can tap again.
				if(!cell.hasState(Cell.State.active)){
					return;
				}
				if(cell.getMatchable().hasType(null) || cell.getMatchable().hasType(Matchable.Type.blocker)){
					return;
				}

				if(inputMode.equals(InputMode.shuffle)){
					inputMode = InputMode.normal;
					busy = true;
					shuffle();
				}
				else if(inputMode.equals(InputMode.matchSpecials)){
					// matchSpecials needs a tap on a cell that holds a special. That cell only
					// confirms the mode; matchAllSpecials then fires every special on the board.
					if(cell.getMatchable().hasSpecial(Matchable.Special.none)){
						return;
					}
					inputMode = InputMode.normal;
					busy = true;
					matchAllSpecials();
				}
				else if(inputMode.equals(InputMode.missile)){
					// The mode goes back to normal before acting, so the next tap falls through.
					// The cell is marked and a pass started only after the missile's animation
					// time, so the clear begins when the missile arrives.
					inputMode = InputMode.normal;
					busy = true;
					MissileBooster missileBooster = new MissileBooster(cell);
					addActor(missileBooster);

					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							processCellMatchedBySpecial(cell);
							processGridMatches();
						}
					}, MissileBooster.ANIMATION_TIME);
				}
				else if(inputMode.equals(InputMode.spaceship)){
					// This branch marks no cell and starts no pass. processSpaceshipMatches is the
					// method that marks a set of cells and runs one.
					inputMode = InputMode.normal;
					busy = true;
					SpaceshipBooster spaceshipBooster = new SpaceshipBooster(cell);
					addActor(spaceshipBooster);
				}
			}
		});

		// set input mode
		inputMode = InputMode.normal;

		// The palette is chosen only once, and blocker is removed before any random pick, so it is
		// never drawn as a random type.
		if(matchables == null){
			// pick which matchables to add to the levels
			matchables = new Array<>(Matchable.Type.values());
			matchables.removeValue(Matchable.Type.blocker, false);
			if(colorCount > 0){
				Array<Matchable.Type> newMatchableTypes = new Array<>(colorCount);
				for(int i = 0; i < colorCount; ++i){
					// Each pick leaves the pool before the next, so the colorCount types are
					// distinct. The pool must hold at least colorCount types.
					Matchable.Type matchableType = matchables.random();

					// ensure color does not get picked again
					matchables.removeValue(matchableType, true);
					newMatchableTypes.add(matchableType);
				}

				matchables = newMatchableTypes;
			}
		}

		// set up swap arrays
		validMatchableTypeSwaps = new ObjectMap<>();
		validMatchableSpecialSwaps = new ObjectMap<>();

		// set grid parameters
		rows = cells.size;
		// Rows come from the outer array and columns from the first row, so every row is taken to
		// be as long as the first.
		columns = cells.get(0).size;
		setSize(columns * Cell.WIDTH, rows * Cell.HEIGHT);
		// Centres the grid horizontally, and vertically on a height of SS.HEIGHT + 65, which lifts
		// it about half of 65 above the true centre.
		setPosition(
				SS.WIDTH / 2 - getWidth() / 2,
				(SS.HEIGHT + 65) / 2 - getHeight() / 2);

		// add background group
		backgroundGroup = new Group();
		addActor(backgroundGroup);

		// init cells
		int overlayCount = 0;
		// Each cell receives its grid, level and index, plus two empty swap sets of capacity 8.
		// Each non-idle cell also gets a half-transparent overlay in backgroundGroup, and
		// overlayCount counts these to size the effect pools.
		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Cell cell = getCell(x, y);
				cell.init(this, level, x, y);

				validMatchableTypeSwaps.put(cell, new ObjectSet<Cell>(8));
				validMatchableSpecialSwaps.put(cell, new ObjectSet<Cell>(8));

				if(!cell.hasState(Cell.State.idle)){
					overlayCount += 1;

					Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));
					overlay.setSize(Cell.WIDTH, Cell.HEIGHT);
					overlay.setPosition(cell.getX(), cell.getY());
					overlay.setColor(1,1,1,0.5f);
					backgroundGroup.addActor(overlay);
				}
			}
		}

		// init matched cell array
		matchedCells = new ObjectSet<>();
		matchedAdjacentCellsFromSpecials = new ObjectSet<>();
		cellsUsedForSpecials = new ObjectSet<>();
		pooledEffectsSet = new ObjectSet<>();

		// Each effect must already be loaded in the asset manager, because get throws otherwise.
		// The 0 means no effect is made up front, and the last argument caps how many freed
		// effects a pool keeps.
		ParticleEffect effectMatch = SS.ASSET_MANAGER.get("particles/match.p", ParticleEffect.class);
		matchPool = new ParticleEffectPool(effectMatch, 0, overlayCount);
		ParticleEffect effectHorizontal = SS.ASSET_MANAGER.get("particles/horizontal.p", ParticleEffect.class);
		horizontalPool = new ParticleEffectPool(effectHorizontal, 0, overlayCount);
		ParticleEffect effectVertical = SS.ASSET_MANAGER.get("particles/vertical.p", ParticleEffect.class);
		verticalPool = new ParticleEffectPool(effectVertical, 0, overlayCount);
		ParticleEffect effectBomb = SS.ASSET_MANAGER.get("particles/bomb.p", ParticleEffect.class);
		bombPool = new ParticleEffectPool(effectBomb, 0, overlayCount);
		ParticleEffect effectStar = SS.ASSET_MANAGER.get("particles/star.p", ParticleEffect.class);
		starPool = new ParticleEffectPool(effectStar, 0, overlayCount);
		ParticleEffect effectBombMatch = SS.ASSET_MANAGER.get("particles/bombMatch.p", ParticleEffect.class);
		bombMatchPool = new ParticleEffectPool(effectBombMatch, 0, overlayCount);
		ParticleEffect effectVerticalMatch = SS.ASSET_MANAGER.get("particles/verticalMatch.p", ParticleEffect.class);
		verticalMatchPool = new ParticleEffectPool(effectVerticalMatch, 0, overlayCount);
		ParticleEffect effectHorizontalMatch = SS.ASSET_MANAGER.get("particles/horizontalMatch.p", ParticleEffect.class);
		horizontalMatchPool = new ParticleEffectPool(effectHorizontalMatch, 0, overlayCount);
		ParticleEffect effectStarMatch = SS.ASSET_MANAGER.get("particles/starMatch.p", ParticleEffect.class);
		starMatchPool = new ParticleEffectPool(effectStarMatch, 0, overlayCount);
		ParticleEffect effectStarStarMatch = SS.ASSET_MANAGER.get("particles/starStarMatch.p", ParticleEffect.class);
		// The two-special combination effects keep at most one freed effect each.
		starStarMatchPool = new ParticleEffectPool(effectStarStarMatch, 0, 1);
		ParticleEffect effectVerticalBombMatch = SS.ASSET_MANAGER.get("particles/verticalBombMatch.p", ParticleEffect.class);
		verticalBombMatchPool = new ParticleEffectPool(effectVerticalBombMatch, 0, 1);
		ParticleEffect effectHorizontalBombMatch = SS.ASSET_MANAGER.get("particles/horizontalBombMatch.p", ParticleEffect.class);
		horizontalBombMatchPool = new ParticleEffectPool(effectHorizontalBombMatch, 0, 1);
		ParticleEffect effectBombBombMatch = SS.ASSET_MANAGER.get("particles/bombBombMatch.p", ParticleEffect.class);
		bombBombMatchPool = new ParticleEffectPool(effectBombBombMatch, 0, 1);
		ParticleEffect effectHorizontalVerticalMatch = SS.ASSET_MANAGER.get("particles/horizontalVerticalMatch.p", ParticleEffect.class);
		horizontalVerticalMatchPool = new ParticleEffectPool(effectHorizontalVerticalMatch, 0, 1);

		// populate grid
		do{
			// Fills the board in row order. A cell without a defined starting type rerolls until
			// it does not complete three with the two cells to its left or the two below it, the
			// only neighbours filled when it is reached. The outer loop refills everything while
			// isMatchInGrid still finds a run. That can happen when a cell with a defined type to
			// the right or above completes one.
			for(int y = 0; y < rows; ++y){
				for(int x = 0; x < columns; ++x){
					Cell cell = getCell(x, y);
					if(cell.hasState(Cell.State.idle)){
						continue;
					}

					Matchable matchable = cell.getMatchable();
					// The special is set to null on every non-idle cell, including cells that keep
					// a defined type.
					matchable.setSpecial(null);

					if(!matchable.hasDefinedStartingType()) {
						do{
							Matchable.Type matchableType = getNextMatchableType();
							cell.getMatchable().setType(matchableType, true);
						}
						while((x >= 2 && compareMatchableTypes(cell, getCell(x - 1, y)) && compareMatchableTypes(cell, getCell(x - 2, y)))
								|| (y >= 2 && compareMatchableTypes(cell, getCell(x, y - 1)) && compareMatchableTypes(cell, getCell(x, y - 2))));
					}
				}
			}
		}
		while(isMatchInGrid());
	}

	/**
	 * Runs the first refill and cascade. handleMatchedCells moves cells into empty or matched
	 * places and returns how long those moves take; animateCells starts them. The first pass then
	 * runs 0.05 s after the moves should end. gridStarted makes the final pass of this cascade
	 * place the level's booster specials.
	 */
	public void start(){
		gridStarted = true;

		busy = true;
		float delay = handleMatchedCells() + 0.05f;
		animateCells();
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				processGridMatches();
			}
		}, delay);

	}

	public void setInputMode(InputMode inputMode){
		this.inputMode = inputMode;
	}

	public InputMode getInputMode(){
		return inputMode;
	}

	public boolean isBusy(){
		return busy;
	}

	public int getTurnsTaken() {
		return turnsTaken;
	}

	public void setTurnsTaken(int turnsTaken) {
		this.turnsTaken = turnsTaken;
	}

	/**
	 * Sums every cell's count of the given obstacle type. addDarkMatterToGrid runs only when this
	 * is above zero for matter.
	 */
	public int getObstacleCount(ObstacleInterface.Type obstacleType){
		int obstacleCount = 0;

		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				obstacleCount += getCell(x, y).getObstacleCount(obstacleType);
			}
		}
		return obstacleCount;
	}

	/**
	 * Counts the cells whose matchable has the given type; cells without a matchable are skipped.
	 */
	public int getMatchableTypeCount(Matchable.Type matchableType){
		int count = 0;

		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Matchable matchable = getCell(x, y).getMatchable();
				if(matchable != null && matchable.hasType(matchableType)){
					++count;
				}
			}
		}

		return count;
	}

	/**
	 * Draws random types until one differs from the previous result. On the first call
	 * lastMatchableType is seeded with a random pick. The palette therefore needs at least two
	 * types for the loop to end.
	 */
	public Matchable.Type getNextMatchableType(){
		// make sure its never the same twice in a row
		if(lastMatchableType == null){
			lastMatchableType = matchables.random();
		}
		Matchable.Type matchableType;
		do{
			matchableType = matchables.random();
		}
		while(matchableType == lastMatchableType);
		lastMatchableType = matchableType;

		return matchableType;
	}

	/**
	 * Marks every active cell that holds a special as matched and starts a pass 0.5 s later; that
	 * pass's processSpecialCellMatches fires each special. Returns whether any special was found,
	 * but the pass is scheduled either way.
	 */
	public boolean matchAllSpecials(){
		busy = true;
		boolean specialFound = false;

		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.active)){
					Matchable matchable = cell.getMatchable();
					if(matchable == null){
						continue;
					}
					if(!matchable.hasSpecial(Matchable.Special.none)){
						matchedCells.add(cell);
						specialFound = true;
					}
				}
			}
		}

		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				processGridMatches();
			}
		}, 0.5f);

		return specialFound;
	}

	/**
	 * Turns remaining turns into specials, one per call, and works only with a TurnsLevel because
	 * of the cast. The first call of a round sets the count to the turns left, clamped to 1..3.
	 * Each call gives one random plain matchable a random special other than the first
	 * Matchable.Special constant, marks it, and counts a turn. For example, with 5 turns left
	 * three calls run. The first two clear busy after 0.5 s; the third starts a pass that fires
	 * all three specials together.
	 */
	public void completedMode() {
		busy = true;

		if(completeModeChangeToSpecialCount == 0){
			completeModeChangeToSpecialCount = MathUtils.clamp(((TurnsLevel)level).getTurnsLeft(), 1, 3);
		}
		--completeModeChangeToSpecialCount;

		Matchable matchable = getRandomMatchable(Matchable.Special.none);
		Matchable.Special[] matchableSpecials = Matchable.Special.values();
		matchable.setSpecial(matchableSpecials[MathUtils.random(1, matchableSpecials.length - 1)]);
		Cell cell = matchable.getCell();
		matchedCells.add(cell);
		turnsTaken += 1;

		// sound
		SoundManager.play("sounds/grid/createSpecial.mp3");

		if(completeModeChangeToSpecialCount == 0){
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					processGridMatches();
				}
			}, 0.5f);
		}
		else{
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					busy = false;
				}
			}, 0.5f);
		}
	}

	/**
	 * Marks each cell the spaceship booster hit, the way a special would, then runs one pass.
	 */
	public void processSpaceshipMatches(ObjectSet<Cell> spaceshipMatchedCells){
		for(Cell cell : spaceshipMatchedCells){
			processCellMatchedBySpecial(cell);
		}
		processGridMatches();
	}

	/**
	 * Returns a fresh effect from the given special's pool, or null for any other special, such as
	 * none.
	 */
	protected ParticleEffectPool.PooledEffect getSpecialPooledEffect(Matchable.Special special){
		if(special.equals(Matchable.Special.horizontal)){
			return horizontalPool.obtain();
		}
		else if(special.equals(Matchable.Special.vertical)){
			return verticalPool.obtain();
		}
		else if(special.equals(Matchable.Special.bomb)){
			return bombPool.obtain();
		}
		else if(special.equals(Matchable.Special.star)){
			return starPool.obtain();
		}
		return null;
	}

	// ***************
	// Input Methods *
	// ***************

	protected void userCellSwap(final Cell selectedCell, int dirX, int dirY){
		// return if in incorrect mode
		if(!inputMode.equals(InputMode.normal) && !inputMode.equals(InputMode.swap)){
			return;
		}

		// Handles a swipe from selectedCell one step in (dirX, dirY), for example (1, 0) for the
		// right neighbour. It does nothing outside normal and swap modes, off the grid, when
		// either cell is not active, or when the tutorial rejects the pair. A valid move, or any
		// move in swap mode, swaps the two cells at once and starts a pass when the slide ends. An
		// invalid move slides the cells over and back and then only clears busy.
		final int x = selectedCell.getIndexX();
		final int y = selectedCell.getIndexY();

		// return if requested swap cell does not exist
		if(!cellExists(x + dirX, y + dirY)){
			return;
		}

		final Cell cell = getCell(x + dirX, y + dirY);

		// return if requested swap cell is inactive
		if(!selectedCell.hasState(Cell.State.active) || !cell.hasState(Cell.State.active)){
			return;
		}

		userSwapCell = selectedCell;
		userSwapCell2 = cell;

		// With a tutorial running, only the pair it allows can be swapped; the pair is checked by
		// index.
		TutorialInterface tutorial = level.getTutorial();
		if(tutorial != null && !tutorial.isValidSwap(userSwapCell.getIndex(), userSwapCell2.getIndex())){
			return;
		}

		// bring to top to override any overlaps
		cell.toFront();
		// The selected cell comes to the front last, so it draws above its neighbour during the
		// slide.
		selectedCell.toFront();
		busy = true;

		if(tutorial != null){
			tutorial.advanceStartTurn();
		}

		// isValidSwap reads the sets built by the last detectValidSwaps, which reflect the board
		// as it stood when the last cascade ended.
		if(isValidSwap(selectedCell, cell) || inputMode.equals(InputMode.swap)){
			// Only normal-mode moves cost a turn; a swap-mode move is free.
			if(inputMode.equals(InputMode.normal)){
				turnsTaken += 1;
			}
			// The swap changes indices and the cells array at once. After it, getXFromIndexX and
			// getYFromIndexY give each cell its new place, and the moves below slide each cell
			// there.
			swapCells(selectedCell, cell);

			selectedCell.addAction(Actions.moveTo(selectedCell.getXFromIndexX(), selectedCell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));

			// The pass is chained to the end of this cell's slide. Both slides share one duration,
			// so both cells have arrived when it runs.
			cell.addAction(
					Actions.sequence(
							Actions.moveTo(cell.getXFromIndexX(), cell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									processGridMatches();
								}}
							)
					)
			);
		}
		else{
			// The indices stay unchanged here, so each cell slides to the other's place and back
			// to its own. busy clears after the second leg.
			cell.addAction(
					Actions.sequence(
							Actions.moveTo(selectedCell.getXFromIndexX(), selectedCell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION),
							Actions.moveTo(cell.getXFromIndexX(), cell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION)
					)
			);

			selectedCell.addAction(
					Actions.sequence(
							Actions.moveTo(cell.getXFromIndexX(), cell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION),
							Actions.moveTo(selectedCell.getXFromIndexX(), selectedCell.getYFromIndexY(), Matchable.SWITCH_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									busy = false;
								}}
							)
					)
			);
		}
	}

	// ******************
	// Cells & Matching *
	// ******************

	protected boolean cellExists(int x, int y){
		// Bounds check for grid indices; getCell itself does no check.
		return x >= 0 && x < columns && y >= 0 && y < rows;
	}

	protected boolean cellExists(Vector2 cellIndex){
		return cellExists((int)cellIndex.x, (int) cellIndex.y);
	}

	/**
	 * An index outside the grid makes the libGDX Array throw, so callers check with cellExists or
	 * loop bounds first.
	 */
	protected Cell getCell(int x, int y){
		return cells.get(y).get(x);
	}

	/**
	 * Vector2 indices are cast to int, which drops any fractional part.
	 */
	public Cell getCell(Vector2 cellIndex){
		return getCell((int)cellIndex.x, (int)cellIndex.y);
	}

    /**
     * Checks whether any match exists in the grid
     *
     * @return one or more matches were found
     */
    public boolean isMatchInGrid(){
        // A run exists when some cell has at least two equal neighbours in a straight line through
        // it on one axis. isMatchableTypeMatch checks the four counts from
        // getMatchableTypeMatches.
        for(int y = 0; y < rows; ++y){
            for(int x = 0; x < columns; ++x){
                Cell cell = getCell(x, y);
                IntArray rowDistances = getMatchableTypeMatches(cell);

				if(isMatchableTypeMatch(rowDistances)){
					return true;
				}
            }
        }
        return false;
    }

	/**
	 * One pass of the cascade. It gathers matched cells, either from a special combination in the
	 * user swap or by scanning for runs. It then lets specials widen the set, tells the level,
	 * makes new specials, hits obstacles beside matched cells, and clears them. Timers play
	 * sounds, reset per-pass state, refill through handleMatchedCells and call this method again.
	 * A pass with no match ends the cascade: it places boosters or spreads matter, rebuilds the
	 * swap sets, and then either shuffles or clears busy.
	 */
	private void processGridMatches(){
		// one more time has been processGridMatches
		++MULTIPLIER;
		boolean decideSpecials;

		// run through each cell to find matches
		if(userSwapCell != null && validMatchableSpecialSwaps.get(userSwapCell).contains(userSwapCell2)){
			// do a special/special match
			processSpecialSpecialMatch();

			// A special-combination pass makes no new specials; only runs found by scanning can.
			decideSpecials = false;
		}
		else{
			// The scan skips cells already in matchedCells, such as those added by completedMode
			// or a booster. processCellForMatch adds a whole run at once, so the run's later cells
			// are skipped too.
			for(int y = 0; y < rows; ++y){
				for(int x = 0; x < columns; ++x){
					Cell cell = getCell(x, y);

					// no type and ontop of exit cell
					if(cell.hasState(Cell.State.active) && level.getType().equals(LevelInterface.Type.item) && cell.getMatchable().getType() == null
							&& ((ItemLevel)level).matchableIsAtExitCell(cell)){
						// On an item level, an active untyped cell that sits on an exit cell is
						// cleared without needing a run.
						matchedCells.add(cell);
					}
					else if(cell.hasState(Cell.State.active) && !matchedCells.contains(cell)){
						processCellForMatch(cell);
					}
				}
			}
			decideSpecials = true;
		}

		// Any booster mode still pending is cancelled by each pass.
		inputMode = InputMode.normal;

		if(matchedCells.size > 0){
			// process the specials of the matched cells and let the level handle the matched matchables
			processSpecialCellMatches();
			// The level sees matchedCells after specials have widened it, but before
			// setCellsAsSpecials takes out the cells that become new specials.
			level.processMatchedForLevelMatchables(matchedCells);
			if(decideSpecials){
				// Each cell that becomes a special leaves matchedCells, so it survives the clear.
				setCellsAsSpecials();
			}

			// A copy is kept because the sound task clears matchedCells before
			// processMatchedForLevelGenerators runs with this array.
			final Array<Cell> matchedCellsArray = new Array<>();
			for(Cell cell : matchedCells){
				matchedCellsArray.add(cell);

				// Only non-blocking matched cells damage the blockers and blocking obstacles
				// beside them.
				if (!cell.hasState(Cell.State.blocking)){
					processCellForAdjacentMatches(cell);
				}
			}

			// Obstacles that specials hit directly take their damage here.
			for(Cell cell : matchedAdjacentCellsFromSpecials){
				cell.processAsAdjacentMatch();
			}

			// Schedules processAsMatched and the score update after initialMatchDelay. That is
			// before the sound task below clears matchedCells, which is due 0.05 s later.
			processMatchedCells();

			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					// Pitch rises with MULTIPLIER, capped at 2.
					SoundManager.play("sounds/grid/match.mp3", 1, Math.min(2f, (float)MULTIPLIER / 5 + 1));

					if(verticalHorizontalMatch){
						SoundManager.play("sounds/grid/horizontalVertical.mp3");
					}

					if(bombMatch){
						SoundManager.play("sounds/grid/bomb.mp3");
					}

					if(starMatch){
						SoundManager.play("sounds/grid/star.mp3");
					}

					if(cellsUsedForSpecials.size > 0){
						SoundManager.play("sounds/grid/createSpecial.mp3");
					}

					if(PLAY_ICE_MATCH_SOUND){
						SoundManager.play("sounds/grid/matchIce.mp3");
					}

					if(PLAY_MATTER_MATCH_SOUND){
						SoundManager.play("sounds/grid/matchDarkMatter.mp3");
					}

					if(PLAY_METAL_MATCH_SOUND){
						SoundManager.play("sounds/grid/matchMetal.mp3");
					}

					if(PLAY_WIRE_MATCH_SOUND){
						SoundManager.play("sounds/grid/matchWire.mp3");
					}

					// Per-pass state is reset here, 0.05 s after the matching starts, so the next
					// pass begins clean.
					initialMatchDelay = 0;
					verticalHorizontalMatch = false;
					bombMatch = false;
					starMatch = false;
					PLAY_ICE_MATCH_SOUND = false;
					PLAY_MATTER_MATCH_SOUND = false;
					PLAY_METAL_MATCH_SOUND = false;
					PLAY_WIRE_MATCH_SOUND = false;

					// cells are already animating
					matchedCells.clear();
					matchedAdjacentCellsFromSpecials.clear();
					cellsUsedForSpecials.clear();

					// no more user swap cells bw these
					userSwapCell = null;
					// Only the first pass of a cascade sees the user swap.
					userSwapCell2 = null;

					// The refill runs after the match animation. handleMatchedCells moves cells
					// into the cleared places and returns how long that takes. The level may then
					// place its generated content, the moves start, and the next pass runs 0.05 s
					// after they should end.
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							// handle empty and matched cells
							// animate again if there is a path in touching a matched or empty cell
							float delay = handleMatchedCells();
							// level handling for matched
							// run this here because level can then decide to put their terrain into the grid
							level.processMatchedForLevelGenerators(matchedCellsArray);
							animateCells();

							// execute grid gravity process again
							Timer.schedule(new Timer.Task(){

								@Override
								public void run() {
									processGridMatches();
								}}, delay + 0.05f);
						}
					}, Matchable.MATCH_ANIMATION_TIME + 0.05f);
				}
			}, initialMatchDelay + 0.05f);
		}
		else{
			// Only the last pass of the cascade begun by start places the level's boosters, each
			// on a random plain matchable. star becomes a star special, line a vertical or
			// horizontal one at even odds, and bomb a bomb. No new pass runs, so these specials
			// wait for a move.
			if(gridStarted){
				Array<BoosterButton.Type> boosterTypes = level.getBoosters();

				for(int i = 0; i < boosterTypes.size; ++i){
					BoosterButton.Type boosterType = boosterTypes.get(i);

					Matchable matchable;

					if(boosterType.equals(BoosterButton.Type.star)){
						matchable = getRandomMatchable(Matchable.Special.none);
						matchable.setSpecial(Matchable.Special.star);
					}
					else if(boosterType.equals(BoosterButton.Type.line)){
						matchable = getRandomMatchable(Matchable.Special.none);
						Matchable.Special special = Matchable.Special.vertical;
						boolean horizontal = MathUtils.randomBoolean();
						if(horizontal){
							special = Matchable.Special.horizontal;
						}
						matchable.setSpecial(special);
					}
					else if(boosterType.equals(BoosterButton.Type.bomb)){
						matchable = getRandomMatchable(Matchable.Special.none);
						matchable.setSpecial(Matchable.Special.bomb);
					}
				}

				// reset
				gridStarted = false;
			}
			else{
				// Matter spreads only when a cascade ended without any matter being matched and
				// matter is still on the board. The flag is reset after either outcome.
				if(!DARK_MATTER_WAS_MATCHED && getObstacleCount(ObstacleInterface.Type.matter) > 0){
					addDarkMatterToGrid();
				}
				DARK_MATTER_WAS_MATCHED = false;
			}

			// no more matches
			MULTIPLIER = 0;

			// detect valid moves
			detectValidSwaps();

			// check if any valid moves available
			// check for and shuffle grid if not
			if(!areMovesAvailable()){
				// With no move left, the player is told and the board shuffles. The panel fades in
				// over 0.5 s, shuffle runs at full opacity, and after 0.25 s the panel fades out
				// and is removed. busy stays true here; shuffle clears it.
				PanelGroup panelGroup = new PanelGroup(SS.WIDTH - 60, 100);
				panelGroup.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2, Align.center);
				panelGroup.setColor(Color.LIGHT_GRAY);
				panelGroup.getColor().a = 0;
				panelGroup.addAction(
					Actions.sequence(
						Actions.fadeIn(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								shuffle();
							}
						}
					), Actions.delay(0.25f), Actions.fadeOut(0.5f), Actions.removeActor())
				);

				getStage().addActor(panelGroup);

				Label label = new Label("shuffling", SS.SKIN);
				label.setPosition(panelGroup.getWidth() / 2, panelGroup.getHeight() / 2, Align.center);

				panelGroup.addActor(label);
			}
			else{
				busy = false;
				// The tutorial's end of turn follows a pass only once turnsTaken is above zero.
				if(turnsTaken > 0 && level.getTutorial() != null){
					level.getTutorial().advanceEndTurn();
				}
			}
		}
	}

	/**
	 * True when any cell has a neighbour in either swap map.
	 */
	private boolean areMovesAvailable(){
		for(ObjectSet<Cell> set : validMatchableTypeSwaps.values()){
			if (set.size > 0) {
				return true;
			}
		}
		for(ObjectSet<Cell> set : validMatchableSpecialSwaps.values()){
			if (set.size > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rearranges the plain, typed, non-blocker active cells until there is no run and at least one
	 * move exists. Specials, blockers and all other cells stay where they are. The chosen cells
	 * slide to the centre in 0.25 s. Once the new order is settled they slide back out to their
	 * new places, and busy clears 0.9 s after that return starts.
	 */
	private void shuffle(){
		busy = true;
		final Array<Cell> activeCells = new Array<>();

		float centerX = getWidth() / 2 - Cell.WIDTH / 2;
		float centerY = getHeight() / 2 - Cell.HEIGHT / 2;

		// move all plain active cells to the center
		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.active)){
					Matchable matchable = cell.getMatchable();
					if(matchable.hasSpecial(Matchable.Special.none) && !matchable.hasType(null) && !matchable.hasType(Matchable.Type.blocker)){
						activeCells.add(cell);
						cell.addAction(Actions.moveTo(centerX, centerY, 0.25f));
					}
				}
			}
		}

		// shuffle until there are no matches and moves are available
		do{
			// Each round shuffles the list, then swaps its cells pairwise; with an odd count, the
			// last cell keeps its place that round. swapCells leaves obstacles and paths with the
			// grid positions, so only the cells move. detectValidSwaps reruns each round so that
			// areMovesAvailable sees the new layout.
			activeCells.shuffle();

			// swap the cells pairwise
			for(int i = 0; i < activeCells.size; i += 2){
				if(i + 1 < activeCells.size){

					// do swap
					Cell cell1 = activeCells.get(i);
					Cell cell2 = activeCells.get(i + 1);
					swapCells(cell1, cell2);
				}
				else{
					break;
				}
			}

			// add new valid swaps
			detectValidSwaps();
		}
		while(isMatchInGrid() || !areMovesAvailable());

		// 0.1 s later the cells leave the centre. The indices have already changed, so
		// getXFromIndexX and getYFromIndexY give each cell its new place.
		Timer.schedule(new Timer.Task() {

			@Override
			public void run() {
				for(int i = 0; i < activeCells.size; ++i){
					Cell cell = activeCells.get(i);
					cell.addAction(Actions.sequence(Actions.moveTo(cell.getXFromIndexX(), cell.getYFromIndexY(), 0.25f)));
				}

				Timer.schedule(new Timer.Task() {

					@Override
					public void run() {
						busy = false;
					}
				}, 0.9f);
			}
		}, 0.1f);
	}

	/**
	 * Picks random cells until one is active, has a real non-blocker type and, when special is not
	 * null, holds that special. There is no limit on attempts, so at least one qualifying cell
	 * must exist.
	 */
	public Matchable getRandomMatchable(Matchable.Special special){
		Matchable matchable = null;
		do{
			Cell cell = cells.random().random();
			if(cell.hasState(Cell.State.active)){
				matchable = cell.getMatchable();
			}
			if(matchable == null || matchable.hasType(null) || matchable.hasType(Matchable.Type.blocker)){
				matchable = null;
			}
		} while(matchable == null || special != null && !matchable.hasSpecial(special));

		return matchable;
	}

	/**
	 * Works like getRandomMatchable without a special filter but returns the cell. It also needs
	 * at least one qualifying cell to exist.
	 */
	public Cell getRandomActiveCell(){
		Cell cell = null;
		do{
			cell = cells.random().random();
			if(!cell.hasState(Cell.State.active) || cell.getMatchable().hasType(null) || cell.getMatchable().hasType(Matchable.Type.blocker)){
				cell = null;
			}
		} while(cell == null);

		return cell;
	}

	/**
	 * Draws random cells until a blocking one has the given obstacle type anywhere in its above
	 * stack; such a cell must exist.
	 */
	private Cell getRandomCellWithAboveObstacle(ObstacleInterface.Type obstacleType){
		Cell cell = null;
		do{
			Cell randomCell = cells.random().random();

			if(randomCell.hasState(Cell.State.blocking)){
				Array<ObstacleInterface> above = randomCell.getAbove();

				if(above != null){
					for(ObstacleInterface obstacle : above){
						if(obstacle.getType().equals(obstacleType)){
							cell = randomCell;
							break;
						}
					}
				}
			}
		} while(cell == null);

		return cell;
	}

	/**
	 * Spreads matter by one cell. It lists blocking, typed cells with matter in their above stack
	 * and tries them in random order. The first whose four neighbours include an active, typed,
	 * non-blocker cell covers one such neighbour, picked at random, with a new Matter. A source
	 * with several matter entries is listed once per entry, so it is more likely to be tried
	 * first.
	 */
	private void addDarkMatterToGrid(){
		Array<Cell> darkMatterCells = new Array<>();
		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Cell cell = getCell(x, y);
				Array<ObstacleInterface> above = cell.getAbove();

				if(!cell.hasState(Cell.State.blocking)){
					continue;
				}

				// Untyped blocking cells cannot spread matter.
				if(cell.getMatchable().hasType(null)){
					continue;
				}

				if(above != null){
					for(ObstacleInterface obstacle : above){
						if(obstacle.getType().equals(ObstacleInterface.Type.matter)){
							darkMatterCells.add(cell);
						}
					}
				}
			}
		}

		boolean addedDarkMatter = false;
		Cell cell;
		do{
			// Each source leaves the list once tried, so the loop ends after one success or when
			// every source has been tried. The first round runs before any size check, so the list
			// must not be empty.
			cell = darkMatterCells.random();
			darkMatterCells.removeValue(cell, true);

			int x = cell.getIndexX();
			int y = cell.getIndexY();

			Array<Cell> potentialCells = new Array<>();

			// A neighbour qualifies only if it is active and has a real, non-blocker type.
			if(cellExists(x - 1, y)){
				cell = getCell(x - 1, y);
				if(!cell.hasState(Cell.State.active)
						|| cell.getMatchable().hasType(Matchable.Type.blocker)
						|| cell.getMatchable().hasType(null)){
					cell = null;
				}
				if(cell != null){
					potentialCells.add(cell);
				}
			}

			if(cellExists(x + 1, y)){
				cell = getCell(x + 1, y);
				if(!cell.hasState(Cell.State.active)
						|| cell.getMatchable().hasType(Matchable.Type.blocker)
						|| cell.getMatchable().hasType(null)){
					cell = null;
				}
				if(cell != null){
					potentialCells.add(cell);
				}
			}

			if(cellExists(x, y - 1)){
				cell = getCell(x, y - 1);
				if(!cell.hasState(Cell.State.active)
						|| cell.getMatchable().hasType(Matchable.Type.blocker)
						|| cell.getMatchable().hasType(null)){
					cell = null;
				}
				if(cell != null){
					potentialCells.add(cell);
				}
			}

			if(cellExists(x, y + 1)){
				cell = getCell(x, y + 1);
				if(!cell.hasState(Cell.State.active)
						|| cell.getMatchable().hasType(Matchable.Type.blocker)
						|| cell.getMatchable().hasType(null)){
					cell = null;
				}
				if(cell != null){
					potentialCells.add(cell);
				}
			}

			if(potentialCells.size > 0){
				Cell newCell = potentialCells.random();

				// add missing variables to cell
				Vector2 from = newCell.getFrom();
				// Copies of from and to are taken before init and set back after it, so the cell
				// keeps the path links it had beforehand.
				if(from != null){
					from = new Vector2(from);
				}

				Vector2 to  = newCell.getTo();
				if(to != null){
					to = new Vector2(to);
				}

				// The new above stack holds only the Matter, replacing any earlier obstacle list
				// of the cell.
				Array<ObstacleInterface> above = new Array<>();
				above.add(new Matter());
				newCell.setAbove(above);

				// The special is cleared before init, and the matchable fetched before init is
				// then removed from the cell's children.
				Matchable matchable = newCell.getMatchable();
				matchable.setSpecial(Matchable.Special.none);

				// re init matchable
				newCell.init(this, level, newCell.getIndexX(), newCell.getIndexY());
				newCell.removeActor(matchable);

				newCell.setFrom(from);
				newCell.setTo(to);

				addedDarkMatter = true;

				SoundManager.play("sounds/grid/matchDarkMatter.mp3");
			}
		} while(darkMatterCells.size > 0 && !addedDarkMatter);
	}

	/**
	 * Passes an adjacent hit to each of the four neighbours that is blocking or holds a blocker
	 * matchable, unless it is matched itself or already listed as hit by a special. A neighbour
	 * touching two matched cells is hit once for each of them.
	 */
	private void processCellForAdjacentMatches(Cell cell){
		int x = cell.getIndexX();
		int y = cell.getIndexY();

		if(cellExists(x - 1, y)){
			cell = getCell(x - 1, y);
			Matchable matchable = cell.getMatchable();
			if((cell.hasState(Cell.State.blocking) || (matchable != null && matchable.hasType(Matchable.Type.blocker))) && !matchedCells.contains(cell) && !matchedAdjacentCellsFromSpecials.contains(cell)){
				cell.processAsAdjacentMatch();
			}
		}

		if(cellExists(x + 1, y)){
			cell = getCell(x + 1, y);
			Matchable matchable = cell.getMatchable();
			if((cell.hasState(Cell.State.blocking) || (matchable != null && matchable.hasType(Matchable.Type.blocker))) && !matchedCells.contains(cell) && !matchedAdjacentCellsFromSpecials.contains(cell)){
				cell.processAsAdjacentMatch();
			}
		}

		if(cellExists(x, y - 1)){
			cell = getCell(x, y - 1);
			Matchable matchable = cell.getMatchable();
			if((cell.hasState(Cell.State.blocking) || (matchable != null && matchable.hasType(Matchable.Type.blocker))) && !matchedCells.contains(cell) && !matchedAdjacentCellsFromSpecials.contains(cell)){
				cell.processAsAdjacentMatch();
			}
		}

		if(cellExists(x, y + 1)){
			cell = getCell(x, y + 1);
			Matchable matchable = cell.getMatchable();
			if((cell.hasState(Cell.State.blocking) || (matchable != null && matchable.hasType(Matchable.Type.blocker))) && !matchedCells.contains(cell) && !matchedAdjacentCellsFromSpecials.contains(cell)){
				cell.processAsAdjacentMatch();
			}
		}
	}

	/**
	 * Decides what a special or booster does to one cell. Untyped cells are ignored. A blocking
	 * cell topped by wire or wireMetal is cleared with the rest; one topped by metal or matter
	 * only takes an adjacent hit later; any other top is left alone. Every other cell goes into
	 * matchedCells.
	 */
	private void processCellMatchedBySpecial(final Cell cell){
		if(cell.getMatchable().getType() == null){
			return;
		}

		// A blocking cell is read through the top of its above stack, so it must hold at least one
		// obstacle.
		if(cell.hasState(Cell.State.blocking)){
			if(cell.getAbove().peek().getType().equals(ObstacleInterface.Type.wire)
					|| cell.getAbove().peek().getType().equals(ObstacleInterface.Type.wireMetal)){

				matchedCells.add(cell);
			}
			else if(cell.getAbove().peek().getType().equals(ObstacleInterface.Type.metal)
					|| cell.getAbove().peek().getType().equals(ObstacleInterface.Type.matter)){

				matchedAdjacentCellsFromSpecials.add(cell);
			}
		}
		else{
			matchedCells.add(cell);
		}
	}

	/**
	 * Resolves a user swap that combines specials. The pair is tested in this order: star with
	 * plain, star with star, star with bomb, star with horizontal, star with vertical, bomb with
	 * bomb, two lines, bomb with vertical, bomb with horizontal. Each branch adds its effect
	 * before resetting specials, because addMatchParticleEffect picks the effect from the specials
	 * held at that moment. Specials left on matched cells fire later in processSpecialCellMatches.
	 */
	private void processSpecialSpecialMatch(){
		Cell specialCell1 = userSwapCell;
		Cell specialCell2 = userSwapCell2;

		// userSwapCell is the dragged cell; after the swap it sits on the index of the neighbour
		// it was dragged to.
		Matchable specialMatchable1 = specialCell1.getMatchable();
		Matchable specialMatchable2 = specialCell2.getMatchable();

		if((specialMatchable1.hasSpecial(Matchable.Special.star) && specialMatchable2.hasSpecial(Matchable.Special.none))
				|| (specialMatchable2.hasSpecial(Matchable.Special.star) && specialMatchable1.hasSpecial(Matchable.Special.none))){

			// the star takes the type of the swapped matchable
			if(specialMatchable1.hasSpecial(Matchable.Special.star)){
				// The star takes the plain cell's type and both cells are matched. The star branch
				// of processSpecialCellMatches then clears every cell of that type.
				specialMatchable1.setType(specialMatchable2.getType(), false);
			}
			else{
				specialMatchable2.setType(specialMatchable1.getType(), false);
			}

			matchedCells.add(specialCell1);
			matchedCells.add(specialCell2);
		}
		else if(specialMatchable1.hasSpecial(Matchable.Special.star) && specialMatchable2.hasSpecial(Matchable.Special.star)){

			// add particle effect
			addMatchParticleEffect(specialMatchable1, specialMatchable2);

			// reset matches specials to none
			specialMatchable1.setSpecial(Matchable.Special.none);
			specialMatchable2.setSpecial(Matchable.Special.none);

			// Star with star: both specials are dropped, and each swapped cell scores four times
			// SPECIAL_SCORE. Every active cell, and every blocking cell topped by wire or
			// wireMetal, that has a real non-blocker type is cleared.
			specialCell1.addScore(Matchable.SPECIAL_SCORE * 4);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 4);

			// only release cells holding certain obstacles
			// match all cells that were considered in direct matches
			for(int y = 0; y < rows; ++y){
				for(int x = 0; x < columns; ++x){
					Cell cell = getCell(x, y);

					if(cell.hasState(Cell.State.active)
							|| (cell.hasState(Cell.State.blocking) && (cell.getAbove().peek().getType().equals(ObstacleInterface.Type.wire)
							|| cell.getAbove().peek().getType().equals(ObstacleInterface.Type.wireMetal)))){
						if(!cell.getMatchable().hasType(null) && !cell.getMatchable().hasType(Matchable.Type.blocker)){
							matchedCells.add(cell);
						}
					}
				}
			}
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.star) && specialMatchable2.hasSpecial(Matchable.Special.bomb))
				|| (specialMatchable2.hasSpecial(Matchable.Special.star) && specialMatchable1.hasSpecial(Matchable.Special.bomb))){
			// The star is briefly made a bomb so that the bomb-with-bomb effect plays, and a 5 by
			// 5 blast centred on userSwapCell follows. Afterwards the star special ends on the
			// matchable in userSwapCell and the other matchable becomes plain. The original star
			// matchable takes the bomb's type, so both share it. Both cells are matched, so every
			// cell of that type is then cleared as well.
			Matchable starMatchable;
			Matchable bombMatchable;
			if(specialMatchable1.hasSpecial(Matchable.Special.star)){
				starMatchable = specialMatchable1;
				bombMatchable = specialMatchable2;
			}
			else{
				starMatchable = specialMatchable2;
				bombMatchable = specialMatchable1;
			}

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			starMatchable.setSpecial(Matchable.Special.bomb);

			addMatchParticleEffect(specialMatchable1, specialMatchable2, false);
			processBombBombMatch(userSwapCell.getIndexX(), userSwapCell.getIndexY());

			if(userSwapCell.getMatchable().equals(bombMatchable)){
				starMatchable.setSpecial(Matchable.Special.none);
				bombMatchable.setSpecial(Matchable.Special.star);
			}
			else{
				bombMatchable.setSpecial(Matchable.Special.none);
				starMatchable.setSpecial(Matchable.Special.star);
			}

			// the star matchable takes the type of the other matchable
			starMatchable.setType(bombMatchable.getType(), false);

			matchedCells.add(userSwapCell2);
			matchedCells.add(userSwapCell);
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.star) && specialMatchable2.hasSpecial(Matchable.Special.horizontal))
				|| (specialMatchable2.hasSpecial(Matchable.Special.star) && specialMatchable1.hasSpecial(Matchable.Special.horizontal))){
			// Same pattern as star with bomb. The star is made a bomb so the horizontal-with-bomb
			// effect plays, and processBombHorizontalMatch clears three rows centred on
			// userSwapCell. The star then settles on userSwapCell, and both matchables share the
			// line special's type.
			Matchable starMatchable;
			Matchable horizontalMatchable;
			if(specialMatchable1.hasSpecial(Matchable.Special.star)){
				starMatchable = specialMatchable1;
				horizontalMatchable = specialMatchable2;
			}
			else{
				starMatchable = specialMatchable2;
				horizontalMatchable = specialMatchable1;
			}

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			starMatchable.setSpecial(Matchable.Special.bomb);

			addMatchParticleEffect(specialMatchable1, specialMatchable2, false);
			processBombHorizontalMatch(userSwapCell.getIndexX(), userSwapCell.getIndexY() - 1);

			if(userSwapCell.getMatchable().equals(horizontalMatchable)){
				starMatchable.setSpecial(Matchable.Special.none);
				horizontalMatchable.setSpecial(Matchable.Special.star);
			}
			else{
				horizontalMatchable.setSpecial(Matchable.Special.none);
				starMatchable.setSpecial(Matchable.Special.star);
			}

			// the star matchable takes the type of the other matchable
			starMatchable.setType(horizontalMatchable.getType(), false);

			matchedCells.add(userSwapCell);
			matchedCells.add(userSwapCell2);
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.star) && specialMatchable2.hasSpecial(Matchable.Special.vertical))
				|| (specialMatchable2.hasSpecial(Matchable.Special.star) && specialMatchable1.hasSpecial(Matchable.Special.vertical))){
			// Same pattern with three columns centred on userSwapCell; both matchables end with
			// the vertical special's type.
			Matchable starMatchable;
			Matchable verticalMatchable;
			if(specialMatchable1.hasSpecial(Matchable.Special.star)){
				starMatchable = specialMatchable1;
				verticalMatchable = specialMatchable2;
			}
			else{
				starMatchable = specialMatchable2;
				verticalMatchable = specialMatchable1;
			}

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);
			starMatchable.setSpecial(Matchable.Special.bomb);

			addMatchParticleEffect(specialMatchable1, specialMatchable2, false);
			processBombVerticalMatch(userSwapCell.getIndexX() - 1, userSwapCell.getIndexY());

			if(userSwapCell.getMatchable().equals(verticalMatchable)){
				starMatchable.setSpecial(Matchable.Special.none);
				verticalMatchable.setSpecial(Matchable.Special.star);
			}
			else{
				verticalMatchable.setSpecial(Matchable.Special.none);
				starMatchable.setSpecial(Matchable.Special.star);
			}

			// the star matchable takes the type of the other matchable
			starMatchable.setType(verticalMatchable.getType(), false);

			matchedCells.add(userSwapCell);
			matchedCells.add(userSwapCell2);
		}
		else if(specialMatchable1.hasSpecial(Matchable.Special.bomb) && specialMatchable2.hasSpecial(Matchable.Special.bomb)){

			// add particle effect
			addMatchParticleEffect(specialMatchable1, specialMatchable2);

			// reset matches specials to none
			specialMatchable1.setSpecial(Matchable.Special.none);
			specialMatchable2.setSpecial(Matchable.Special.none);

			// The 5 by 5 blast around userSwapCell also covers the other swapped cell, one step
			// away, so neither cell needs to be added to matchedCells directly.
			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			// match the cells in the blast area
			processBombBombMatch(userSwapCell.getIndexX(), userSwapCell.getIndexY());
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.vertical) || specialMatchable1.hasSpecial(Matchable.Special.horizontal))
				&& (specialMatchable2.hasSpecial(Matchable.Special.vertical) || specialMatchable2.hasSpecial(Matchable.Special.horizontal))){

			// add particle effect
			addMatchParticleEffect(specialMatchable1, specialMatchable2);

			// reset matches specials to none
			specialMatchable1.setSpecial(Matchable.Special.none);
			specialMatchable2.setSpecial(Matchable.Special.none);

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			// match the column and the row of the swapped cell, each direction stops at a blocker
			int x = userSwapCell.getIndexX();
			// Clears the whole row and column through userSwapCell. Each of the four walks goes
			// outward and stops at a blocker matchable that has no obstacle above it. The downward
			// and leftward walks start one step away; the upward and rightward walks start at the
			// cell itself.
			int y = userSwapCell.getIndexY();

			for(int j = 0; y - j - 1 >= 0; ++j){
				Cell processCell = getCell(x, y - j - 1);
				Matchable matchable = processCell.getMatchable();

				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}

			for(int j = 0; y + j <= rows - 1; ++j){
				Cell processCell = getCell(x, y + j);
				Matchable matchable = processCell.getMatchable();

				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}

			for(int j = 0; x - j - 1 >= 0; ++j){
				Cell processCell = getCell(x - j - 1, y);
				Matchable matchable = processCell.getMatchable();

				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}

			for(int j = 0; x + j <= columns - 1; ++j){
				Cell processCell = getCell(x + j, y);
				Matchable matchable = processCell.getMatchable();

				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.bomb) && specialMatchable2.hasSpecial(Matchable.Special.vertical))
				|| (specialMatchable2.hasSpecial(Matchable.Special.bomb) && specialMatchable1.hasSpecial(Matchable.Special.vertical))){

			// add particle effect
			addMatchParticleEffect(specialMatchable1, specialMatchable2);

			// reset matches specials to none
			specialMatchable1.setSpecial(Matchable.Special.none);
			specialMatchable2.setSpecial(Matchable.Special.none);

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			// Bomb with vertical line: three columns, x - 1 to x + 1 around userSwapCell, are
			// cleared from end to end.
			processBombVerticalMatch(userSwapCell.getIndexX() - 1, userSwapCell.getIndexY());
		}
		else if((specialMatchable1.hasSpecial(Matchable.Special.bomb) && specialMatchable2.hasSpecial(Matchable.Special.horizontal))
				|| (specialMatchable2.hasSpecial(Matchable.Special.bomb) && specialMatchable1.hasSpecial(Matchable.Special.horizontal))){

			// add particle effect
			addMatchParticleEffect(specialMatchable1, specialMatchable2);

			// reset matches specials to none
			specialMatchable1.setSpecial(Matchable.Special.none);
			specialMatchable2.setSpecial(Matchable.Special.none);

			specialCell1.addScore(Matchable.SPECIAL_SCORE * 2);
			specialCell2.addScore(Matchable.SPECIAL_SCORE * 2);

			// Bomb with horizontal line: three rows, y - 1 to y + 1 around userSwapCell, are
			// cleared from end to end.
			processBombHorizontalMatch(userSwapCell.getIndexX(), userSwapCell.getIndexY() - 1);
		}
	}

	// called for each cell to determine match and set
    private void processCellForMatch(Cell cell){
        // Gathers the shape through one cell. The distances hold equal-type counts to the left,
        // right, up and down. The horizontal run wins when both axes qualify; the crossing line of
        // an L, T or plus is then found from that run's cells. The local set shadows the field of
        // the same name, and the field is written only once the shape is complete.
        IntArray rowDistances = getMatchableTypeMatches(cell);
        if(isMatchableTypeMatch(rowDistances)){

            // set matched cell
            ObjectSet<Cell> matchedCells = new ObjectSet<>();
            matchedCells.add(cell);

            // add horizontal line
            if(rowDistances.get(0) + rowDistances.get(1) >= 2){
                // Example: two equal cells to the left and one to the right give distances 2 and
                // 1, a run of four, so those three neighbours are added.
                for(int i = 0; i < rowDistances.get(0); ++i){
                    // add left cells
                    Cell leftCell = getCell(cell.getIndexX() - i - 1, cell.getIndexY());
                    if(!this.matchedCells.contains(leftCell)){
						matchedCells.add(leftCell);
                    }
                }
                for(int i = 0; i < rowDistances.get(1); ++i){
                    // add right cells
                    Cell rightCell = getCell(cell.getIndexX() + i + 1, cell.getIndexY());
                    if(!this.matchedCells.contains(rightCell)){
						matchedCells.add(rightCell);
                    }
                }

				// The starting cell is in the set too, so a cell at the crossing of both lines
				// brings the vertical line in here. The break ends iteration right after the set
				// has changed.
				for(Cell horizontalCell : matchedCells){

					// if part of a crossing vertical line
					IntArray columnDistances = getVerticalMatchableTypeMatches(horizontalCell);

					// add the first crossing line only
					if(columnDistances.get(0) + columnDistances.get(1) >= 2){
						for(int i = 0; i < columnDistances.get(0); ++i){
							// add upTo cells
							Cell upCell = getCell(horizontalCell.getIndexX(), horizontalCell.getIndexY() + i + 1);
							if(!this.matchedCells.contains(upCell)){
								matchedCells.add(upCell);
							}
						}
						for(int i = 0; i < columnDistances.get(1); ++i){
							// add downTo cells
							Cell downCell = getCell(horizontalCell.getIndexX(), horizontalCell.getIndexY() - i - 1);
							if(!this.matchedCells.contains(downCell)){
								matchedCells.add(downCell);
							}
						}
						break;
					}
				}
            }
            // add vertical line
            else if(rowDistances.get(2) + rowDistances.get(3) >= 2){
                // Reached only when the horizontal run is shorter than three, so the crossing
                // check below looks for a horizontal line through one of the column's cells.
                for(int i = 0; i < rowDistances.get(2); ++i){
                    // add upTo cells
                    Cell upCell = getCell(cell.getIndexX(), cell.getIndexY() + i + 1);
                    if(!this.matchedCells.contains(upCell)){
						matchedCells.add(upCell);
                    }
                }
                for(int i = 0; i < rowDistances.get(3); ++i){
                    // add downTo cells
                    Cell downCell = getCell(cell.getIndexX(), cell.getIndexY() - i - 1);
                    if(!this.matchedCells.contains(downCell)){
						matchedCells.add(downCell);
                    }
                }

				for(Cell verticalCell : matchedCells){

					// if part of a crossing horizontal line
					IntArray crossingRowDistances = getHorizontalMatchableTypeMatches(verticalCell);

					// add the first crossing line only
					if(crossingRowDistances.get(0) + crossingRowDistances.get(1) >= 2){
						for(int i = 0; i < crossingRowDistances.get(0); ++i){
							// add left cells
							Cell leftCell = getCell(verticalCell.getIndexX() - i - 1, verticalCell.getIndexY());
							if(!this.matchedCells.contains(leftCell)){
								matchedCells.add(leftCell);
							}
						}
						for(int i = 0; i < crossingRowDistances.get(1); ++i){
							// add right cells
							Cell rightCell = getCell(verticalCell.getIndexX() + i + 1, verticalCell.getIndexY());
							if(!this.matchedCells.contains(rightCell)){
								matchedCells.add(rightCell);
							}
						}
						break;
					}
				}
            }

            // The whole shape merges at once, so the scan in processGridMatches skips its other
            // cells.
            this.matchedCells.addAll(matchedCells);
        }
    }

	/**
	 * Fires every special among the matched cells, including specials hit along the way. A
	 * worklist starts as a copy of matchedCells. Each cell taken from it fires its special, and
	 * any hit cell that holds a special joins the list, so chains run until nothing new is hit.
	 * Cells already in matchedCells are not hit again. Every non-blocking, typed worklist cell
	 * also gets a match effect.
	 */
	private void processSpecialCellMatches(){

		// matched cells may grow in size
		ObjectSet<Cell> tempMatchedCells = new ObjectSet<>(matchedCells);

		while(tempMatchedCells.size > 0){
			Cell cell = tempMatchedCells.first();
			tempMatchedCells.remove(cell);

			// Blocking, untyped and blocker cells fire nothing and get no effect.
			if((cell.hasState(Cell.State.blocking))
					|| cell.getMatchable().hasType(null)
					|| cell.getMatchable().hasType(Matchable.Type.blocker)){
				continue;
			}

			Matchable matchable = cell.getMatchable();

			// A vertical special clears its column, stopping in each direction at a blocker
			// matchable with no obstacle above it. The upward walk starts at the cell itself,
			// which is already matched and is therefore skipped.
			if(matchable.hasSpecial(Matchable.Special.vertical)){
				int y = cell.getIndexY();
				int x = cell.getIndexX();

				for(int j = 0; y - j - 1 >= 0; ++j){
					Cell processCell = getCell(x, y - j - 1);
					Matchable processMatchable = processCell.getMatchable();
					if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if((processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)) && !matchedCells.contains(processCell)){
						// A hit cell that holds a special is queued so its own special fires later
						// in this loop.
						if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
							tempMatchedCells.add(processCell);
						}
						processCellMatchedBySpecial(processCell);
					}
				}

				for(int j = 0; y + j <= rows - 1; ++j){
					Cell processCell = getCell(x, y + j);
					Matchable processMatchable = processCell.getMatchable();
					if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if((processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)) && !matchedCells.contains(processCell)){
						if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
							tempMatchedCells.add(processCell);
						}
						processCellMatchedBySpecial(processCell);
					}
				}

				verticalHorizontalMatch = true;
			}
			else if(matchable.hasSpecial(Matchable.Special.horizontal)){
				int y = cell.getIndexY();
				int x = cell.getIndexX();

				for(int j = 0; x - j - 1 >= 0; ++j){
					Cell processCell = getCell(x - j - 1, y);
					Matchable processMatchable = processCell.getMatchable();
					if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if((processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)) && !matchedCells.contains(processCell)){
						if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
							tempMatchedCells.add(processCell);
						}
						processCellMatchedBySpecial(processCell);
					}
				}

				for(int j = 0; x + j <= columns - 1; ++j){
					Cell processCell = getCell(x + j, y);
					Matchable processMatchable = processCell.getMatchable();
					if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if((processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)) && !matchedCells.contains(processCell)){
						if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
							tempMatchedCells.add(processCell);
						}
						processCellMatchedBySpecial(processCell);
					}
				}

				verticalHorizontalMatch = true;
			}
			else if(matchable.hasSpecial(Matchable.Special.bomb)){
				// A bomb covers the 3 by 3 square centred on it. Off-grid cells and bare blocker
				// matchables are skipped one at a time without ending the sweep.
				int oX = cell.getIndexX() - 1;
				int oY = cell.getIndexY() - 1;

				for(int i = 0; i < 3; ++i){
					for(int j = 0; j < 3; ++j){
						int x = oX + i;
						int y = oY + j;

						if(!cellExists(x, y)){
							continue;
						}

						Cell processCell = getCell(x, y);
						Matchable processMatchable = processCell.getMatchable();
						if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
							continue;
						}
						if((processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)) && !matchedCells.contains(processCell)){
							if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
								tempMatchedCells.add(processCell);
							}
							processCellMatchedBySpecial(processCell);
						}
					}
				}

				bombMatch = true;
			}
			else if(matchable.hasSpecial(Matchable.Special.star)){
				// A star clears every active cell, and every blocking cell topped by wire or
				// wireMetal, whose type equals the star's, except other stars. The star uses the
				// type it holds now, such as a type copied from a plain cell in a star swap.
				Matchable.Type typeMatched = matchable.getType();

				for(int y = 0; y < rows; ++y){
					for(int x = 0; x < columns; ++x){
						Cell processCell = getCell(x, y);

						if(!processCell.hasState(Cell.State.active) && !(processCell.hasState(Cell.State.blocking)
								&& (processCell.getAbove().peek().getType().equals(ObstacleInterface.Type.wire)
								|| processCell.getAbove().peek().getType().equals(ObstacleInterface.Type.wireMetal)))){

							continue;
						}
						if(matchedCells.contains(processCell)){
							continue;
						}

						Matchable processMatchable = processCell.getMatchable();
						if(processMatchable.hasType(typeMatched) && !processMatchable.hasSpecial(Matchable.Special.star)){
							processCellMatchedBySpecial(processCell);
							if(!processCell.getMatchable().hasSpecial(Matchable.Special.none) && !tempMatchedCells.contains(processCell)){
								tempMatchedCells.add(processCell);
							}
						}
					}
				}

				starMatch = true;
			}

			// Every worklist cell that gets this far receives an effect tinted with its type
			// colour, plain cells included.
			addMatchParticleEffect(matchable, null);
		}
	}

	/**
	 * Clears the 5 by 5 square centred on (x, y) as four 3 by 3 quarters that share the centre row
	 * and column. Each quarter walks its diagonal two steps outward and fans along both axes from
	 * each diagonal cell. A bare blocker matchable on a diagonal ends that quarter; one on a fan
	 * ends only that fan.
	 */
	private void processBombBombMatch(int x, int y){
		// each quarter walks along its diagonal and spreads out to both sides of it

		// lower right quarter
		for(int j = 0, k = 0; j >= -2; --j, ++k){
			// Lower-right trace: the diagonal (x, y), (x+1, y-1), (x+2, y-2) fans down to (x,
			// y-1), (x, y-2), (x+1, y-2) and right to (x+1, y), (x+2, y), (x+2, y-1), which makes
			// nine cells.
			int diagonalX = x + k;
			int diagonalY = y + j;
			if(cellExists(diagonalX, diagonalY)){
				Cell processCell = getCell(diagonalX, diagonalY);
				Matchable matchable = processCell.getMatchable();
				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
			for(int l = 1; l <= j + 2; ++l){
				if(cellExists(diagonalX, diagonalY - l)){
					Cell processCell = getCell(diagonalX, diagonalY - l);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
			for(int l = 1; l <= 2 - k; ++l){
				if(cellExists(diagonalX + l, diagonalY)){
					Cell processCell = getCell(diagonalX + l, diagonalY);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
		}

		// lower left quarter
		for(int j = 0, k = 0; j >= -2; --j, --k){
			int diagonalX = x + k;
			int diagonalY = y + j;
			if(cellExists(diagonalX, diagonalY)){
				Cell processCell = getCell(diagonalX, diagonalY);
				Matchable matchable = processCell.getMatchable();
				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
			for(int l = 1; l <= j + 2; ++l){
				if(cellExists(diagonalX, diagonalY - l)){
					Cell processCell = getCell(diagonalX, diagonalY - l);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
			for(int l = 1; l <= k + 2; ++l){
				if(cellExists(diagonalX - l, diagonalY)){
					Cell processCell = getCell(diagonalX - l, diagonalY);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
		}

		// upper left quarter
		for(int j = 0, k = 0; j <= 2; ++j, --k){
			int diagonalX = x + k;
			int diagonalY = y + j;
			if(cellExists(diagonalX, diagonalY)){
				Cell processCell = getCell(diagonalX, diagonalY);
				Matchable matchable = processCell.getMatchable();
				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
			for(int l = 1; l <= 2 - j; ++l){
				if(cellExists(diagonalX, diagonalY + l)){
					Cell processCell = getCell(diagonalX, diagonalY + l);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
			for(int l = 1; l <= k + 2; ++l){
				if(cellExists(diagonalX - l, diagonalY)){
					Cell processCell = getCell(diagonalX - l, diagonalY);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
		}

		// upper right quarter
		for(int j = 0, k = 0; j <= 2; ++j, ++k){
			int diagonalX = x + k;
			int diagonalY = y + j;
			if(cellExists(diagonalX, diagonalY)){
				Cell processCell = getCell(diagonalX, diagonalY);
				Matchable matchable = processCell.getMatchable();
				if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					// In this last quarter a blocker on the diagonal returns from the method,
					// which ends the quarter just as break does in the others.
					return;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
			for(int l = 1; l <= 2 - j; ++l){
				if(cellExists(diagonalX, diagonalY + l)){
					Cell processCell = getCell(diagonalX, diagonalY + l);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
			for(int l = 1; l <= 2 - k; ++l){
				if(cellExists(diagonalX + l, diagonalY)){
					Cell processCell = getCell(diagonalX + l, diagonalY);
					Matchable matchable = processCell.getMatchable();
					if(matchable != null && matchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
						break;
					}
					if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
						processCellMatchedBySpecial(processCell);
					}
				}
			}
		}
	}

	/**
	 * Clears rows y to y + 2; callers pass y - 1 to centre them on a cell. Each row is walked left
	 * from x - 1 and right from x, stopping at a blocker matchable with no obstacle above it. Rows
	 * off the grid are skipped.
	 */
	private void processBombHorizontalMatch(int x, int y){
		for(int k = 0; k < 3; ++k){
			if(y + k < 0 || y + k >= rows){
				continue;
			}
			for(int j = x - 1; j >= 0; --j){
				Cell processCell = getCell(j, y + k);
				Matchable processMatchable = processCell.getMatchable();
				if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}

			for(int j = x; j < columns; ++j){
				Cell processCell = getCell(j, y + k);
				Matchable processMatchable = processCell.getMatchable();
				if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
		}
	}

	/**
	 * Works like processBombHorizontalMatch for columns x to x + 2, walking down from y - 1 and up
	 * from y. Columns off the grid are skipped.
	 */
	private void processBombVerticalMatch(int x, int y){
		for(int k = 0; k < 3; ++k){
			if(x + k < 0 || x + k >= columns){
				continue;
			}

			for(int j = y - 1; j >= 0; --j){
				Cell processCell = getCell(x + k, j);
				Matchable processMatchable = processCell.getMatchable();
				if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}

			}

			for(int j = y; j < rows; ++j){
				Cell processCell = getCell(x + k, j);
				Matchable processMatchable = processCell.getMatchable();
				if(processMatchable != null && processMatchable.hasType(Matchable.Type.blocker) && processCell.getAbove() == null){
					break;
				}
				if(processCell.hasState(Cell.State.active) || processCell.hasState(Cell.State.blocking)){
					processCellMatchedBySpecial(processCell);
				}
			}
		}
	}

	/**
	 * Turns large shapes among the matched cells into new specials. For each unseen matched cell
	 * the shape is measured again, counting only cells not already used for a special. A line of
	 * five or more makes a star. A horizontal four without a crossing makes a vertical special,
	 * and a vertical four a horizontal one. Crossing lines of three or more make a bomb. The
	 * special goes on the dragged cell if it is in the shape, else on its swap partner, else on
	 * the scanned cell.
	 */
	private void setCellsAsSpecials(){
		ObjectSet<Cell> cellsProcessed = new ObjectSet<>();
		// run through the iterator and set specials
		for(Cell foundCell : matchedCells){
			if(foundCell == null){
				continue;
			}
			if(cellsProcessed.contains(foundCell)){
				continue;
			}
			IntArray distances = getMatchableTypeMatches(foundCell);
			ObjectSet<Cell> groupCells = new ObjectSet<>();
			// A cell with no run through it, such as one cleared by a special, makes nothing.
			if(!isMatchableTypeMatch(distances)){
				cellsProcessed.addAll(groupCells);
				continue;
			}

			// only cells not yet used for a special are counted
			int rowLength = 1;
			// Both lengths start at 1 for the scanned cell, and a crossing line adds only its
			// cells beyond the crossing. An L of three across and three up gives rowLength 3 and
			// columnLength 1 + 2 = 3, a bomb; a straight four gives 4 and 1, a vertical special.
			int columnLength = 1;

			groupCells.add(foundCell);

			if(distances.get(0) + distances.get(1) >= 2){
				for(int i = 0; i < distances.get(0); ++i){
					Cell leftCell = getCell(foundCell.getIndexX() - i - 1, foundCell.getIndexY());
					if(!cellsUsedForSpecials.contains(leftCell)){
						groupCells.add(leftCell);
						++rowLength;
					}
				}
				for(int i = 0; i < distances.get(1); ++i){
					Cell rightCell = getCell(foundCell.getIndexX() + i + 1, foundCell.getIndexY());
					if(!cellsUsedForSpecials.contains(rightCell)){
						groupCells.add(rightCell);
						++rowLength;
					}
				}

				// Only the first cell here that also heads a vertical run of three adds its
				// column. The break also stops iterating groupCells right after it was changed.
				for(Cell horizontalCell : groupCells){

					// if part of a crossing vertical line
					IntArray columnDistances = getVerticalMatchableTypeMatches(horizontalCell);

					// add the first crossing line only
					if(columnDistances.get(0) + columnDistances.get(1) >= 2){
						for(int i = 0; i < columnDistances.get(0); ++i){
							// add upTo cells
							Cell upCell = getCell(horizontalCell.getIndexX(), horizontalCell.getIndexY() + i + 1);
							if(!cellsUsedForSpecials.contains(upCell)){
								groupCells.add(upCell);
								++columnLength;
							}
						}
						for(int i = 0; i < columnDistances.get(1); ++i){
							// add downTo cells
							Cell downCell = getCell(horizontalCell.getIndexX(), horizontalCell.getIndexY() - i - 1);
							if(!cellsUsedForSpecials.contains(downCell)){
								groupCells.add(downCell);
								++columnLength;
							}
						}
						break;
					}
				}
			}
			else if(distances.get(2) + distances.get(3) >= 2){
				for(int i = 0; i < distances.get(2); ++i){
					// add upTo cells
					Cell upCell = getCell(foundCell.getIndexX(), foundCell.getIndexY() + i + 1);
					if(!cellsUsedForSpecials.contains(upCell)){
						groupCells.add(upCell);
						++columnLength;
					}
				}
				for(int i = 0; i < distances.get(3); ++i){
					// add downTo cells
					Cell downCell = getCell(foundCell.getIndexX(), foundCell.getIndexY() - i - 1);
					if(!cellsUsedForSpecials.contains(downCell)){
						groupCells.add(downCell);
						++columnLength;
					}
				}

				for(Cell verticalCell : groupCells){

					// if part of a crossing horizontal line
					IntArray crossingRowDistances = getHorizontalMatchableTypeMatches(verticalCell);

					// add the first crossing line only
					if(crossingRowDistances.get(0) + crossingRowDistances.get(1) >= 2){
						for(int i = 0; i < crossingRowDistances.get(0); ++i){
							// add left cells
							Cell leftCell = getCell(verticalCell.getIndexX() - i - 1, verticalCell.getIndexY());
							if(!cellsUsedForSpecials.contains(leftCell)){
								groupCells.add(leftCell);
								++rowLength;
							}
						}
						for(int i = 0; i < crossingRowDistances.get(1); ++i){
							// add right cells
							Cell rightCell = getCell(verticalCell.getIndexX() + i + 1, verticalCell.getIndexY());
							if(!cellsUsedForSpecials.contains(rightCell)){
								groupCells.add(rightCell);
								++rowLength;
							}
						}
						break;
					}
				}
			}

			// special matchables
			boolean addSpecialToMatchables = false;
			// The checks run in this order, so five in a line with a crossing still makes a star,
			// not a bomb.
			if(rowLength >= 5 || columnLength >= 5){
				Cell cell = foundCell;
				if(userSwapCell != null && groupCells.contains(userSwapCell)){
					cell = userSwapCell;
				}
				else if(userSwapCell2 != null && groupCells.contains(userSwapCell2)){
					cell = userSwapCell2;
				}

				cell.getMatchable().setSpecial(Matchable.Special.star);

				// replace with specialCell
				matchedCells.remove(cell);
				addSpecialToMatchables = true;
			}
			else if(rowLength == 4 && columnLength < 2){
				Cell cell = foundCell;
				if(userSwapCell != null && groupCells.contains(userSwapCell)){
					cell = userSwapCell;
				}
				else if(userSwapCell2 != null && groupCells.contains(userSwapCell2)){
					cell = userSwapCell2;
				}

				cell.getMatchable().setSpecial(Matchable.Special.vertical);

				// replace with specialCell
				matchedCells.remove(cell);
				addSpecialToMatchables = true;
			}
			else if(columnLength == 4 && rowLength < 2){
				Cell cell = foundCell;
				if(userSwapCell != null && groupCells.contains(userSwapCell)){
					cell = userSwapCell;
				}
				else if(userSwapCell2 != null && groupCells.contains(userSwapCell2)){
					cell = userSwapCell2;
				}

				cell.getMatchable().setSpecial(Matchable.Special.horizontal);

				// replace with specialCell
				matchedCells.remove(cell);
				addSpecialToMatchables = true;
			}
			else if(rowLength >= 3 && columnLength >= 3){
				Cell cell = foundCell;
				if(userSwapCell != null && groupCells.contains(userSwapCell)){
					cell = userSwapCell;
				}
				else if(userSwapCell2 != null && groupCells.contains(userSwapCell2)){
					cell = userSwapCell2;
				}

				cell.getMatchable().setSpecial(Matchable.Special.bomb);

				// replace with specialCell
				matchedCells.remove(cell);
				addSpecialToMatchables = true;
			}

			// Only shapes that made a special mark their cells as used, but every measured cell is
			// marked as processed, so each shape is measured once.
			if(addSpecialToMatchables){
				cellsUsedForSpecials.addAll(groupCells);
			}

			cellsProcessed.addAll(groupCells);
		}
	}

	/**
	 * Schedules processAsMatched for every cell in matchedCells after initialMatchDelay, then
	 * hands scores to the level. The iterator is taken now but walked in the task. The task must
	 * therefore run before matchedCells changes; processGridMatches clears it in a task due 0.05 s
	 * later.
	 */
	private void processMatchedCells(){
		final float initialDelay = initialMatchDelay;
		final Iterator<Cell> iterator = matchedCells.iterator();

		Timer.Task task = new Timer.Task() {

			@Override
			public void run() {
				while(iterator.hasNext()){
					Cell cell = iterator.next();
					cell.processAsMatched();
				}
				// Scores are gathered from every cell in the grid, so any cell whose score rose
				// during this pass shows a label.
				for(int x = 0; x < columns; ++x){
					for(int y = 0; y < rows; ++y){
						addScore(getCell(x, y));
					}
				}
			}
		};
		Timer.schedule(task, initialDelay);
	}

	/**
	 * Refills the board and returns how long the refill animations take. Empty cells first become
	 * matched. While any matched cell remains, each one starts a Path. Each kept path moves its
	 * matched cell to the path's end by swapping it with each active cell on the way, so those
	 * cells move one place toward the start. Matched source cells then return as active cells that
	 * slide in from their from direction.
	 */
	private float handleMatchedCells(){
		// first set empty cells
		for(int x = 0; x < columns; ++x){
			// Cells left empty by a blocked path in an earlier call are made matched here, so this
			// refill tries to fill them again.
			for(int y = 0; y < rows; ++y){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.empty)){
					cell.setState(Cell.State.matched);
				}
			}
		}

		// while matched cells exist
		ObjectMap<String, Array<Cell>> sameCellsInColumn = new ObjectMap<>();
		while(matchedCellsExistInGrid()){
			// find all matches and put into array
			Array<Path> matchedCellsAsPaths = new Array<>();
			for(int x = 0; x < columns; ++x){
				for(int y = 0; y < rows; ++y){
					Cell cell = getCell(x, y);
					if(cell.hasState(Cell.State.matched)){
						matchedCellsAsPaths.add(new Path(cell));
					}
				}
			}
			// sort the paths
			matchedCellsAsPaths.sort(new Path.Comparator());

			// filter the paths
			Array<Path> keptPaths = Path.Filter.removeLeastInitialGiveToPaths(matchedCellsAsPaths);

			Path processPath;
			// run through each kept path and move its cells along it
			for(int i = 0; i < keptPaths.size; ++i){
				processPath = keptPaths.get(i);
				Array<Vector2> path = processPath.getVectorPath();

				// treat cell as the source cell
				Cell topCell = getCell(path.first());
				topCell.setLastTravelledPath(processPath);

				// Inactive cells on the path are stepped over, so the next swap moves that active
				// cell more than one index.
				for(int j = 1; j < path.size; ++j){
					Cell bottomCell = getCell(path.get(j));

					if(!bottomCell.hasState(Cell.State.active)){
						continue;
					}

					Vector2 bottomCellIndex = new Vector2(bottomCell.getIndex());

					swapCells(topCell, bottomCell);

					// form new actions
					Vector2 difference = bottomCellIndex.sub(bottomCell.getIndex());

					// cells jumping more than one index shrink away and reappear, others move normally
					if(Math.abs(difference.x) > 1 || Math.abs(difference.y) > 1){
						// A move of more than one index, across skipped cells, shrinks and spins
						// the cell out, jumps it, then grows it back in, instead of sliding it.
						bottomCell.appendAction(
								Actions.sequence(
										Actions.parallel(
												Actions.scaleTo(0, 0, Matchable.MOVE_ANIMATION_TIME / 2),
												Actions.rotateBy(360, Matchable.MOVE_ANIMATION_TIME / 2, Matchable.MAIN_INTERPOLATION)
										),
										Actions.moveTo(bottomCell.getXFromIndexX(), bottomCell.getYFromIndexY()),
										Actions.parallel(
												Actions.scaleTo(1, 1, Matchable.MOVE_ANIMATION_TIME / 2),
												Actions.rotateBy(-360, Matchable.MOVE_ANIMATION_TIME / 2, Matchable.MAIN_INTERPOLATION)
										)
								));
					}
					else{
						bottomCell.appendAction(Actions.moveTo(bottomCell.getXFromIndexX(), bottomCell.getYFromIndexY(), Matchable.MOVE_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));
					}

				}

				// set the end of the path as empty if blocked
				if(processPath.isBlocked()){
					// The cell at the end of a blocked path is marked empty, and the next call of
					// this method treats it as matched again.
					Cell emptyCell = getCell(path.peek());
					emptyCell.processAsEmpty();
				}
			}

			// run through matchedCells and add arrays for each source
			Cell topCell = getMatchedSourceCell();
			// Each matched source cell is refilled. Refills are grouped by the cell's toString
			// key, and the n-th refill in a group starts n cells away in its from direction with n
			// slides prepended, so refills from one source arrive in a line. Example: the third
			// refill fed from one index higher starts three cell heights up and slides down three
			// times.
			while(topCell != null){
				topCell.setPosFromIndex();

				Array<Cell> sameCells;
				String indexString = topCell.toString();
				if(sameCellsInColumn.containsKey(indexString)){
					sameCells = sameCellsInColumn.get(indexString);
					sameCells.add(topCell);
				}
				else{
					sameCells = new Array<>(new Cell[]{topCell});
					sameCellsInColumn.put(indexString, sameCells);
				}

				Vector2 from = new Vector2(topCell.getFrom()).sub(topCell.getIndexX(), topCell.getIndexY());
				for(int i = 0; i < sameCells.size; ++i){
					if(from.x == -1){
						topCell.prependAction(Actions.moveBy(Cell.WIDTH, 0, Matchable.MOVE_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));
						topCell.moveBy(Cell.WIDTH * -1, 0);
					}
					else if(from.x == 1){
						topCell.prependAction(Actions.moveBy(Cell.WIDTH * -1, 0, Matchable.MOVE_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));
						topCell.moveBy(Cell.WIDTH, 0);
					}
					else if(from.y == -1){
						topCell.prependAction(Actions.moveBy(0, Cell.HEIGHT, Matchable.MOVE_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));
						topCell.moveBy(0, Cell.HEIGHT * -1);
					}
					else if(from.y == 1){
						topCell.prependAction(Actions.moveBy(0, Cell.HEIGHT * -1, Matchable.MOVE_ANIMATION_TIME, Matchable.MAIN_INTERPOLATION));
						topCell.moveBy(0, Cell.HEIGHT);
					}
				}

				// The loop relies on processAsActive leaving the cell no longer a matched source;
				// otherwise getMatchedSourceCell would return it again.
				topCell.processAsActive();

				// process next Cell
				topCell = getMatchedSourceCell();
			}
		}

		// run through dir cells and add delays for duplicates
		float totalDelayAddition = 0;

		// Refills that share a group are staggered: the i-th waits i times MOVE_ANIMATION_TIME.
		// totalDelayAddition ends as the largest group's size times that time.
		Iterator<Array<Cell>> iterator = sameCellsInColumn.values().iterator();
		while(iterator.hasNext()){
			Array<Cell> dirCell = iterator.next();
			float delay = 0;
			for(int i = 0; i < dirCell.size; ++i){
				dirCell.get(i).prependAction(Actions.delay(delay));
				delay += Matchable.MOVE_ANIMATION_TIME;
			}
			totalDelayAddition = Math.max(totalDelayAddition, delay);
		}

		int maxActionCount = 0;
		for(int x = 0; x < columns; ++x){
			for(int y = 0; y < rows; ++y){
				maxActionCount = Math.max(maxActionCount, getCell(x, y).getActionCount());
			}
		}

		// Example: if the busiest cell has 3 queued actions and the largest refill group has 2
		// cells, the result is 5 times MOVE_ANIMATION_TIME.
		return maxActionCount * Matchable.MOVE_ANIMATION_TIME + totalDelayAddition;
	}

	/**
	 * Scans column by column from y = 0 upward and returns the first matched cell that is a
	 * source, or null when there is none.
	 */
	private Cell getMatchedSourceCell(){

		for(int x = 0; x < columns; ++x){
			for(int y = 0; y < rows; ++y){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.matched) && cell.isSourceCell()){
					return cell;
				}
			}
		}
		return null;
	}

	private boolean matchedCellsExistInGrid(){
		for(int x = 0; x < columns; ++x){
			for(int y = 0; y < rows; ++y){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.matched)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Restacks the children before each cell animates. Below-obstacle groups go to the back,
	 * backgroundGroup behind them, and above-obstacle groups to the front. The draw order becomes
	 * background, below groups, cells, then above groups.
	 */
	private void animateCells(){
		for(int y = 0; y < rows; ++y){
			for(int x = 0; x < columns; ++x){
				Cell cell = getCell(x,y);
				Group belowGroup = cell.getBelowGroup();
				if(belowGroup != null){
					belowGroup.toBack();
				}
				backgroundGroup.toBack();
				Group aboveGroup = cell.getAboveGroup();
				if(aboveGroup != null){
					aboveGroup.toFront();
				}
				cell.animate();
			}
		}
	}


	/**
	 * Shorthand that always tints the effect with type colours.
	 */
	private void addMatchParticleEffect(Matchable matchable, Matchable secondMatchable){
		addMatchParticleEffect(matchable, secondMatchable, true);
	}

	/**
	 * Starts a match effect at the matchable's cell. With no second matchable, the pool follows
	 * the matchable's own special, and a star also adds an explosion animation. With two
	 * matchables it follows the pair, and bomb-with-bomb and star-with-star also add one. When
	 * recoloredEffect is true, emitter tints are overwritten with type colours. A matchable with
	 * no parent cell gets no effect.
	 */
	private void addMatchParticleEffect(Matchable matchable, Matchable secondMatchable, boolean recoloredEffect){
		Cell cell = (Cell)matchable.getParent();
		if (cell == null){
			return;
		}
		ParticleEffectPool.PooledEffect effectPooledEffect = null;
		if(secondMatchable == null){
			if(matchable.hasSpecial(Matchable.Special.none)){
				effectPooledEffect = matchPool.obtain();
			}
			else if(matchable.hasSpecial(Matchable.Special.bomb)){
				effectPooledEffect = bombMatchPool.obtain();
			}
			else if(matchable.hasSpecial(Matchable.Special.horizontal)){
				effectPooledEffect = horizontalMatchPool.obtain();
			}
			else if(matchable.hasSpecial(Matchable.Special.vertical)){
				effectPooledEffect = verticalMatchPool.obtain();
			}
			else if(matchable.hasSpecial(Matchable.Special.star)){
				effectPooledEffect = starMatchPool.obtain();

				AnimationActor animationActor = new AnimationActor(
						new Animation<TextureRegion>(0.05f, SS.ATLAS.findRegions("grid/starExplosion/se")), true);
				animationActor.setPosition(cell.getX() + Cell.WIDTH / 2, cell.getY() + Cell.HEIGHT / 2);

				addActor(animationActor);
			}

			// Only the RGB of the first tint colour of each emitter is replaced; later tint stops
			// stay as loaded.
			if(recoloredEffect){
				Color matchableColor = matchable.getTypeColor();
				Array<ParticleEmitter> effectEmitters = effectPooledEffect.getEmitters();
				for(int j = 0; j < effectEmitters.size; ++j){
					float[] colors = effectPooledEffect.getEmitters().get(j).getTint().getColors();
					colors[0] = matchableColor.r;
					colors[1] = matchableColor.g;
					colors[2] = matchableColor.b;
				}
			}
		}
		else if((matchable.hasSpecial(Matchable.Special.bomb) && secondMatchable.hasSpecial(Matchable.Special.vertical))
				|| (secondMatchable.hasSpecial(Matchable.Special.bomb) && matchable.hasSpecial(Matchable.Special.vertical))){

			effectPooledEffect = verticalBombMatchPool.obtain();

			SoundManager.play("sounds/grid/horizontalVerticalBomb.mp3");

			if(recoloredEffect){
				Array<ParticleEmitter> effectEmitters = effectPooledEffect.getEmitters();
				for(int j = 0; j < effectEmitters.size; ++j){
					Color matchableColor;
					// The first emitter takes the first matchable's colour, and the rest take the
					// second's.
					if(j == 0){
						matchableColor = matchable.getTypeColor();
					}
					else{
						matchableColor = secondMatchable.getTypeColor();
					}
					float[] colors = effectPooledEffect.getEmitters().get(j).getTint().getColors();
					colors[0] = matchableColor.r;
					colors[1] = matchableColor.g;
					colors[2] = matchableColor.b;
				}
			}
		}
		else if((matchable.hasSpecial(Matchable.Special.bomb) && secondMatchable.hasSpecial(Matchable.Special.horizontal))
				|| (secondMatchable.hasSpecial(Matchable.Special.bomb) && matchable.hasSpecial(Matchable.Special.horizontal))){

			effectPooledEffect = horizontalBombMatchPool.obtain();

			SoundManager.play("sounds/grid/horizontalVerticalBomb.mp3");

			if(recoloredEffect){
				Array<ParticleEmitter> effectEmitters = effectPooledEffect.getEmitters();
				for(int j = 0; j < effectEmitters.size; ++j){
					Color matchableColor;
					if (j == 0){
						matchableColor = matchable.getTypeColor();
					}
					else{
						matchableColor = secondMatchable.getTypeColor();
					}
					float[] colors = effectPooledEffect.getEmitters().get(j).getTint().getColors();
					colors[0] = matchableColor.r;
					colors[1] = matchableColor.g;
					colors[2] = matchableColor.b;
				}
			}
		}
		else if(matchable.hasSpecial(Matchable.Special.bomb) && secondMatchable.hasSpecial(Matchable.Special.bomb)){

			effectPooledEffect = bombBombMatchPool.obtain();

			SoundManager.play("sounds/grid/bombBomb.mp3");

			if(recoloredEffect){
				Color matchableColor = matchable.getTypeColor();
				Array<ParticleEmitter> effectEmitters = effectPooledEffect.getEmitters();
				for(int j = 0; j < effectEmitters.size; ++j){
					float[] colors = effectPooledEffect.getEmitters().get(j).getTint().getColors();
					colors[0] = matchableColor.r;
					colors[1] = matchableColor.g;
					colors[2] = matchableColor.b;
				}
			}

			AnimationActor animationActor = new AnimationActor(new Animation<TextureRegion>(0.05f, SS.ATLAS.findRegions("grid/bombBombExplosion/bbe")), true);
			animationActor.setPosition(cell.getX() + Cell.WIDTH / 2, cell.getY() + Cell.HEIGHT / 2);
			// The explosion animation is tinted with the second matchable's colour.
			animationActor.setColor(secondMatchable.getTypeColor());

			addActor(animationActor);
		}
		else if((matchable.hasSpecial(Matchable.Special.vertical) || matchable.hasSpecial(Matchable.Special.horizontal))
				&& (secondMatchable.hasSpecial(Matchable.Special.vertical) || secondMatchable.hasSpecial(Matchable.Special.horizontal))){

			effectPooledEffect = horizontalVerticalMatchPool.obtain();

			SoundManager.play("sounds/grid/horizontalVertical.mp3");

			if(recoloredEffect){
				Array<ParticleEmitter> effectEmitters = effectPooledEffect.getEmitters();
				for(int j = 0; j < effectEmitters.size; ++j){
					Color matchableColor;
					// The first two emitters take the first matchable's colour, and the rest take
					// the second's.
					if(j < 2){
						matchableColor = matchable.getTypeColor();
					}
					else{
						matchableColor = secondMatchable.getTypeColor();
					}
					float[] colors = effectPooledEffect.getEmitters().get(j).getTint().getColors();
					colors[0] = matchableColor.r;
					colors[1] = matchableColor.g;
					colors[2] = matchableColor.b;
				}
			}
		}
		else if(matchable.hasSpecial(Matchable.Special.star) && secondMatchable.hasSpecial(Matchable.Special.star)){

			effectPooledEffect = starStarMatchPool.obtain();

			SoundManager.play("sounds/grid/starStar.mp3");

			AnimationActor animationActor = new AnimationActor(new Animation<TextureRegion>(0.05f, SS.ATLAS.findRegions("grid/starStarExplosion/sse")), true);
			animationActor.setPosition(cell.getX() + Cell.WIDTH / 2, cell.getY() + Cell.HEIGHT / 2);

			addActor(animationActor);
		}

		// add particle effect pooledEffect effect to screen
		effectPooledEffect.setPosition(getX() + cell.getX() + matchable.getOriginX(), getY() + cell.getY() + matchable.getOriginY());
		// The grid's position is added because draw renders effects after super.draw, outside the
		// group's own transform. reset restarts an effect that may have played before leaving the
		// pool.
		effectPooledEffect.reset();

		// Joining the live set lets act update the effect and free it when it completes.
		pooledEffectsSet.add(effectPooledEffect);
	}

	/**
	 * Moves a cell's pending score to the level and shows it as a floating label. Resetting the
	 * cell's score keeps it from being counted again on a later pass.
	 */
	private void addScore(Cell cell){
		int score = cell.getScore();
		if(score > 0){
			level.addScore(score);

			ScoreLabel scoreLabel = new ScoreLabel(score, cell);
			addActor(scoreLabel);
			cell.resetScore();
		}
	}

	/**
	 * Rebuilds the swap sets of every active cell by actually trying each swap with an active
	 * neighbour and undoing it. A pair goes in the special set if either cell is a star and the
	 * other has a real non-blocker type, or if both hold a special. Otherwise it goes in the type
	 * set when either cell ends up in a run of three. Each valid pair therefore appears in both
	 * cells' sets.
	 */
	private void detectValidSwaps(){
		Array<Cell> neighbours = new Array<>(4);

		for(int x = 0; x < columns; ++x){
			for(int y = 0; y < rows; ++y){
				Cell cell = getCell(x, y);
				if(cell.hasState(Cell.State.active)){

					// add neighbours that are on the screen
					if(y < rows - 1){
						Cell upCell = getCell(x, y + 1);
						if(upCell.hasState(Cell.State.active)){
							neighbours.add(upCell);
						}
					}
					if(y > 0){
						Cell downCell = getCell(x, y - 1);
						if(downCell.hasState(Cell.State.active)){
							neighbours.add(downCell);
						}
					}
					if(x < columns - 1){
						Cell rightCell = getCell(x + 1, y);
						if(rightCell.hasState(Cell.State.active)){
							neighbours.add(rightCell);
						}
					}
					if(x > 0){
						Cell leftCell = getCell(x - 1, y);
						if(leftCell.hasState(Cell.State.active)){
							neighbours.add(leftCell);
						}
					}

					ObjectSet<Cell> validSwapsTypes = validMatchableTypeSwaps.get(cell);
					validSwapsTypes.clear();

					ObjectSet<Cell> validSwapsSpecials = validMatchableSpecialSwaps.get(cell);
					validSwapsSpecials.clear();

					for(int j = 0; j < neighbours.size; ++j){
						// The swap moves real indices, so the run checks below see the board as it
						// would be after the move; the second swapCells restores it.
						Cell neighbour = neighbours.get(j);

						// place swap
						swapCells(cell, neighbour);

						// get matches and set to cell
						if((cell.getMatchable().hasSpecial(Matchable.Special.star) && !neighbour.getMatchable().hasType(null) && !neighbour.getMatchable().hasType(Matchable.Type.blocker))
								|| (neighbour.getMatchable().hasSpecial(Matchable.Special.star) && !cell.getMatchable().hasType(null) && !cell.getMatchable().hasType(Matchable.Type.blocker))
								|| (!cell.getMatchable().hasSpecial(Matchable.Special.none) && !neighbour.getMatchable().hasSpecial(Matchable.Special.none))){
							validSwapsSpecials.add(neighbour);
						}
						else{
							if(isMatchableTypeMatch(getMatchableTypeMatches(cell)) || isMatchableTypeMatch(getMatchableTypeMatches(neighbour))){
								validSwapsTypes.add(neighbour);
							}
						}
						// reset cells
						swapCells(neighbour, cell);
					}
					// The neighbour list is reused for the next cell.
					neighbours.clear();
				}
			}
		}
	}

	/**
	 * Reads only cell1's sets, as built by the last detectValidSwaps.
	 */
	private boolean isValidSwap(Cell cell1, Cell cell2){
		return validMatchableTypeSwaps.get(cell1).contains(cell2) || validMatchableSpecialSwaps.get(cell1).contains(cell2);
	}

	/**
	 * Returns four counts: equal types to the left, right, up and down, in that order.
	 */
	private IntArray getMatchableTypeMatches(Cell cell){
		IntArray matchableTypeMatches = new IntArray();
		matchableTypeMatches.addAll(getHorizontalMatchableTypeMatches(cell));
		matchableTypeMatches.addAll(getVerticalMatchableTypeMatches(cell));

		return matchableTypeMatches;
	}

	private IntArray getHorizontalMatchableTypeMatches(Cell cell){
		// Index 0 counts equal cells stepping left and index 1 stepping right, each stopping at
		// the first non-matching cell or the edge. Two equal cells on each side give 2 and 2, a
		// run of five.
		IntArray matchableTypeMatches = new IntArray(new int[2]);
		for(int x = cell.getIndexX() - 1; x >= 0 && compareMatchableTypes(cell, getCell(x, cell.getIndexY())); --x){
			matchableTypeMatches.incr(0, 1);
		}

		for(int x = cell.getIndexX() + 1; x < columns && compareMatchableTypes(cell, getCell(x, cell.getIndexY())); ++x){
			matchableTypeMatches.incr(1, 1);
		}

		return matchableTypeMatches;
	}

	private IntArray getVerticalMatchableTypeMatches(Cell cell){
		// Index 0 counts equal cells upward, toward higher y, and index 1 downward.
		IntArray matchableTypeMatches = new IntArray(new int[2]);

		for(int y = cell.getIndexY() + 1; y < rows && compareMatchableTypes(cell, getCell(cell.getIndexX(), y)); ++y){
			matchableTypeMatches.incr(0, 1);
		}

		for(int y = cell.getIndexY() - 1; y >= 0 && compareMatchableTypes(cell, getCell(cell.getIndexX(), y)); --y){
			matchableTypeMatches.incr(1, 1);
		}

		return matchableTypeMatches;
	}

	private boolean isMatchableTypeMatch(IntArray matchableTypeMatches){
		// A run of three or more exists when either axis has two or more equal cells besides this
		// one.
		return ((matchableTypeMatches.get(0) + matchableTypeMatches.get(1) >= 2) || matchableTypeMatches.get(2) + matchableTypeMatches.get(3) >= 2);
	}

	// true if both cells can take part in the same match and share a type
	private boolean compareMatchableTypes(Cell firstCell, Cell secondCell){
		// Two active cells match only if their types are equal, neither is a star, and neither is
		// untyped or a blocker. A blocking cell can join a line only when the top of its above
		// stack is wireMetal, or wire over a non-blocker matchable. When the first cell is
		// blocking, only its obstacle is examined; the second cell's obstacle is not looked at.
		// Any other pairing, such as one idle cell, leaves canMatch false and returns false.
		boolean canMatch = false;

		// both cells are active
		if(firstCell.hasState(Cell.State.active) && secondCell.hasState(Cell.State.active)){
			Matchable firstMatchable = firstCell.getMatchable();
			Matchable secondMatchable = secondCell.getMatchable();

			// first block is star
			boolean isFirstStar = firstMatchable.hasSpecial(Matchable.Special.star);
			// second block is star
			boolean isSecondStar = secondMatchable.hasSpecial(Matchable.Special.star);

			if(isFirstStar || isSecondStar || firstMatchable.hasType(null) || secondMatchable.hasType(null)
					|| firstMatchable.hasType(Matchable.Type.blocker) || secondMatchable.hasType(Matchable.Type.blocker)){
				return false;
			}

			canMatch = true;
		}
		// first cell is blocking
		else if(firstCell.hasState(Cell.State.blocking)){
			// cell contains wire blocker
			ObstacleInterface.Type obstacleType = firstCell.getAbove().peek().getType();
			if((obstacleType.equals(ObstacleInterface.Type.wire) && !firstCell.getMatchable().getType().equals(Matchable.Type.blocker)) || obstacleType.equals(ObstacleInterface.Type.wireMetal)) {

				canMatch = true;
			}
		}
		//second cell is blocking
		else if(secondCell.hasState(Cell.State.blocking)){
			// cell contains wire blocker
			ObstacleInterface.Type obstacleType = secondCell.getAbove().peek().getType();
			if((obstacleType.equals(ObstacleInterface.Type.wire) && !secondCell.getMatchable().getType().equals(Matchable.Type.blocker)) || obstacleType.equals(ObstacleInterface.Type.wireMetal)) {

				canMatch = true;
			}
		}

		Matchable firstMatchable = firstCell.getMatchable();
		Matchable secondMatchable = secondCell.getMatchable();

		if(firstMatchable == null || secondMatchable == null){
			return false;
		}

		// compare types
		return (canMatch && firstCell.getMatchable().hasType(secondCell.getMatchable().getType()));
	}

	/**
	 * Exchanges two Cell actors between grid positions. Each actor takes the other's index along
	 * with that position's from/to path data, obstacle stacks and obstacle groups. Obstacles and
	 * paths therefore stay with the position while the actors and their matchables move. Actor x
	 * and y are not changed, so callers animate them. Calling it again with the same pair restores
	 * the board.
	 */
	private void swapCells(Cell cell1, Cell cell2){
		// old firstCell variables
		int cell1X = cell1.getIndexX();
		int cell1Y = cell1.getIndexY();
		Vector2 cell1From = cell1.getFrom();
		Vector2 cell1To = cell1.getTo();
		Array<ObstacleInterface> cell1Above = cell1.getAbove();
		Group cell1AboveGroup = cell1.getAboveGroup();
		Array<ObstacleInterface> cell1Below = cell1.getBelow();
		Group cell1BelowGroup = cell1.getBelowGroup();

		// old secondCell variables
		int cell2X = cell2.getIndexX();
		int cell2Y = cell2.getIndexY();
		Vector2 cell2From = cell2.getFrom();
		Vector2 cell2To = cell2.getTo();
		Array<ObstacleInterface> cell2Above = cell2.getAbove();
		Group cell2AboveGroup = cell2.getAboveGroup();
		Array<ObstacleInterface> cell2Below = cell2.getBelow();
		Group cell2BelowGroup = cell2.getBelowGroup();

		// swap variables
		cell1.setIndex(cell2X, cell2Y);
		cell1.setFrom(cell2From);
		cell1.setTo(cell2To);
		cell1.setAbove(cell2Above);
		cell1.setAboveGroup(cell2AboveGroup);
		cell1.setBelow(cell2Below);
		cell1.setBelowGroup(cell2BelowGroup);

		cell2.setIndex(cell1X, cell1Y);
		cell2.setFrom(cell1From);
		cell2.setTo(cell1To);
		cell2.setAbove(cell1Above);
		cell2.setAboveGroup(cell1AboveGroup);
		cell2.setBelow(cell1Below);
		cell2.setBelowGroup(cell1BelowGroup);

		// set cells in array
		cells.get(cell2Y).set(cell2X, cell1);
		// The cells array is updated with the indices read before the swap.
		cells.get(cell1Y).set(cell1X, cell2);

		// bring to top to override any overlaps
		cell1.toFront();
		// Both actors move to the front of the children, so a swap also changes their draw order.
		cell2.toFront();
	}

	// **********
	// Override *
	// **********

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// update groups
		super.draw(batch, parentAlpha);

		// Effects are drawn after the children, so they appear over the cells.
		for(ParticleEffectPool.PooledEffect effect : pooledEffectsSet){
			effect.draw(batch);
		}
	}

	/**
	 * Advances every live effect and returns finished ones to their pools. They are removed
	 * through the iterator so the set can change during the loop.
	 */
	@Override
	public void act(float delta) {
		// update groups
		super.act(delta);

		ObjectSet.ObjectSetIterator<ParticleEffectPool.PooledEffect> it = pooledEffectsSet.iterator();
		while (it.hasNext) {
			ParticleEffectPool.PooledEffect effect = it.next();
			// A null entry ends this frame's update.
			if(effect == null){
				break;
			}
			effect.update(delta);
			if (effect.isComplete()) {
				it.remove();
				effect.free();
			}
		}
	}
}
