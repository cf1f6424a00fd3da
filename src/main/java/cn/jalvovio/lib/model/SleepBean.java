package cn.jalvovio.lib.model;

/**
 * 功能：睡眠数据
 */
public interface SleepBean extends DataBean {

}
