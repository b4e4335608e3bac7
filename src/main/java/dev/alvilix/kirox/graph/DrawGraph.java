/*
 * Draws a list of ValuePoint entries onto a SurfaceView canvas as a connected line (graphType 1)
 * or as vertical bars (graphType 2 and 3). When the surface is created, draw() locks the canvas,
 * scales a fixed 435-unit-wide drawing space to the view width, and finds the value range from the
 * data and the Compo limits. It then picks a grid step and hands off to draw1 or draw2, which each
 * call drawGrid and post the canvas. The layout fields set in draw() are read by every later
 * method, so those methods rely on draw() running first. Time values are in seconds and are
 * labelled as hours, minutes and seconds.
 */
package dev.alvilix.kirox.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.ValuePoint;
import dev.alvilix.kirox.compo.Compo;

import java.util.ArrayList;
import java.util.Locale;

public class DrawGraph implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    Canvas canvas;
    Paint paint;

    Context context;
    ArrayList<ValuePoint> dataAry;
    Compo compo;
    int textColor;
    int redText;
    int gridColor;
    int gridColorDark;
    int graphColorA;
    int graphColorB;

    float maxValue;
    float minValue;

    /**
     * Picks stroke widths in draw1, draw2 and drawGrid; only 1, 3 and 12 have their own branches
     * there.
     */
    int period = 1;
    /**
     * For type 2 each bar rises from a base line; for type 3 each bar spans from point1 to point2.
     */
    int graphType = 1;//1:線グラフ、2,3:バーチャート
    ArrayList<Integer> tagColors = new ArrayList<>();
    /**
     * When true, bar colors come from tagColors at the index ValuePoint.tagColor, so that index
     * must lie in 0..5.
     */
    boolean coloredByTag = false;

    /**
     * These are in unscaled drawing units; graphBottom is fixed at 360 when the object is built
     * and does not follow later changes to graphTop or graphHeight.
     */
    float graphTop = 20;
    float graphWidth = 435;
    float graphHeight = 340;
    float graphBottom = graphTop + graphHeight;

    /**
     * intervalX is the width of one data slot, and startX puts each point in the middle of its
     * slot: 10 points give slots 43.5 wide with the first point at 21.75.
     */
    float intervalX;
    float startX;

    /**
     * Drawing units per value unit, used by every conversion from a value to a y position.
     */
    float magnification;
    double graphMax;
    double graphMin;
    double diff;

    /**
     * The value step between horizontal grid rows; divide is its reciprocal.
     */
    double valuePerGrid;
    double divide;

    public DrawGraph(Context context, SurfaceView sv, ArrayList<ValuePoint> dataAry, Compo compo) {
        this.context = context;
        this.dataAry = dataAry;
        this.compo = compo;

        holder = sv.getHolder();
        // Registering the callback makes surfaceCreated trigger the first draw.
        holder.addCallback(this);

        textColor = context.getResources().getColor(R.color.color_gray333333);
        redText = context.getResources().getColor(R.color.color_red);
        gridColor = context.getResources().getColor(R.color.color_graycccccc);
        gridColorDark = context.getResources().getColor(R.color.color_gray999999);
        graphColorA = context.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("base"));
        graphColorB = context.getResources().getColor(R.color.color_gray666666);

        // The order sets the tagColor index: 0 is the neutral gray and 1 to 5 are the tag colors.
        tagColors.add(context.getResources().getColor(R.color.color_grayaaaaaa));
        tagColors.add(context.getResources().getColor(R.color.tag_color_01));
        tagColors.add(context.getResources().getColor(R.color.tag_color_02));
        tagColors.add(context.getResources().getColor(R.color.tag_color_03));
        tagColors.add(context.getResources().getColor(R.color.tag_color_04));
        tagColors.add(context.getResources().getColor(R.color.tag_color_05));
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Drawing happens only here, because surfaceChanged is empty and a resize does not redraw.
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}

    public void draw() {

        // The locked canvas is posted later by draw1 or draw2, not in this method.
        canvas = holder.lockCanvas();
        canvas.drawColor(Color.WHITE);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Every later coordinate is in a space 435 units wide: a view 870 px wide gives a scale of
        // 2.
        float scale = 1 * canvas.getWidth() / graphWidth;
        canvas.scale(scale , scale );

        intervalX = graphWidth / dataAry.size();
        startX = intervalX / 2;

        setMinAndMax(dataAry, compo.dualValue());

        // Picks a time step from the seconds spanned; a span of 5000 s is over an hour, so each
        // grid row is 600 s.
        if(compo.isTime()) {

            float tempDiff = maxValue - minValue;

            if(tempDiff > 3600) valuePerGrid = 600;//10分
            else if(tempDiff > 600) valuePerGrid = 60;//1分
            else if(tempDiff > 60) valuePerGrid = 10;//10秒
            else valuePerGrid = 1;

            //type 25 の場合は最小が1分以下にならないようにする。
            if(compo.type == Compo.TYPE_TIMEZONE && valuePerGrid < 60) {
                valuePerGrid = 60;
            }

        } else {
            float tempDiff = maxValue - minValue;
            // The digits before the decimal point set the step one power of ten below the span's
            // magnitude: 123.4 gives a step of 10, and 5.5 gives 0.1.
            int dotIndex = String.valueOf(tempDiff).indexOf(".");
            valuePerGrid = Math.pow(10 , dotIndex - 2);

            // Integer values with a one-digit span get a step of 1 rather than 0.1.
            if (dotIndex == 1 && compo.isInteger()) valuePerGrid = 1;
        }

        // Rounding to two decimals before floor and ceil keeps float noise from pushing a bound
        // out one extra step. With a step of 10, min 23 and max 187 give 2.3 and 18.7, so graphMin
        // is 20 and graphMax is 190.
        divide = 1 / valuePerGrid;
        graphMin = valuePerGrid * Math.floor(Float.valueOf(String.format(Locale.ROOT, "%3.2f", minValue * divide)));
        graphMax = valuePerGrid * Math.ceil(Float.valueOf(String.format(Locale.ROOT, "%3.2f", maxValue * divide)));

        if(graphMax > compo.getMax()) {
            graphMax = compo.getMax();
        }

        // A flat range would make diff zero, so it is widened by one step on each side.
        if(graphMin == graphMax) {
            graphMax += valuePerGrid;
            graphMin -= valuePerGrid;
        } else if(graphMin >= 0 && graphType == 2) {
            if(Math.abs(graphMin) < valuePerGrid) {
                graphMin = 0;
            } else {
                graphMin -= valuePerGrid;
            }
        } else if(graphMax < 0 && graphType == 2) {
            if(Math.abs(graphMax) < valuePerGrid) {
                graphMax = 0;
            } else {
                graphMax += valuePerGrid;
            }
        }

        diff = graphMax - graphMin;

        // Continuing the example, 340 / (190 - 20) gives 2 drawing units per value unit.
        magnification = (float)(graphHeight / diff);

        // Types 2 and 3 share draw2, which branches on graphType internally.
        switch (graphType) {
            case 1:
                draw1();
                break;
            case 2:
                draw2();
                break;
            case 3:
                draw2();
                break;
        }
    }

    public void draw1() {
        //グリッド
        drawGrid();

        paint.setStyle(Paint.Style.STROKE);
        if(period == 1) {
            paint.setStrokeWidth(3);
        } else if(period == 3) {
            paint.setStrokeWidth(2);
        } else if(period == 12) {
            paint.setStrokeWidth(2);
        }

        Path path = new Path();

        paint.setColor(graphColorA);
        // The path starts at the first non-null point; null entries are skipped, so the line joins
        // the points on either side of a gap.
        boolean goLine = true;

        for (int i = 0; i < dataAry.size(); i++) {
            if(dataAry.get(i) != null && dataAry.get(i).point2 != null) {
                if (goLine) {
                    // y = graphBottom - (value - graphMin) * magnification; for value 105,
                    // graphMin 20 and magnification 2 this gives 360 - 170 = 190.
                    path.moveTo(startX + (intervalX * i),
                            (float)(graphBottom - ((dataAry.get(i).point2 - graphMin) * magnification)));
                    goLine = false;
                } else {
                    path.lineTo(startX + (intervalX * i),
                            (float)(graphBottom - ((dataAry.get(i).point2 - graphMin) * magnification)));
                }
            }
        }
        canvas.drawPath(path, paint);

        // The second series uses point1 and is drawn after the first, so it lies on top of it.
        if(compo.dualValue()) {
            path = new Path();
            paint.setColor(graphColorB);
            goLine = true;
            for (int i = 0; i < dataAry.size(); i++) {
                if(dataAry.get(i) != null && dataAry.get(i).point1 != null) {
                    if (goLine) {
                        path.moveTo(startX + (intervalX * i),
                                (float)(graphBottom - ((dataAry.get(i).point1 - graphMin) * magnification)));
                        goLine = false;
                    } else {
                        path.lineTo(startX + (intervalX * i),
                                (float)(graphBottom - ((dataAry.get(i).point1 - graphMin) * magnification)));
                    }
                }
            }
            canvas.drawPath(path, paint);
        }
        // The grid is drawn before the lines here, whereas draw2 draws it after the bars.
        holder.unlockCanvasAndPost(canvas);
    }

    public void draw2() {
        if(period == 1) {
            paint.setStrokeWidth(6);
        } else if(period == 3) {
            paint.setStrokeWidth(3);
        } else if(period == 12) {
            paint.setStrokeWidth(1);
        }
        for (int i = 0; i < dataAry.size(); i++) {

            // A bar needs both point1 and point2, even for a single-value type 2 chart.
            if(dataAry.get(i) != null && dataAry.get(i).point1 != null && dataAry.get(i).point2 != null) {

                //バーの原点
                float startY = 0;
                if (graphType == 2) {
                    // Below zero, the base is the y position of value 0, which is graphBottom - (0
                    // - graphMin) * magnification. When every value is negative, bars hang from
                    // the top; otherwise they stand on the bottom edge.
                    if (minValue < 0) {
                        if (graphMax < 0) {
                            startY = graphTop;
                        } else {
                            startY =  (float)(graphBottom + (graphMin * magnification));
                        }
                    } else {
                        startY = graphBottom;
                    }
                } else if(graphType == 3 ) {
                    startY = (float)(graphBottom - ((dataAry.get(i).point1 - graphMin) * magnification));
                }

                //バーの頂点
                float stopY = 0;
                if (graphType == 2) {
                    if(compo.dualValue()) {
                        // A dual type 2 chart plots point2 - point1, which matches the range that
                        // setMinAndMax finds for this case.
                        float valuePoint = dataAry.get(i).point2 - dataAry.get(i).point1;
                        stopY = (float)(graphBottom - ((valuePoint - graphMin) * magnification));
                    } else {
                        stopY = (float)(graphBottom - ((dataAry.get(i).point2 - graphMin) * magnification));
                    }
                } else if(graphType == 3 ) {
                    stopY = (float)(graphBottom - ((dataAry.get(i).point2 - graphMin) * magnification));
                }

                // Rising entries (point1 <= point2) use graphColorA and falling ones use
                // graphColorB, unless tag coloring overrides both.
                if(dataAry.get(i).point1 <= dataAry.get(i).point2) {
                    if(coloredByTag) {
                        paint.setColor(tagColors.get(dataAry.get(i).tagColor));
                    } else {
                        paint.setColor(graphColorA);
                    }
                } else {
                    if(coloredByTag) {
                        paint.setColor(tagColors.get(dataAry.get(i).tagColor));
                    } else {
                        paint.setColor(graphColorB);
                    }
                }
                canvas.drawLine(startX + (intervalX * i), startY, startX + (intervalX * i), stopY, paint);
            }
        }

        //グリッド
        drawGrid();
        holder.unlockCanvasAndPost(canvas);
    }

    public void drawGrid() {

        paint.setStyle(Paint.Style.STROKE);

        //縦グリッド
        paint.setColor(gridColor);
        // Draws dataAry.size() + 1 slot borders, with the outer two 4 wide. With period 12 only
        // every tenth line is drawn. With period 3 only every fifth is drawn. With period 1 every
        // line is drawn, and every fifth one is thicker.
        for (int i = 0; i < dataAry.size() + 1; i++) {
            if(i == 0 || i == dataAry.size()) {
                paint.setStrokeWidth(4);
            } else {
                if (i % 10 == 0 && period == 12) {
                    paint.setStrokeWidth(1);
                } else if (i % 5 == 0) {
                    if (period == 1) {
                        paint.setStrokeWidth(2);
                    } else if(period == 3) {
                        paint.setStrokeWidth(1);
                    } else {
                        continue;
                    }
                } else {
                    if (period == 1) {
                        paint.setStrokeWidth(1);
                    } else {
                        continue;
                    }
                }
            }
            canvas.drawLine(intervalX * i, graphTop, intervalX * i, graphBottom, paint);
        }

        // Number of grid rows: a span of 170 with a step of 10 gives 17 rows, each 340 / 17 = 20
        // units tall.
        int linePart = (int)Math.round(diff * divide) * 1;
        float graphGridHeight = graphHeight / linePart;

        int valueGridRatio = 1;
        int magnificationRatio = 1;

        // valueGridRatio sets how many steps lie between drawn row lines, and magnificationRatio
        // sets how many lie between labels. For 600 s steps with few rows, labels fall every 3
        // steps, which is every 30 minutes.
        if(compo.isTime()) {
            if (valuePerGrid == 600) {
                if (linePart > 144) {
                    valueGridRatio = 12;
                    magnificationRatio = 72;
                } else if(linePart > 48) {
                    valueGridRatio = 6;
                    magnificationRatio = 36;
                } else if(linePart > 24) {
                    valueGridRatio = 3;
                    magnificationRatio = 12;
                } else if(linePart > 12) {
                    valueGridRatio = 1;
                    magnificationRatio = 6;
                } else {
                    valueGridRatio = 1;
                    magnificationRatio = 3;
                }
            } else if (valuePerGrid == 60) {
                if (linePart > 45) {
                    valueGridRatio = 5;
                    magnificationRatio = 30;
                } else if(linePart > 30) {
                    valueGridRatio = 5;
                    magnificationRatio = 10;
                } else if(linePart > 15) {
                    valueGridRatio = 1;
                    magnificationRatio = 10;
                } else if(linePart > 5) {
                    valueGridRatio = 1;
                    magnificationRatio = 5;
                } else {
                    valueGridRatio = 1;
                    magnificationRatio = 1;
                }
            } else if (valuePerGrid == 10) {
                if (linePart > 30) {
                    valueGridRatio = 6;
                    magnificationRatio = 30;
                } else if(linePart > 20) {
                    valueGridRatio = 3;
                    magnificationRatio = 6;
                } else if(linePart > 10) {
                    valueGridRatio = 1;
                    magnificationRatio = 6;
                } else {
                    valueGridRatio = 1;
                    magnificationRatio = 3;
                }
            } else {
                if (linePart > 45) {
                    valueGridRatio = 5;
                    magnificationRatio = 30;
                } else if(linePart > 30) {
                    valueGridRatio = 5;
                    magnificationRatio = 10;
                } else if(linePart > 15) {
                    valueGridRatio = 1;
                    magnificationRatio = 10;
                } else if(linePart > 5) {
                    valueGridRatio = 1;
                    magnificationRatio = 5;
                } else {
                    valueGridRatio = 1;
                    magnificationRatio = 1;
                }
            }
        } else {
            // With 5 rows or fewer, both ratios stay at 1, so every row gets a line and a label.
            if (linePart > 60) {
                valueGridRatio = 10;
                magnificationRatio = 20;
            } else if(linePart > 40) {
                valueGridRatio = 5;
                magnificationRatio = 20;
            } else if(linePart > 20) {
                valueGridRatio = 2;
                magnificationRatio = 10;
            } else if(linePart > 10) {
                valueGridRatio = 1;
                magnificationRatio = 5;
            } else if(linePart > 5) {
                valueGridRatio = 1;
                magnificationRatio = 2;
            }
        }

        //横グリッド
        int lineSpacing = (int)Math.round(valuePerGrid * valueGridRatio * 10);
        int textSpacing = (int)Math.round(valuePerGrid * magnificationRatio * 10);

        for (int i = 0; i < linePart + 1; i++) {

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(gridColor);

            //グリッド線
            int grid = (int)Math.round((graphMax - (valuePerGrid * i)) * 10);
            if(grid % lineSpacing == 0) {
                if (grid == 0) {
                    paint.setStrokeWidth(2);
                    paint.setColor(gridColorDark);
                } else {
                    if(grid % textSpacing == 0) {
                        paint.setStrokeWidth(2);
                        paint.setColor(gridColor);
                    } else {
                        paint.setStrokeWidth(1);
                        paint.setColor(gridColor);
                    }
                }
                canvas.drawLine(0, graphTop + (i * graphGridHeight), graphWidth, graphTop + (i * graphGridHeight), paint);
            }
            //ラベル(塗り潰し)
            if(grid % textSpacing == 0) {
                // The label is drawn first in white and then again in the text color at the same
                // spot; negative values are red.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(Util.dpToPx(context, 2));
                paint.setTextSize(24);
                canvas.drawText(
                        getNumText(graphMax - (valuePerGrid * i)),
                        0,
                        graphTop + (i * graphGridHeight) + 8,
                        paint);
                if (grid < 0) paint.setColor(redText);
                else paint.setColor(textColor);
                paint.setStrokeWidth(0);
                canvas.drawText(
                        getNumText(graphMax - (valuePerGrid * i)),
                        0,
                        graphTop + (i * graphGridHeight) + 8,
                        paint);
            }
        }

        //単位
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(18);

        String txt = "";
        // Time labels include seconds when the step is 10 s or less, matching getNumText.
        if(compo.isTime()) {
            txt = valuePerGrid <= 10 ? "(h:m.s)" : "(h:m)";
        } else {
            if(compo.getUnitText() != null && !compo.getUnitText().equals(""))
                txt = "(" + compo.getUnitText() + ")";
        }
        canvas.drawText(
                txt,
                0,
                graphBottom + 36,
                paint);
    }

    public void setMinAndMax(ArrayList<ValuePoint> dataAry, boolean dualValue) {
        // The starting values are crossed over so that any data point replaces them; if no point
        // qualifies, minValue ends above maxValue.
        float max = compo.getMin();
        float min = compo.getMax();
        // For dual type 2 bars the range covers the differences point2 - point1, not the raw
        // values.
        if(graphType == 2 && compo.dualValue()) {
            for (ValuePoint value : dataAry) {
                if(value != null && value.point1 != null && value.point2 != null) {
                    float pointDiff = value.point2 - value.point1;
                    if (max < pointDiff) max = pointDiff;
                    if (min > pointDiff) min = pointDiff;
                }
            }
        } else {
            for (ValuePoint value : dataAry) {
                if(value != null) {
                    if(value.point2 != null) {
                        if (max < value.point2) max = value.point2;
                        if (min > value.point2) min = value.point2;
                    }
                    if(dualValue && value.point1 != null) {
                        if (max < value.point1) max = value.point1;
                        if (min > value.point1) min = value.point1;
                    }
                }
            }
        }
        maxValue = max;
        minValue = min;
    }

    public String getNumText(double num) {
        int h;
        int m;
        int s;
        String text = "";
        if(compo.isTime()) {

            if(num >= 0) {
                // Type 2 shows hours without wrapping, while other types wrap at 24. For example,
                // 90061 s gives 25 % 24 = 1 hour, 1 minute and 1 second, shown as "01:01.01".
                if(graphType == 2) h = (int)(num / 3600);
                else h = (int)(num / 3600) % 24;
                m = (int)((num % 3600) / 60);
                s = (int)(num % 60);
            } else {
                // Java's % keeps the sign of the dividend, so flooring and adding 60 maps minutes
                // and seconds into 0..59, and hours get 24 added. For example, -600 s gives h = -1
                // + 24 = 23 and m = (-10 + 60) % 60 = 50, shown as "23:50".
                h = (int) Math.floor(num / 3600) + 24;
                m = ((int) Math.floor((num % 3600) / 60) + 60) % 60;
                s = ((int) Math.floor(num % 60) + 60) % 60;
            }

            if(valuePerGrid <= 10) {
                text = String.format("%02d:%02d.%02d", h, m, s);
            } else {
                text = String.format("%02d:%02d", h, m);
            }

        } else {
            // Integer values are shown with no decimals, and others with one decimal place.
            if(compo.isInteger()) {//整数
                text = String.format("%1.0f", num);
            } else {//整数でない
                text = String.format("%3.1f", num);
            }
        }
        return text;
    }
}
