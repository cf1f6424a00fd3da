// Stand-in for the MIO watch SDK (com.lorberia.sdk.ble.device, obfuscated vendor code, not served): command callback (44 answers).
package com.lorberia.sdk.ble.device;

import java.util.List;

public interface g {
    void onGetRTCTime(o.v rtcTime, byte respCode);
    void onGetDeviceStatus(byte alpha2Support, o.k deviceStatus);
    void OnSyscDeviceSensorData_MIO(int count, o.j sensorData);
    void onGetDeviceName(String deviceName, byte respCode);
    void onGetTodayADLRecord(o.c record, byte respCode);
    void onSetDisplay(byte respCode);
    void onSetRTCTime(byte respCode);
    void onGetAlpha2Record(o.g record, short num, short index, byte respCode);
    void onGetWorkoutRecord(o.ak record, short num, short index, byte respCode);
    void onSendGpsData(byte respCode);
    void DidEndSYNC(byte respCode);
    void onSetUserInfo(byte respCode);
    void onSetDailyGoal(byte respCode);
    void onSetDeviceName(byte respCode);
    void onGetUserInfo(o.ab userInfo, byte respCode);
    void onGetDailyGoal(o.p dailyGoal, byte respCode);
    void DidGetDeviceOption_MIO(byte respCode, byte option);
    void onGetRecordOfDailyADL(o.a_2 record, short num, short index, byte respCode);
    void onGetUserScreen(o.ae userScreen, byte respCode);
    void onGetDisplay(o.l dis, byte respCode);
    void onResumeDownLoadTask();
    void onResetTodayADLRecord(byte respCode);
    void onSetExerciseSetting(byte respCode);
    void DidSetMisc1_MIO(byte respCode);
    void DidSetDeviceOption_MIO(byte respCode);
    void DidGetSleepTrackList_MIO(List<o.s> sleepTracks, byte respCode);
    void DidGetMisc1_MIO(o.r misc1Info, byte respCode);
    void onSendRunCmd_MIO(byte respCode);
    void DidDeleteAllActivityRecord_MIO(o.w recordRef, o.e selector, byte respCode);
    void onAirplaneModeEnable(byte respCode);
    void onSetStrideCali(byte respCode);
    void onGetStrideCali(byte respCode, o.y strideCali);
    void onSyncRecordTimeOut(int type);
    void onSetUserScreen(byte respCode);
    void DidSendCMDTimeOut_MIO();
    void onGetExerciseSetting(o.h setting, byte respCode);
    void onSendCMD(k.a_2 request, byte respCode);
    void onGetTotalNumbersOfWorkoutRecord(short records, byte respCode);
    void onSyscTimerSenserData_MIO(int type, o.j sensorData);
    void onDeleteVeloRecord(o.w recordRef, o.e selector, byte respCode);
    void onGetVeloRecord(o.ah record, short num, short index, byte respCode);
    void onGetVeloDeviceStatus(byte respCode, o.af status);
    void onDeleteRecord(o.w recordRef, o.e selector, byte respCode);
    void onDeleteAlpha2Record(o.e selector, byte respCode);
}
