/*
 * A finance chart view that builds a SimpleChartEngine lazily on the first draw and delegates each
 * draw to it. drawChart may first resize the view height to match ratio, then creates the engine
 * from the composer's working command and the current size, showing the progress bar until
 * doOnDraw reports true. refreshChartEngine and cycleChartStyle replace the engine, and
 * stopChartEngine clears it so the next draw rebuilds one. The zoom, trend-line and crosshair
 * handlers do nothing and return true; the ratio-change handler returns false.
 */
package com.sollaro.android.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollaro.android.charting.chartengine.SimpleChartEngine;
import com.sollaro.android.charting.chartengine.data.DataSource;

public class SimpleFinanceChartingView extends FinanceChartingView {

    protected SimpleChartEngine chartEngine;

    public SimpleFinanceChartingView(Context context) {
        super(context);
    }

    public SimpleFinanceChartingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        boolean ret;

        // Height is derived from width; for example, width 800 with ratio 2 gives height 400.
        // ratioSet is only set when a mismatch was corrected, so a matching size is checked again
        // on each draw.
        if(ratio != 0 && !ratioSet)	{
            if((float)myWidth / (float)myHeight != ratio) {
                myWidth = getWidth();
                myHeight = (int)(((float)myWidth) / ratio);
                setHeight(myHeight);
                getLayoutParams().height = myHeight;
                ratioSet = true;
            }
        }

        if(chartEngine == null) {
            // After a ratio correction, the computed size is kept instead of being read back from
            // getWidth and getHeight.
            if(!ratioSet) {
                myWidth = getWidth();
                myHeight = getHeight();
            }

            String currentCommand = commandLineComposer.getWorkingCommand();
            chartEngine = new SimpleChartEngine(this, context, dataProvider, CE_TEMPLATE, currentCommand, myWidth, myHeight, useCachedData);

            if(progressBarHolder != null)
                progressBarHolder.setProgresBarVisibility(View.VISIBLE);
        }

        if(chartEngine != null) {
            ret = chartEngine.doOnDraw(canvas);
            // Only a true result hides the progress bar, enables the drawing cache and passes the
            // engine's main data set to dataUser.
            if(ret == true) {
                setDrawingCacheEnabled(true);

                if(progressBarHolder != null)
                    progressBarHolder.setProgresBarVisibility(View.INVISIBLE);

                if(dataUser != null)
                    dataUser.setDisplayedData(chartEngine.getEngine().getMainDataSet());
            }
        }

    }

    public void refreshChartEngine() {
        String currentCommand = commandLineComposer.getWorkingCommand();
        // Unlike lazy creation, which passes useCachedData, this always passes false as the last
        // argument.
        chartEngine = new SimpleChartEngine(this, context, dataProvider, CE_TEMPLATE, currentCommand, myWidth, myHeight, false);

        if(progressBarHolder != null)
            progressBarHolder.setProgresBarVisibility(View.VISIBLE);
    }

    @Override
    protected void stopChartEngine() {
        // With the engine null, the next drawChart builds a fresh one.
        chartEngine = null;
    }

    public void cycleChartStyle() {
        if (chartStyleManager != null) {
            // The returned style is written into the working command before the engine is rebuilt.
            // invalidate then schedules the redraw, and no progress bar is shown here.
            String nextStyle = chartStyleManager.changeChartStyle();
            commandLineComposer.setChartStyle(nextStyle);
            chartEngine = new SimpleChartEngine(this, context, dataProvider, CE_TEMPLATE,
                    commandLineComposer.getWorkingCommand(), myWidth, myHeight, true);
            invalidate();
        }
    }

    @Override
    public void afterDataReceived(DataSource dataSource) {
    }

    @Override
    protected void afterDraw() {
    }

    @Override
    protected boolean processZoomMoveEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean processTrendLineDrawEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean processCrossEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean processChartRatioChangeEvent(MotionEvent event) {
        return false;
    }
}
