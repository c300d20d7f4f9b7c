/*
 * Builds a floating Android dialog that holds the controls for a selected trend line, lets the
 * user drag it, and shows that line's settings through the controls' backgrounds. The constructor
 * inflates a layout found by resource name. It then finds each control by name, passes each view
 * to the TrendLineToolsHandler and attaches that handler's listeners, so clicks are handled there.
 * The dialog is also stored on the InteractiveChartingLayout. show places the dialog beside the
 * layout's trend line tool dialog on its first call, and later calls keep whatever position a drag
 * has set.
 */
package com.sollaro.android.charting.tools.trendline;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.charting.Util;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.charting.interactivelandscapechart.TrendLineToolsHandler;

/**
 * Dialog to present the Trend Line Tool related once this has been selected
 * 
 */
public class SelectedTrendLineToolDialog {

	private LinearLayout selectedTrendLineToolLayout;
	/**
	 * Scratch slot for the most recent resource id looked up by name; each lookup overwrites it,
	 * so it only means something right after it is assigned.
	 */
	private int ID;
	private ImageView movingSensor;
	/**
	 * Touch offsets inside the moving sensor, recorded on ACTION_DOWN and subtracted while
	 * dragging so the grab point stays under the finger instead of the window's corner jumping to
	 * it.
	 */
	float xPositionCorrection = 0;
	float yPositionCorrection = 0;
	/**
	 * Stays true until the first show call, which alone sets the initial gravity and position.
	 */
	private boolean noYetShown = true;
	private Dialog mainDialog;
	TextView trendLineToolColor, trendLineToolExtdLeft, trendLineToolExtdRight, trendLineToolWeight_1, trendLineToolWeight_2, trendLineToolWeight_3,
	trendLineToolDelete , trendLineToolClose, trendLineToolSolidLine, trendLineToolDashedLine;
	private String packageName;
	private TrendLineToolsHandler trendLineToolsHandler;
	private InteractiveChartingLayout chartingLayout;
	/**
	 * Read from the static field when the object is created, so that field must be set before
	 * construction, or the constructor's getPackageName call throws a NullPointerException.
	 */
	private Context context = InteractiveChartingLayout.chartingLayoutContext;

	/**
	 * Both references are stored before build runs because build and the listener wiring read
	 * them.
	 */
	public SelectedTrendLineToolDialog(InteractiveChartingLayout chartingLayout, TrendLineToolsHandler trendLineToolsHandler) {
		this.chartingLayout = chartingLayout;
		this.trendLineToolsHandler = trendLineToolsHandler;
		packageName = context.getPackageName();
		this.build();
	}

	/**
	 * Construct a Dialog object containing all the layout
	 */
	private void build() {
		
		// The view must exist before it can become the dialog's content.
		buildTrendLineToolView();
		ID = context.getResources().getIdentifier("tt_custom_dialog", 
				"style", packageName);
		mainDialog = new Dialog( context, ID);
		// Android requires window features to be requested before setContentView, so these two
		// calls cannot swap.
		mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mainDialog.setContentView(selectedTrendLineToolLayout); 
		// Publishes the dialog to the charting layout so code there can reach it.
		chartingLayout.selectedTrendLineToolDialog = mainDialog;
	}

	/**
	 * Inflate the selected trend line tool layout and wire up its buttons.
	 */
	public void buildTrendLineToolView(){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ID = context.getResources().getIdentifier("tt_selected_trend_line_tool", 
				"layout", context.getPackageName());
		selectedTrendLineToolLayout = (LinearLayout)inflater.inflate(ID, null);

		findButtonsAndCreateListeners();

	}

