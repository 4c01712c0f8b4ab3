/*
 * Models one puzzle session as a stack of board snapshots: the bottom entry is the level's start
 * state and the top is the current board. click pushes a new snapshot, undo pops one and reset
 * collapses the stack back to the start. Each returns one Movment per square, holding copies of
 * its start and end, so the caller can animate the change, or null when nothing was done. Every
 * method reads the level through LevelManager using curSectionId and curLevelId together with the
 * top of the stack, which setLevel seeds.
 */
package com.zenvetor.objectivesquare;

import java.util.Stack;
import java.util.Vector;

public class Game
{
	/**
	 * Each entry holds one State per square, indexed like the level's squares; the stack size
	 * minus one is the number of moves played.
	 */
	private Stack<Vector<Utils.State>> gameHistory = null;

	public Game()
	{
		gameHistory = new Stack<Vector<Utils.State>>();
	}

	public int curSectionId = 0;
	public int curLevelId = 0;

	/**
	 * Clears the history so the step count restarts at zero for the new level.
	 */
	public void setLevel(int sectionId, int levelId)
	{
		this.curSectionId = sectionId;
		this.curLevelId = levelId;
		gameHistory.clear();
		gameHistory.push(getCurLevel().getStartStates());
	}

	public LevelManager.Level getCurLevel()
	{
		return LevelManager.getInstance().getLevel(curSectionId, curLevelId);
	}
	
	public LevelManager.Section getCurSection()
	{
		return LevelManager.getInstance().getSection(curSectionId);
	}
	
	public int nbSteps(){
		return gameHistory.size()-1;
	}

	/**
	 * Returns null when the history is empty.
	 */
	Vector<Utils.Movment> click(int squareId)
	{
		Vector<Utils.Movment> m = null;
		if (gameHistory.size() != 0)
		{
			Vector<Utils.State> startState = gameHistory.peek();
			Vector<Utils.State> endState = null;
			m = new Vector<Utils.Movment>(getCurLevel().nbSquares);

			int i = 0;
			for (i = 0; i < getCurLevel().nbSquares; i++)
			{
				// Both ends start as copies of the current state, so squares that do not move get
				// a no-op movement.
				m.add(new Utils.Movment(new Utils.State(startState.get(i)), new Utils.State(startState.get(i))));
			}

			// push is a cursor that starts on the clicked square and travels in that square's
			// direction, shifting every square it meets one cell the same way. Example: the
			// clicked square is at (2,3) facing droite and another is at (3,3). The cursor moves
			// the first to (3,3), steps to (3,3), moves the second to (4,3), steps to (4,3), finds
			// nothing and stops.
			Utils.State push = new Utils.State(startState.get(squareId));
			while (true)
			{
				// Lookups use the pre-move snapshot, so a square already shifted this turn is
				// still found at its old cell.
				int pushedSquared = isSquareAtPosition(push.x, push.y, startState);
				if (pushedSquared == -1)
					// no more squares to touch on our path so we leave this dir
					// loop
					break;

				Utils.State squareWhichMoves = m.get(pushedSquared).end;

				moveSquareInDirection(squareWhichMoves, push.dir);

				int changeDir = isChangeDirAtPosition(squareWhichMoves.x, squareWhichMoves.y);
				if (changeDir != -1)
				{
					// A square landing on a direction-changing cell takes that cell's direction;
					// the cursor keeps the clicked square's direction.
					squareWhichMoves.dir = this.getCurLevel().changeDirs.get(changeDir).dir;
				}

				moveSquareInDirection(push, push.dir);
			}

			endState = new Vector<Utils.State>(getCurLevel().nbSquares);
			for (i = 0; i < getCurLevel().nbSquares; i++)
			{
				endState.add(new Utils.State(m.get(i).end));
			}
			gameHistory.push(endState); // we record this last state in the
										// history
		}
		return m;
	}

	/**
	 * Returns null when only the start state is left, so the start entry is never popped.
	 */
	Vector<Utils.Movment> undo()
	{
		Vector<Utils.Movment> m = null;
		Vector<Utils.State> lastState;
		Vector<Utils.State> stateBefore;
		if (gameHistory.size() > 1)
		{
			lastState = gameHistory.pop();
			stateBefore = gameHistory.peek();
			m = new Vector<Utils.Movment>(getCurLevel().nbSquares);

			for (int i = 0; i < getCurLevel().nbSquares; i++)
			{
				m.add(new Utils.Movment(new Utils.State(lastState.get(i)), new Utils.State(stateBefore.get(i))));
			}
		}
		return m;
	}

