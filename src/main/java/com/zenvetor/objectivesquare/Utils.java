/*
 * Plain data holders for level contents. Element records a grid position, a type, a colour, an
 * optional direction and a square id. Its position and direction can be copied out as a State, and
 * Movment pairs a start State with an end State.
 */
package com.zenvetor.objectivesquare;

import com.zenvetor.objectivesquare.ObjectiveSquare.direction;
import com.zenvetor.objectivesquare.ObjectiveSquare.typeElement;

/**
 * Utility classes
 */
public class Utils
{
	
	/**
 * Class representing an element in a level (square, changedir or hole)
 */
public static class Element
{
    int x,y;
    direction dir=null;
    typeElement type;
    char color=' ';
    int squareId=0;
    
    Element(typeElement type, char color, int x, int y, int squareId)
    {
        this.x=x;this.y=y;this.type=type;this.color=color;this.squareId=squareId;
    }
    
    Element(typeElement type, char color, int x, int y, direction dir, int squareId)
    {
        this.x=x;this.y=y;this.type=type;this.dir=dir;this.color=color;this.squareId=squareId;
    }
    
    /**
     * This constructor leaves color at ' ' and squareId at 0.
     */
    Element(typeElement type, int x, int y, direction dir)
    {
        this.x=x;this.y=y;this.type=type;this.dir=dir;
    }
    
    /**
     * Returns a new State on each call, so changing it never moves the element.
     */
    State getState()
    {
    	return new State(x,y,dir);
    }
};

/**
 * Class for a square movment
 */
public static class Movment
{
    State start=null,end=null;
    Movment(State s,State e)
    {
        start=s;end=e;
    }
};


/**
 * Class for a square state
 */
public static class State
{
    int x=0,y=0;
    direction dir=null;
    
    public State(int x, int y, direction dir)
    {
    	this.x=x;this.y=y;this.dir=dir;
    }
    
    public State(State state)
    {
    	this(state.x,state.y,state.dir);
    }

    
    /**
     * Compares position only. IsWithAndInSameDir also needs the same dir, and two null dirs count
     * as equal.
     */
    public boolean IsWith(State s)
    {
        return s.x==x&&s.y==y;
    }
    
    public boolean IsWithAndInSameDir(State s)
    {
        return s.x==x&&s.y==y&&s.dir==dir;
    }
};
}
