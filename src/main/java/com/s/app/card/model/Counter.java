/*
 * Holds one mutable int, starting at zero, read and replaced by plain accessors.
 */
package com.s.app.card.model;

/**
 * 计数器
 */
public class Counter {
	private int count = 0;
	public int getCount(){
		return this.count;
	}
	
	public void setCount(int inCount){
		this.count = inCount;
	}
}
