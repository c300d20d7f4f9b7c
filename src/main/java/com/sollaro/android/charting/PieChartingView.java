package com.sollaro.android.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.SimpleChartEngine;
import com.sollaro.android.charting.chartengine.enginetemplates.TemplateFactory;
import com.sollaro.android.charting.interfaces.IDataConsumer;
import com.sollaro.android.charting.interfaces.IDataProvider;

/**
 * Pie chart view. The engine is built on the first draw after both data and colors are added, from
 * the command composed so far.
 */
public class PieChartingView extends ChartingView {

	public static final int CHART_TEMPLATE = 0;
	public static final int PIE_CHART_TEMPLATE = 1;
	public String template = "";
	protected SimpleChartEngine chartEngine;
	private final Context context;
		
	public int width = 400;
	public int height = 200;
	
	public boolean realDimensionSet = false;
	
	public  DisplayMetrics metrics = new DisplayMetrics(); 
	
	public PieChartingView(Context context) {
		super(context);
		this.context = context;
		doTheInitialization();
	}
	
	public PieChartingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		doTheInitialization();
	}

	private void doTheInitialization() {
		TemplateFactory templateFactory = new TemplateFactory();
		template = templateFactory.getTemplate(PIE_CHART_TEMPLATE);
		this.commandLineComposer = new CommandLineComposer();
	}
	
	/**
	 * Adding pie chart data
	 * @param data Data formatted like in the chart engine 
	 */
	public void addPieChartData(String data)
	{
		// Each call appends to the command. Text appended after the engine is built does not reach
		// it, since the engine is made only while chartEngine is null.
		this.commandLineComposer.appendCustom(";pieData:"+data+";");
		this.hasData = true;
		this.invalidate();
	}

	/**
	 * Adds Colors, with which we will colorize pie chart
	 * @param colors Colors formatted like in the chart engine
	 */
	public void addPieChartColors(String colors)
	{
		this.commandLineComposer.appendCustom(";pieColors:"+colors+";");
		this.hasColors = true;
		this.invalidate();
	}
	
	/**
	 * Show/hide legend
	 * @param val True/False
	 */
	public void showLegend(boolean val)
	{
		// Does not invalidate, so it only counts if made before the engine is built.
		this.commandLineComposer.appendCustom(";legend_element.show:"+val+";");
	}
	
	/**
	 * Donut pie chart
	 * @param val Hole size
	 */
	public void makeDonut(int val)
	{
		this.commandLineComposer.appendCustom(";pie_element.makedonut:"+val+";");
	}
	
	/**
	 * Initialize command line composer with metrics and a important facts about the device
	 * @param isSmartPhone
	 * @param isTablet
	 */
	public void initalizeMetrics(boolean isSmartPhone, boolean isTablet)
	{
		
		Display display = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();   
		display.getMetrics(this.metrics);		
	    this.width = display.getWidth();
	    // Display height minus a status bar estimate based on density.
	    this.height = display.getHeight() - this.getNotificationBarWidth();
		
	    
		TextView tv = new TextView(context);
		float textSize = tv.getTextSize();
		this.commandLineComposer.setInitialCommand(textSize,isSmartPhone, isTablet);
		// onDraw still replaces width and height with the view's own size when it builds the
		// engine.
		this.realDimensionSet = false;
	}
	
	/**
	 * Set width and height of the pie chart
	 * @param w Width in pixels
	 * @param h Height in pixels
	 */
	public void setWidthAndHeight(int w, int h)
	{
		this.setWidth(w);
		this.setHeight(h);
		this.width = w;
		this.height = h;
		this.realDimensionSet = true;
	}
	
	public boolean simpleListener = false; 
	public void setSimpleTouchListener()
	{
		this.simpleListener = true; 
	}
	
	public void setChartBackColor(String color)
	{
		this.commandLineComposer.addChartBackColor(color);
		// Both the chart background and the donut hole get this color.
		this.commandLineComposer.appendCustom(";pie_element.donutcolor:"+color+";");
	}
	
	private boolean hasData = false;
	private boolean hasColors = false;
	
	@Override
	protected void onDraw(Canvas canvas1) {
		// Nothing is drawn until both data and colors have been added.
		if (this.hasColors && this.hasData)
		{
			if (chartEngine == null) {
				this.width = this.getWidth();
				this.height = this.getHeight();
				
				String command = commandLineComposer.getWorkingCommand();
				chartEngine = new SimpleChartEngine(this, context,
						new FakeDataProvider(), this.template, command, width,
						height, true);
			}
			// Errors are printed and swallowed; the drawing cache is enabled either way.
			try 
			{
				chartEngine.drawPieChart(canvas1);
			}
			catch (Exception ex)
			{
				System.err.println("Exception in PieChartingView - onDraw "+ ex.toString());
			}
			this.setDrawingCacheEnabled(true);
		}
	}

	/**
	 * The pie data reach the engine only through the command string, so every request is answered
	 * at once with no data.
	 */
	class FakeDataProvider implements IDataProvider {

		@Override
		public void getData(String symbol, IDataConsumer consumer,
				boolean includeHistory, String periodOfData) {
			consumer.onDataArrived("");
		}

		@Override
		public void getData(String symbol, String dateTimeFrom,
				String interval, IDataConsumer consumer, boolean useCache) {
			consumer.onDataArrived("");
		}
		
	}
	
	private int getNotificationBarWidth() {
		int nbSize = 32;
			// The listed densities give dpi / 5; any other density, higher ones included, keeps
			// 32.
			switch (this.metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				nbSize = 24;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				nbSize = 32;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				nbSize = 48;
				break;
			}
		return nbSize;
	}
	
	private CommandLineComposer commandLineComposer;
	
	public CommandLineComposer getCommandLineComposer()
	{
		return this.commandLineComposer;
	}
}
