/*
 * Singleton implementation of DeviceApi that turns each call into a synchronous BLE command to the
 * device BleManager2 reports as connected, and wraps the outcome in a response object carrying a
 * status code. Most methods follow the same sequence: they check the connection (-1004 if none),
 * validate arguments by throwing IllegalArgumentException, check feature support (-1001), then
 * call sendSync. A null reply is mapped to -1002 or to the command's own send code; any other
 * reply gives 0. The sendSync calls block, so callers must run them off the main thread. The
 * constructor subscribes an SmsRemindHandler to the default EventBus, which forwards SMS replies
 * to the listener passed to registerSmsRemindListener.
 */
package com.s.device.api;

import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.a.a.d.b.command.ByteSettingReq;
import com.s.a.a.d.b.command.ByteSettingResp;
import com.s.a.a.d.b.command.DeviceModeCmd;
import com.s.a.a.d.b.command.DeviceModeResp;
import com.s.a.a.d.b.command.DeviceNameReq;
import com.s.a.a.d.b.command.DeviceNameResp;
import com.s.a.a.d.b.command.GetStatusCmd;
import com.s.a.a.d.b.command.PedometerReq;
import com.s.a.a.d.b.command.RawReq;
import com.s.a.a.d.b.command.RawResp;
import com.s.a.a.d.b.command.SetTimeCmd;
import com.s.a.a.d.b.command.SetTimeResp;
import com.s.a.a.d.b.command.SleepDataResp;
import com.s.a.a.d.b.command.SleepSettingCmd;
import com.s.a.a.d.b.command.SmsCmd;
import com.s.a.a.d.b.command.SmsRemindCmd;
import com.s.a.a.d.b.command.SmsRemindResp;
import com.s.a.a.d.b.command.SmsResp;
import com.s.a.a.d.b.command.StateQueryReq;
import com.s.a.a.d.b.command.StateQueryResp;
import com.s.a.a.d.b.command.StatusResp;
import com.s.a.a.d.b.command.StepDataResp;
import com.s.a.a.d.b.command.SyncTimeCmd;
import com.s.a.a.d.b.command.SyncTimeResp;
import com.s.a.a.d.b.command.TextPushReq;
import com.s.a.a.d.b.command.TextPushResp;
import com.s.a.a.d.b.b.command.CityCodeCommand;
import com.s.a.a.d.b.b.command.ExtendedCommandZero;
import com.s.a.f.b.sleep.model.SleepData;
import com.s.a.util.TimeUtils;
import com.s.lib.api.service.apdu.model.AlarmBean;
import com.s.lib.api.service.apdu.model.ApduBytesResponse;
import com.s.lib.api.service.apdu.model.ApduCountResponse;
import com.s.lib.api.service.apdu.model.ApduIntResponse;
import com.s.lib.api.service.apdu.model.ApduResponse;
import com.s.lib.api.service.apdu.model.ApduStringResponse;
import com.s.lib.api.service.apdu.model.ScanEntry;
import com.s.lib.api.service.apdu.model.ScanEntryResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class DeviceApiImpl implements DeviceApi {

  private static final Logger logger = org.slf4j.LoggerFactory.getLogger(DeviceApiImpl.class.getSimpleName());
  /**
   * volatile is needed for the double-checked locking in getInstance, so that another thread never
   * sees a partly constructed instance.
   */
  private static volatile DeviceApi instance;
  private static final Object lock = new Object();
  /**
   * Created once with the singleton and kept registered with EventBus. Listener changes go through
   * this object rather than through new registrations.
   */
  private SmsRemindHandler smsRemindHandler;

  private DeviceApiImpl() {
    smsRemindHandler = new SmsRemindHandler();
    // greenrobot EventBus delivers posted events to the onEvent methods of registered subscribers,
    // so the handler receives CardHolder events from this point onward.
    de.greenrobot.event.EventBus.getDefault().register(smsRemindHandler);
  }

  /**
   * Sends the raw bytes as one synchronous command. With no reply, the status is the command's
   * send code; otherwise it is 0 and the reply payload becomes the data.
   */
  private ApduBytesResponse parseResponse(byte[] content) {
    ApduBytesResponse response = new ApduBytesResponse();

    RawReq cmd = new RawReq(content);
    RawResp resp = cmd.sendSync();

    if (null == resp) {
      response.setStatus(cmd.getSendCode());
    } else {
      response.setStatus(0);
      response.setData(resp.getPayload());
    }

    return response;
  }


  /**
   * The connection check runs before validation, so with no device the result is -1004 even when
   * cityCode is malformed. cityCode must be exactly 2 bytes. A null reply or an exception leaves
   * the status as new ApduResponse() set it.
   */
  private ApduResponse setCityCode(byte[] cityCode) {
    ApduResponse response = new ApduResponse();

    if (getConnectedDevice() == null) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      if (cityCode == null || !(cityCode.length == 2)) {
        throw new IllegalArgumentException("cityCode error!!");
      }
      try{
        CityCodeCommand cityCodeCommand = new CityCodeCommand(cityCode);
        ExtendedCommandZero extendedCommandZero = cityCodeCommand.sendSync();
        if (extendedCommandZero != null) {
          logger.debug("setCityCode success");
          response.setStatus(0);
        }else{
          logger.debug("setCityCode fail");
        }
      }catch (Exception e){
        logger.error("setCityCode error!", e);
      }
    }

    return response;

  }

  /**
   * Checks once without the lock for speed, then checks again inside it so that two racing threads
   * create only one instance.
   */
  public static DeviceApi getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new DeviceApiImpl();
        }
      }
    }
    return instance;
  }

  /**
   * Returns the device only when its connection status is 1. Every caller treats null as "not
   * connected".
   */
  private BleDevice getConnectedDevice() {
    BleDevice device = BleManager2.getDevice();
    // status 1: connected
    if (device != null && device.getConnStatus() == 1) {
      return device;
    }
    return null;
  }

  private boolean isConnected() {
    return getConnectedDevice() != null;
  }

  /**
   * 将短信内容编码为与手环交互的协议数据, 此为接力发送协议,注意按序号N,N+1接力发送.
   *
   * @param smsCount page总数
   * @param smsIndex page次序
   * @param flag     1 最后一页，0非最后一页
   * @param smsData  当前page的短信内容。
   */
  @Override
  public ApduResponse sendSmsPage(int smsCount, int smsIndex, int flag, String smsData) {
    ApduResponse response = new ApduResponse();
    if (getConnectedDevice() == null) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      // Pages are numbered from 1, so this enforces 1 <= smsIndex <= smsCount; for example, count
      // 3 with index 4 is rejected.
      if (smsCount <= 0 || smsIndex <= 0 || smsCount < smsIndex) {
        throw new IllegalArgumentException("smsCount smsIndex error! smsCount = " + smsCount
            + ",smsIndex=" + smsIndex);
      }
      if (flag != 0 && flag != 1) {
        throw new IllegalArgumentException("flag error! flag = " + flag);
      }
      byte[] smsData2 = null;
      try {
        // Null or empty text skips encoding, so smsData2 stays null and the length check below is
        // bypassed.
        if (smsData != null && smsData.length() > 0) {
          smsData2 = smsData.getBytes("UTF-8");
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // The limit is 150 UTF-8 bytes, not characters: 50 three-byte CJK characters give exactly
      // 150 and pass, while 51 give 153 and throw.
      if (smsData2 != null && smsData2.length > 150) {
        throw new IllegalArgumentException("deviceName smsData error!");
      }
      // The original String, not the encoded bytes, is passed on, so SmsCmd does its own encoding.
      SmsCmd smsCmd = new SmsCmd(smsCount, smsIndex, flag, smsData);
      SmsResp smsResp = smsCmd.sendSync();
      if (smsResp == null) {
        response.setStatus(-1002);
      } else {
        response.setStatus(0);
      }
    }
    return response;
  }

  @Override
  public ApduResponse setEventReminder(long pushTime, String pushTitle) {
    ApduResponse response = new ApduResponse();
    BleDevice bleDevice = getConnectedDevice();
    if (bleDevice == null) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      if (pushTitle == null || pushTitle.length() == 0) {
        throw new IllegalArgumentException("reminderContent is null");
      }
      // Tells TextPushReq whether the device advertises event-reminder support. The request is
      // still sent when the feature is missing.
      boolean isNormal = true;
      if (!bleDevice.getFeatures().isSupportEventReminder()) {
        isNormal = false;
      }
      try {
        TextPushReq textPushReq = new TextPushReq(pushTime, pushTitle, isNormal);
        TextPushResp textPushResp = textPushReq.sendSync();
        // A null reply or a caught exception leaves the status as new ApduResponse() set it,
        // because no failure code is assigned here.
        if (textPushResp != null) {
          logger.debug("EventReminderCmd success");
          response.setStatus(0);
        } else {
          logger.debug("EventReminderCmd fail");
        }
      } catch (Exception e) {
        logger.error("EventReminderCmd error!", e);
      }
    }
    return response;
  }

  /**
   * 设置设备名称
   *
   * @param deviceName 存储用户信息的字符串
   */
  @Override
  public ApduResponse setDeviceName(String deviceName) {
    ApduResponse response = new ApduResponse();
    BleDevice bleDevice = getConnectedDevice();
    if (bleDevice == null) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      // Arguments are validated before the feature check, so a bad name throws even on a device
      // that lacks name support.
      if (deviceName == null || deviceName.length() == 0) {
        throw new IllegalArgumentException("deviceName is null");
      }
      byte[] deviceNameData2 = null;
      try {
        deviceNameData2 = deviceName.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // The name must fit in 15 UTF-8 bytes: five three-byte CJK characters (15) pass, while six
      // (18) throw.
      if (deviceNameData2 != null && deviceNameData2.length > 15) {
        throw new IllegalArgumentException("deviceName length error!");
      }
      if (!bleDevice.getFeatures().isSupportDeviceName()) {
        response.setStatus(-1001);
      } else {
        DeviceNameReq deviceNameReq = new DeviceNameReq(deviceName);
        DeviceNameResp deviceNameResp = deviceNameReq.sendSync();
        if (deviceNameResp == null) {
          response.setStatus(-1002);
        } else {
          response.setStatus(0);
        }
      }
    }
    return response;
  }

  /**
   * 设置来电提醒
   *
   * @param callTime   来电时间
   * @param callNumber 来电号码
   */

  @Override
  public ApduResponse setCallReminder(String callTime, String callNumber, String phoneName) {
    ApduResponse response = new ApduResponse();
    if (!isConnected()) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      if (callTime == null || callTime.length() == 0) {
        throw new IllegalArgumentException("callTime is null");
      }
      // At least one of phoneName and callNumber must be non-blank; callTime alone is not enough.
      if (StringUtils.isBlank(phoneName) && StringUtils.isBlank(callNumber)) {
        throw new IllegalArgumentException("phoneName and callNumber is null");
      }
      String callContent = "";
      if (!StringUtils.isBlank(phoneName)) {
        callContent = callContent + phoneName + "\n";
      }
      // The text is built as name, time and number joined by newlines, skipping blank parts. For
      // example, ("T", "N", "P") gives "P\nT\nN", and ("T", "", "P") gives "P\nT\n" with a
      // trailing newline.
      callContent = callContent + callTime + "\n";
      if (!StringUtils.isBlank(callNumber)) {
        callContent = callContent + callNumber;
      }
      try {
        SmsRemindCmd smsRemindCmd = new SmsRemindCmd(callContent);
        // A null reply or an exception leaves the status as new ApduResponse() set it.
        SmsRemindResp smsRemindResp = (SmsRemindResp) smsRemindCmd.sendSync();
        if (smsRemindResp != null) {
          logger.debug("callReminder success");
          response.setStatus(0);
        } else {
          logger.debug("callReminder fail");
        }
      } catch (Exception e) {
        logger.error("callReminder error!", e);
      }

    }
    return response;
  }

  @Override
  public ApduResponse setAlarms(List<AlarmBean> alarmBeanList) {
    ApduResponse response = new ApduResponse();
    byte[] stateQueryBytes = null;
    // Between 1 and 4 alarms are accepted. These checks run before any connection check, and this
    // method has no -1004 path.
    if (alarmBeanList == null || alarmBeanList.size() > 4 || alarmBeanList.size() < 1) {
      logger.error("alarmBeanList is null or length error!");
      throw new IllegalArgumentException("alarmBeanList is null or length error!");
    }

    for (int i = 0; i < alarmBeanList.size(); i++) {
      AlarmBean alarmBean = alarmBeanList.get(i);
      if (alarmBean.getEnabled() != 0 && alarmBean.getEnabled() != 1) {
        logger.error("Illegal alarm enabled state:" + alarmBean.getEnabled());
        throw new IllegalArgumentException("Illegal alarm enabled state:" + alarmBean.getEnabled());
      }
      if (alarmBean.getHours() < 0 || alarmBean.getHours() > 23) {
        logger.error("Illegal alarm hours:" + alarmBean.getHours());
        throw new IllegalArgumentException("Illegal alarm hours:" + alarmBean.getHours());
      }

      if (alarmBean.getMinutes() < 0 || alarmBean.getMinutes() > 59) {
        logger.error("Illegal alarm minutes:" + alarmBean.getMinutes());
        throw new IllegalArgumentException("Illegal alarm minutes:" + alarmBean.getMinutes());
      }

      if ((byte) (alarmBean.getRepeatMode() & 0xf0) == 0xf0) {
        logger.error("Illegal alarm repeatMode:" + alarmBean.getRepeatMode());
        throw new IllegalArgumentException("Illegal alarm repeatMode:" + alarmBean.getRepeatMode());
      }
      // Each alarm becomes 5 bytes: a 1-based slot number, then enabled, hours, minutes and
      // repeatMode, in list order.
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, (byte) (i + 1));
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, (byte) alarmBean.getEnabled());
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, (byte) alarmBean.getHours());
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, (byte) alarmBean.getMinutes());
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, alarmBean.getRepeatMode());
    }
    // Fill the rest data with zero elements.
    for (int i = alarmBeanList.size(); i < 4; i++) {
      // Unused slots are padded as the slot number followed by four zero bytes, so the payload is
      // always 20 bytes. Two alarms, for example, end with [3,0,0,0,0] and [4,0,0,0,0], with
      // enabled set to 0.
      stateQueryBytes = ArrayUtils.add(stateQueryBytes, (byte) (i + 1));
      stateQueryBytes = ArrayUtils.addAll(stateQueryBytes, new byte[4]);
    }
    // All four slots go in one request. A null reply gives -1002.
    StateQueryReq stateQueryReq = new StateQueryReq(stateQueryBytes);
    StateQueryResp stateQueryResp = stateQueryReq.sendSync();
    if (stateQueryResp == null) {
      response.setStatus(-1002);
    } else {
      response.setStatus(0);
    }
    return response;
  }

  @Override
  public ApduCountResponse getBattery() {
    ApduCountResponse response = new ApduCountResponse();
    BleDevice bleDevice = getConnectedDevice();
    if (bleDevice == null) {
      logger.error("no zephyrDevice conn");
      response.setStatus(-1004);
    } else {
      if (!bleDevice.getFeatures().isSupportBattery()) {
        response.setStatus(-1001);
      } else {
        // The battery value comes from the reply's second status field. With no reply, the status
        // is the command's send code.
        GetStatusCmd getStatusCmd = new GetStatusCmd();
        StatusResp statusResp = getStatusCmd.sendSync();
        if (statusResp == null) {
          response.setStatus(getStatusCmd.getSendCode());
        } else {
          response.setStatus(0);
          response.setValue(statusResp.getStatus2());
        }
      }
    }
    return response;
  }

  @Override
  public ScanEntryResponse getPedometer(int days) {
    ScanEntryResponse response = new ScanEntryResponse();
    // The day range is checked before the connection, so a bad argument throws even when no device
    // is connected.
    if (days < 1 || days > 7) {
      logger.error("arg must be 1-7 days!");
      throw new IllegalArgumentException("arg must be 1-7 days!");
    }
    BleDevice bleDevice = getConnectedDevice();
    if (bleDevice == null) {
      logger.error("NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      List<ScanEntry> list = new ArrayList<ScanEntry>();
      // Devices with motion type 1 need two queries, for the series the code calls run (mode 2)
      // and walk (mode 3), which are merged day by day. Every other type uses a single mode 1
      // query.
      if (bleDevice.getMotionType() == 1) {
        PedometerReq run = new PedometerReq(days, 2);
        StepDataResp runResp = run.sendSync();

        if (runResp == null) {
          response.setStatus(run.getSendCode());
          return response;
        } else if (runResp.isInvalid()) {
          response.setStatus(-1005);
          return response;
        } else {
          List<StepDataResp.StepRecord> runList = runResp.getSteps();

          PedometerReq walk = new PedometerReq(days, 3);
          StepDataResp walkResp = walk.sendSync();
          if (walkResp == null) {
            response.setStatus(walk.getSendCode());
            return response;
          } else if (walkResp.isInvalid()) {
            response.setStatus(-1005);
            return response;
          } else {
            List<StepDataResp.StepRecord> walkList = walkResp.getSteps();
            // The lists are merged index by index, so they must be the same length. A mismatch
            // returns -1000 without any entries.
            if (runList.size() != walkList.size()) {
              logger.error("RUN and WALK NUM DIFF!");
              response.setStatus(-1000);
              return response;
            } else {
              for (int i = 0; i < runList.size(); i++) {
                ScanEntry entry = new ScanEntry();
                // ScanEntry fields serve as carriers here: run steps go in rssi, walk steps in
                // type, and major 1 marks this paired form.
                entry.setRssi(runList.get(i).getSteps());
                entry.setType(walkList.get(i).getSteps());
                entry.setMajor(1);
                list.add(entry);
              }
            }
          }
        }
      } else {
        PedometerReq pedometerReq = new PedometerReq(days, 1);
        StepDataResp stepDataResp = pedometerReq.sendSync();
        if (stepDataResp == null) {
          response.setStatus(pedometerReq.getSendCode());
          return response;
        } else if (stepDataResp.isInvalid()) {
          response.setStatus(-1005);
          return response;
        } else {
          List<StepDataResp.StepRecord> stepsList = stepDataResp.getSteps();
          for (int i = 0; i < stepsList.size(); i++) {
            ScanEntry entry = new ScanEntry();
            // The single-series form stores steps in minor and marks itself with major 2.
            entry.setMinor(stepsList.get(i).getSteps());
            entry.setMajor(2);
            list.add(entry);
          }
        }
      }


      // A reply that is valid but holds no records is also reported as -1000.
      if (list.size() == 0) {
        logger.error("pedo size 0!");
        response.setStatus(-1000);
      } else {
        response.setStatus(0);
        response.setEntries(list);
        logger.info("getPedo ok!");
      }

    }
    return response;
  }


  @Override
  public void registerSmsRemindListener(SmsRemindListener smsRemindListener) {
    // Replaces any earlier listener. Passing null makes the handler ignore SMS replies.
    smsRemindHandler.setListener(smsRemindListener);
  }

  @Override
  public ApduIntResponse getDeviceInfo() {
    ApduIntResponse response = new ApduIntResponse();
    if (!isConnected()) {
      logger.error("NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      // The reported value is the mode from the device reply, which the interface describes as the
      // connected device type.
      DeviceModeCmd deviceModeCmd = new DeviceModeCmd();
      DeviceModeResp deviceModeResp = deviceModeCmd.sendSync();
      if (deviceModeResp == null) {
        response.setStatus(deviceModeCmd.getSendCode());
      } else {
        response.setStatus(0);
        response.setValue(deviceModeResp.getMode());
      }
    }
    return response;
  }


  @Override
  public ApduResponse setSmsPedoAim(int smsPedoAim) {
    ApduResponse response = new ApduResponse();
    // The range is 1 to 99999 and is checked before the connection: 0 and 100000 both throw.
    if (smsPedoAim <= 0 || smsPedoAim >= 100000) {
      logger.error("smsPedoAim num arg between 1-99999!");
      throw new IllegalArgumentException("smsPedoAim num arg between 1-99999!");
    }
    if (getConnectedDevice() == null) {
      logger.error("NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      // The step goal travels in a SetTimeCmd built from the goal value. A null reply gives the
      // command's send code.
      SetTimeCmd setTimeCmd = new SetTimeCmd(smsPedoAim);
      SetTimeResp setTimeResp = setTimeCmd.sendSync();
      if (setTimeResp == null) {
        response.setStatus(setTimeCmd.getSendCode());
      } else {
        response.setStatus(0);
      }
    }
    return response;
  }

  @Override
  public SleepData getSleepData() {
    SleepData sleepData = new SleepData();
    BleDevice bleDevice = getConnectedDevice();
    int type = 0;
    int block = 0;
    if (bleDevice == null) {
      logger.error("no zephyrDevice conn");
      sleepData.setStatus(-1004);
      return sleepData;
    } else {
      // Motion type 1 maps to block and type 1, and type 2 maps to 0. Any other type returns -1000
      // without querying.
      if (1 == bleDevice.getMotionType()) {
        block = 1;
        type = 1;
      } else if (2 == bleDevice.getMotionType()) {
        block = 0;
        type = 0;
      } else {
        logger.error("type = " + bleDevice.getMotionType() + "Unknown motion type");
        sleepData.setStatus(-1000);
        return sleepData;
      }

      try {
        // The first request passes 0 as the last argument, and only continueMinute is read from
        // its reply.
        SleepSettingCmd sleepSettingCmd = new SleepSettingCmd((byte) block, (short) 0, (short) 0);
        SleepDataResp sleepDataResp = sleepSettingCmd.sendSync();
        if (sleepDataResp == null) {
          sleepData.setStatus(-1002);
        } else {
          int continueMinute = sleepDataResp.getContinueMinute();
          // The second request repeats the first with continueMinute as the last argument. Only
          // this reply supplies the start minute and the detail.
          sleepSettingCmd = new SleepSettingCmd((byte) block, (short) 0, (short) continueMinute);
          sleepDataResp = sleepSettingCmd.sendSync();
          if (sleepDataResp == null) {
            sleepData.setStatus(-1002);
          } else {
            // Raw minutes are turned into a date with TimeUtils.minutesToDate. An exception
            // anywhere leaves the status as new SleepData() set it.
            sleepData.setStartMinutes(TimeUtils.minutesToDate(sleepDataResp.getStartMinute()));
            sleepData.setRawData(sleepDataResp.getSleepDetail());
            sleepData.setType(type);
            sleepData.setStatus(0);
          }
        }
      } catch (Exception e) {
        logger.error("getSleepData error!", e);
      }
    }
    return sleepData;
  }


  @Override
  public ApduResponse setLanguage() {
    ApduResponse response = new ApduResponse();
    if (!isConnected()) {
      logger.error("NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      byte type = ByteSettingReq.BYTE_ON;
      // getDisplayLanguage() is localized into the default locale. A Chinese default locale
      // therefore yields "中文" and selects BYTE_OFF, while an English locale yields "English" and
      // keeps BYTE_ON.
      String localLanguage = Locale.getDefault().getDisplayLanguage();

      if (localLanguage.equals("中文")) {
        type = ByteSettingReq.BYTE_OFF;
      }
      try{
        ByteSettingReq byteSettingReq = new ByteSettingReq(type);
        ByteSettingResp byteSettingResp = byteSettingReq.sendSync();

          // A null reply or an exception leaves the status as new ApduResponse() set it.
          if (byteSettingResp != null) {
            logger.debug("change language info success");
            response.setStatus(0);
          } else {
            logger.debug("change language info fail");
          }
      }catch (Exception e){
        logger.error("change language info error!", e);
      }
    }
    return response;
  }


  @Override
  public ApduResponse setTime() {
    ApduResponse response = new ApduResponse();
    if (!isConnected()) {
      logger.error("NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      try{
        SyncTimeCmd syncTimeCmd = new SyncTimeCmd();
        // The command is built with no arguments. A null reply or an exception leaves the status
        // untouched.
        SyncTimeResp syncTimeResp = syncTimeCmd.sendSync();
        if (syncTimeResp != null) {
          logger.debug("set time success");
          response.setStatus(0);
        } else {
          logger.debug("set time fail");
        }
      }catch (Exception e){
        logger.error("set time error!", e);
      }

    }
    return response;
  }

  @Override
  public ApduStringResponse getFirmwareVersion() {
    ApduStringResponse response = new ApduStringResponse();
    BleDevice bleDevice = getConnectedDevice();
    if (bleDevice == null) {
      logger.error("getFirmwareVer NOT CONNECT!");
      response.setStatus(-1004);
    } else {
      // No command is sent. The version already held on the BleDevice is returned, and the status
      // is 0 whenever a device is connected.
      response.setStatus(0);
      response.setText(bleDevice.getFirmwareVersion());
    }
    return response;
  }

}
