/*
 * Callback that receives the integer result of each SMS reply forwarded by SmsRemindHandler.
 */
package com.s.device.api;

public interface SmsRemindListener {

  /**
   * 发送短信给手机客户端之后回调方法
   * 
   */
  void onSmsRemind(int status);

}
