/*
 * Serialises player input for one game screen. Every click, undo, reset or help request becomes a
 * one-character action in a queue, and only one action runs at a time. runAction starts a thread
 * that takes the next action under this object's lock and posts it to the UI thread, where the
 * Game is updated and the resulting movements go to the ScreenView. actionFinished clears the
 * running flag and either ends the level or starts the next action, so it must run once per
 * started action for the queue to advance.
 */
package com.zenvetor.objectivesquare;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.Vector;

public class GameControler
{
	public ScreenView sv;
	/**
	 * Holds the last action taken from the queue, used only in log lines.
	 */
	char curAction;
	LinkedList<Character> queueActions = null; // list of click / reset / undo
												// / help
	boolean isActionRunning = false; // if true we don't launch a new action
										// even if we put it in the queue
										// wait for the previous action is
										// finished
	boolean isGameFinished = false; // true if all the squares are in the
									// square objectives positions
	private boolean isInitiation = false;
	Game g = null;
	Activity mainActivity = null;

	/**
	 * Static, so one listener is shared by every controller instance and set through
	 * setOnMySignalListener.
	 */
	public static GameControler.GameControl listener;

	public static void setOnMySignalListener(final GameControl listener)
	{
		GameControler.listener = listener;
	}

	GameControler(ScreenView _sv, Activity activity, boolean initiation)
	{
		sv = _sv;
		// Gives the view a back reference to this controller.
		sv.gc = this;
		queueActions = new LinkedList<Character>();
		g = new Game();
		mainActivity = activity;
		isInitiation = initiation;
	}

	/**
	 * Loads levels on first use, then rebuilds the view from direction changers, objectives and
	 * squares in that order. Objectives and squares are tagged with their square index, and
	 * objectives with an x of 0 are not drawn. It also clears the queue and the running flag, so
	 * any action still queued when a level is loaded or reloaded is dropped.
	 */
	public synchronized void loadLevel(int section, int level, boolean animate)
	{
		int i = 0;
		if (!LevelManager.getInstance().areLevelsLoaded)
			LevelManager.getInstance().loadLevels();

		g.setLevel(section, level);

		LevelManager.Level l = g.getCurLevel();

		sv.clearElements();

		for (i = 0; i < l.nbChangeDir; i++)
		{
			Utils.Element c = l.changeDirs.get(i);
			sv.addElement(c.type, c.x, c.y, c.dir, ObjectiveSquare.color(c.color), 0);
		}
		for (i = 0; i < l.nbSquares; i++)
		{
			Utils.Element o = l.objectives.get(i);
			if (o.x != 0)
				sv.addElement(o.type, o.x, o.y, o.dir, ObjectiveSquare.color(o.color), i);
		}

		for (i = 0; i < l.nbSquares; i++)
		{
			Utils.Element s = l.squares.get(i);
			sv.addElement(s.type, s.x, s.y, s.dir, ObjectiveSquare.color(s.color), i);
		}

		sv.initBoard(l.lX, l.lY);
		sv.addElementsToLayout(false); // materialise the board and then pull

		if (animate)
		{
			sv.pullOnGame();
		}
		updateNbSteps();
		isActionRunning = false;
		isGameFinished = false;
		queueActions.clear();
	}

	void clickOnElement(int squareId, boolean allowMoreThan2Events)
	{
		// The square id travels as the first character of its decimal form, e.g. 3 becomes '3',
		// and runAction parses it back.
		if (!isGameFinished)
			runAction(Integer.toString(squareId).charAt(0), allowMoreThan2Events);
	}

	void runActionUndo()
	{
		runAction('U', false);
	}

	void runActionReset()
	{
		runAction('R', false);
	}

	void runActionHelp()
	{
		if (!isGameFinished)
			runAction('H', false);
	}

	/**
	 * Does nothing while an action is running or queued. Otherwise it reloads the level and
	 * enqueues every solution move, bypassing the two-item queue cap.
	 */
	void runActionResolve()
	{
		if (isActionRunning || queueActions.size() > 0)
			return;

		loadLevel(g.curSectionId, g.curLevelId, false);
		for (int i = 0; i < g.getCurLevel().nbSolution; i++)
		{
			clickOnElement(g.getCurLevel().solution[i], true);
		}
	}

