/*
 * Draws high and low temperature series as two stroked lines with filled dots, degree labels and
 * bottom labels over five horizontal grid lines, with text and grid colours switchable for night
 * mode. setData replaces the lists and setNightMode recomputes the paint colours; both invalidate
 * so onDraw renders the current state. The two series share one min/max, so the lines use one
 * vertical scale.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WeatherChartView extends View {
    /**
     * Each line paint switches to FILL for its dots and back to STROKE inside onDraw, so its style
     * is left as STROKE for the final path.
     */
    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Integer> highTemperatures = new ArrayList<>();
    private List<Integer> lowTemperatures = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    /**
     * The constructors call initPaints while this is still false, so day colours apply until
     * setNightMode changes it.
     */
    private boolean nightMode = false;

    public WeatherChartView(Context context) {
        super(context);
        initPaints();
    }

    public WeatherChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Line colours are fixed; only the text and grid colours depend on nightMode.
     */
    private void initPaints() {
        // 设置最高温度线条画笔
        highPaint.setColor(Color.parseColor("#FF6B6B"));
        highPaint.setStrokeWidth(4);
        highPaint.setStyle(Paint.Style.STROKE);

        // 设置最低温度线条画笔
        lowPaint.setColor(Color.parseColor("#4ECDC4"));
        lowPaint.setStrokeWidth(4);
        lowPaint.setStyle(Paint.Style.STROKE);

        // 设置文本画笔
        textPaint.setColor(nightMode ? Color.WHITE : Color.parseColor("#333333"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 设置网格画笔
        gridPaint.setColor(nightMode ? Color.parseColor("#444444") : Color.parseColor("#E0E0E0"));
        gridPaint.setStrokeWidth(2);
    }

    public void setData(List<Integer> highTemperatures, List<Integer> lowTemperatures, List<String> labels) {
        this.highTemperatures = highTemperatures;
        this.lowTemperatures = lowTemperatures;
        this.labels = labels;
        invalidate(); // 重新绘制视图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highTemperatures == null || highTemperatures.isEmpty() ||
            lowTemperatures == null || lowTemperatures.isEmpty()) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int padding = 60;
        int chartWidth = width - 2 * padding;
        // The extra 40 px leaves room for the bottom labels; e.g. a height of 460 gives a
        // chartHeight of 300.
        int chartHeight = height - 2 * padding - 40; // 预留底部空间给日期

        // 计算温度范围
        int maxTemp = Integer.MIN_VALUE;
        int minTemp = Integer.MAX_VALUE;
        for (int temp : highTemperatures) {
            maxTemp = Math.max(maxTemp, temp);
            minTemp = Math.min(minTemp, temp);
        }
        for (int temp : lowTemperatures) {
            maxTemp = Math.max(maxTemp, temp);
            minTemp = Math.min(minTemp, temp);
        }
        int tempRange = maxTemp - minTemp;
        // When all values are equal the range becomes 10, so every point lands on the bottom grid
        // line.
        if (tempRange == 0) tempRange = 10;

        // 绘制网格和温度线
        int dataSize = highTemperatures.size();
        if (dataSize == 0) return;
        // Math.max(1, ...) keeps a single point from dividing by zero; that point then sits at x =
        // padding.
        float xStep = (float) chartWidth / Math.max(1, dataSize - 1);

        // 绘制水平网格线
        for (int i = 0; i < 5; i++) {
            // The grid runs from padding + 20 to padding + 20 + chartHeight, which equals height -
            // padding - 20, the y used below for minTemp; at height 460 the lines fall at 80, 155,
            // 230, 305 and 380.
            float y = padding + 20 + (i * chartHeight / 4f);
            canvas.drawLine(padding, y, width - padding, y, gridPaint);
        }

        // 创建温度路径
        Path highPath = new Path();
        Path lowPath = new Path();
        
        // 绘制温度线
        for (int i = 0; i < dataSize; i++) {
            float x = padding + i * xStep;
            
            // 最高温度点和线
            int highTemp = highTemperatures.get(i);
            // minTemp maps to the bottom grid line and maxTemp to the top one; e.g. with min 10
            // and max 30 at height 460, 20° gives 380 - 150 = 230, the middle line.
            float yHigh = height - padding - 20 - ((highTemp - minTemp) / (float)tempRange * chartHeight);
            if (i == 0) highPath.moveTo(x, yHigh);
            else highPath.lineTo(x, yHigh);
            
            // 最低温度点和线
            int lowTemp = lowTemperatures.get(i);
            // lowTemperatures is read by the same index, so it needs at least as many entries as
            // highTemperatures.
            float yLow = height - padding - 20 - ((lowTemp - minTemp) / (float)tempRange * chartHeight);
            if (i == 0) lowPath.moveTo(x, yLow);
            else lowPath.lineTo(x, yLow);

            // 绘制数据点
            highPaint.setStyle(Paint.Style.FILL);
            // Dots and degree labels are drawn inside the loop, before the paths, so the lines end
            // up on top.
            canvas.drawCircle(x, yHigh, 8, highPaint);
            canvas.drawText(highTemp + "°", x, yHigh - 20, textPaint);
            highPaint.setStyle(Paint.Style.STROKE); // 重置画笔样式
            
            lowPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, yLow, 8, lowPaint);
            canvas.drawText(lowTemp + "°", x, yLow + 40, textPaint);
            lowPaint.setStyle(Paint.Style.STROKE); // 重置画笔样式
            
            // 绘制日期标签
            if (i < labels.size()) {
                // Bottom labels use a fixed grey in both modes; the mode's text colour is restored
                // right after, so the next point's degree labels keep it.
                textPaint.setColor(Color.parseColor("#666666"));
                canvas.drawText(labels.get(i), x, height - 20, textPaint);
                textPaint.setColor(nightMode ? Color.WHITE : Color.parseColor("#333333"));
            }
        }

        canvas.drawPath(highPath, highPaint);
        canvas.drawPath(lowPath, lowPaint);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Re-running initPaints recolours only the text and grid; invalidate then redraws with the
        // new colours.
        initPaints(); // 更新颜色
        invalidate();
    }
}
