/*
 * Keeps the APDU channel's open or closed state and its address in static fields, which open and
 * close set and the static getters read. ApduTransceiver calls open after a confirmed channel open
 * and close after a channel close.
 */
package com.meldavex.apdu;

public class ChannelStateHolder {

    public static enum ChannelState{
         OPEN_STATE,//通道开启
         CLOSE_STATE,//通道关闭
    }
    private ChannelStateHolder(){
        ChannelStateHolder.state = ChannelState.CLOSE_STATE;
        ChannelStateHolder.address = null;
    }
    public static void open(String addr){
        ChannelStateHolder.state = ChannelState.OPEN_STATE;
        ChannelStateHolder.address = addr;
    }
    public static ChannelState getState(){
        return ChannelStateHolder.state;
    }
    public static void close(){
        ChannelStateHolder.state = ChannelState.CLOSE_STATE;
        ChannelStateHolder.address = null;
    }
    public static  String getAddress(){
        return ChannelStateHolder.address;
    }
    /**
     * Null until open, close or the constructor first sets it.
     */
    private static ChannelState state;
    private ChannelStateHolder cachedInstance;
    private static String address;

    public ChannelStateHolder getInstance(){
        if(cachedInstance != null){
            return cachedInstance;
        }else{
            cachedInstance = new ChannelStateHolder();
            return cachedInstance;
        }
    }

}