	synchronized void runAction(char action, boolean allowMoreThan2Events)
	{
		// Without the override, a request is dropped once two actions are pending.
		if (allowMoreThan2Events || queueActions.size() < 2)
		{
			// two items in the queue maximum: the first one is The current
			// movement and the second is the next movment we prepare

			Log.w("OBJECTIVESQUARE", "action added to queue : " + action);
			queueActions.add(action);
			runAction();
		}
	}

	/**
	 * Returns at once while an action is running; the queued action then starts from
	 * actionFinished.
	 */
	synchronized void runAction()
	{
		if (isActionRunning || queueActions.size() == 0)
			return;

		isActionRunning = true;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					final char action;
					// The UI thread adds to and clears the queue under the same lock.
					synchronized (GameControler.this)
					{
						action = queueActions.poll();
						curAction = action;
						Log.w("OBJECTIVESQUARE", "start runAction() : action = " + action + " queue = " + getStringQueue());
					}

					mainActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (action == 'H' && !isGameFinished)
							{
								actionHelp();
							} else if (action == 'R')
							{
								// Reset reloads the level instead of calling Game.reset. Because
								// loadLevel clears the running flag, no actionFinished call is
								// needed.
								loadLevel(g.curSectionId, g.curLevelId, false);
							} else if (action == 'U')
							{
								applyMoves(g.undo(), true);
								// Undoing can leave the solved board, so clicks are accepted
								// again.
								isGameFinished = false;
							} else if (!isGameFinished)
							{
								applyMoves(g.click(Integer.parseInt(Character.toString(action))), true);
							}
						}
					});
				} catch (Exception e)
				{
				}
			}
		};

		thread.start();
	}

	/**
	 * On a solved board the queue is dropped, and in tester mode nothing else happens. During
	 * initiation, the level-finished animation runs and play moves on. Otherwise the level's state
	 * is upgraded from the step count versus the solution length, the next level in the section is
	 * unlocked if one exists, and the finished dialog is shown.
	 */
	synchronized void actionFinished()
	{
		Log.w("OBJECTIVESQUARE", "action finished : " + curAction + " queue = " + getStringQueue());
		isActionRunning = false;
		if (g.isSolved())
		{
			isGameFinished = true;
			isActionRunning = false;
			queueActions.clear();
			if (!ObjectiveSquare.isTester)
			{
				if (isInitiation)
				{
					listener.animationLevelFinished();
					goToNextLevel();
				} else
				{
					LevelManager lm = LevelManager.getInstance();
					lm.upgradeLevelState(g.curSectionId, g.curLevelId, lm.getCalculatedLevelState(g.nbSteps(), g.getCurLevel().nbSolution), false);
					if (g.curLevelId + 1 < lm.getSection(g.curSectionId).size())
						lm.upgradeLevelState(g.curSectionId, g.curLevelId + 1, LevelManager.stateLevel.unlocked, false);
					listener.showGameFinishedDialog();// GAME FINISHED !!
				}
			}
		} else
		{
			runAction();
		}
	}

	/**
	 * Builds a dash-separated list for log lines, e.g. "U-3-".
	 */
	private String getStringQueue()
	{
		String res = "";
		for (int i = 0; i < queueActions.size(); i++)
		{
			res += queueActions.get(i) + "-";
		}
		return res;
	}

	public static interface GameControl
	{
		public void updateSteps(int steps, int nbSolution);

		public void leaveGame();

		public void showGameFinishedDialog();

		public void goToNextLevel(boolean isSamePage, boolean isSuccess);

		public void animationLevelFinished();

		public void openSalesDialog();
	}

	/**
	 * Returns false only when the board is on the solution path at the same index as the steps
	 * played. That index must also equal the number of jokers used, unless the level is already
	 * perfect. Example: with 2 jokers used, a board at solution step 2 after 2 steps needs no
	 * reboot, but the same board after 3 steps does.
	 */
	public boolean rebootNeededToHelp()
	{
		boolean res = true;
		LevelManager lm = LevelManager.getInstance();
		LevelManager.stateLevel curLevelState = lm.getLevelState(g.curSectionId, g.curLevelId);
		int nbJokersUsed = lm.getJokersUsedInTheLevel(g.curSectionId, g.curLevelId);
		boolean levelAlreadyResolved = curLevelState == LevelManager.stateLevel.perfect ? true : false;
		int pos = g.positionInTheSolution();

		if (pos != -1 && pos == g.nbSteps() && (levelAlreadyResolved || ((pos == nbJokersUsed || pos == 0) && !(pos == 0 && nbJokersUsed > 0))))
		{
			res = false;
		}
		return res;
	}

	/**
	 * First clears the queue so the hint is not mixed with pending moves. A level without solution
	 * moves just finishes. A board off the solution path, or out of step with the recorded jokers,
	 * is reloaded and replayed: only the first move for perfect levels and testers, otherwise one
	 * move per joker already used. A board in step gets the next solution move. Unless the level
	 * is perfect, that move is paid with a hint and recorded as a joker; when no hint is left, the
	 * sales dialog opens.
	 */
	private void actionHelp()
	{
		queueActions.clear();
		LevelManager lm = LevelManager.getInstance();
		LevelManager.stateLevel curLevelState = lm.getLevelState(g.curSectionId, g.curLevelId);
		int nbJokersUsed = lm.getJokersUsedInTheLevel(g.curSectionId, g.curLevelId);
		boolean levelAlreadyResolved = curLevelState == LevelManager.stateLevel.perfect ? true : false;
		int pos = g.positionInTheSolution();
		Log.w("OBJECTIVESQUARE", "actionHelp() : pos=" + pos);
		if (g.getCurLevel().solution.length < 1)
		{// the level has no solution moves to play
			actionFinished();
		} else if (pos == -1 || pos != g.nbSteps() || (!ObjectiveSquare.isTester && !levelAlreadyResolved && ((pos != nbJokersUsed && pos != 0) || (pos == 0 && nbJokersUsed > 0))))
		{// the current state is off the solution path or doesn't match the jokers used, so we reboot the level
			// and replay the allowed moves

			loadLevel(g.curSectionId, g.curLevelId, false);
			if (levelAlreadyResolved || ObjectiveSquare.isTester)
			{
				// replay only the first move of the solution
				clickOnElement(g.getCurLevel().solution[0], false);
			} else
			{
				for (int i = 0; i < nbJokersUsed; i++)
				{
					// Enqueued past the two-item cap so every earlier joker move is replayed.
					// loadLevel has just cleared the running flag, so the first move starts at
					// once.
					clickOnElement(g.getCurLevel().solution[i], true);
				}
			}
		} else if (ObjectiveSquare.isTester || levelAlreadyResolved || ((pos == nbJokersUsed || pos == 0) && !(pos == 0 && nbJokersUsed > 0)))
		{
			if (!levelAlreadyResolved && (ObjectiveSquare.getHintNumber() >= 1 || ObjectiveSquare.isTester))
			{
				ObjectiveSquare.useAHint();
				if (!ObjectiveSquare.isTester)
					lm.addAJokerUsedInTheLevel(g.curSectionId, g.curLevelId);
				clickOnElement(g.getCurLevel().solution[pos], false);
			} else if (levelAlreadyResolved)
			{
				clickOnElement(g.getCurLevel().solution[pos], false);
			} else
			{
				listener.openSalesDialog();
			}
			// The hint click was only queued, because this help action still counts as running;
			// actionFinished clears the flag and starts it.
			actionFinished();
		}
	}

	/**
	 * Sets the running flag so no further action starts while the board leaves or the screen
	 * closes. After the last level of the section, control passes to leaveGame instead.
	 */
	public void goToNextLevel()
	{
		isActionRunning = true;
		LevelManager lm = LevelManager.getInstance();
		if (g.curLevelId + 1 < lm.getSection(g.curSectionId).size())
		{
			sv.pullOffGame();
		} else
		{
			sv.hideElements();
			listener.leaveGame();
		}
	}

	void gameIsPulledOff()
	{
		listener.goToNextLevel(true, false); // true to say that we are in the
												// same page
	}

	void updateNbSteps()
	{
		listener.updateSteps(g.nbSteps(), g.getCurLevel().nbSolution);
	}

	/**
	 * Only squares whose position changed are passed to the view, by index. A null list, as undo
	 * returns when there is nothing to undo, finishes the action at once so the queue keeps
	 * moving.
	 */
	private void applyMoves(Vector<Utils.Movment> movments, boolean animate)
	{
		if (movments != null)
		{
			for (int i = 0; i < movments.size(); i++)
			{
				Utils.Movment m = movments.get(i);
				if (m.start.x != m.end.x || m.start.y != m.end.y)
					sv.applyMoveToSquareCoord(i, m);
			}

			if (animate)
			{
				sv.MoveWithAnimationAndResizeElements();
			} else
			{
				sv.moveElements();
			}

			updateNbSteps();
		} else
		{
			actionFinished();
		}
	}

}
