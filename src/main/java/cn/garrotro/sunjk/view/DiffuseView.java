/*
 * Draws fading rings that grow outward from the centre. radii holds one radius per ring. Each
 * onDraw paints every ring and grows it by STEP, then adds a new ring at 0 once the newest reaches
 * a third of the half-size, and drops rings past the half-size. start seeds the list; stop only
 * ends the redraw loop.
 */
package cn.garrotro.sunjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散波纹：start() 后从中心不断扩出渐隐的圆（蓝牙搜索时显示）.
 */
public class DiffuseView extends View {

    private static final int STEP = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> radii = new ArrayList<>();
    private boolean running;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#ff7200"));
    }

    public void start() {
        running = true;
        if (radii.isEmpty()) {
            radii.add(0);
        }
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public boolean isDiffuse() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = Math.min(getWidth(), getHeight()) / 2;
        if (max <= 0) {
            return;
        }
        for (int i = 0; i < radii.size(); i++) {
            int r = radii.get(i);
            // Alpha falls linearly with the radius: with max 120, a ring at 60 gets 255 - 127 =
            // 128, and a ring at 120 or more gets 0.
            paint.setAlpha(255 - 255 * Math.min(r, max) / max);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            radii.set(i, r + STEP);
        }
        if (!radii.isEmpty() && radii.get(radii.size() - 1) >= max / 3) {
            radii.add(0);
        }
        while (!radii.isEmpty() && radii.get(0) > max) {
            radii.remove(0);
        }
        if (running) {
            postInvalidateDelayed(50);
        }
    }
}
