/*
 * Draws a step counter as a ring: a fixed 270° background arc, a progress arc of the same colour
 * on top, the step count in the middle and a "步数" label under it. onDraw builds the arc bounds
 * from the view width, then draws background, progress, number and label in that order, so later
 * items paint over earlier ones. updateSteps is the entry point: it turns the old and new counts
 * into angles and starts a ValueAnimator. On each frame the animator writes progressValue and
 * calls invalidate(). The next onDraw reads that value as the sweep of the progress arc, and
 * textSize is reset from the new count's digit count.
 */
package cn.garrotro.sunjk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 步数显示自定义view
 */
public class StepProgressView extends View {
    /**
     * 环线的宽度
     */
    private float strokeWidth = dpToPx(14);
    /**
     * 文字字体的大小
     */
    private float textSize = 0;
    /**
     * 要显示的文字
     */
    private String stepText = "0";
    /**
     * 起始角度
     */
    private float startAngle = 135;
    /**
     * 扫过的角度
     */
    private float sweepAngle = 270;

    /**
     * 进度圆弧当前的角度(动画)
     */
    private Object progressValue = 0f;

    /**
     * 整个动画的执行时间
     */
    private int animationDuration = 3000;

    /**
     * 当前正在执行的进度动画
     */
    private ValueAnimator progressAnimator;

    /*=====================================
               构造函数
     =====================================*/
    public StepProgressView(Context context) {
        super(context);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*=====================================
                  重写的方法
     =====================================*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounding square comes only from the width, inset by the stroke width on each side so
        // the thick stroke stays inside the view; e.g. width 400px and strokeWidth 42px give the
        // rect (42,42,358,358).
        float mRadius = getWidth() / 2;
        RectF mArcRect = new RectF(0 + strokeWidth, strokeWidth, 2 * mRadius - strokeWidth, 2 * mRadius - strokeWidth);
        // 绘制底圆
        drawBackgroundArc(canvas, mArcRect);
        // 绘制进度圆弧
        drawProgressArc(canvas, mArcRect);
        // 绘制步数
        drawStepText(canvas, mRadius);
        // 绘制步数label
        drawUnitLabel(canvas, mRadius);
    }

    /*=====================================
             自定义的方法
     =====================================*/

    /**
     * 绘制底部背景圆弧
     */
    private void drawBackgroundArc(Canvas canvas, RectF mArcRect) {
        Paint mArcPaint = new Paint();
        mArcPaint.setColor(Color.parseColor("#ff7200"));
        // 设置线条连接处的样式
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        // 设置线条端点的样式
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        //设置无填充（空心，只绘制外圈）
        mArcPaint.setStyle(Paint.Style.STROKE);
        //抗锯齿
        mArcPaint.setAntiAlias(true);
        //设置外圈宽度
        mArcPaint.setStrokeWidth(strokeWidth);
        // Android measures angles clockwise from 3 o'clock, so starting at 135° and sweeping 270°
        // runs from lower-left over the top to lower-right (405° = 45°), leaving a gap at the
        // bottom.
        canvas.drawArc(mArcRect, startAngle, sweepAngle, false, mArcPaint);
    }

    /**
     * 绘制进度圆弧
     */
    private void drawProgressArc(Canvas canvas, RectF mArcRect) {
        Paint mArcPaint = new Paint();
        //设置线条连接处的样式
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        //设置线条端点的样式
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        //设置无填充（空心，只绘制外圈）
        mArcPaint.setStyle(Paint.Style.STROKE);
        //抗锯齿
        mArcPaint.setAntiAlias(true);
        //设置外圈宽度
        mArcPaint.setStrokeWidth(strokeWidth);
        mArcPaint.setColor(Color.parseColor("#ff7200"));
        // progressValue starts as 0f and is only ever replaced by the animator's Float value, so
        // the cast holds; its value, 0 to 270, is the sweep drawn over the background arc.
        canvas.drawArc(mArcRect, startAngle, (Float) progressValue, false, mArcPaint);
    }

