package cn.jalvovio.core.lib.threadpool;

public final class R {
}
