// Stand-in for xUtils 3's org.xutils.common.Callback under its obfuscated name (org.c.b.a_2); org.c.g_2 adapts
// these callbacks to the served xUtils ones.
package org.c.b;

public interface a_2 {

    /** CommonCallback: a(T) onSuccess, a(Throwable, boolean) onError, a(d) onCancelled, a() onFinished. */
    interface e<T> {
        void a(T result);

        void a(Throwable ex, boolean isOnCallback);

        void a(d cancelled);

        void a();
    }

    /** ProgressCallback: b() onWaiting, c() onStarted, a(long, long, boolean) onLoading. */
    interface h<T> extends e<T> {
        void b();

        void c();

        void a(long total, long current, boolean isDownloading);
    }

    /** CancelledException. */
    class d extends RuntimeException {
        public d(String detailMessage) {
            super(detailMessage);
        }
    }
}
