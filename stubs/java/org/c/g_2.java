// Stand-in for xUtils 3's entry class under its obfuscated name (org.c.g_2 = org.xutils.x): hands each request on
// to the served org.xutils.x.http() with the caller's callback adapted to xUtils' callbacks.
package org.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.c.b.a_2;
import org.c.f.c_2;
import org.c.f.f_2;
import org.xutils.common.Callback;
import org.xutils.x;

public class g_2 {

    public static Http d() {
        return new Http();
    }

    /** org.xutils.HttpManager: b = post, a = request. */
    public static class Http {
        public <T> Callback.Cancelable b(f_2 params, a_2.e<T> callback) {
            return x.http().post(params, new Typed<T>(callback));
        }

        public <T> Callback.Cancelable a(c_2 method, f_2 params, a_2.h<T> callback) {
            return x.http().request(method.real(), params, new Progress<T>(callback));
        }
    }

    static class Typed<T> implements Callback.TypedCallback<T> {
        final a_2.e<T> callback;

        Typed(a_2.e<T> callback) {
            this.callback = callback;
        }

        /** xUtils picks the result type from the callback's type argument, so it is read off the caller's class. */
        @Override
        public Type getLoadType() {
            for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
                for (Type t : c.getGenericInterfaces()) {
                    if (t instanceof ParameterizedType && a_2.e.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                        return ((ParameterizedType) t).getActualTypeArguments()[0];
                    }
                }
            }
            return String.class;
        }

        @Override
        public void onSuccess(T result) {
            callback.a(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callback.a(ex, isOnCallback);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            callback.a(new a_2.d(cex.getMessage()));
        }

        @Override
        public void onFinished() {
            callback.a();
        }
    }

    static class Progress<T> extends Typed<T> implements Callback.ProgressCallback<T> {
        Progress(a_2.h<T> callback) {
            super(callback);
        }

        @Override
        public void onWaiting() {
            ((a_2.h<T>) callback).b();
        }

        @Override
        public void onStarted() {
            ((a_2.h<T>) callback).c();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            ((a_2.h<T>) callback).a(total, current, isDownloading);
        }
    }
}
