package cn.jalvovio.lib;

/**
 * 功能：老人版接口（暂无方法）
 */
public interface MiaoHealthElder {
}
