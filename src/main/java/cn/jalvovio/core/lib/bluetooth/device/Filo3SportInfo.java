/*
 * Points the base class's GATT read, write and notify operations at one fixed service with a
 * notify characteristic and a write characteristic. On service discovery it enables notifications,
 * then on a new thread waits 4 s and writes a bind command built from the device MAC. parse only
 * inspects type 4 payloads to log a bind reply and always returns an empty JSON object. Two
 * helpers turn hex text into bytes.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 
 * @Description 封装Filo 3运动设备的操作方法
 */
public class Filo3SportInfo extends DeviceInfo {
	
	private String 				deviceName 		= "Y2";
	private String 				deviceName1 	= "Filo 3";
	private String 				deviceMac 		= "";
	
	/**
	 * Service and characteristic UUIDs used by every override below; each override routes to a
	 * base-class overload with these ids.
	 */
	private static final String HEKE_SERVICE_ID  = "C3E6FEA0-E966-1000-8000-BE99C223Df6A";
	private static final String HEKE_SYN_NOTI_ID = "C3E6FEA2-E966-1000-8000-BE99C223Df6A";
	private static final String HEKE_SYN_WRI_ID  = "C3E6FEA1-E966-1000-8000-BE99C223Df6A";
	
    /** 构造函数
	 */
	public Filo3SportInfo(Context context, MMBluetooth bluetooth) {
		super(context,bluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	/**将16进制的数据字符串转换成字节数组
     */
    public static byte[] hexStr2ByteArray(String hexStr) {
        // Example: "0A 1b" becomes "0a1b" and then {0x0A, 0x1B}. The length is halved with
        // truncation, so an odd trailing character is ignored. Empty or null input throws
        // IllegalArgumentException.
        if (StringUtils.isEmpty(hexStr)) {
            throw new IllegalArgumentException("this hexString must not be empty");
        }
        hexStr = hexStr.replaceAll(" ", "");// 把中间的空格去掉
        hexStr = hexStr.toLowerCase();// 把大写变成小写

        byte[] byteArray = new byte[hexStr.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            // 因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexStr.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexStr.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }
    
    /**
     * Tokens must be separated by exactly one space. Each is parsed as base 16 and narrowed, so
     * "AD" gives 173 and is stored as -83, while an empty token throws NumberFormatException.
     */
    private byte[] stringToByteArray(String str){
    	String[] str_ary;
    	byte[] bt_ary;
    	
    	str_ary = str.split(" ");
    	bt_ary = new byte[str_ary.length];
    	
        for(int i=0; i < str_ary.length; i++) {
        	bt_ary[i] = (byte)Integer.parseInt(str_ary[i],16);
        	BleLog.e(TAG, "StringToByteArray　" + i + "  str_ary==" + str_ary[i] + "  bt_ary==" + bt_ary[i]);
        }
		return bt_ary;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
    	BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
    	super.enableNotificationOfCharacteristic(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_NOTI_ID);
    	// Notifications are enabled on both characteristics, the write one included.
    	super.enableNotificationOfCharacteristic(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_WRI_ID);
    	
    }
    
    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    	super.enableNotificationOfDescriptor(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_WRI_ID, HEKE_SYN_NOTI_ID);
    }
    
    /**
     * 当服务被发现时调用
     */
    @Override
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
    	enableNotificationOfCharacteristic(mIDeviceCallback);
    	// Running on its own thread keeps the caller from blocking through the 4 s wait; an
    	// interrupt only cuts the wait short, and the command is still sent.
    	new Thread() {
    		@Override
    		public void run() {
    			super.run();
    			try {
					sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    			// 绑定命令发送
    			String mac = getDeviceMac();
		        BleLog.e(TAG, "mac ------------- " + mac);
		        
            	if(!TextUtils.isEmpty(mac)){
            		String mac_ary[] = mac.split(":");
            		// Fewer than six colon-separated parts sends nothing; with six or more, only
            		// the first five are used.
            		if(mac_ary != null && mac_ary.length >= 6){
            			// 绑定命令发送
                		int mAdd = 0x00;
                		
                		// The checksum is the low byte of the five octets plus 0xED and 0xAD.
                		// Example: 01:02:03:04:05:06 gives 1+2+3+4+5+237+173 = 425, and 425 & 0xff
                		// = 169, written as "a9". A sum whose low byte is under 0x10 is written as
                		// one digit, which stringToByteArray still parses.
                		int count = Integer.parseInt(mac_ary[0], 16) + Integer.parseInt(mac_ary[1], 16) + Integer.parseInt(mac_ary[2], 16)
                				+ Integer.parseInt(mac_ary[3], 16) + Integer.parseInt(mac_ary[4], 16)
                				+ 0xED + 0xAD;
                		
                		mAdd  = count&0xff;
    	            	String mValue = "A9 32 00 0C 01 02 03 00 00 00 " + mac_ary[0] + " " + mac_ary[1] + " " + mac_ary[2] +
    	            			" " + mac_ary[3] + " " + mac_ary[4] + " AD " + Integer.toHexString(mAdd);
    	            	BleLog.e(TAG, "value ------------- " + mValue);
    	            	
    	            	writeDataToCharacteristic(mIDeviceCallback, stringToByteArray (mValue));
            		}
            	}
    		}
    	}.start();
    }

    @Override
    public String parse(int UUID_TYPE, final String value) {
    	BleLog.e(TAG, "数据返回 " +value +" UUID_TYPE  " + UUID_TYPE);
        
        JSONObject entity = new JSONObject();
        switch (UUID_TYPE) {
	    	case 4:
	    		String str[] = value.split(" ");
	    		int intstr[] = new int[str.length];
	    		for(int i=0;i<str.length;i++){
	    			intstr[i]=Integer.parseInt(str[i],16);
	    		}
	    		
	    		// Reads index 1, so a payload with fewer than two tokens throws; when that token
	    		// is 0x33, the fifth byte is logged as the bind result.
	    		if(intstr[1] == Integer.parseInt("33",16)){
	    			// 绑定结果
	    			BleLog.e(TAG, "绑定结果返回 " + intstr[4]);
	    			
	    		}
	            break;
		}
        
        // Nothing is ever put into entity, so every call returns "{}".
        return entity.toString();
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
    	super.readDataFromCharacteristic(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_NOTI_ID);
    }
    
    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    	super.readDataFromDescriptor(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_WRI_ID, HEKE_SYN_NOTI_ID);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] buffer) {
    	super.writeDataToCharacteristic(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_WRI_ID, buffer);
    }
    
    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] buffer) {
    	super.writeDataToDescriptor(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_WRI_ID, HEKE_SYN_NOTI_ID, buffer);
    }
}
