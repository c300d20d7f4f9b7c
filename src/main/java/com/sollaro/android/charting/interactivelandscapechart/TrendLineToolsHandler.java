/*
 * Connects the buttons of the trend-line tools dialog to the shared TrendLineDrawer and
 * TrendLineEventProcessor singletons, and keeps each button's background showing whether it is on
 * or off. The public view fields are never assigned in this class, so the code that builds the
 * dialog must fill them before any listener or setTrendLineEditMode runs. The four mode buttons
 * set the event processor's mode and the drawer's line type, then highlight one of the four. The
 * property buttons (extend, weight, dash, delete) act on the drawer's selected line and then
 * invalidate the charting view so it redraws. A SelectedTrendLineToolDialog built in the
 * constructor is shown, hidden and restyled through the last four methods.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.tools.trendline.ColorPickerDialog;
import com.sollaro.android.charting.tools.trendline.SelectedTrendLineToolDialog;
import com.sollaro.android.charting.tools.trendline.TrendLine;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;
import com.sollaro.android.charting.tools.trendline.TrendLineEventProcessor;

/**
 * 
 * Handler for all buttons that belong to the dialog that opens up when tool "Trendlines" is
 * activated.
 * 
 */
public class TrendLineToolsHandler
{
      /**
       * Views of the tools dialog, assigned from outside this class; every listener below
       * dereferences them directly.
       */
      public TextView trendLineToolClose;
      public ImageView trendLineToolSelect;
      public ImageView trendLineToolRegular;
      public ImageView trendLineToolHorizontal;
      public ImageView trendLineToolParallel;
      public ImageView trendLineToolDeleteAll;
      public TextView trendLineToolColor;
      public TextView trendLineToolDelete;
      public TextView trendLineToolSolidLine;
      public TextView trendLineToolExtdLeft;
      public TextView trendLineToolExtdRight;
      public TextView trendLineToolWeight_1;
      public TextView trendLineToolWeight_2;
      public TextView trendLineToolWeight_3;
      public TextView trendLineToolDashedLine;
      
      /**
       * Taken from the singleton when the handler is created; the listeners change its line type,
       * its selected line and its line list.
       */
      private TrendLineDrawer trendLineDrawer = TrendLineDrawer.getInstance();
      
      /**
       * Invalidated after every change to the lines so the chart redraws with the new state.
       */
      private InteractiveFinanceChartingView chartingView;
      Resources resources;
      /**
       * Supplies the toolbar buttons, the trend-line dialog and the tools holder that the close
       * listener restyles, dismisses and unlocks.
       */
      private ChartingToolsHandler chartingToolsHandler;
      
      String packageName;
      /**
       * Panel for the selected line's properties, controlled by
       * setSelectedTrendLineToolDialogVisibility and the icon methods at the end of the class.
       */
      private SelectedTrendLineToolDialog selectedTrendLineToolDialog;
      
      /**
       * Stores the collaborators only; the view fields stay null until the caller assigns them.
       */
      public TrendLineToolsHandler(Context c, InteractiveFinanceChartingView icv, InteractiveChartingLayout interactiveChartingLayout, ChartingToolsHandler chartingToolsHandler, Resources resources)
      {
            chartingView = icv;
            this.resources = resources;
            this.chartingToolsHandler = chartingToolsHandler;
            
            packageName = c.getPackageName();
            
            // Built eagerly and given this handler, so the show, hide and icon methods can be
            // called as soon as construction returns.
            selectedTrendLineToolDialog = new SelectedTrendLineToolDialog(interactiveChartingLayout, this);
            
      }
      
      /**
       * Gives the four mode buttons the select-mode look, with only Select highlighted; unlike the
       * select listener it does not change the event processor's mode.
       */
      public void setTrendLineEditMode()
      {
            
            // getIdentifier looks the drawable up by name at runtime and returns 0 if no such
            // resource exists; setBackgroundResource(0) then clears the background instead of
            // throwing.
            int active = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
            int inactive = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
            
            trendLineToolSelect.setBackgroundResource(active);
            trendLineToolRegular.setBackgroundResource(inactive);
            trendLineToolHorizontal.setBackgroundResource(inactive);
            trendLineToolParallel.setBackgroundResource(inactive);
            
      }
      