    /**
     * 绘制文字
     */
    private void drawStepText(Canvas canvas, float centerX) {
        //创建画笔对象
        Paint paint = new Paint();
        //TextAlign 绘制时，所要应用的 Text Align 值
        paint.setTextAlign(Paint.Align.CENTER);
        //设置画笔抗锯齿
        paint.setAntiAlias(true);
        //设置画笔文字大小
        paint.setTextSize(textSize);
        //设置字体
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setColor(Color.parseColor("#ff7200"));
        //创建文字外接的矩形
        Rect textRect = new Rect();
        //获取文字的外接矩形
        paint.getTextBounds(stepText, 0, stepText.length(), textRect);
        //绘制文字
        canvas.drawText(stepText, centerX, this.getHeight() / 2 + textRect.height() / 2, paint);
    }

    /**
     * 绘制步数标签
     */
    private void drawUnitLabel(Canvas canvas, float centerX) {
        String text = "步数";
        //创建画笔对象
        Paint paint = new Paint();
        paint.setTextSize(dpToPx(16));
        //TextAlign 绘制时，所要应用的 Text Align 值
        paint.setTextAlign(Paint.Align.CENTER);
        //设置画笔抗锯齿
        paint.setAntiAlias(true);
        //设置画笔颜色
        paint.setColor(Color.parseColor("#ff7000"));
        //创建文字外接的矩形
        Rect textRect = new Rect();
        //获取文字的外接矩形
        paint.getTextBounds(text, 0, text.length(), textRect);
        //绘制文字
        canvas.drawText(text, centerX,   this.getHeight() / 2 + textRect.height() + measureTextHeight(textSize) , paint);
    }

    /**
     * 测量文字的高度
     */
    public int measureTextHeight(float textSize) {
        //创建画笔对象
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        //创建文字外接的矩形
        Rect textRect = new Rect();
        //获取文字的外接矩形
        paint.getTextBounds(stepText, 0, stepText.length(), textRect);
        // Height of the current stepText at the given size, taken from its tight bounds; this is
        // used to place the label below the number.
        return textRect.height();
    }


    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        // The value is rounded half away from zero before truncation; e.g. 14dp at density 2.75
        // gives 38.5 + 0.5 = 39px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 根据步数更新View
     */
    public void updateSteps(int sensorSteps, int nowSteps) {
        // The shown count is capped at sensorSteps. Both counts are then scaled to angles, e.g.
        // total 10000, old 2000 and new 5000 animate from 54° to 135°. Float division by a zero
        // total gives NaN or infinity and does not throw.
        if (nowSteps > sensorSteps) {
            nowSteps = sensorSteps;
        }
        //处理进度条的绘制
        Float oldStep = Float.valueOf(Integer.valueOf(stepText).intValue());
        //处理进度
        animateProgress(oldStep / sensorSteps * sweepAngle, (float) nowSteps / sensorSteps * sweepAngle, animationDuration);
        //处理步数
        stepText = String.valueOf(nowSteps);
        // There is no invalidate here; the animator's updates redraw the view, and the next frame
        // picks up the new stepText and textSize.
        setTextSize(nowSteps);
    }

    /**
     * 以动画方式改变进度圆弧的角度，每次更新都会重绘
     *
     * @param from     起始角度
     * @param to       结束角度
     * @param duration 动画时长
     */
    private void animateProgress(float from, float to, int duration) {
        // Cancelling the running animation stops two animators from writing progressValue in turn,
        // which would make the arc jump.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        progressAnimator = animator;
        animator.setDuration(duration);
        animator.setTarget(progressValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Storing the frame's angle and calling invalidate() makes onDraw redraw the
                // progress arc with this sweep.
                progressValue = animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * 设置绘制的步数文字大小
     */
    public void setTextSize(int steps) {
        //根据步数决定要显示的文字大小
        int size = String.valueOf(steps).length();
        // Longer counts get smaller text so the number fits the ring; e.g. 12345 has 5 digits and
        // gets 40dp. The length includes a minus sign, if there is one.
        if (size <= 4) {
            textSize = dpToPx(50);
        } else if (size > 4 && size <= 6) {
            textSize = dpToPx(40);
        } else if (size > 6 && size <= 8) {
            textSize = dpToPx(30);
        } else if (size > 8) {
            textSize = dpToPx(25);
        }
    }
}
