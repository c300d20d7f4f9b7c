/*
 * Builds a chart from a template and command string, draws it off-screen into a fixed-size bitmap,
 * and copies that bitmap onto the view's canvas. The constructor creates the bitmap and starts the
 * engine, which fetches data through the provider and calls back dataAreFetched; nothing is drawn
 * before that callback. Navigation calls (zoom, unzoom, left, right, move to end) and live bar or
 * tick additions change the engine's visible index window, then redraw the bitmap with that
 * window.
 */
package com.sollaro.android.charting.chartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;
import com.sollaro.android.charting.chartengine.graphics.GraphElement;
import com.sollaro.android.charting.chartengine.graphics.axes.HorizontalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.axes.VerticalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverterWrapper;
import com.sollaro.android.charting.interfaces.IDataProvider;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;

import java.util.Date;
import java.util.Vector;

/**
 * Charting engine class, creating and maintaining the chart.
 */
public class InteractiveChartEngine implements IDataRequester {

    //Tells us if the licence is valid or not
    private boolean validLicence = false;
    //Those flags are used to signal to the framework when it should paint the chart
    private boolean dataArefetched = false;
    /**
     * Cleared while a draw runs and set when it ends, so doOnDraw only copies a bitmap whose draw
     * has finished.
     */
    private boolean bitmapCreated = false;

    //Configuration parameters for the engine
    private final Context context;
    private final int width;
    private final int height;
    private final String template;
    private String command;
    private final IDataProvider dataProvider;

    //View, Canvas, Bitmap(where the chart is painted), AndroidCanvasAdapter, for wrapping the canvas
    private final ChartingView chartingView;
    private final Canvas bitmapCanvas;
    private final Bitmap bitmap;
    private final AndroidCanvasAdapter androidCanvasAdapter;

    //The engine of the chart
    private Engine engine;

    public String chartName;

    /**
     * Pending {startIndex, endIndex} window used by prepareBitmap; createChartBitmap clears it
     * after each draw, so it applies to one draw only.
     */
    private int[] bounds;
    //This flag tells whether the cache is OK
    private final boolean _cacheIsOK;

    /**
     * Width or height of zero or less falls back to 400 or 200 for the bitmap only; the command
     * still gets the raw values. Example: width 0 and height 300 give a 400x300 bitmap and the
     * command suffix ";width:0;height:300". runEngine runs last so the bitmap and adapter already
     * exist when data arrives.
     */
    public InteractiveChartEngine(final ChartingView chartingView, final Context context, final IDataProvider dataProvider,
                                  final String template, String command, int width, int height, boolean cacheIsOK,
                                  int[] bounds, String chartName) {
        this.chartingView = chartingView;
        this.context = context;
        this.dataProvider = dataProvider;
        this.template = template;
        this.command = command;
        this.width = width;
        this.height = height;
        this.chartName = chartName;
        this.bounds = bounds;
        _cacheIsOK = cacheIsOK;
        this.validLicence = LicenseManager.isLicenseValid();
        int actLayoutWidth = width > 0 ? width : 400;
        int actLayoutHeight = height > 0 ? height : 200;
        // RGB_565 stores 16 bits per pixel with no alpha channel, so the chart bitmap is opaque.
        this.bitmap = Bitmap.createBitmap(actLayoutWidth, actLayoutHeight, Bitmap.Config.RGB_565);
        this.bitmapCanvas = new Canvas(bitmap);
        androidCanvasAdapter = new AndroidCanvasAdapter(bitmapCanvas, context);
        runEngine();
    }

    public InteractiveChartEngine(final ChartingView chartingView, final Context context, final IDataProvider dataProvider,
                                  final String template, String command, int width, int height, String chartName) {
        // Starts with the cache flag false and no pending window.
        this(chartingView, context, dataProvider, template, command, width, height, false, null, chartName);
    }

    /**
     * Creates engine and sets it a new datasource.
     */
    private void runEngine() {
        try {
            // Appends the size for the engine, e.g. command "abc" at 400x200 becomes
            // "abc;width:400;height:200". The constructor calls this once, so the suffix is added
            // once.
            this.command = command + ";width:" + String.valueOf(width) + ";height:" + String.valueOf(height);
            engine = new Engine();
            try {
                // The root node must be built from the template and command before elements are
                // attached and data fetched; an exception here is only logged.
                engine.createRootNode(template, command);
                engine.attachElementsAndFetchData(dataProvider, this);
            } catch (Exception ex) {
                Log.e("ttd", "InteractiveChartEngine,runEngine 1 " + ex.toString());
            }
        } catch (Exception ex) {
            Log.e("ttd", "InteractiveChartEngine,runEngine 2 " + ex.toString());
        }
    }

    @Override
    public void dataAreFetched(DataSource dataSource) {
        // Set before drawing, because createChartBitmap does nothing while this is false.
        dataArefetched = true;
        // Null bounds lets the engine draw its default range for the first chart.
        createChartBitmap(null);
        // postInvalidate can be called from any thread, so the callback need not arrive on the UI
        // thread.
        chartingView.postInvalidate();
    }

