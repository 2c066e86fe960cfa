/*
 * Builds a route of grid cells starting at a given cell: it follows each cell's "from" link for as
 * long as the cells allow, and when that chain stops short of a source cell it steps to a side
 * neighbour, backtracking when no side step exists. The constructor does all the work and leaves
 * the finished route as grid-index vectors, plus the counters that the nested Comparator and
 * Filter read. Comparator ranks routes by how many side steps they took and then by length. Filter
 * compares routes that end on the same cell and keeps only those that followed the most "from"
 * links on their last run.
 */
package com.cyvitra.spacesaviour.engine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Traces a route of cells from a cell back towards a source cell, stepping sideways
 * around cells that cannot be passed and backtracking when no side step is possible.
 */
public class Path {

    /**
     * Index coordinates of the route, in order from the initial cell to the last cell reached;
     * always holds at least the initial cell.
     */
    private Array<Vector2> vectorPath = new Array<Vector2>();

    /**
     * Set only when backtracking returns to the first chain end and no side step is left there.
     */
    private boolean isBlocked = false;
    /**
     * diagonalTraverseCount goes up for each side step and down for each backtrack.
     * initialGiveToPathTraverse is reset on every pass of the outer loop, so it keeps the number
     * of "from" links followed on the last pass only.
     */
    private int diagonalTraverseCount = 0, initialGiveToPathTraverse;

    public Path(Cell initialCell) {

        Grid grid = initialCell.getGrid();

        // Cells stay in this list even after they are popped off the route, so a backtrack can
        // never step into the same cell again.
        Array<Cell> visitedCells = new Array<Cell>();

        Array<Cell> path = new Array<Cell>();
        path.add(initialCell); // Add the initial cell to path

        // The end of the first "from" chain; backtracking stops here and marks the route as
        // blocked.
        Cell prevCell = null;

        while (true) {

            Vector2 next = path.peek().getFrom();
            initialGiveToPathTraverse = 0;

            // Follows "from" links until it reaches a missing cell, a blocking, idle or empty
            // cell, or a cell already visited.
            while (next != null && grid.cellExists(next)) {

                Cell cell = grid.getCell(next);

                if (!cell.hasState(Cell.State.blocking) && !cell.hasState(Cell.State.idle) &&
                        !cell.hasState(Cell.State.empty) && !visitedCells.contains(cell, true)) {

                    path.add(cell);
                    next = cell.getFrom();
                    visitedCells.add(cell);
                    initialGiveToPathTraverse++;

                } else {
                    break;
                }
            }

            if (prevCell == null)
                prevCell = path.peek();

            Cell pathPeek = path.peek();
            Vector2 nextTraverse = pathPeek.getFrom();

            // Finishing on a source cell ends the trace before the side-step logic runs.
            if (pathPeek.isSourceCell()) break;

            // With no "from" link, the direction comes from "to" minus the cell index, with its
            // larger component negated. Example: cell (3,5) with to (3,6) gives (0,1), which
            // becomes (0,-1).
            if (nextTraverse == null) {
                nextTraverse = new Vector2(pathPeek.getTo()).sub(pathPeek.getIndexX(), pathPeek.getIndexY());
                if (Math.abs(nextTraverse.x) > Math.abs(nextTraverse.y))
                    nextTraverse.x *= -1;
                else
                    nextTraverse.y *= -1;
            } else
                nextTraverse.sub(pathPeek.getIndexX(), pathPeek.getIndexY());

            Cell nextCellToTraverse = null;

            // The larger component decides the axis. The target cell is the current index plus the
            // direction, and the candidates are its two neighbours across that axis. Example: cell
            // (3,5) with from (4,5) gives target (4,5), and (4,4) is tried before (4,6). On equal
            // components the vertical branch is used.
            if (Math.abs(nextTraverse.x) > Math.abs(nextTraverse.y)) {

                nextTraverse.add(pathPeek.getIndexX(), pathPeek.getIndexY());

                if (grid.cellExists((int) nextTraverse.x, (int) (nextTraverse.y - 1))) {

                    Cell cell = grid.getCell((int) nextTraverse.x, (int) (nextTraverse.y - 1));

                    // Only unvisited cells in the active or matched state can be side-stepped
                    // into.
                    if (!visitedCells.contains(cell, true) && (cell.hasState(Cell.State.active) || cell.hasState(Cell.State.matched)))
                        nextCellToTraverse = cell;
                }

                if (nextCellToTraverse == null && grid.cellExists((int) nextTraverse.x, (int) (nextTraverse.y + 1))) {

                    Cell cell = grid.getCell((int) nextTraverse.x, (int) (nextTraverse.y + 1));

                    if (!visitedCells.contains(cell, true) && (cell.hasState(Cell.State.active) || cell.hasState(Cell.State.matched)))
                        nextCellToTraverse = cell;

                }

            } else {

                nextTraverse.add(pathPeek.getIndexX(), pathPeek.getIndexY());

                if (grid.cellExists((int) (nextTraverse.x - 1), (int) nextTraverse.y)) {

                    Cell cell = grid.getCell((int) (nextTraverse.x - 1), (int) nextTraverse.y);

                    if (!visitedCells.contains(cell, true) && (cell.hasState(Cell.State.active) || cell.hasState(Cell.State.matched)))
                        nextCellToTraverse = cell;

                }

                if (nextCellToTraverse == null && grid.cellExists((int) (nextTraverse.x + 1), (int) nextTraverse.y)) {

                    Cell cell = grid.getCell((int) (nextTraverse.x + 1), (int) nextTraverse.y);

                    if (!visitedCells.contains(cell, true) && (cell.hasState(Cell.State.active) || cell.hasState(Cell.State.matched)))
                        nextCellToTraverse = cell;
                }
            }

            if (nextCellToTraverse != null) {

                diagonalTraverseCount++;
                visitedCells.add(nextCellToTraverse);
                path.add(nextCellToTraverse);

            } else {

                // When the route top is still the first chain end, there is nothing left to undo.
                if (path.peek().equals(prevCell)) {
                    isBlocked = true;
                    break;
                } else {
                    diagonalTraverseCount--;
                    nextTraverse = path.pop().getTo();
                    // Pops the top cell, then keeps popping while the popped cell's "to" cell
                    // exists, was visited and is not the first chain end.
                    while (nextTraverse != null && grid.cellExists(nextTraverse) &&
                            visitedCells.contains(grid.getCell(nextTraverse), true) &&
                            !prevCell.equals(grid.getCell(nextTraverse))) {
                        nextTraverse = path.pop().getTo();
                    }
                }
            }
        }

        for (int i = 0; i < path.size; i++) {
            Cell cell = path.get(i);
            vectorPath.add(new Vector2(cell.getIndexX(), cell.getIndexY()));
        }
    }

