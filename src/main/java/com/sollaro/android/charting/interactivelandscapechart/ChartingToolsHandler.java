/*
 * Ties the chart's toolbar buttons to the command composer that describes the chart, and to a
 * background engine run that redraws it. Each listener field follows the same path: read or change
 * the state in commandLineComposer, repaint the affected buttons with resource-name lookups, then
 * start a BackgroundRunChartEngine on the thread pool. setToolsAsTemplateIs pushes the composer's
 * current state back onto the buttons, for example after a template load. The comparisonMode flag
 * makes the four scale listeners ignore clicks, and trendLineDialogShown flips the trend-line
 * button between opening and closing its dialog. The view fields are not set by the constructor,
 * so they must be assigned before any listener or icon method runs.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import static com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout.chartingLayoutContext;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.Constants;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.chartingstudies.IndicatorListView;
import com.sollaro.android.charting.chartingstudies.IndicatorUtil;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;
import com.sollaro.android.charting.interfaces.IChartStyleManager;
import com.sollaro.android.charting.interfaces.ISymbolSearchOwner;
import com.sollaro.android.charting.template.TemplateLoadDialog;
import com.sollaro.android.charting.template.TemplateManageDialog;
import com.sollaro.android.charting.template.TemplateSaveDialog;
import com.sollaro.android.charting.tools.trendline.TrendLine;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;
import com.sollaro.android.charting.tools.trendline.TrendLineEventProcessor;
import com.sollaro.android.charting.tools.trendline.TrendLineToolDialog;

import java.util.Vector;

public class ChartingToolsHandler {

    //TOOLS ELEMENTS
    public TextView    moveChartToTheEnd;
    /**
     * Zoom, crosshair and trend-line are mutually exclusive pointer tools: each of their listeners
     * gives its own button the on colour and the other two the off colour, then sets the matching
     * chart_tool option on chartingView.
     */
    public ImageView   zoomButton,
                        crosshairButton,
                        trendLineToolButton,
                        settingsButton;
    /**
     * Chart-style, volume and grid buttons get their top compound drawable and background reset by
     * the set...Icon methods. Linear, log, value and percent are repainted by setScaleTypeIcon and
     * setComparisonMode, and compressionButton's text follows the composer's period.
     */
    public TextView    templateLoadButton,
                        templateSaveButton,
                        templateManageButton,
                        candleButton,
                        areaButton,
                        ohlcButton,
                        lineButton,
                        linearButton,
                        logButton,
                        valueButton,
                        percentButton,
                        compressionButton,
                        volumeButton,
                        gridButton;
    public TextView     shareChart;


    /**
     * When true, the linear, log, value and percent listeners return at once, so the scale set for
     * a comparison cannot be changed from those buttons. It is written only by setComparisonMode.
     */
    private boolean comparisonMode=false;

    /**
     * Inside the anonymous listener classes 'this' is the listener itself, so the template and
     * comparison listeners pass this field to hand the dialogs the handler instance.
     */
    private final ChartingToolsHandler thisInstance = this;

    /**
     * Replaced with a freshly loaded drawable on every setVolumeIcon call.
     */
    private Drawable volumeButtonDrawableTop;

    /**
     * Holds the compression labels of the open dialog, so the item click handler can read the
     * label at the index the user picked and put it on compressionButton.
     */
    String[] items;

    //CONSTRUCTOR
    public ChartingToolsHandler(Context context, IToolsHolder toolsHolder, String chartStyle, IChartStyleManager chartStyleManager, Resources resources, InteractiveFinanceChartingView chartingView, CommandLineComposer commandLineComposer, InteractiveChartingLayout chartingLayout, ISymbolSearchOwner symbolSearchOwner, String[] comparisonSymbols) {
        // The constructor only stores its collaborators and touches no views, so it is fine to
        // build the handler before the buttons are inflated and assigned.
        this.context = context;
        this.chartingView = chartingView;
        this.toolsHolder = toolsHolder;
        this.chartStyleManager = chartStyleManager;
        this.commandLineComposer = commandLineComposer;
        this.resources = resources;
        this.chartingLayout = chartingLayout;
        this.symbolSearchOwner = symbolSearchOwner;
        this.chartStyle = chartStyle;
        this.comparisonSymbols = comparisonSymbols;
        // Used with the resources argument to find the tt_* icon drawables. Highlight colours and
        // backgrounds are looked up in chartingLayoutContext instead.
        packageName = context.getPackageName();
    } //End of ChartingToolsHandler constructor

    /**
     * Copies the composer's state onto every group of buttons: date range, compression text, chart
     * style, volume, grid and scale. Only the scale step can change state. The composer must
     * already hold the wanted values, because each step just reads them.
     */
    public void setToolsAsTemplateIs(){
        // setting current date range
        String dateRange = commandLineComposer.getMainDateRange();
        // The date-range highlight is set through chartingLayout here, while the date-range
        // listeners below use toolsHolder.highlightDateRangeButton.
        chartingLayout.highlightDateRangeButton(dateRange);

        // setting current compression
        setCompressionButtonText();

        // setting current chart style
        setChartStyleIcons();

        // setting volume on/off
        setVolumeIcon();

        // setting grid on/off
        setGridIcon();

        // a chart with comparisons uses the relative scale
        if(!commandLineComposer.getComparisonCommandPart().equals("")){
            // This must come before setScaleTypeIcon so the icon reads the relative type: a
            // non-empty comparison part lights percent and darkens value. An empty comparison part
            // leaves the stored scale type as it is.
            commandLineComposer.scaleType = Constants.SCALE_TYPE_RELATIVE;
        }

        // setting correct scale type indicator
        setScaleTypeIcon();
    }

    /**
     * Starts an engine run with the same false argument that the date-range and compression
     * changes use. The chart is redrawn off the UI thread.
     */
    public void refresh(){
        // Perform refresh
        BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
        // THREAD_POOL_EXECUTOR runs tasks in parallel rather than one after another, so several
        // quick clicks can each start an engine run that overlaps the others.
        backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //SETTINGS BUTTON ANDROID LISTENER
    public View.OnClickListener settingsButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // getIdentifier resolves the colour by name in the layout's package at click time. A
            // missing name yields 0, which setBackgroundResource treats as no background.
            int onState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_on_background","color",chartingLayoutContext.getPackageName());
            int offState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_off_background","color",chartingLayoutContext.getPackageName());

            // switchCommonToolsVisibility returns the new visibility. When the tools appear, the
            // compression text is refreshed first so the panel shows the current period, and the
            // settings button turns on. Otherwise it turns off.
            if (toolsHolder.switchCommonToolsVisibility()) {
                setCompressionButtonText();
                settingsButton.setBackgroundResource(onState);
            } else {
                settingsButton.setBackgroundResource(offState);
            }
        }
    }; // End of settingsButtonListener

    //REFRESH LISTENER
    public View.OnClickListener refreshListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Every floating tool panel and the settings button are hidden before the engine
            // reruns, so no panel stays open over the redrawn chart.
            toolsHolder.setCommonToolsInvisible();
            toolsHolder.setDateRangeToolsInvisible();
            toolsHolder.setMovingToolsInvisible();
            toolsHolder.setSettingsButtonInvisible();
            // Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }; // End of refreshListener

    // ZOOM BUTTON ANDROID LISTENER
    public View.OnClickListener zoomButtonListener = new View.OnClickListener() {
        // Hides all tool panels, highlights zoom alone and switches the chart's touch handling to
        // the zoom tool.
        public void onClick(View view) {
            toolsHolder.setCommonToolsInvisible();
            toolsHolder.setMovingToolsInvisible();
            toolsHolder.setDateRangeToolsInvisible();
            toolsHolder.setSettingsButtonInvisible();

            int onState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_on_background","color",chartingLayoutContext.getPackageName());
            int offState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_off_background","color",chartingLayoutContext.getPackageName());

            zoomButton.setBackgroundResource(onState);
            crosshairButton.setBackgroundResource(offState);
            trendLineToolButton.setBackgroundResource(offState);

            // The option key string must match what chartingView reads; ZOOM_TOOL is also the tool
            // the trend-line listener falls back to when it closes.
            chartingView.setOption("chart_tool", ChartingView.ZOOM_TOOL);
        }
    }; // End of zoomButtonListener

    /**
     * Same sequence as zoom, but crosshair gets the on colour and the chart tool becomes
     * CROSSHAIR_TOOL.
     */
    public View.OnClickListener crosshairButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            toolsHolder.setCommonToolsInvisible();
            toolsHolder.setDateRangeToolsInvisible();
            toolsHolder.setMovingToolsInvisible();
            toolsHolder.setSettingsButtonInvisible();

            int onState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_on_background","color",chartingLayoutContext.getPackageName());
            int offState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_off_background","color",chartingLayoutContext.getPackageName());

            zoomButton.setBackgroundResource(offState);
            crosshairButton.setBackgroundResource(onState);
            trendLineToolButton.setBackgroundResource(offState);

            // Only the touch tool changes here. No engine run is started, because the chart data
            // is unchanged.
            chartingView.setOption("chart_tool", ChartingView.CROSSHAIR_TOOL);
        }
    }; // End of crosshairButtonListener

    /**
     * Created anew on every opening click. Because trendLineDialogShown starts false, the first
     * click always creates it before any closing click dismisses it.
     */
    public TrendLineToolDialog trendLineToolDialog;
    /**
     * Tracks whether the next click opens or closes trend-line drawing. It is flipped at the end
     * of every click, whatever branch ran.
     */
    private boolean trendLineDialogShown=false;
    /**
     * A toggle: the first click enters trend-line drawing and the second returns to zoom. Pressing
     * zoom or crosshair in between does not reset the flag, so the next click on this button still
     * takes the closing branch.
     */
    public View.OnClickListener trendLineToolListener = new View.OnClickListener() {
        public void onClick(View view) {
            int onState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_on_background","color",chartingLayoutContext.getPackageName());
            int offState = chartingLayoutContext.getResources().getIdentifier("moving_tools_button_off_background","color",chartingLayoutContext.getPackageName());

            // Opening branch: hide the common panels, show the trend-line buttons, lock the
            // date-range tools hidden, select the draw tool and set up the shared drawer and event
            // processor.
            if(!trendLineDialogShown){
                // hide all tools
                toolsHolder.setCommonToolsInvisible();
                toolsHolder.setDateRangeToolsInvisible();
                toolsHolder.setMovingToolsInvisible();
                toolsHolder.setSettingsButtonInvisible();

                // show trend line tools
                toolsHolder.setTrendlineToolsButtonVisible();
                // The lock keeps the date-range tools hidden while drawing. The closing branch
                // calls unlockDateRangeTools before hiding panels again.
                toolsHolder.lockDateRangeToolsInvisible();

                // switch to trendline tool
                zoomButton.setBackgroundResource(offState);
                crosshairButton.setBackgroundResource(offState);
                trendLineToolButton.setBackgroundResource(onState);
                chartingView.setOption("chart_tool", ChartingView.TRENDLINE_DRAW_TOOL);

                // The dialog is given the view and the layout so its own controls can act on the
                // chart while drawing.
                trendLineToolDialog = new TrendLineToolDialog(chartingView, chartingLayout);

                // TrendLineDrawer and TrendLineEventProcessor are shared single instances. Each
                // opening resets them to draw new regular lines, whatever mode a previous session
                // left behind.
                TrendLineDrawer.getInstance().mode = TrendLineDrawer.LINE_DRAWING_MODE;
                TrendLineDrawer.getInstance().type = TrendLine.REGULAR;
                TrendLineEventProcessor.getInstance().mode = TrendLineEventProcessor.DRAWING_NEW_LINES;
            }else{
                // Closing branch: the dialog made by the previous opening click is dismissed, the
                // date-range lock released, the trend-line buttons hidden and zoom made the active
                // tool.
                trendLineToolDialog.dismiss();
                toolsHolder.unlockDateRangeTools();
                // hide all tools
                toolsHolder.setCommonToolsInvisible();
                toolsHolder.setDateRangeToolsInvisible();
                toolsHolder.setMovingToolsInvisible();
                toolsHolder.setSettingsButtonInvisible();

                // hide trendline tools
                toolsHolder.setTrendlineToolsButtonInvisible();

                // switch to 'zoom' tool
                zoomButton.setBackgroundResource(onState);
                crosshairButton.setBackgroundResource(offState);
                trendLineToolButton.setBackgroundResource(offState);
                chartingView.setOption("chart_tool", ChartingView.ZOOM_TOOL);
            }

            // Flipped after either branch, so the state always alternates with each click.
            trendLineDialogShown = !trendLineDialogShown;
        }
    };

    // TEMPLATES BUTTON LISTENERS
    public View.OnClickListener templateLoadButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each dialog is built with the handler itself, through thisInstance, so it can call
            // back into methods such as setToolsAsTemplateIs after a template changes the
            // composer.
            new TemplateLoadDialog(context, chartingLayout, toolsHolder, thisInstance);
        }
    };

    public View.OnClickListener templateSaveButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            new TemplateSaveDialog(context, chartingLayout, toolsHolder, thisInstance);
        }
    };

    public View.OnClickListener templateManageButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            new TemplateManageDialog(context, chartingLayout, toolsHolder, thisInstance);
        }
    };



    public View.OnClickListener comparisonButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The comparison tool gets the symbol-search owner and the symbol array this handler
            // was built with. This listener does not change comparisonMode itself.
            new ComparisonTool(thisInstance, symbolSearchOwner, comparisonSymbols);
        }
    };

    //LINEAR SCALE LISTENER
    public View.OnClickListener linearButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Ignored in comparison mode. Otherwise the composer switches to linear,
            // setScaleTypeIcon repaints from the composer's new scaleType, and the engine reruns
            // with true.
            if(comparisonMode)
                return;
            commandLineComposer.setLinearScale();
            setScaleTypeIcon();
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //LOG SCALE LISTENER
    public View.OnClickListener logButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(comparisonMode)
                return;
            // Mirrors the linear listener. In the log state setScaleTypeIcon hides the percent
            // button, because percent cannot be combined with a log scale.
            commandLineComposer.setLogScale();
            setScaleTypeIcon();
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //VALUE LISTENER
    public View.OnClickListener valueButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(comparisonMode)
                return;
            // Value is a no-op while the scale is logarithmic, since in that state value is
            // already lit and percent is hidden.
            if(commandLineComposer.isScaleLogarythmic()){
                return;
            }
            // Unlike the other scale listeners this one highlights value and darkens percent by
            // hand instead of calling setScaleTypeIcon; the linear and log buttons keep their
            // colours.
            commandLineComposer.setValueScale();
            int onState = chartingLayoutContext.getResources().getIdentifier("button_on_background","drawable",chartingLayoutContext.getPackageName());
            int offState = chartingLayoutContext.getResources().getIdentifier("button_off_background","drawable",chartingLayoutContext.getPackageName());
            valueButton.setBackgroundResource(onState);
            percentButton.setBackgroundResource(offState);
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //PERCENT LISTENER
    public View.OnClickListener percentButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(comparisonMode)
                return;
            // Switching to relative makes setScaleTypeIcon light percent and darken value, and
            // leave linear and log as they were.
            commandLineComposer.setRelativeScale();
            setScaleTypeIcon();
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //DATA COMPRESSION LISTENER
    public View.OnClickListener compressionButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The choices depend on the current main date range, so the list is rebuilt on every
            // click rather than cached.
            items = ChartingUtil.getCompressionItems(commandLineComposer.getMainDateRange());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ChartingUtil.getStringResourceByName("select_data_compression"));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    //constants for compression
                    String compressionConstant = ChartingUtil.getCompressionItemForDateRange(item, commandLineComposer.getMainDateRange());
                    // The period must be set before the engine run below starts, or the redraw
                    // would use the old compression.
                    commandLineComposer.setPeriod(compressionConstant);
                    // The label comes straight from the dialog's list instead of
                    // setCompressionButtonText's resource lookup.
                    compressionButton.setText(items[item]);
                    // Toggles rather than hides the common tools. This assumes the panel was open
                    // when the compression button was pressed, so the toggle closes it.
                    toolsHolder.switchCommonToolsVisibility();
                    toolsHolder.setDateRangeToolsInvisible();
                    toolsHolder.setMovingToolsInvisible();
                    toolsHolder.setSettingsButtonInvisible();
                    //Perform refresh
                    BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
                    backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            // Kept on chartingLayout so code there can reach the open dialog.
            chartingLayout.dataCompressionDialog = builder.create();
            // The scroll bar is drawn inside the list's padding. getListView is valid here because
            // create has already built the dialog.
            chartingLayout.dataCompressionDialog.getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            chartingLayout.dataCompressionDialog.show();
        }
    };

    /**
     * Holds the indicator list shared by the studies dialog and its OK and Cancel handlers, which
     * loop over it to confirm or discard edits.
     */
    private Vector<ChartingIndicator> chartingIndicatorVector;

    //STUDIES LISTENER
    public View.OnClickListener studiesButtonListener = new View.OnClickListener() {
        // Opens a dialog listing all indicators. Edits made in the list stay temporary until OK
        // confirms them or Cancel resets them.
        public void onClick(View view) {
            //Initialize chartingIndicatorVector
            chartingIndicatorVector = IndicatorUtil.getInstance().getAllIndicators();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The list view gets the same vector the buttons below iterate over, so the edits it
            // records are the ones confirmed or reset.
            IndicatorListView indicatorListView = new IndicatorListView(context, chartingLayout, chartingIndicatorVector);
            builder.setView(indicatorListView);
            builder.setPositiveButton(ChartingUtil.getStringResourceByName("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Every indicator commits its temporary values before the command is built, so
                    // getIndicatorsCommand sees the confirmed settings.
                    for(int i=0; i < chartingIndicatorVector.size(); i++){
                        (chartingIndicatorVector.elementAt(i)).confirmTemporaryValues();
                    }
                   //Dismiss the dialog window
                   chartingLayout.indicatorDialog.cancel();
                   // The composer's indicator part is replaced with the command built from all
                   // indicators. The common tools panel is then toggled shut and the other panels
                   // hidden, and the engine reruns with true.
                   commandLineComposer.setIndicator(IndicatorUtil.getInstance().getIndicatorsCommand());
                   toolsHolder.switchCommonToolsVisibility();
                   toolsHolder.setDateRangeToolsInvisible();
                   toolsHolder.setMovingToolsInvisible();
                   toolsHolder.setSettingsButtonInvisible();
                   //Perform refresh
                   BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
                   backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            builder.setNegativeButton(ChartingUtil.getStringResourceByName("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel throws away every indicator's temporary values, so reopening the
                    // dialog starts from the last confirmed settings; the chart is not redrawn.
                    for(int i=0; i < chartingIndicatorVector.size(); i++){
                        (chartingIndicatorVector.elementAt(i)).resetTemporaryValues();
                    }
                   //Dismiss the dialog window
                   chartingLayout.indicatorDialog.cancel();
                }
            });

            // Stored on chartingLayout so both button handlers can cancel it through that field.
            chartingLayout.indicatorDialog = builder.create();
            // Android accepts requestWindowFeature only before the dialog's content is installed,
            // so it must stay between create and show.
            chartingLayout.indicatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chartingLayout.indicatorDialog.show();
        }
    };

    // VOLUME LISTENER
    public View.OnClickListener volumeButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The composer flips its volume flag, and setVolumeIcon reads it back to colour the
            // button before the engine reruns.
            commandLineComposer.switchVolume();
            setVolumeIcon();
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    // GRID LISTENER
    public View.OnClickListener gridButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Same pattern as volume: flip the composer's grid flag, repaint from it, then redraw.
            commandLineComposer.switchGrid();
            setGridIcon();
            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //MOUNTAIN ICON LISTENER
    public View.OnClickListener areaButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each chart-style listener changes the style in three places: the composer, which
            // drives the engine; the style manager, when one was supplied; and
            // chartingLayout.chartStyle. setChartStyleIcons then lights the matching button.
            commandLineComposer.setChartStyle(Constants.CHART_STYLE_MOUNTAIN);
            if(chartStyleManager != null)
                chartStyleManager.saveChartStyle(Constants.CHART_STYLE_MOUNTAIN);
            chartingLayout.chartStyle = Constants.CHART_STYLE_MOUNTAIN;

            setChartStyleIcons();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //OHLC BAR BUTTON LISTENER
    public View.OnClickListener ohlcButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setChartStyle(Constants.CHART_STYLE_OHLC_BAR);
            if(chartStyleManager != null)
                chartStyleManager.saveChartStyle(Constants.CHART_STYLE_OHLC_BAR);
            chartingLayout.chartStyle = Constants.CHART_STYLE_OHLC_BAR;

            setChartStyleIcons();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //LINE CHART BUTTON LISTENER
    public View.OnClickListener lineButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The line style shares setLineChart, which other code can also call directly.
            setLineChart();
        }
    };

    //CANDLE CHART BUTTON LISTENER
    public View.OnClickListener candleButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setChartStyle(Constants.CHART_STYLE_CANDLE);
            if(chartStyleManager != null)
                chartStyleManager.saveChartStyle(Constants.CHART_STYLE_CANDLE);
            chartingLayout.chartStyle = Constants.CHART_STYLE_CANDLE;

            setChartStyleIcons();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //1D DATE RANGE LISTENER
    public View.OnClickListener oneDayListener = new View.OnClickListener() {
        // Every date-range listener follows this order: set the range on the composer, reset the
        // view bounds so the new data is not shown at the old zoom, highlight the button, refresh
        // the compression text, then run the engine with false.
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("1d");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("1d");
            // The period is read from the composer after the range change, so the button shows
            // whatever compression now goes with the new range.
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //1W DATE RANGE LISTENER
    public View.OnClickListener oneWeekListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("1w");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("1w");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //1M DATE RANGE LISTENER
    public View.OnClickListener oneMonthListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("1m");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("1m");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //3M DATE RANGE LISTENER
    public View.OnClickListener threeMonthsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("3m");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("3m");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //6M DATE RANGE LISTENER
    public View.OnClickListener sixMonthsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("6m");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("6m");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //YTD DATE RANGE LISTENER
    public View.OnClickListener ytdListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("ytd");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("ytd");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //1Y DATE RANGE LISTENER
    public View.OnClickListener oneYearListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("1y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("1y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //3Y DATE RANGE LISTENER
    public View.OnClickListener threeYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("3y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("3y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //5Y DATE RANGE LISTENER
    public View.OnClickListener fiveYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("5y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("5y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //10Y DATE RANGE LISTENER
    public View.OnClickListener tenYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("10y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("10y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //20Y DATE RANGE LISTENER
    public View.OnClickListener twentyYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("20y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("20y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //30Y DATE RANGE LISTENER
    public View.OnClickListener thirtyYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("30y");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("30y");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    //MAX DATE RANGE LISTENER
    public View.OnClickListener maxYearsListener = new View.OnClickListener() {
        public void onClick(View view) {
            commandLineComposer.setMainDateRange("max");
            chartingView.resetBounds();
            toolsHolder.highlightDateRangeButton("max");
            setCompressionButtonText();

            //Perform refresh
            BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(false, chartingView);
            backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    // MOVE CHART TO THE END
    public View.OnClickListener moveChartToTheEndListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Only shifts the visible window and redraws through invalidate; no engine run is
            // needed because the data stays the same.
            chartingView.moveChartToTheEnd();
            chartingView.invalidate();
        }
    };

    public View.OnClickListener shareChartListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Sharing is left entirely to the tools holder.
            toolsHolder.shareChart();
        }
    };

    // Shows the current compression period on the compression button
    public void setCompressionButtonText() {
        // The resource name is built from the period. For example, a period of "5 min" becomes
        // "period_5 min" and then "period_5min" once spaces are stripped, and that string resource
        // supplies the text.
        String compression = "period_" + commandLineComposer.period;
        compression = compression.replaceAll(" ", "");
        String compressionStringName = ChartingUtil.getStringResourceByName(compression);

        compressionButton.setText(compressionStringName);
    }

    /**
     * Collaborators set once in the constructor. The package-private ones can be reached by other
     * classes in this package, such as the comparison tool.
     */
    final IToolsHolder toolsHolder;
    final InteractiveFinanceChartingView chartingView;
    private final IChartStyleManager chartStyleManager;
    final CommandLineComposer commandLineComposer;
    private final Resources resources;
    final Context context;
    String packageName;
    final InteractiveChartingLayout chartingLayout;
    private final ISymbolSearchOwner symbolSearchOwner;
    /**
     * The fallback style, used by setChartStyleIcons only while the composer's chartStyle is null
     * or empty.
     */
    private String chartStyle;
    String[] comparisonSymbols;

    /**
     * Puts all four style buttons in the off state first, then lights at most one. A style
     * matching none of the four constants leaves every button off.
     */
    private void setChartStyleIcons() {
        int onState = chartingLayoutContext.getResources().getIdentifier("image_button_on_background", "color", chartingLayoutContext.getPackageName());
        int offState = chartingLayoutContext.getResources().getIdentifier("image_button_off_background", "color", chartingLayoutContext.getPackageName());

        // Icon drawables are loaded by name from the resources argument and packageName, while the
        // on and off colours come from chartingLayoutContext.
        areaButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_area", "drawable", packageName)), null, null);
        areaButton.setBackgroundResource(offState);

        ohlcButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_ohlc", "drawable", packageName)), null, null);
        ohlcButton.setBackgroundResource(offState);

        lineButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_line", "drawable", packageName)), null, null);
        lineButton.setBackgroundResource(offState);

        candleButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_candle", "drawable", packageName)), null, null);
        candleButton.setBackgroundResource(offState);

        // The composer's style wins whenever it is non-empty. For example, a constructor style of
        // line with a composer style of candle lights the candle button.
        String myChartStyle = chartStyle;
        if(commandLineComposer.chartStyle != null && !commandLineComposer.chartStyle.isEmpty()){
            myChartStyle = commandLineComposer.chartStyle;
        }

        if (myChartStyle.equals(Constants.CHART_STYLE_LINE)) {
            lineButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_line", "drawable", packageName)), null, null);
            lineButton.setBackgroundResource(onState);
        } else if (myChartStyle.equals(Constants.CHART_STYLE_CANDLE)) {
            candleButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_candle", "drawable", packageName)), null, null);
            candleButton.setBackgroundResource(onState);
        } else if (myChartStyle.equals(Constants.CHART_STYLE_MOUNTAIN)){
            areaButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_area", "drawable", packageName)), null, null);
            areaButton.setBackgroundResource(onState);
        }else if (myChartStyle.equals(Constants.CHART_STYLE_OHLC_BAR)){
            ohlcButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_ohlc", "drawable", packageName)), null, null);
            ohlcButton.setBackgroundResource(onState);
        }
    }

    /**
     * Reloads the volume icon on every call and sets the background from the composer's showVolume
     * flag.
     */
    private void setVolumeIcon() {
        int onState = chartingLayoutContext.getResources().getIdentifier("image_button_on_background", "color", chartingLayoutContext.getPackageName());
        int offState = chartingLayoutContext.getResources().getIdentifier("image_button_off_background", "color", chartingLayoutContext.getPackageName());

        volumeButtonDrawableTop = resources.getDrawable(resources.getIdentifier("tt_volume", "drawable", packageName));
        volumeButton.setCompoundDrawablesWithIntrinsicBounds(null, volumeButtonDrawableTop, null, null);

        if (commandLineComposer.showVolume){
        	volumeButton.setBackgroundResource(onState);
        } else{
        	volumeButton.setBackgroundResource(offState);
        }
    }

    /**
     * Same as setVolumeIcon but driven by the composer's showGrid flag.
     */
    private void setGridIcon() {
        int onState = chartingLayoutContext.getResources().getIdentifier("image_button_on_background", "color", chartingLayoutContext.getPackageName());
        int offState = chartingLayoutContext.getResources().getIdentifier("image_button_off_background", "color", chartingLayoutContext.getPackageName());

        gridButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(resources.getIdentifier("tt_grid", "drawable", packageName)), null, null);
        if (commandLineComposer.showGrid) {
            gridButton.setBackgroundResource(onState);
        } else {
            gridButton.setBackgroundResource(offState);
        }
    }

    /**
     * Repaints the scale buttons from the composer's scaleType. Each branch touches a different
     * set of buttons, and a type matching none of the three constants changes nothing.
     */
    private void setScaleTypeIcon() {
        String scaleType = commandLineComposer.scaleType;

        int onState = chartingLayoutContext.getResources().getIdentifier("button_on_background", "drawable", chartingLayoutContext.getPackageName());
        int offState = chartingLayoutContext.getResources().getIdentifier("button_off_background", "drawable", chartingLayoutContext.getPackageName());

        // Linear resets all four buttons and makes percent visible again, undoing the hiding done
        // by the log branch.
        if (scaleType.equals(Constants.SCALE_TYPE_LINEAR)) {
            linearButton.setBackgroundResource(onState);
            logButton.setBackgroundResource(offState);
            valueButton.setBackgroundResource(onState);
            percentButton.setBackgroundResource(offState);
            percentButton.setVisibility(View.VISIBLE);
        } else if (scaleType.equals(Constants.SCALE_TYPE_RELATIVE)) {
            // Relative changes only value and percent, so linear and log keep whichever colours
            // they had before.
            valueButton.setBackgroundResource(offState);
            percentButton.setBackgroundResource(onState);
        } else if (scaleType.equals(Constants.SCALE_TYPE_LOG)) {
        	// Log lights log and value and hides percent, matching the value listener's refusal to
        	// act while the scale is logarithmic.
        	linearButton.setBackgroundResource(offState);
            logButton.setBackgroundResource(onState);
            valueButton.setBackgroundResource(onState);
            percentButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides setting the flag that blocks the scale listeners, entering comparison mode lights
     * percent and hides log and value, leaving percent and linear on screen.
     */
    void setComparisonMode(boolean isComparisonMode){
        comparisonMode = isComparisonMode;

        int onState = chartingLayoutContext.getResources().getIdentifier("button_on_background", "drawable", chartingLayoutContext.getPackageName());
        int offState = chartingLayoutContext.getResources().getIdentifier("button_off_background", "drawable", chartingLayoutContext.getPackageName());

        if(comparisonMode){
            valueButton.setBackgroundResource(offState);
            percentButton.setBackgroundResource(onState);
            logButton.setVisibility(View.INVISIBLE);
            valueButton.setVisibility(View.INVISIBLE);
        }else{
            // Leaving comparison mode only makes log and value visible again; their colours stay
            // as they were until the next setScaleTypeIcon or value click.
            logButton.setVisibility(View.VISIBLE);
            valueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public so the line style can be chosen outside a click. It follows the same three-place
     * update and redraw as the other chart-style listeners.
     */
    public void setLineChart(){
        commandLineComposer.setChartStyle(Constants.CHART_STYLE_LINE);
        if(chartStyleManager != null)
            chartStyleManager.saveChartStyle(Constants.CHART_STYLE_LINE);
        // chartingLayout.chartStyle is set here, but setChartStyleIcons reads the composer's style
        // and this handler's own chartStyle field.
        chartingLayout.chartStyle = Constants.CHART_STYLE_LINE;

        setChartStyleIcons();

        //Perform refresh
        BackgroundRunChartEngine backgroundRunChartEngine = new BackgroundRunChartEngine(true, chartingView);
        backgroundRunChartEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
