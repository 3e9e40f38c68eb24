/*
 * Draws a square circular progress indicator: a background disc, two translucent waves filled up
 * to a level set by percent, drifting droplets, and a percentage label. setPercent clamps the
 * value and starts, resumes or ends a repeating ValueAnimator whose only job is to call
 * postInvalidate, so each onDraw advances offsetX by offsetXStep and the waves scroll. onMeasure
 * must run before drawing, because it sets size, radius and mCirclePath, the circle that the wave
 * and droplet paths are intersected with. After the waves are drawn, mWavePath holds the deep
 * wave's region, and drawWater and drawText reuse it. At 100% only a filled disc and the label are
 * drawn.
 */
package com.calvatia.physical.views.other;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleProgressBar extends View {

    private final static String TAG = CircleProgressBar.class.getSimpleName();

    private Paint mPaint;

    private Path mCirclePath;

    /**
     * 波浪的路径
     */
    private Path mWavePath;
    private Path mWaterPath;
    private Path mTextPath;

    /**
     * Default side length of 64dp in pixels, used for a dimension whose measure spec is AT_MOST or
     * UNSPECIFIED.
     */
    private int DEFAULT_SIZE = ConvertUtils.dp2px(64);

    /**
     * Fill level from 0 to 1 once setPercent clamps it; with size 200, 0.25 puts the wave baseline
     * at y = 150.
     */
    private float percent = 0;

    private float radius = 0;

    /**
     * Horizontal scroll of the waves in pixels; they start at -size + offsetX and span two widths,
     * so they cover the circle for any offsetX from 0 to size.
     */
    private float offsetX = 0;
    private float offsetXStep = 4;

    private boolean stopWater = false;
    private boolean stopWave = false;

    private boolean waterDismissOnBottom = false;
    /**
     * Target droplet count; drawWater grows or trims cacheList to it each frame, and 0 or less
     * draws no droplets.
     */
    private int waterMaxCount = 12;
    private int waveColor = 0xff03A9F4;
    private int remainColor = Color.WHITE;

    /**
     * Droplets kept between frames so each one continues from its last position.
     */
    private List<CirclePoint> cacheList = new ArrayList<>();

    /**
     * Runs 0 to 1 over 10 s and repeats forever; its values are never read, each update only
     * requests a redraw.
     */
    private ValueAnimator mValueAnimator;

    /**
     * Side length set in onMeasure; it stays 0 until the view is measured.
     */
    private int size;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(ConvertUtils.sp2px(48));

        mCirclePath = new Path();
        mWavePath = new Path();
        mWaterPath = new Path();
        mTextPath = new Path();

        mValueAnimator = new ValueAnimator();
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setDuration(10000);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setFloatValues(0, 1);
        mValueAnimator.addUpdateListener(animation -> postInvalidate());
    }

    /**
     * Clamps to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0. At either bound one redraw is posted
     * and a running animation is ended; in between a paused animation is resumed or an idle one is
     * started.
     */
    public void setPercent(float percent) {
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }
        this.percent = percent;

        // Tests the clamped local value, not the caller's argument.
        if (percent >= 1 || percent <= 0) {
            postInvalidate();
            // 如果动画存在而且执行中就终止
            if (null == mValueAnimator) return;
            if (mValueAnimator.isRunning()) mValueAnimator.end();
        } else {
            if (null == mValueAnimator) return;
            if (mValueAnimator.isRunning()) return;
            if (mValueAnimator.isPaused()) {
                mValueAnimator.resume();
            } else {
                mValueAnimator.start();
            }
        }
    }

    public float getPercent() {
        return percent;
    }

    public float getOffsetXStep() {
        return offsetXStep;
    }

    /**
     * Pixels the waves move per frame; takes effect on the next frame.
     */
    public void setOffsetXStep(float offsetXStep) {
        this.offsetXStep = offsetXStep;
    }

    public boolean isWaterDismissOnBottom() {
        return waterDismissOnBottom;
    }

    public void setWaterDismissOnBottom(boolean waterDismissOnBottom) {
        this.waterDismissOnBottom = waterDismissOnBottom;
    }

    public int getWaterMaxCount() {
        return waterMaxCount;
    }

    public void setWaterMaxCount(int waterMaxCount) {
        this.waterMaxCount = waterMaxCount;
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }

    public int getRemainColor() {
        return remainColor;
    }

    public void setRemainColor(int remainColor) {
        this.remainColor = remainColor;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (mValueAnimator.isRunning()) return;
            if (mValueAnimator.isPaused()) {
                mValueAnimator.resume();
            } else {
                mValueAnimator.start();
            }
        } else {
            if (mValueAnimator.isPaused()) return;
            if (mValueAnimator.isRunning()) mValueAnimator.pause();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY uses the given size and the other modes use DEFAULT_SIZE; the larger of the two
        // wins so the view is square, e.g. an exact width of 300 with wrap_content height gives
        // max(300, DEFAULT_SIZE).
        int widthSize = widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST ? DEFAULT_SIZE : widthSpecSize;
        int heightSize = heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST ? DEFAULT_SIZE : heightSpecSize;

        size = Math.max(widthSize, heightSize);
        radius = size / 2.0f;
        // Rebuilds the clip circle for the new size, centred at (radius, radius).
        mCirclePath.rewind();
        mCirclePath.addCircle(radius, radius, radius, Path.Direction.CW);
        offsetX = 0;

        setMeasuredDimension(size, size);
    }

    /**
     * 100%时不显示水滴和波浪
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (percent >= 1) {
            drawComplete(canvas);
        } else {
            // Scroll is advanced before the waves are built, so it moves on every frame below
            // 100%.
            offsetX += offsetXStep;
            mPaint.setColor(remainColor);
            canvas.drawCircle(radius, radius, radius, mPaint);
            mPaint.setAlpha(0x32);
            drawLightWave(canvas, mWavePath);
            mPaint.setAlpha(0xb4);
            drawDeepWave(canvas, mWavePath);
            // Droplets and then the label are drawn after the waves, so they sit on top of them.
            drawWater(canvas);
            drawText(canvas);
            // Wrapping at size leaves no visible jump: the deep wave repeats every size/2 and the
            // light wave every size/4, and both divide size.
            if (offsetX > size) offsetX = 0;
        }
    }

    /**
     * 绘制完成。
     *
     * @param canvas
     */
    private void drawComplete(Canvas canvas) {
        mPaint.setColor(waveColor);
        canvas.drawCircle(radius, radius, radius, mPaint);
        mPaint.setColor(0xffffffff);
        // The cast truncates, so 0.999 would read 99%.
        String text = ((int) (percent * 100)) + "%";
        float width = mPaint.measureText(text);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Ascent is negative and descent positive; subtracting half their sum centres the glyphs
        // on size/3, e.g. ascent -45 and descent 12 give y = size/3 + 16.5.
        float height2 = fontMetrics.ascent + fontMetrics.descent;
        canvas.drawText(text, size / 2f - width / 2, size / 3f - height2 / 2, mPaint);
    }

    /**
     * 画波浪
     *
     * @param canvas
     * @param path
     */
    private void drawDeepWave(Canvas canvas, Path path) {
        if (stopWave) return;
        if (percent <= 0) return;
        mPaint.setColor(waveColor);
        mPaint.setAlpha(180);
        float h = size * (1 - percent);
        float itemWidth = size / 4.0f;
        int waveCnt = 8;
        path.rewind();
        path.moveTo(-size + offsetX, h);
        boolean top = true;
        for (int i = 1; i <= waveCnt; i += 2) {
            float x2 = -size + offsetX + itemWidth * i;
            float x3 = -size + offsetX + itemWidth * (i + 1);
            if (top) {
                mWavePath.quadTo(x2, h + 64, x3, h);
                top = false;
            } else {
                mWavePath.quadTo(x2, h - 64, x3, h);
                top = true;
            }
        }
        // Closes the region under the wave down to the bottom of the view so the fill covers
        // everything below the wave.
        path.lineTo(size, size);
        path.lineTo(-size, size);
        path.lineTo(-size, h);
        path.close();
        // The intersected result replaces the path contents; as this runs after drawLightWave,
        // mWavePath ends each frame holding this region.
        path.op(mCirclePath, Path.Op.INTERSECT);
        canvas.drawPath(path, mPaint);
    }

    /**
     * 画浅波浪
     *
     * @param canvas
     * @param path
     */
    private void drawLightWave(Canvas canvas, Path path) {
        if (stopWave) return;
        if (percent <= 0) return;
        mPaint.setColor(waveColor);
        mPaint.setAlpha(50);
        float h = size * (1 - percent);
        float itemWidth = size / 8.0f;
        int waveCnt = 16;
        path.rewind();
        path.moveTo(-size + offsetX, h);
        boolean top = true;
        for (int i = 1; i <= waveCnt; i += 2) {
            float x2 = -size + offsetX + itemWidth * i;
            float x3 = -size + offsetX + itemWidth * (i + 1);
            if (top) {
                mWavePath.quadTo(x2, h + 72, x3, h);
                top = false;
            } else {
                mWavePath.quadTo(x2, h - 72, x3, h);
                top = true;
            }
        }
        path.lineTo(size, size);
        path.lineTo(-size, size);
        path.lineTo(-size, h);
        path.close();
        path.op(mCirclePath, Path.Op.INTERSECT);
        canvas.drawPath(path, mPaint);
    }

    /**
     * 画水滴
     *
     * @param canvas
     */
    private void drawWater(Canvas canvas) {
        if (stopWater) return;
        if (waterMaxCount <= 0) {
            return;
        }
        mPaint.setColor(waveColor);

        // Resizes the cache to waterMaxCount: 9 cached with a maximum of 12 adds 3, and 15 cached
        // removes the last 3.
        int cacheCnt = cacheList.size();
        if (cacheCnt <= waterMaxCount) {
            for (int i = 0; i < waterMaxCount - cacheCnt; i++) {
                cacheList.add(new CirclePoint(size));
            }
        } else {
            for (int i = 0; i < cacheCnt - waterMaxCount; i++) {
                cacheList.remove(cacheList.size() - 1);
            }
        }
        for (CirclePoint circlePoint : cacheList) {
            // Moves the droplet one step; false means it passed the bottom and was reset to the
            // top, so it is skipped for this frame.
            if (!circlePoint.random(size)) continue;
            // Skips droplets lying wholly outside the circle.
            if (!canCanvas(circlePoint)) continue;
            mWaterPath.rewind();
            mWaterPath.addCircle(circlePoint.x, circlePoint.y, circlePoint.radius, Path.Direction.CW);
            boolean tag;
            // Path.op returns whether it succeeded: with || the union with the wave runs only when
            // clipping to the circle fails, and with && only when it succeeds.
            if (waterDismissOnBottom) {
                tag = mWaterPath.op(mCirclePath, Path.Op.INTERSECT);
                tag = tag || mWaterPath.op(mWavePath, Path.Op.UNION);
            } else {
                tag = mWaterPath.op(mCirclePath, Path.Op.INTERSECT);
                tag = tag && mWaterPath.op(mWavePath, Path.Op.UNION);
            }
            // If the path operations fail, the droplet takes an extra step and is not drawn.
            if (!tag) {
                circlePoint.random(size);
                continue;
            }
            mPaint.setAlpha(circlePoint.alpha);
            canvas.drawPath(mWaterPath, mPaint);
        }
    }

    /**
     * 画字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        // Draws the label in waveColor centred on size/3. Above 50% the wave can reach the label,
        // so the glyph outlines are intersected with the wave region and that part is drawn again
        // in white.
        mPaint.setColor(waveColor);
        mPaint.setAlpha(255);
        String text = ((int) (percent * 100)) + "%";
        float width = mPaint.measureText(text);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float height2 = fontMetrics.ascent + fontMetrics.descent;
        float x = size / 2f - width / 2;
        float y = size / 3f - height2 / 2;
        canvas.drawText(text, x, y, mPaint);
        // At exactly 0.5 no white overlay is drawn.
        if (percent <= 0.5) return;
        mPaint.setColor(Color.WHITE);
        mTextPath.rewind();
        mPaint.getTextPath(text, 0, text.length(), x, y, mTextPath);
        boolean rs = mTextPath.op(mWavePath, Path.Op.INTERSECT);
        if (rs) canvas.drawPath(mTextPath, mPaint);
    }

    /**
     * Builds a teardrop from two mirrored cubic curves running from a tip 2.5 radii above the
     * centre to a point 0.65 radii below it; for radius 10 that is y - 25 to y + 6.5.
     */
    private Path pointToWater(CirclePoint circlePoint, Path path) {
        path.rewind();
        float c = 1.15f;
        float b = 1.4f;
        float ty = 2.5f;
        float my1 = 0.8f;
        float my2 = 0.5f;
        float dy = 0.65f;
        path.moveTo(circlePoint.x, circlePoint.y - circlePoint.radius * ty);
        path.cubicTo(circlePoint.x + circlePoint.radius * c, circlePoint.y - circlePoint.radius * my1,
                circlePoint.x + circlePoint.radius * b, circlePoint.y + circlePoint.radius * my2,
                circlePoint.x, circlePoint.y + circlePoint.radius * dy);

        path.moveTo(circlePoint.x, circlePoint.y - circlePoint.radius * ty);
        path.cubicTo(circlePoint.x - circlePoint.radius * c, circlePoint.y - circlePoint.radius * my1,
                circlePoint.x - circlePoint.radius * b, circlePoint.y + circlePoint.radius * my2,
                circlePoint.x, circlePoint.y + circlePoint.radius * dy);
        path.close();
        return path;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * True when the droplet touches or overlaps the view's circle; with radius 100 and a droplet
     * radius of 10, a centre distance of 110 passes and 111 fails.
     */
    private boolean canCanvas(CirclePoint point) {
        float dis = distance(point.x, point.y, radius, radius);
        return dis <= radius + point.radius;
    }

    /**
     * 水滴的坐标位置
     */
    private static class CirclePoint {
        /**
         * 水滴左右摆动幅度(正弦波)
         */
        private static final int WAVE_HEIGHT = 30;

        /**
         * 点的大小
         */
        private static final int MAX_RADIUS = 32;

        /**
         * 记录上次每个坐标点的Y轴偏移量
         */
        private static int lastYStep = -1;

        /**
         * Per-droplet state: x swings around baseX as y grows from 0 by yStep each frame, while
         * radius and alpha change by their steps.
         */
        int alpha;
        int alphaStep;
        float baseX;
        float x;
        float y;
        float radius;
        float radiusStep;
        int yStep;

        CirclePoint(int size) {
            // 更新坐标位置
            reset(size);
        }

        /**
         * Picks baseX so the ±WAVE_HEIGHT swing stays inside 0..size; with size 200, a draw of 10
         * becomes 30 and 185 becomes 170.
         */
        void reset(int size) {
            // 随机坐标
            baseX = (float) (Math.random() * size);
            if (baseX - WAVE_HEIGHT < 0) {
                baseX = WAVE_HEIGHT;
            } else if (baseX + WAVE_HEIGHT > size) {
                baseX = size - WAVE_HEIGHT;
            }
            // The cast gives 0 to 3, and 0 becomes 1; a repeat of the static lastYStep, which all
            // droplets share, is bumped by one, so steps run 1 to 4.
            yStep = (int) (Math.random() * 4);
            if (yStep <= 0) yStep = 1;
            // 处理相邻坐标点的偏移量过于雷同的问题
            if (lastYStep <= 0) {
                lastYStep = yStep;
            } else if (yStep == lastYStep) {
                yStep += 1;
                if (yStep > 4) yStep = 1;
                lastYStep = yStep;
            } else {
                lastYStep = yStep;
            }
            // 随机坐标水滴的透明度
            alphaStep = (int) (Math.random() * 30);
            if (alphaStep == 0) alphaStep += 15;
            alphaStep = 0;
            // 随机坐标水滴半径递增步长
            radiusStep = (float) (Math.random() * 0.1f);
            // Starting radius from 6 to just under 10; smaller draws are raised to 6.
            radius = (float) (Math.random() * 10);
            if (radius < 6) radius = 6;
            x = baseX;
            y = 0;
            alpha = (int) (Math.random() * 255);
        }

        /**
         * 生成坐标点
         *
         * @param size
         * @return 是否有效
         */
        boolean random(float size) {
            // The sine completes 1.5 swings over the height; with size 200 and y 50 the angle is
            // 0.75π, giving x = baseX + 21.2.
            y += yStep;
            x = (float) (baseX + (WAVE_HEIGHT * Math.sin((y / size * 2f * Math.PI) * 1.5f)));
            if (x > size) x = size;
            if (x < 0) x = 0;
            // Radius grows by radiusStep each frame up to MAX_RADIUS.
            radius += radiusStep;
            if (radius > MAX_RADIUS) radius = MAX_RADIUS;
            alpha += alphaStep;
            if (alpha > 255) alpha = 255;
            // A droplet that passes the bottom is reset to the top with new random values.
            if (y > size) {
                reset((int) size);
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "baseX: " + baseX + " x: " + x + " y: " + y + " alpha: " + alpha + " radius:" + radius;
        }
    }
}