    public Array<Vector2> getVectorPath() { return vectorPath; }

    protected boolean isBlocked() { return isBlocked; }

    public String toString() { return vectorPath.toString(); }

    protected static final class Comparator implements java.util.Comparator<Path> {

        /**
         * Fewer side steps sort first; on a tie, the shorter route sorts first; zero only when
         * both counts match.
         */
        @Override
        public int compare(Path path1, Path path2) {

            if (path1.diagonalTraverseCount > path2.diagonalTraverseCount)
                return 1;
            else if (path1.diagonalTraverseCount < path2.diagonalTraverseCount)
                return -1;
            else {
                if (path1.vectorPath.size > path2.vectorPath.size)
                    return 1;
                else if (path1.vectorPath.size < path2.vectorPath.size)
                    return -1;
            }

            return 0;
        }
    }

    protected static final class Filter {

        protected static Array<Path> removeLeastInitialGiveToPaths(Array<Path> pathArray) {

            // Maps each end cell (its index vector as text) to the largest chain count among
            // routes ending there that took at least one side step.
            ObjectMap<String, Integer> map = new ObjectMap<String, Integer>();

            for (int i = 0; i < pathArray.size; i++) {
                Path path = pathArray.get(i);
                String target = path.vectorPath.peek().toString();
                if (path.diagonalTraverseCount != 0) {
                    if (map.containsKey(target))
                        map.put(target, Math.max(path.initialGiveToPathTraverse, map.get(target)));
                    else
                        map.put(target, path.initialGiveToPathTraverse);
                }
            }

            Array<Path> retVal = new Array<Path>();

            for (int i = 0; i < pathArray.size; i++) {
                Path path = pathArray.get(i);
                // Routes with no side steps are always kept. The lookup cannot miss, because every
                // route with side steps added its own end cell to the map.
                if (path.diagonalTraverseCount == 0 ||
                        path.initialGiveToPathTraverse >= map.get(path.vectorPath.peek().toString())) {
                    retVal.add(path);
                }
            }

            return retVal;
        }
    }
}
