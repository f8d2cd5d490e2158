package net.caltano.conf.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.caltano.conf.PrefsConfig;
import net.caltano.eliminate.board.Cell;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;

/**
 * The board and the level: a 10x10 grid of cubes (row 9 at the bottom), the level and its score,
 * and the flag that blocks taps while the board is busy. Level and score are kept across runs.
 */
public final class GameState {

    /**
     * The icon of each cube kind; kind 0 is an empty cell.
     */
    public static final int[] ICONS = {0, R.mipmap.cube1, R.mipmap.cube2, R.mipmap.cube3,
            R.mipmap.cube4, R.mipmap.cube5, R.mipmap.cube6};

    private static final int SIZE = 10;

    private static GameState instance;

    public final Cell[][] cubes = new Cell[SIZE][SIZE];
    public int level;
    public int score;
    public final List<MatchListener> matchListeners = new ArrayList<>();
    public final List<ScoreListener> scoreListeners = new ArrayList<>();
    private final List<LevelListener> levelListeners = new ArrayList<>();
    private final PrefsConfig prefs;
    private final Random random = new Random();
    private int cubeCount;
    private boolean inputBlocked;

    private GameState(Context context) {
        prefs = new PrefsConfig(context, "game");
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                Cell cell = new Cell();
                cell.cellId = row * SIZE + column;
                cell.row = row;
                cell.column = column;
                cubes[row][column] = cell;
            }
        }
        load();
    }

    public static GameState getInstance(Context context) {
        if (instance == null) {
            instance = new GameState(context);
        }
        return instance;
    }

    public static int getBoardSize() {
        return SIZE;
    }

    /**
     * Reloads the saved level and score.
     */
    public static void reload() {
        if (instance != null) {
            instance.load();
        }
    }

    /**
     * Saves the level and score.
     */
    public static void save() {
        if (instance != null) {
            instance.prefs.put("level", instance.level);
            instance.prefs.put("score", instance.score);
            instance.prefs.put("cube_count", instance.cubeCount);
        }
    }

    private void load() {
        level = prefs.getInt("level", 1);
        score = prefs.getInt("score", 0);
        cubeCount = prefs.getInt("cube_count", 5);
    }

    /**
     * Forgets the saved game (sign out); the next start begins at level 1.
     */
    public void clear() {
        prefs.clear();
        load();
        for (Cell[] row : cubes) {
            for (Cell cell : row) {
                cell.type = 0;
                cell.selected = false;
            }
        }
    }

    /**
     * The cell at that place, or null outside the board.
     */
    public Cell getCube(int row, int column) {
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return null;
        }
        return cubes[row][column];
    }

    /**
     * Fills every cell with a random kind out of the first cubeCount kinds.
     */
    public void fillBoard() {
        for (Cell[] row : cubes) {
            for (Cell cell : row) {
                cell.type = 1 + random.nextInt(cubeCount);
                cell.selected = false;
            }
        }
    }

    /**
     * Cubes close to the left, so an empty first column means an empty board.
     */
    public boolean hasCubesInFirstColumn() {
        for (int row = 0; row < SIZE; row++) {
            if (!Cell.isEmpty(cubes[row][0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The position (row * 10 + column) of a cube with a neighbour of its kind, or -1 when no move
     * is left.
     */
    public int findFirstMatch() {
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                Cell cell = cubes[row][column];
                if (!Cell.isEmpty(cell) && (Cell.isSameType(cell, getCube(row + 1, column))
                        || Cell.isSameType(cell, getCube(row, column + 1)))) {
                    return row * SIZE + column;
                }
            }
        }
        return -1;
    }

    /**
     * Adds the neighbours (up, down, left, right) of that kind that the list does not hold yet.
     */
    public void collectNeighbors(List<Cell> cells, int row, int column, int type) {
        Cell[] neighbors = {getCube(row - 1, column), getCube(row + 1, column),
                getCube(row, column - 1), getCube(row, column + 1)};
        for (Cell neighbor : neighbors) {
            if (neighbor != null && neighbor.type == type && !cells.contains(neighbor)) {
                cells.add(neighbor);
            }
        }
    }

    /**
     * Blocks taps on the board and the HUD while set.
     */
    public void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
    }

    public boolean isInputBlocked() {
        return inputBlocked;
    }

    public void addScore(int points) {
        setScore(score + points);
    }

    @JsonProperty("game_score_level")
    public void setScore(int score) {
        this.score = score;
        for (int i = 0; i < scoreListeners.size(); i++) {
            scoreListeners.get(i).onScoreChanged(score);
        }
    }

    @JsonProperty("game_level")
    public void setLevel(int level) {
        this.level = level;
        for (int i = 0; i < levelListeners.size(); i++) {
            levelListeners.get(i).onLevelChanged(level);
        }
    }

    /**
     * How many kinds of cube a new board uses.
     */
    @JsonProperty("game_cube")
    public void setCubeCount(int count) {
        cubeCount = Math.max(2, Math.min(count, ICONS.length - 1));
    }

    public void addMatchListener(MatchListener listener) {
        matchListeners.add(listener);
    }

    public void removeMatchListener(MatchListener listener) {
        matchListeners.remove(listener);
    }

    public void addLevelListener(LevelListener listener) {
        levelListeners.add(listener);
    }

    public void removeLevelListener(LevelListener listener) {
        levelListeners.remove(listener);
    }

    public interface MatchListener {
        void onMatch(List<Cell> cells);
    }

    public interface LevelListener {
        void onLevelChanged(int level);
    }

    public interface ScoreListener {
        void onScoreChanged(int score);
    }
}
