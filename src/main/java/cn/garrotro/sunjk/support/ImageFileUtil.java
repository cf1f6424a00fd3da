package cn.garrotro.sunjk.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前页面保存为图片文件（用于上传）.
 */
public class ImageFileUtil {

    /**
     * Draws the activity's window into cut_view.png in the cache folder and returns that file;
     * for a context that is no activity, or a view not laid out yet, the file is empty.
     */
    public static File getImageFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "cut_view.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (context instanceof Activity) {
                View view = ((Activity) context).getWindow().getDecorView();
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
