package cn.garrotro.sunjk;

import android.app.Application;

import com.s.a.util.ContextHolder;
import com.umeng.socialize.utils.DeviceConfig;

import org.xutils.x;

import cn.garrotro.sunjk.support.AppConfig;
import cn.jalvovio.lib.MiaoApplication;

/**
 * The app's Application: starts the health SDK and xUtils and hands the context to the holders
 * that read it.
 */
public class SunjkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MiaoApplication.init(this, AppConfig.APP_KEY, AppConfig.APP_SECRET);
        x.Ext.init(this);
        DeviceConfig.context = this;
        ContextHolder.getInstance().setContext(this);
    }
}
