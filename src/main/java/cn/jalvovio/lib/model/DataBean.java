/*
 * Fields that every measurement bean shares: source, measure time and profile id.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：测量数据公共接口
 */
public interface DataBean {
    String getData_source();

    long getMeasure_time();

    int getOpen_profile_id();
}
