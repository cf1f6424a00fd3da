// Stand-in for xUtils 3 under its obfuscated name org.c.g_2 (= org.xutils.x): d() is x.http(), and
// its requests go to the served org.xutils:xutils 3.8.5 (x.Ext.init must have run).
package org.c;

import org.c.b.a_2;
import org.c.f.c_2;
import org.c.f.f_2;
import org.xutils.common.Callback;
import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.x;

import java.lang.reflect.Type;

public class g_2 {
    private static final g_2 HTTP = new g_2();

    /** x.http() */
    public static g_2 d() {
        return HTTP;
    }

    /** post(params, callback) */
    public <T> Callback.Cancelable b(f_2 params, a_2.e<T> callback) {
        return x.http().post(params, new Forward<T>(callback));
    }

    /** request(method, params, callback) */
    public <T> Callback.Cancelable a(c_2 method, f_2 params, a_2.e<T> callback) {
        return x.http().request(method.method, params, new Forward<T>(callback));
    }

    /** get(params, callback) */
    public <T> Callback.Cancelable a(f_2 params, a_2.e<T> callback) {
        return x.http().get(params, new Forward<T>(callback));
    }

    /** Hands xUtils callbacks on to the app's callback; the result type is the app callback's. */
    private static class Forward<T> implements Callback.TypedCallback<T>, Callback.ProgressCallback<T> {
        private final a_2.e<T> target;

        Forward(a_2.e<T> target) {
            this.target = target;
        }

        @Override
        public Type getLoadType() {
            return ParameterizedTypeUtil.getParameterizedType(target.getClass(), a_2.e.class, 0);
        }

        @Override
        public void onSuccess(T result) {
            target.a(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            target.a(ex, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            target.a(new a_2.d(cex.getMessage()));
        }

        @Override
        public void onFinished() {
            target.a();
        }

        @Override
        public void onWaiting() {
            if (target instanceof a_2.h) {
                ((a_2.h<T>) target).b();
            }
        }

        @Override
        public void onStarted() {
            if (target instanceof a_2.h) {
                ((a_2.h<T>) target).c();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (target instanceof a_2.h) {
                ((a_2.h<T>) target).a(total, current, isDownloading);
            }
        }
    }
}
