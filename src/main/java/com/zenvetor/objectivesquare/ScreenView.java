/*
 * Abstract RelativeLayout base that declares the board view's operations, from adding and
 * attaching elements and sizing the board to moving, showing and hiding them, each with an empty
 * default body, so a subclass overrides only what it supports.
 */
package com.zenvetor.objectivesquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ScreenView extends RelativeLayout{
	/**
	 * Starts null and must be set from outside; subclasses call it for taps and finished
	 * animations.
	 */
	public GameControler gc = null;

	public ScreenView(Context context) {
		super(context);
	}
	public ScreenView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearElements() {
	}

	public void addElement(ObjectiveSquare.typeElement square, int l, int c, ObjectiveSquare.direction dirState,
			int colorState, int id) {
	}

	public void initBoard(int height, int width) {
	}

	public void addElementsToLayout(boolean b) {
	}

	public void pullOnGame() {
	}

	public void pullOffGame() {
	}

	public void hideElements() {
	}

	public void resetBoard() {
	}

	public void applyMoveToSquareCoord(int id, Utils.Movment m) {
	}

	public void MoveWithAnimationAndResizeElements() {
	}

	public void moveElements() {
	}

}
