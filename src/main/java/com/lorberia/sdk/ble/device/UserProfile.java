/*
 * User body and heart-rate settings. Setters for activity level, zone maxima, alarm rate and
 * target rate clamp out-of-range input to a fixed default instead of rejecting it. Fields never
 * set keep Java defaults, so zones read 0 until assigned. autoMeasure starts true.
 */
package com.lorberia.sdk.ble.device;

public class UserProfile
{
  public static final int LEVEL_ACTIVE = 3;
  public static final int LEVEL_ATHLETE = 4;
  public static final int LEVEL_LIGHT = 1;
  public static final int LEVEL_MODERATE = 2;
  public static final int LEVEL_SEDENTARY = 0;
  public static final int SEX_FEMALE = 1;
  public static final int SEX_MALE = 0;
  /**
   * Holds one of the LEVEL_ constants, 0 to 4.
   */
  private int activityLevel;
  private int age;
  private boolean autoMeasure = true;
  private int heightCm;
  private boolean heartRateAlarm;
  private int alarmHeartRate;
  /**
   * Sex is kept as a boolean, not as the SEX_ constants.
   */
  private boolean male;
  private boolean notify;
  private int targetHeartRate;
  private boolean vibrate;
  private int weightKg;
  private int zone1Max;
  private int zone2Max;
  private int zone3Max;
  private int zone4Max;
  private int zone5Max;
  
  public UserProfile() {}
  
  public int getActivityLevel()
  {
    return this.activityLevel;
  }
  
  public int getAge()
  {
    return this.age;
  }
  
  public int getHeightCm()
  {
    return this.heightCm;
  }
  
  public int getWeightKg()
  {
    return this.weightKg;
  }
  
  public boolean isAutoMeasure()
  {
    return this.autoMeasure;
  }
  
  public boolean isMale()
  {
    return this.male;
  }
  
  public boolean isNotify()
  {
    return this.notify;
  }
  
  public boolean isVibrate()
  {
    return this.vibrate;
  }
  
  public void setActivityLevel(int paramInt)
  {
    // Anything outside 0 to 4 becomes 0, LEVEL_SEDENTARY. For example, 7 gives 0.
    if ((paramInt >= 0) && (paramInt <= 4)) {
      this.activityLevel = paramInt;
    } else {
      this.activityLevel = 0;
    }
  }
  
  public void setAge(int paramInt)
  {
    this.age = paramInt;
  }
  
  public void setAutoMeasure(boolean paramBoolean)
  {
    this.autoMeasure = paramBoolean;
  }
  
  public void setHeightCm(int paramInt)
  {
    this.heightCm = paramInt;
  }
  
  public void setMale(boolean paramBoolean)
  {
    this.male = paramBoolean;
  }
  
  public void setNotify(boolean paramBoolean)
  {
    this.notify = paramBoolean;
  }
  
  public void setVibrate(boolean paramBoolean)
  {
    this.vibrate = paramBoolean;
  }
  
  public void setWeightKg(int paramInt)
  {
    this.weightKg = paramInt;
  }
  
  /**
   * Each zone setter accepts 30 to 220 inclusive. Outside that range it falls back to a per-zone
   * default, rising by 20 from 100 for zone 1 to 180 for zone 5. For example, setZone3Max(250)
   * stores 140.
   */
  public void setZone1Max(int paramInt)
  {
    if ((paramInt < 30) || (paramInt > 220)) {
      this.zone1Max = 100;
      return;
    }
    this.zone1Max = paramInt;
  }
  
  public void setZone2Max(int paramInt)
  {
    if ((paramInt < 30) || (paramInt > 220)) {
      this.zone2Max = 120;
      return;
    }
    this.zone2Max = paramInt;
  }
  
  public void setZone3Max(int paramInt)
  {
    if ((paramInt < 30) || (paramInt > 220)) {
      this.zone3Max = 140;
      return;
    }
    this.zone3Max = paramInt;
  }
  
  public void setZone4Max(int paramInt)
  {
    if ((paramInt < 30) || (paramInt > 220)) {
      this.zone4Max = 160;
      return;
    }
    this.zone4Max = paramInt;
  }
  
  public void setZone5Max(int paramInt)
  {
    if ((paramInt < 30) || (paramInt > 220)) {
      this.zone5Max = 180;
      return;
    }
    this.zone5Max = paramInt;
  }
  
  public int getAlarmHeartRate() {
	  return this.alarmHeartRate;
  }
  
  public void setAlarmHeartRate(int heartRate) {
	   // The valid range is narrower here, 30 to 215. For example, 216 stores 110.
	   if ((heartRate < 30) || (heartRate > 215)) {
	      this.alarmHeartRate = 110;
	      return;
	    }
	   
	   this.alarmHeartRate = heartRate;
  }
  
  public void setHeartRateAlarm(boolean enable) {
	  this.heartRateAlarm = enable;
  }
  
  public boolean isHeartRateAlarm() {
	  return this.heartRateAlarm;
  }
  
  public int getTargetHeartRate() {
	  return this.targetHeartRate;
  }
  
  public void setTargetHeartRate(int heartRate) {
	  // The lower bound is 35 rather than 30. For example, 34 stores 130.
	  if ((heartRate < 35) || (heartRate > 220)) {
	      this.targetHeartRate = 130;
	      return;
	    }
	  
	  this.targetHeartRate = heartRate;
  }
  
  public int getZone1Max()
  {
    return this.zone1Max;
  }
  
  public int getZone2Max()
  {
    return this.zone2Max;
  }
  
  public int getZone3Max()
  {
    return this.zone3Max;
  }
  
  public int getZone4Max()
  {
    return this.zone4Max;
  }
  
  public int getZone5Max()
  {
    return this.zone5Max;
  }
}