      /**
       * Leaves trend-line mode: switches the chart back to zooming, restyles the main toolbar,
       * closes the dialog and unlocks the date-range tools.
       */
      public View.OnClickListener trendLineToolCloseListener = new View.OnClickListener()
      {
            
            @Override
            public void onClick(View view)
            {
                  // Changes the active chart tool; from now on, touches on the chart are handled
                  // as zoom gestures rather than trend-line edits.
                  chartingView.setOption("chart_tool", ChartingView.ZOOM_TOOL);
                  
                  // These toolbar backgrounds are looked up as color resources, while the dialog's
                  // own buttons use drawables.
                  int zoomToolOn = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("moving_tools_button_on_background", "color", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int zoomToolOff = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("moving_tools_button_off_background", "color", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  // Zoom is highlighted because it is now the active tool, and the crosshair and
                  // trend-line buttons are shown as off.
                  chartingToolsHandler.zoomButton.setBackgroundResource(zoomToolOn);
                  chartingToolsHandler.crosshairButton.setBackgroundResource(zoomToolOff);
                  chartingToolsHandler.trendLineToolButton.setBackgroundResource(zoomToolOff);
                  
                  chartingToolsHandler.trendLineToolDialog.dismiss();
                  
                  // The date-range tools are re-enabled only at this point, after the dialog has
                  // been dismissed.
                  chartingToolsHandler.toolsHolder.unlockDateRangeTools();
            }
      };
      
      /**
       * Puts the event processor into EDITING_LINES mode and highlights only Select; the drawer's
       * line type stays as it was for the next drawing mode.
       */
      public View.OnClickListener trendLineToolSelectListener = new View.OnClickListener()
      {
            
            @Override
            public void onClick(View view)
            {
                  
                  // The mode field lives on the shared processor instance, so the change affects
                  // every user of TrendLineEventProcessor, not just this handler.
                  TrendLineEventProcessor.getInstance().mode = TrendLineEventProcessor.EDITING_LINES;
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSelect.setBackgroundResource(activeImageButton);
                  trendLineToolRegular.setBackgroundResource(inactiveImageButton);
                  trendLineToolHorizontal.setBackgroundResource(inactiveImageButton);
                  trendLineToolParallel.setBackgroundResource(inactiveImageButton);
                  
            }
      };
      
      /**
       * Drawing needs two settings: the processor's mode says a new line is being drawn, and the
       * drawer's type says what kind of line. For example, pressing Horizontal right after Regular
       * leaves the mode at DRAWING_NEW_LINES and changes only the type.
       */
      public View.OnClickListener trendLineToolRegularListener = new View.OnClickListener()
      {
            
            @Override
            public void onClick(View view)
            {
                  TrendLineEventProcessor.getInstance().mode = TrendLineEventProcessor.DRAWING_NEW_LINES;
                  trendLineDrawer.type = TrendLine.REGULAR;
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSelect.setBackgroundResource(inactiveImageButton);
                  trendLineToolRegular.setBackgroundResource(activeImageButton);
                  trendLineToolHorizontal.setBackgroundResource(inactiveImageButton);
                  trendLineToolParallel.setBackgroundResource(inactiveImageButton);
                  
            }
      };
      
      /**
       * Same as the regular listener, but new lines get the HORIZONTAL type and the Horizontal
       * button is highlighted.
       */
      public View.OnClickListener trendLineToolHorizontalListener = new View.OnClickListener()
      {
            
            @Override
            public void onClick(View view)
            {
                  TrendLineEventProcessor.getInstance().mode = TrendLineEventProcessor.DRAWING_NEW_LINES;
                  trendLineDrawer.type = TrendLine.HORIZONTAL;
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSelect.setBackgroundResource(inactiveImageButton);
                  trendLineToolRegular.setBackgroundResource(inactiveImageButton);
                  trendLineToolHorizontal.setBackgroundResource(activeImageButton);
                  trendLineToolParallel.setBackgroundResource(inactiveImageButton);
                  
            }
      };
      
      /**
       * Same as the regular listener, but new lines get the PARALLEL type and the Parallel button
       * is highlighted.
       */
      public View.OnClickListener trendLineToolParallelListener = new View.OnClickListener()
      {
            
            @Override
            public void onClick(View view)
            {
                  TrendLineEventProcessor.getInstance().mode = TrendLineEventProcessor.DRAWING_NEW_LINES;
                  trendLineDrawer.type = TrendLine.PARALLEL;
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSelect.setBackgroundResource(inactiveImageButton);
                  trendLineToolRegular.setBackgroundResource(inactiveImageButton);
                  trendLineToolHorizontal.setBackgroundResource(inactiveImageButton);
                  trendLineToolParallel.setBackgroundResource(activeImageButton);
                  
            }
      };
      
      /**
       * Clears every line through the drawer and then highlights Select. The processor's mode is
       * not changed, so if a drawing mode was active it stays active even though Select now looks
       * on.
       */
      public View.OnClickListener trendLineToolDeleteAllListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.resetTrendLines();
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSelect.setBackgroundResource(activeImageButton);
                  trendLineToolRegular.setBackgroundResource(inactiveImageButton);
                  trendLineToolHorizontal.setBackgroundResource(inactiveImageButton);
                  trendLineToolParallel.setBackgroundResource(inactiveImageButton);
                  // Without this, the removed lines would stay on screen until some other redraw
                  // happened.
                  chartingView.invalidate();
            }
      };
      
