package cn.jalvovio.lib.model;

/**
 * 功能：心率数据
 */
public interface HeartBean extends DataBean {

}
