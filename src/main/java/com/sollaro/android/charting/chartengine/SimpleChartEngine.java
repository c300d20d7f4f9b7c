package com.sollaro.android.charting.chartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.FinanceChartingView;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.util.Date;

/**
 * Charting engine class, creating and maintaining the chart.
 */
public class SimpleChartEngine extends ChartEngine implements IDataRequester {

	//Tells us if the licence is valid or not. If it isn't valid the engine is not started
	private boolean validLicence = false;
    //Those flags are used to signal to the framework when it should paint the chart
    private boolean dataArefetched = false;
    private boolean bitmapCreated = false;

    //View, Canvas, Bitmap(where the chart is painted), AndroidCanvasAdapter, for wrapping the canvas
    private final ChartingView chartingView;
    private final Canvas bitmapCanvas;
    private final Bitmap bitmap;
    private final AndroidCanvasAdapter androidCanvasAdapter;

    //The engine of the chart
    private Engine engine;

    public SimpleChartEngine(final ChartingView chartingView, final Context context, final IDataProvider dataProvider, final String template, String command, int width, int height, boolean cacheIsOK) {
        this.chartingView = chartingView;
        this.context = context;
        this.dataProvider = dataProvider;
        this.template = template;
        this.command = command;
        this.width = width;
        this.height = height;
        
    	 //This is for holding cache info
    	_cacheIsOK = cacheIsOK;
    	this.validLicence = LicenseManager.isLicenseValid();
        int actLayoutWidth = width > 0? width : 400;
        int actLayoutHeight = height > 0? height : 200;
        bitmap = Bitmap.createBitmap(actLayoutWidth, actLayoutHeight, Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(bitmap);
        androidCanvasAdapter = new AndroidCanvasAdapter(bitmapCanvas, context);
        runEngine();
    }

    public Engine getEngine() {
        return engine;
    }

    /**
     * Creates engine and sets it a new datasource.
     */
    private void runEngine() {
        try {
			if( !validLicence ){
				Toast.makeText(context, "Invalid charting license", Toast.LENGTH_SHORT).show();
				return;	
			}
          
            replaceChartSizeValuesInCommand();
            engine = new Engine();
            try {
                engine.createRootNode(template, command);			
                engine.attachElementsAndFetchData(dataProvider, this);
            } catch (Exception ex) {
                Log.e("ttd", "SimpleChartEngine,runEngine 1" + ex.toString());
            }
        } catch (Exception ex) {
            Log.e("ttd", "SimpleChartEngine,runEngine 1" + ex.toString());
        }
    }

    public boolean isCacheOK() {
    	return _cacheIsOK;
    }
    
    
    @Override
    public void dataAreFetched(DataSource dataSource) {
        dataArefetched = true;
        createChartBitmap();
        chartingView.invalidate();
        try {
        	((FinanceChartingView)chartingView).afterDataReceived(dataSource);
        } catch (Exception ex) {
            Log.e("ttd", "SimpleChartEngine,dataAreFetched" + ex.toString());
        }

    }

    /**
     * This method draws the bounds/chart to a bitmap. After creating
     * the bitmap, we use this bitmap in order to draw it to the canvas
     * in doOnDraw() method.
     */
    private void createChartBitmap() {
        if (dataArefetched) {
            bitmapCreated = false;
            androidCanvasAdapter.setCanvas(bitmapCanvas);
            engine.draw(androidCanvasAdapter);
            bitmapCreated = true;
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
            canvas.drawBitmap(bitmap, 0, 0, null);
            chartingView.setDrawingCacheEnabled(true);
            return true;
        }
        
        return false;
    }

    public void drawPieChart(Canvas canvas) {
        try {
            createChartBitmap();
            androidCanvasAdapter.setCanvas(canvas);
            engine.drawPieChart(androidCanvasAdapter);
        } catch (Exception ex) {
            Log.e("ttd", "SimpleChartEngine,drawPieChart " + ex.toString());
        }
    }

    private void replaceChartSizeValuesInCommand(){
        command += ";width:"+String.valueOf(width);
        command += ";height:"+String.valueOf(height);
    }

    public void addNewBar(Date xValue, String openValue, String heightValue, String lowValue, String closeValue, String lastValue) {
        if (engine != null) {
            engine.addNewBar(xValue, openValue, heightValue, lowValue, closeValue, lastValue);
        }
    }

     public void addNewTick(Date xValue, String yValue, String lastValue) {
        if (engine != null) {
            engine.addNewTick(xValue, yValue, lastValue);
        }
    }
}
