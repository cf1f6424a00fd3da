// Stand-in for xUtils 3 under its obfuscated name org.c.b.a_2 (= org.xutils.common.Callback):
// the callback types the app implements, with their obfuscated member names.
package org.c.b;

public interface a_2 {

    /** = Callback.CommonCallback */
    interface e<T> extends a_2 {
        /** onSuccess */
        void a(T result);

        /** onError */
        void a(Throwable ex, boolean isOnCallback);

        /** onCancelled */
        void a(d cancelled);

        /** onFinished */
        void a();
    }

    /** = Callback.ProgressCallback */
    interface h<T> extends e<T> {
        /** onWaiting */
        void b();

        /** onStarted */
        void c();

        /** onLoading */
        void a(long total, long current, boolean isDownloading);
    }

    /** = Callback.CancelledException */
    class d extends RuntimeException {
        public d(String message) {
            super(message);
        }
    }
}
