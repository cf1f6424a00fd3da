package com.s.device.api;

import com.s.a.f.b.sleep.model.SleepData;
import com.s.lib.api.service.apdu.model.AlarmBean;
import com.s.lib.api.service.apdu.model.ApduCountResponse;
import com.s.lib.api.service.apdu.model.ApduIntResponse;
import com.s.lib.api.service.apdu.model.ApduResponse;
import com.s.lib.api.service.apdu.model.ApduStringResponse;
import com.s.lib.api.service.apdu.model.ScanEntryResponse;

import java.util.List;

/**
 * 手环相关接口,包含发短信到手环/设置来电提醒/设置闹钟/设置设备名称/查询电量/查询计步数据等功能<br/>
 * <h3>使用注意事项</h3> 由于查询接口属于同步接口，调用的时候需要在子线程调用，避免堵塞主线程<br/>
 * <h3>使用方法</h3> 该类为单例模式,获得该类的实例方法如下<br/>
 * <code>
 * DeviceApi api = DeviceApiImpl.getInstance();<br/>
 * //发短信到手环<br/>
 * ApduResponse sendSmsPageResponse = api.sendSmsPage(2, 1, 0,"手机钱包积分累计满200，可兑换红包多多");<br/>
 * //设置来电提醒<br/>
 * ApduResponse setCallReminderResponse = api.setCallReminder("2015-10-10 10:10", "10086", "中国移动")<br/>
 * //设置闹钟<br/>
 * List&lt;AlarmBean&gt; alarms=new ArrayList&lt;AlarmBean&gt;();<br/>
 * ApduResponse setAlarmsResponse = api.setAlarms(alarms);<br/>
 * //设置设备名称<br/>
 * ApduResponse setDeviceNameResponse = api.setDeviceName(deviceName);<br/>
 * //查询电量<br/>
 * ApduCountResponse getBatteryResponse = api.getBattery();<br/>
 * //查询计步数据<br/>
 * ScanEntryResponse getPedometerResponse = api.getPedometer(3);<br/>
 * //查询连接的设备的睡眠数据<br/>
 * SleepData sleepData = api.getSleepData();<br/>
 * //注册发短信回调函数<br/>
 * api.registerSmsRemindListener(null);<br/>
 * </code>
 * 
 */
public interface DeviceApi {

  /**
   * 将短信内容编码为与手环交互的协议数据, 此为接力发送协议,注意按序号N,N+1接力发送.
   * 
   * @param smsCount page总数
   * @param smsIndex 当前page的次序
   * @param flag     如果当前page为最后一页,传值1，否则传值为0
   * @param smsData  当前page的短信内容。
   * 
   */
  ApduResponse sendSmsPage(int smsCount, int smsIndex, int flag, String smsData);

  /**
   * 将各种事件推送到手环.
   * 
   * @param pushTime  推送的时间
   * @param pushTitle 标题
   * 
   */
  ApduResponse setEventReminder(long pushTime, String pushTitle);

  /**
   * 设置设备名称
   * 
   * @param deviceName 存储用户信息的字符串
   */
  ApduResponse setDeviceName(String deviceName);

  /**
   * 设置来电提醒信息到手环
   * 
   * @param callTime   来电时间
   * @param callNumber 来电号码
   * @param phoneName  手机名称
   * @return 具体状态详见 ApduResponse 注释
   */
  ApduResponse setCallReminder(String callTime, String callNumber, String phoneName);

  /**
   * 最多设置4个闹钟,
   * <li>注意:闹钟批量是一次性的,如果两次传递闹钟信息的List没有覆盖前一个,前一个设置的闹钟就被清空掉了,所以要发送所有的闹钟
   * 
   * @param alarmBeanList
   */
  ApduResponse setAlarms(List<AlarmBean> alarmBeanList);

  /**
   * 查询电池电量
   * 
   * @return 电池电量值
   */
  ApduCountResponse getBattery();

  /**
   * 查询计步数据，
   * 
   * @param days 天数，目前允许1-7
   * @return 计步数据实体Bean列表
   */
  ScanEntryResponse getPedometer(int days);

  /**
   * 注册发短信的回调接口
   * 
   * @param smsRemindListener 具体参考 SmsRemindListener
   */
  void registerSmsRemindListener(SmsRemindListener smsRemindListener);

  /**
   * 查询设备信息，目前只返回连接的设备类型
   * 
   * @return 具体请参考ApduIntResponse
   */
  ApduIntResponse getDeviceInfo();

  /**
   * 设置计步目标
   * 
   * @param smsPedoAim 计步目标值, 允许1-99999
   */
  ApduResponse setSmsPedoAim(int smsPedoAim);

  /**
   * 获取设备的睡眠数据
   * 
   * @return 具体请参考SleepData
   */
  SleepData getSleepData();

  /**
   * 根据当前手机本地语言，设置手环显示语言显示
   * 
   * @return 具体请参考ApduResponse
   */
  ApduResponse setLanguage();

  /**
   * 同步系统时间
   * 
   * @return 具体请参考ApduResponse
   */
  ApduResponse setTime();

  /**
   * 获取当前连接的手环的固件版本
   * 
   * @return 具体请参考ApduStringResponse
   */
  ApduStringResponse getFirmwareVersion();

}
