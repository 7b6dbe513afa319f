/*
 * Draws high and low temperatures as two lines with a dot and a degree label at each point and an
 * optional text label along the bottom. setData swaps in the three lists and invalidates. onDraw
 * then scales both series against one shared minimum and range, so the two lines are drawn on the
 * same vertical scale.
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

public class TemperatureChartView extends View {
    private Paint highLinePaint;  // 最高温度线条画笔
    private Paint lowLinePaint;   // 最低温度线条画笔
    private Paint textPaint;      // 文字画笔
    private Paint gridPaint;      // 网格线画笔
    private Paint highDotPaint;   // 最高温度点画笔
    private Paint lowDotPaint;    // 最低温度点画笔

    private List<Integer> highTemperatures = new ArrayList<>();  // 最高温度列表
    private List<Integer> lowTemperatures = new ArrayList<>();   // 最低温度列表
    private List<String> labels = new ArrayList<>();  // 标签列表

    public TemperatureChartView(Context context) {
        super(context);
        initPaints();
    }

    public TemperatureChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 初始化最高温度线条画笔
        highLinePaint = new Paint();
        highLinePaint.setColor(Color.parseColor("#FF6B6B"));
        highLinePaint.setStrokeWidth(5);
        highLinePaint.setStyle(Paint.Style.STROKE);
        highLinePaint.setAntiAlias(true);

        // 初始化最低温度线条画笔
        lowLinePaint = new Paint();
        lowLinePaint.setColor(Color.parseColor("#4ECDC4"));
        lowLinePaint.setStrokeWidth(5);
        lowLinePaint.setStyle(Paint.Style.STROKE);
        lowLinePaint.setAntiAlias(true);


        // 初始化文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // 初始化网格线画笔
        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);

        // 初始化最高温度点画笔
        highDotPaint = new Paint();
        highDotPaint.setColor(Color.parseColor("#FF6B6B"));
        highDotPaint.setStyle(Paint.Style.FILL);
        highDotPaint.setAntiAlias(true);

        // 初始化最低温度点画笔
        lowDotPaint = new Paint();
        lowDotPaint.setColor(Color.parseColor("#4ECDC4"));
        lowDotPaint.setStyle(Paint.Style.FILL);
        lowDotPaint.setAntiAlias(true);


    }

    public void setData(List<Integer> highTemperatures, List<Integer> lowTemperatures, List<String> labels) {
        // The lists are stored as given; both temperature lists are read by the same index, so the
        // low list needs at least as many entries as the high list.
        this.highTemperatures = highTemperatures;
        this.lowTemperatures = lowTemperatures;
        this.labels = labels;
        invalidate(); // 重新绘制视图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both series are non-empty.
        if (highTemperatures == null || highTemperatures.isEmpty() ||
                lowTemperatures == null || lowTemperatures.isEmpty()) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int padding = 50;  // 边距
        // With padding 50, a 700 x 400 view yields a 600 x 300 plot area.
        int chartWidth = width - 2 * padding;  // 图表实际宽度
        int chartHeight = height - 2 * padding;  // 图表实际高度

        // 计算最高和最低温度的范围
        int maxTemp = Integer.MIN_VALUE;
        int minTemp = Integer.MAX_VALUE;
        // Both series feed one min/max, so highs and lows share a vertical scale.
        for (Integer temp : highTemperatures) {
            minTemp = Math.min(minTemp, temp);
            maxTemp = Math.max(maxTemp, temp);
        }
        for (Integer temp : lowTemperatures) {
            minTemp = Math.min(minTemp, temp);
            maxTemp = Math.max(maxTemp, temp);
        }
        int tempRange = maxTemp - minTemp;
        // When all values are equal the range becomes 10, and each value minus minTemp is 0, so
        // every point sits at the bottom of the scale.
        if (tempRange == 0) tempRange = 10;  // 防止除以零

        // 计算每个温度点之间的间距
        float xStep = chartWidth / (float) (highTemperatures.size() - 1);

        // 创建路径用于绘制连续的线条
        Path highPath = new Path();
        Path lowPath = new Path();

        // 绘制温度线和点
        for (int i = 0; i < highTemperatures.size(); i++) {
            // x steps evenly across chartWidth; e.g. 600 px over 7 points gives 100 px between
            // points.
            float x = padding + i * xStep;
            // y uses chartHeight - 100 as the usable span: for a 400 px view with min 10 and max
            // 30, 20° maps to 350 - 0.5 * 200 = 250, 10° to 350 and 30° to 150, each then lifted
            // 50 px below.
            float y1 = height - padding - ((highTemperatures.get(i) - minTemp) / (float) tempRange) * (chartHeight - 100);
            float y2 = height - padding - ((lowTemperatures.get(i) - minTemp) / (float) tempRange) * (chartHeight - 100);

            // 连接温度点
            if (i == 0) {
                // Each path vertex and dot is lifted 50 px above the mapped y.
                highPath.moveTo(x, y1-50);
                lowPath.moveTo(x, y2-50);

            } else {
                highPath.lineTo(x, y1-50);
                lowPath.lineTo(x, y2-50);
            }

            // 绘制温度点
            canvas.drawCircle(x, y1-50, 8, highDotPaint);
            canvas.drawCircle(x, y2-50, 8, lowDotPaint);



            // 绘制标签
            canvas.drawText(highTemperatures.get(i)+"°", x, y1 - 20, textPaint);
            canvas.drawText(lowTemperatures.get(i)+"°", x, y2+40, textPaint);
            if (labels != null && i < labels.size()) {
                // Bottom labels share each point's x; they are skipped when labels is null or
                // shorter than the data.
                canvas.drawText(labels.get(i), x, height - 10, textPaint);
            }
        }

        // 绘制温度线
        canvas.drawPath(highPath, highLinePaint);
        canvas.drawPath(lowPath, lowLinePaint);
    }
}
