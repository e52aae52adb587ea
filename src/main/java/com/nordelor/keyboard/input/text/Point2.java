/*
 * Mutable int coordinate pair; the empty constructor leaves both at 0.
 */
package com.nordelor.keyboard.input.text;

/**
 * 坐标点
 *
 */
public class Point2 {
	public int x;
	public int y;
	
	public Point2(){
	}
	
	public Point2(int x,int y){
		this.x = x;
		this.y = y;
	}
}
