/*
 * Builds and shows a small floating dialog that holds the trend line tool icons over the chart.
 * The constructor takes the context from InteractiveChartingLayout's static field and the handler
 * from the layout. build then inflates the tool layout by resource name and hands each icon and
 * its click listener over to TrendLineToolsHandler. It opens a titleless dialog near the top-left
 * corner that lets touches outside it reach the chart, and stores the shown dialog on the layout.
 */
package com.sollaro.android.charting.tools.trendline;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.charting.interactivelandscapechart.TrendLineToolsHandler;

public class TrendLineToolDialog 
{

	private Context context;

	private LinearLayout trendLineToolLayout;


	private Dialog mainDialog;

	/**
	 * Scratch value reused for every name-to-id lookup; getIdentifier returns 0 when the name is
	 * missing from the app package.
	 */
	private int resourceID;
	
	private String packageName;
	ImageView trendLineToolSelect, trendLineToolRegular, trendLineToolHorizontal, trendLineToolParallel, trendLineToolDeleteAll;

	private TrendLineToolsHandler trendLineToolsHandler;
	
	private InteractiveChartingLayout chartingLayout;
	float xPositionCorrection = 0, yPositionCorrection = 0;

	public  TrendLineToolDialog(InteractiveFinanceChartingView iChart, InteractiveChartingLayout chartingLayout)
	{
		this.context = InteractiveChartingLayout.chartingLayoutContext;
		this.chartingLayout = chartingLayout;
		// Fetched before build, since findButtonsAndCreateListeners stores the icons in this
		// handler and uses its listeners.
		trendLineToolsHandler = chartingLayout.getTrendLineToolsHandler();
		packageName = context.getPackageName();
		build();
	}
	
	private void build()
	{
		buildTrendLineToolView();

		resourceID = context.getResources().getIdentifier("tt_custom_dialog", "style", packageName);
		
		mainDialog = new Dialog(context, resourceID);
		mainDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		mainDialog.setContentView(trendLineToolLayout);
		WindowManager.LayoutParams wmlp = mainDialog.getWindow().getAttributes();
		wmlp = mainDialog.getWindow().getAttributes();
		Resources r = context.getResources();
		// 50 dp converted to pixels for the current density, e.g. 100 px at density 2.0; used as
		// the vertical offset.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        50,
		        r.getDisplayMetrics());

		// With TOP|LEFT gravity, x and y are offsets from the top-left corner: 3 dp across and 50
		// dp down.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		
		wmlp.x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        3,
		        r.getDisplayMetrics()
		        ); //x position
		wmlp.y = px;   //y position		
		
		mainDialog.getWindow().setAttributes(wmlp);
		mainDialog.show();
		
		//Lines below let touches outside the dialog pass through to the
		//layout behind it and remove the dimming of the background
		mainDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		mainDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mainDialog.getWindow().setAttributes(wmlp);
		mainDialog.show();
		
		// Gives the layout a direct reference to the dialog.
		chartingLayout.trendLineToolDialog = mainDialog;	
	}
			
	/**
	 * Must run before the dialog is created, because the dialog's content is this inflated view;
	 * the layout's root must be a LinearLayout or the cast fails.
	 */
	public void buildTrendLineToolView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceID = context.getResources().getIdentifier("tt_trend_line_tool","layout", context.getPackageName());
		trendLineToolLayout = (LinearLayout) inflater.inflate(resourceID, null); 
		findButtonsAndCreateListeners();
	}
	
	/**
	 * Each of the five icons goes through the same steps: resolve its id by name, find it in the
	 * inflated layout, store the view in the handler's matching field and attach the handler's
	 * listener. The handler therefore holds every icon view and decides what a click does.
	 */
	private void findButtonsAndCreateListeners()
	{	
		resourceID = context.getResources().getIdentifier("tt_trend_line_tool_select", "id", packageName);
		trendLineToolSelect = (ImageView) trendLineToolLayout.findViewById(resourceID);
		trendLineToolsHandler.trendLineToolSelect = trendLineToolSelect;
		trendLineToolSelect.setOnClickListener(trendLineToolsHandler.trendLineToolSelectListener);
		
		resourceID = context.getResources().getIdentifier("tt_trend_line_tool_regular", "id", packageName);
		trendLineToolRegular = (ImageView) trendLineToolLayout.findViewById(resourceID);
		trendLineToolsHandler.trendLineToolRegular = trendLineToolRegular;
		trendLineToolRegular.setOnClickListener(trendLineToolsHandler.trendLineToolRegularListener);
		
		
		resourceID = context.getResources().getIdentifier("tt_trend_line_tool_horizontal", "id", packageName);
		trendLineToolHorizontal = (ImageView) trendLineToolLayout.findViewById(resourceID);
		trendLineToolsHandler.trendLineToolHorizontal = trendLineToolHorizontal;
		trendLineToolHorizontal.setOnClickListener(trendLineToolsHandler.trendLineToolHorizontalListener);
		
		
		resourceID = context.getResources().getIdentifier("tt_trend_line_tool_parallel", "id", packageName);
		trendLineToolParallel= (ImageView) trendLineToolLayout.findViewById(resourceID);
		trendLineToolsHandler.trendLineToolParallel = trendLineToolParallel;
		trendLineToolParallel.setOnClickListener(trendLineToolsHandler.trendLineToolParallelListener);
		
		
		resourceID = context.getResources().getIdentifier("tt_trend_line_delete_all_line", "id", packageName);
		trendLineToolDeleteAll = (ImageView) trendLineToolLayout.findViewById(resourceID);
		trendLineToolsHandler.trendLineToolDeleteAll = trendLineToolDeleteAll;
		trendLineToolDeleteAll.setOnClickListener(trendLineToolsHandler.trendLineToolDeleteAllListener);
		
		trendLineToolRegular.setOnClickListener(trendLineToolsHandler.trendLineToolRegularListener);	
	}
	
	/**
	 * Besides closing the toolbar, also hides the selected trend line tool dialog through the
	 * handler.
	 */
	public void dismiss()
	{
		mainDialog.dismiss();
		trendLineToolsHandler.setSelectedTrendLineToolDialogVisibility(View.INVISIBLE);
	}

}