	/**
	 * Returns null if no move has been played. Otherwise it reports movements from the current
	 * board back to the start and leaves the start as the only entry.
	 */
	Vector<Utils.Movment> reset()
	{
		Vector<Utils.Movment> m = null;
		if (gameHistory.size() > 1)
		{
			Vector<Utils.State> curState = gameHistory.peek();
			Vector<Utils.State> beginState = getCurLevel().getStartStates();
			m = new Vector<Utils.Movment>(getCurLevel().nbSquares);

			for (int i = 0; i < getCurLevel().nbSquares; i++)
			{
				m.add(new Utils.Movment(new Utils.State(curState.get(i)), new Utils.State(beginState.get(i))));
			}

			gameHistory.clear();
			gameHistory.push(beginState);
		}
		return m;
	}

	/**
	 * Returns the first index whose square sits at (x, y), or -1 if none does.
	 */
	int isSquareAtPosition(int x, int y, Vector<Utils.State> states)
	{
		int res = -1;
		for (int i = 0; i < getCurLevel().nbSquares; i++)
		{
			Utils.State s = states.get(i);
			if (s.x == x && s.y == y)
			{
				res = i;
				break;
			}
		}
		return res;
	}

	int isChangeDirAtPosition(int x, int y)
	{
		int res = -1;
		for (int i = 0; i < getCurLevel().nbChangeDir; i++)
		{
			Utils.Element s = getCurLevel().changeDirs.get(i);
			if (s.x == x && s.y == y)
			{
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * haut decreases y and bas increases it; any other direction value leaves the state unchanged.
	 */
	void moveSquareInDirection(Utils.State s, ObjectiveSquare.direction d)
	{
		if (d == ObjectiveSquare.direction.haut)
			s.y--;
		else if (d == ObjectiveSquare.direction.droite)
			s.x++;
		else if (d == ObjectiveSquare.direction.bas)
			s.y++;
		else if (d == ObjectiveSquare.direction.gauche)
			s.x--;
	}

	/**
	 * Square i must sit on objective i. An objective at (0, 0) counts as absent and is skipped,
	 * and directions are not compared.
	 */
	boolean isSolved()
	{
		boolean res = true;
		int i = 0;
		Vector<Utils.State> curState = gameHistory.peek();

		for (i = 0; i < getCurLevel().nbSquares; i++)
		{
			Utils.State square = curState.get(i);
			Utils.Element objective = getCurLevel().objectives.get(i);
			if ((objective.x != 0 || objective.y != 0) && (square.x != objective.x || square.y != objective.y))
			{
				res = false;
				break;
			}
		}

		return res;
	}

	/**
	 * A cell on a direction changer gets grey, which takes precedence. A cell on an objective gets
	 * that objective's color brightened by a factor of 1.3. Any other cell gives -1.
	 */
	int getColorDir(int colorSquare, Utils.State s)
	{
		LevelManager.Level l = getCurLevel();
		int res = -1;
		int i = 0;

		for (i = 0; i < l.nbChangeDir; i++)
		{
			if (s.IsWith(l.changeDirs.get(i).getState()))
			{
				res = ObjectiveSquare.context.getResources().getColor(R.color.grey);
				return res;
			}
		}

		for (i = 0; i < l.nbSquares; i++)
		{
			if (s.IsWith(l.objectives.get(i).getState()))
			{
				res = ObjectiveSquare.modifyBrightness(ObjectiveSquare.color(l.objectives.get(i).color), 1.3f);
				return res;
			}
		}
		return res;
	}

	/**
	 * Replays the level's solution on a separate Game and compares the current board with the
	 * replay before each move. It returns the first index that matches, e.g. 2 when the board
	 * equals the state after the solution's second move.
	 */
	public int positionInTheSolution()
	{
		// returns the position in the solution. return -1 if this state is not
		// in the solution
		// returns 0 if the state is the initial level state
		int res = -1;
		LevelManager.Level l = getCurLevel();
		Vector<Utils.State> curState = gameHistory.peek();

		Game sol = new Game();
		sol.setLevel(curSectionId, curLevelId);

		// the loop also checks position level.nbSolution, which is the state
		// after the last move of the solution
		for (int i = 0; i <= l.nbSolution; i++)
		{
			if (statesAreEquals(curState, sol.gameHistory.peek()))
			{
				res = i;
				break;
			}
			if (i < l.nbSolution)
				sol.click(l.solution[i]);

		}
		return res;
	}

	/**
	 * Vectors of different sizes are never equal; otherwise every index must match according to
	 * IsWithAndInSameDir.
	 */
	private boolean statesAreEquals(Vector<Utils.State> state1, Vector<Utils.State> state2)
	{
		int size = state1.size();
		if (state2.size() == size)
		{
			for (int i = 0; i < size; i++)
			{
				if (!state1.get(i).IsWithAndInSameDir(state2.get(i)))
					return false;
			}
		} else
			return false;
		return true;
	}

}