	/**
	 * Each block repeats the same steps: resolve the id by name, find the view, hand the view to
	 * the handler and attach the handler's listener. If a name is absent from the layout,
	 * findViewById returns null and the setOnClickListener call throws.
	 */
	private void findButtonsAndCreateListeners() {
		ID = context.getResources().getIdentifier("tt_trend_line_tool_color", "id", packageName);
		trendLineToolColor = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolColor = trendLineToolColor;
		trendLineToolColor.setOnClickListener(trendLineToolsHandler.trendLineToolColorListener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_extend_left", "id", packageName);
		trendLineToolExtdLeft = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolExtdLeft = trendLineToolExtdLeft;
		trendLineToolExtdLeft.setOnClickListener(trendLineToolsHandler.trendLineToolExtendLeftListener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_extend_right", "id", packageName);
		trendLineToolExtdRight = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolExtdRight = trendLineToolExtdRight;
		trendLineToolExtdRight.setOnClickListener(trendLineToolsHandler.trendLineToolExtendRightListener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_weight_1", "id", packageName);
		trendLineToolWeight_1 = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolWeight_1 = trendLineToolWeight_1;
		trendLineToolWeight_1.setOnClickListener(trendLineToolsHandler.trendLineToolWeight1Listener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_weight_2", "id", packageName);
		trendLineToolWeight_2 = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolWeight_2 = trendLineToolWeight_2;
		trendLineToolWeight_2.setOnClickListener(trendLineToolsHandler.trendLineToolWeight2Listener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_weight_3", "id", packageName);
		trendLineToolWeight_3 = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolWeight_3 = trendLineToolWeight_3;
		trendLineToolWeight_3.setOnClickListener(trendLineToolsHandler.trendLineToolWeight3Listener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_solid_line", "id", packageName);
		trendLineToolSolidLine = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolSolidLine = trendLineToolSolidLine;
		trendLineToolSolidLine.setOnClickListener(trendLineToolsHandler.trendLineToolSolidLineListener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_dashed_line", "id", packageName);
		trendLineToolDashedLine = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolDashedLine = trendLineToolDashedLine;
		trendLineToolDashedLine.setOnClickListener(trendLineToolsHandler.trendLineToolDashedLineListener); 

		ID = context.getResources().getIdentifier("tt_trend_line_tool_delete", "id", packageName);
		trendLineToolDelete = (TextView)selectedTrendLineToolLayout.findViewById(ID);
		trendLineToolsHandler.trendLineToolDelete = trendLineToolDelete;
		trendLineToolDelete.setOnClickListener(trendLineToolsHandler.trendLineToolDeleteListener);

		ID = context.getResources().getIdentifier("tt_moving_sensor", "id", packageName);
		movingSensor = (ImageView)selectedTrendLineToolLayout.findViewById(ID);
		// Dragging the sensor image moves the whole dialog window.
		movingSensor.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xPositionCorrection = event.getX();
					yPositionCorrection = event.getY();
				 }
				
		        // Example: a press at (20, 10) inside the sensor followed by a move to raw screen
		        // point (300, 400) puts the window at x = 280, y = 390, measured from the top-left
		        // gravity set in show.
		        if (event.getAction() == MotionEvent.ACTION_MOVE) {
		        	WindowManager.LayoutParams layoutParams = mainDialog.getWindow().getAttributes();
		        	layoutParams.x = (int) (event.getRawX() - xPositionCorrection);
		        	layoutParams.y = (int) (event.getRawY() - yPositionCorrection);
		        	mainDialog.getWindow().setAttributes(layoutParams);
		        	mainDialog.show();
		        }
				// Consuming every event keeps the MOVE events coming after the DOWN.
				return true;
			}});
	}

	/**
	 * Turns all seven toggle controls to the off background for a new line; the color and delete
	 * controls are left unchanged.
	 */
	public void setDefaultIconsForNewLine() {
		context.getResources();
		int ID = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable",
				InteractiveChartingLayout.chartingLayoutContext.getPackageName());
		trendLineToolExtdLeft.setBackgroundResource(ID);
		trendLineToolExtdRight.setBackgroundResource(ID);
		trendLineToolWeight_1.setBackgroundResource(ID);
		trendLineToolWeight_2.setBackgroundResource(ID);
		trendLineToolWeight_3.setBackgroundResource(ID);
		trendLineToolSolidLine.setBackgroundResource(ID);
		trendLineToolDashedLine.setBackgroundResource(ID);
	}
	
	/**
	 * Only horizontal lines get both extension toggles switched off; for any other type nothing
	 * changes.
	 */
	public void setLineExtensionActive(TrendLine trendLine) {
		context.getResources();
		if(trendLine.getType() == TrendLine.HORIZONTAL){
		int ID = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable",
				InteractiveChartingLayout.chartingLayoutContext.getPackageName());
		trendLineToolExtdLeft.setBackgroundResource(ID);
		trendLineToolExtdRight.setBackgroundResource(ID);
		}
	}

	/**
	 * Sets each toggle's background to on or off from the line's fields. The line weight maps 2, 4
	 * and 6 to weight buttons 1, 2 and 3; any other weight leaves all three weight buttons as they
	 * were.
	 */
	public void setIconsAsLinesProperties(TrendLine trendLine) {
		context.getResources();
		int ID = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable",
				InteractiveChartingLayout.chartingLayoutContext.getPackageName());
		int activeID = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable",
				InteractiveChartingLayout.chartingLayoutContext.getPackageName());
		if (trendLine.extendLeft) {
			trendLineToolExtdLeft.setBackgroundResource(activeID);
		} else {
			trendLineToolExtdLeft.setBackgroundResource(ID);
		}
		if (trendLine.extendRight) {
			trendLineToolExtdRight.setBackgroundResource(activeID);
		} else {
			trendLineToolExtdRight.setBackgroundResource(ID);
		}
		// Example: weight 4 gives button 2 the on background and buttons 1 and 3 the off
		// background.
		if (trendLine.getLineWeight() == 2) {
			trendLineToolWeight_1.setBackgroundResource(activeID);
			trendLineToolWeight_2.setBackgroundResource(ID);
			trendLineToolWeight_3.setBackgroundResource(ID);
		} else if (trendLine.getLineWeight() == 4) {
			trendLineToolWeight_1.setBackgroundResource(ID);
			trendLineToolWeight_2.setBackgroundResource(activeID);
			trendLineToolWeight_3.setBackgroundResource(ID);
		} else if (trendLine.getLineWeight() == 6) {
			trendLineToolWeight_1.setBackgroundResource(ID);
			trendLineToolWeight_2.setBackgroundResource(ID);
			trendLineToolWeight_3.setBackgroundResource(activeID);
		}
		// Solid and dashed are exclusive, so exactly one of the two is shown as on.
		if (trendLine.dashed) {
			trendLineToolSolidLine.setBackgroundResource(ID);
			trendLineToolDashedLine.setBackgroundResource(activeID);
		} else {
			trendLineToolSolidLine.setBackgroundResource(activeID);
			trendLineToolDashedLine.setBackgroundResource(ID);
		}
	}

	/**
	 * Dismiss tears the dialog down, while hide below only makes it invisible so it can be shown
	 * again.
	 */
	public void dismiss() {
		mainDialog.dismiss();
	}

	/**
	 * Reads the trend line tool dialog's window, so that dialog must already exist when this is
	 * called.
	 */
	public void show() {
		LayoutParams layoutParams = mainDialog.getWindow().getAttributes();
		Dialog trendLineToolDialog = chartingLayout.trendLineToolDialog;
		// A fixed 45 dp left offset converted to pixels, and the other dialog's y, so both dialogs
		// sit at the same height.
		int xCentered = Util.dpToPx(context, 45);
		int y = trendLineToolDialog.getWindow().getAttributes().y;
		// On the first call only, gravity is set to TOP | LEFT so x and y count from the top-left
		// corner. Later calls reuse the current attributes, which keep any position set by a drag.
		if(noYetShown){
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = xCentered;
			layoutParams.y = y;
			mainDialog.getWindow().setAttributes(layoutParams); 
			mainDialog.show();
		}
		// Not touch modal lets touches outside the dialog reach the chart behind it, and clearing
		// the dim flag keeps that chart undimmed.
		mainDialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL); 
		mainDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		mainDialog.getWindow().setAttributes(layoutParams);
		mainDialog.show();
		noYetShown = false;
	}

	public void hide() {
		mainDialog.hide();
	}
}
