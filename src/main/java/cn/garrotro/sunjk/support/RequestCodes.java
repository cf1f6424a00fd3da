/*
 * Holds three integer codes whose names repeat their values.
 */
package cn.garrotro.sunjk.support;

public class RequestCodes{

    public static final int CODE_101 = 101;

    public static final int CODE_100 = 100;

    public static final int CODE_201 = 201;

    
}
