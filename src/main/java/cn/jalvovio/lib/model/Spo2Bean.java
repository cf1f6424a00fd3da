package cn.jalvovio.lib.model;

/**
 * 功能：血氧数据
 */
public interface Spo2Bean extends DataBean {

}
