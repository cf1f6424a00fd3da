package cn.jalvovio.lib.model;

/**
 * 功能：体温数据
 */
public interface TemperatureBean extends DataBean {

}