    /**
     * This method draws the bounds/chart to a bitmap. After creating
     * the bitmap, we use this bitmap in order to draw it to the canvas
     * in doOnDraw() method.
     */
    private void createChartBitmap(int[] bounds) {
        if (dataArefetched) {
            bitmapCreated = false;
            androidCanvasAdapter.setCanvas(bitmapCanvas);
            engine.draw(androidCanvasAdapter, bounds);
            // Clears the stored window, not the parameter, so a later prepareBitmap passes null
            // unless setBounds is called again.
            this.bounds = null;
            bitmapCreated = true;
            // Cache stays off while the bitmap changes; doOnDraw turns it back on after copying.
            chartingView.setDrawingCacheEnabled(false);
        }
    }

    /**
     * This method is called from the framework main "onDraw" method(the chart class/widget).
     * Here we draw the chart to the main canvas
     *
     * @param canvas - The canvas to draw the chart to
     */
    public boolean doOnDraw(Canvas canvas) {
        //Draw from Bitmap
        if (dataArefetched && bitmapCreated) {
            // Copied at the origin without scaling, at the size chosen in the constructor.
            canvas.drawBitmap(bitmap, 0, 0, null);
            chartingView.setDrawingCacheEnabled(true);
            return true;
        }

        // False tells the caller that no chart has been drawn yet.
        return false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Vector<GraphElement> getCharts() {
        return engine.chartsVector;
    }

    public Vector<VerticalAxisElement> getVerticalAxes() {
        return engine.verticalAxesVector;
    }

    public Vector<HorizontalAxisElement> getHorizontalAxes() {
        return engine.horizontalAxesVector;
    }

    public void addNewBar(Date xValue, String openValue, String heightValue, String lowValue, String closeValue, String lastValue) {
        if (engine != null) {
            engine.addNewBar(xValue, openValue, heightValue, lowValue, closeValue, lastValue);
            // Redraws with the current window so the new bar shows; before data is fetched this
            // draw is skipped.
            createChartBitmap(getBounds());
        }
    }

    public void addNewTick(Date xValue, String yValue, String lastValue) {
        if (engine != null) {
            engine.addNewTick(xValue, yValue, lastValue);
            createChartBitmap(getBounds());
        }
    }

    public VisibleDataSet getMainVisibleDataSet() {
        return engine.getMainVisibleDataSet();
    }

    public boolean hasAddtionalCharts() {
        return engine.hasAdditionalCharts();
    }

    public Rectangle getVolumeChartRectangle() {
        return engine.getVolumeChartRectangle();
    }

    public Vector<Rectangle> getAllChartsRectanglesVector() {
        return engine.getAllChartsRectanglesVector();
    }

    public void resetBounds() {
        engine.resetBounds();
    }

    public boolean boundsExists() {
        if (engine != null) {
            // Tells whether the engine holds an explicit start and end index window.
            return engine.boundsExists;
        }
        return false;
    }

    public void increaseRightBound() {
        if (engine != null) {
            if (engine.boundsExists) {
                // Widens the window by one so an appended bar stays visible; it does not redraw.
                engine.endIndex++;
            }
        }
    }

    public boolean isChartOnTheEnd() {
        if (engine != null) {
            return engine.isChartOnTheEnd();
        }
        // With no engine the chart counts as being at its end.
        return true;
    }

    public int[] getBounds() {
        if (engine.boundsExists) {
            // Returns a new array on each call; null means no window, so a draw uses the engine's
            // default range.
            return new int[]{engine.startIndex, engine.endIndex};
        }
        return null;
    }

    public boolean isCacheOK() {
        return _cacheIsOK;
    }

    public Bitmap getChartBitmap() {
        return bitmap;
    }

    public void prepareBitmap() {
        // Draws with the window from the constructor or setBounds; after this draw the field is
        // null.
        createChartBitmap(bounds);
    }

    public BarPointConverterWrapper getBarPointConverter() {
        return engine.getCurrentBarPointConverter();
    }

    public Rectangle getMainChartRectangle() {
        return engine.getMainChartRectangle();
    }

    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public void moveChartToTheEnd() {
        //reseting the trend lines
        TrendLineDrawer.getInstance().resetTrendLinesPixelsSpace();

        engine.moveChartToTheEnd();
        createChartBitmap(getBounds());
    }

    public boolean zoom() {
        // Redraws only when the engine reports that the view changed; the same result goes back to
        // the caller. unzoom, unzoomToAll, goLeft and goRight follow this pattern.
        boolean result = engine.zoom();
        if (result) {
            createChartBitmap(getBounds());
        }

        return result;
    }

    public boolean unzoom() {
        boolean result = engine.unzoom();
        if (result) {
            createChartBitmap(getBounds());
        }

        return result;
    }

    public boolean unzoomToAll() {
        boolean result = engine.unzoomToAll();
        if (result) {
            createChartBitmap(getBounds());
        }

        return result;
    }

    public boolean goLeft() {
        boolean result = engine.goLeft();
        if (result) {
            createChartBitmap(getBounds());
        }

        return result;
    }

    public boolean goRight() {
        // False means the engine did not move the window, so the old bitmap is kept.
        boolean result = engine.goRight();
        if (result) {
            createChartBitmap(getBounds());
        }

        return result;
    }

}
