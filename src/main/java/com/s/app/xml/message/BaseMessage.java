package com.s.app.xml.message;

/**
 * 基础类
 */
public abstract class BaseMessage{
	
}
