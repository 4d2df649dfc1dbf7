/*
 * A view that draws a row of dashes at y=5, shifting them 10 px to the right each time onDraw
 * runs. The constructor reads the colours, the dash length and the gap from XML attributes. onDraw
 * moves startX forward, wraps it once it passes a threshold, and then draws dashes rightward and
 * leftward from that point. onDraw does not request another redraw itself, so the pattern only
 * moves when the view is drawn again.
 */
package com.dev.bind.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dev.bind.ui.R;
import com.dev.bind.ui.util.Util;

public class LoopProgressBar extends View {

    //default color
    private int color;
    /**
     * Gap between dashes in pixels, 0 dp by default.
     */
    private float space;
    /**
     * Length of each dash in pixels, 50 dp by default.
     */
    private float lineWidth;
    private Paint paint;
    /**
     * Position of the dash pattern along x, increased by 10 on each draw.
     */
    private int startX;
    private Context context;

    public LoopProgressBar(Context context) {
        this(context, null);
        this.context = context;
    }

    public LoopProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }


    public LoopProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LoopProgressBar);
        if (t != null) {
            color = t.getColor(R.styleable.LoopProgressBar_lineColor, Color.GREEN);
            startColor = t.getColor(R.styleable.LoopProgressBar_startColor, Color.WHITE);
            endColor = t.getColor(R.styleable.LoopProgressBar_endColor, Color.GRAY);
            space = t.getDimension(R.styleable.LoopProgressBar_space, Util.dip2px(context, 0));
            lineWidth = t.getDimension(R.styleable.LoopProgressBar_lineWidth, Util.dip2px(context, 50));
        }
        if (t != null) {
            t.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
        // The stroke is fixed at 10 px. The gradient shader set in onDraw paints over this colour.
        paint.setStrokeWidth(10F);
        paint.setAntiAlias(true);
        // Built only after the attributes are read, so it holds the colours from XML.
        colors = new int[]{startColor, endColor};
    }

    int[] colors;

    private int startColor;
    private int endColor;

    @Override
    protected void onDraw(Canvas canvas) {

        // The gradient is fixed in pixels, from x=50 to x=400. CLAMP keeps startColor left of
        // x=50, and with the 0.9 stop endColor is reached at x=365 (50 + 0.9 * 350) and held from
        // there on, whatever the view's width.
        LinearGradient linearGradient = new LinearGradient(50, 50, 400, 50,
                colors,//颜色
                new float[]{0, 0.9f},//每个颜色所占的比例，可以不写
                Shader.TileMode.CLAMP);//渲染器的模式 Shader.TileMode.CLAMP渲染器范围之外的点都用边缘的颜色 Shader.TileMode.MIRROR渲染器会在渲染范围上铺砌着色器的倒置排列的拷贝 Shader.TileMode.REPEAT渲染器会在范围上铺着重复的拷贝，不会交替着色器的图像
        paint.setShader(linearGradient);

        int width = this.getMeasuredWidth();
        this.getMeasuredHeight();
        int speed = 10;
        // The threshold is the smallest multiple of the period (lineWidth + space) above the
        // width. With width 1030 and period 60: 1030 + 60 - 10 = 1080.
        if (startX >= width + (lineWidth + space) - width % (lineWidth + space)) {
            startX = 0;
        } else {
            startX += speed;
        }

        for (float start = startX; start < width; start += (lineWidth + space)) {
            // At a fixed y of 5, the 10 px stroke covers roughly y 0 to 10.
            canvas.drawLine(start, 5, start + lineWidth, 5, paint);
        }
        // Fills the area left of startX, stopping once a dash would end before x=0.
        for (float start = startX - space - lineWidth; start >= -lineWidth; start -= (lineWidth + space)) {
            canvas.drawLine(start, 5, start + lineWidth, 5, paint);
        }

    }

    /**
     * Rotates the array one place to the right, so {a,b,c} becomes {c,a,b}. An empty array throws
     * on the first read.
     */
    private void movebit(int[] data) {
        int temp = data[data.length - 1];//先存一下，被循环覆盖的一位
        for (int i = data.length - 1; i > 0; i--) {
            data[i] = data[i - 1];
        }
        data[0] = temp;
    }
}