      /**
       * Hands the charting view to a new ColorPickerDialog and does not keep the instance. Showing
       * the dialog and applying the chosen colour are left entirely to that class.
       */
      public View.OnClickListener trendLineToolColorListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  
                  new ColorPickerDialog(chartingView);
                  
            }
      };
      
      /**
       * Toggles left extension on the selected line, then reads the line back so the icon matches
       * the new value. If no line is selected, it returns after the toggle call without changing
       * the icon and without redrawing.
       */
      public View.OnClickListener trendLineToolExtendLeftListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  try
                  {
                        // The toggle runs before the null check, so the drawer itself must cope
                        // with having no selected line. Any exception it throws is caught below.
                        trendLineDrawer.switchSelectedLineLeftExtend();
                        
                        if (trendLineDrawer.getSelectedTrendLine() == null)
                        {
                              return;
                        }
                        
                        if (trendLineDrawer.getSelectedTrendLine().extendLeft)
                        {
                              trendLineToolExtdLeft.setBackgroundResource(activeImageButton);
                        }
                        else
                        {
                              trendLineToolExtdLeft.setBackgroundResource(inactiveImageButton);
                        }
                        // Horizontal lines always show the left-extend icon as off. For example,
                        // if the toggle sets extendLeft to true on a horizontal line, the icon is
                        // first set on and then immediately reset to off.
                        if (trendLineDrawer.getSelectedTrendLine().getType() == TrendLine.HORIZONTAL)
                        {
                              trendLineToolExtdLeft.setBackgroundResource(inactiveImageButton);
                        }
                        
                        chartingView.invalidate();
                  }
                  catch (Exception e)
                  {
                        // Any Exception from the drawer or the views is printed to standard output
                        // along with its stack trace, and the click is otherwise ignored; Errors
                        // are not caught.
                        System.out.println("Exception in  TrendLineToolsHandler trendLineToolExtendLeftListener.OnClick " + e.toString());
                        e.printStackTrace();
                        
                  }
                  
            }
      };
      
      
      
      /**
       * Mirror of the left-extend listener, using the right extension flag and the right button,
       * including the null return and the horizontal override.
       */
      public View.OnClickListener trendLineToolExtendRightListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  try
                  {
                        trendLineDrawer.switchSelectedLineRightExtend();
                        
                        if (trendLineDrawer.getSelectedTrendLine() == null)
                        {
                              return;
                        }
                        if (trendLineDrawer.getSelectedTrendLine().extendRight)
                        {
                              trendLineToolExtdRight.setBackgroundResource(activeImageButton);
                        }
                        else
                        {
                              trendLineToolExtdRight.setBackgroundResource(inactiveImageButton);
                        }
                        if (trendLineDrawer.getSelectedTrendLine().getType() == TrendLine.HORIZONTAL)
                        {
                              trendLineToolExtdRight.setBackgroundResource(inactiveImageButton);
                        }
                        
                        chartingView.invalidate();
                  }
                  catch (Exception e)
                  {
                        System.out.println("Exception in  TrendLineToolsHandler trendLineToolExtendRightListener.OnClick " + e.toString());
                        e.printStackTrace();
                        
                  }
            }
      };
      
      /**
       * The three weight buttons map to widths 2, 4 and 6, and only the pressed one is
       * highlighted. The icons change whether or not the drawer had a selected line to apply the
       * weight to.
       */
      public View.OnClickListener trendLineToolWeight1Listener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.setSelectedLineWeight(2);
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolWeight_1.setBackgroundResource(activeImageButton);
                  trendLineToolWeight_2.setBackgroundResource(inactiveImageButton);
                  trendLineToolWeight_3.setBackgroundResource(inactiveImageButton);
                  
                  chartingView.invalidate();
            }
      };
      
      /**
       * Second weight button: asks for width 4 and highlights only the middle button.
       */
      public View.OnClickListener trendLineToolWeight2Listener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.setSelectedLineWeight(4);
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolWeight_1.setBackgroundResource(inactiveImageButton);
                  trendLineToolWeight_2.setBackgroundResource(activeImageButton);
                  trendLineToolWeight_3.setBackgroundResource(inactiveImageButton);
                  
                  chartingView.invalidate();
            }
      };
      
      /**
       * Third weight button: asks for width 6 and highlights only the last button.
       */
      public View.OnClickListener trendLineToolWeight3Listener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.setSelectedLineWeight(6);
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolWeight_1.setBackgroundResource(inactiveImageButton);
                  trendLineToolWeight_2.setBackgroundResource(inactiveImageButton);
                  trendLineToolWeight_3.setBackgroundResource(activeImageButton);
                  
                  chartingView.invalidate();
            }
      };
      
      /**
       * Solid and dashed are mutually exclusive: this sets the selected line to solid and
       * highlights only the Solid button.
       */
      public View.OnClickListener trendLineToolSolidLineListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  
                  trendLineDrawer.setSelectedLineDashed(false);;
                  
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSolidLine.setBackgroundResource(activeImageButton);
                  trendLineToolDashedLine.setBackgroundResource(inactiveImageButton);
                  
                  chartingView.invalidate();
            }
      };
      
      /**
       * Sets the selected line to dashed and highlights only the Dashed button, which is the
       * reverse of the solid listener.
       */
      public View.OnClickListener trendLineToolDashedLineListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.setSelectedLineDashed(true);
                  int activeImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_on_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  int inactiveImageButton = InteractiveChartingLayout.chartingLayoutContext.getResources().getIdentifier("trendline_tools_button_off_background", "drawable", InteractiveChartingLayout.chartingLayoutContext.getPackageName());
                  
                  trendLineToolSolidLine.setBackgroundResource(inactiveImageButton);
                  trendLineToolDashedLine.setBackgroundResource(activeImageButton);
                  
                  chartingView.invalidate();
            }
      };
      
      
      /**
       * Deletes the selected line and redraws; no button backgrounds are changed here, so the
       * property icons keep showing the deleted line's settings.
       */
      public View.OnClickListener trendLineToolDeleteListener = new View.OnClickListener()
      {
            @Override
            public void onClick(View view)
            {
                  trendLineDrawer.deleteSelectedLine();
                  chartingView.invalidate();
            }
      };
      
      /**
       * Any value other than View.VISIBLE, including both INVISIBLE and GONE, hides the panel.
       */
      public void setSelectedTrendLineToolDialogVisibility(int visibility)
      {
            if (visibility == View.VISIBLE)
            {
                  selectedTrendLineToolDialog.show();
            }
            else
            {
                  selectedTrendLineToolDialog.hide();
            }
      }
      
      /**
       * This method activates the icons that represent the selected line's properties.
       */
      public void setIconsAsLinesProperties(TrendLine trendLine)
      {
            // A null line leaves the panel's icons as they were instead of resetting them.
            if (trendLine == null)
                  return;
            // Two separate calls: the first matches the general property icons to the line, the
            // second matches the extension buttons.
            selectedTrendLineToolDialog.setIconsAsLinesProperties(trendLine);
            selectedTrendLineToolDialog.setLineExtensionActive(trendLine);
      }
      
      /**
       * Forwards to the panel so it shows its default icons for a line that has not been drawn
       * yet.
       */
      public void setDefaultIconsForNewLine()
      {
            selectedTrendLineToolDialog.setDefaultIconsForNewLine();
      }
      
}
