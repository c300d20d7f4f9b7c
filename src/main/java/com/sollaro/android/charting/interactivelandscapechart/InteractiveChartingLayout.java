/*
 * Hosts the interactive finance chart and its toolbars. The constructors inflate a layout looked
 * up by name. initialize then wires together the chart view, the template system, trend-line
 * storage and two tools handlers, and passes the symbol and data provider to the chart as options.
 * Every child view and resource is resolved by name at run time, and most buttons are handed to a
 * ChartingToolsHandler that supplies their click listeners. This class also serves as the tools
 * holder and progress-bar holder the chart view calls back into. A lock flag gates the three
 * toggle methods, a static context set by the constructors is shared by every resource lookup, and
 * the public dialog fields are dismissed here when the window is hidden.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.chartingstudies.IndicatorUtil;
import com.sollaro.android.charting.comparisons.ComparisonUtil;
import com.sollaro.android.charting.interfaces.IChartStyleManager;
import com.sollaro.android.charting.interfaces.IDataProvider;
import com.sollaro.android.charting.interfaces.IProgressBarHolder;
import com.sollaro.android.charting.interfaces.ISymbolSearchOwner;
import com.sollaro.android.charting.interfaces.IToolbarVisibilityObeserver;
import com.sollaro.android.charting.template.TemplateUtil;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class InteractiveChartingLayout extends FrameLayout implements IToolsHolder, IProgressBarHolder {

	/**
	 * Chart view found by findViews; when it stays null, initialize returns early and none of the
	 * tools are wired.
	 */
	private InteractiveFinanceChartingView chartingView;
	private LinearLayout dateRangeTools, commonTools;
	private View divider1, divider2, movingTools;
	private boolean largeScreen;
	private IToolbarVisibilityObeserver toolbarObserver;
	private ProgressBar progressBar;

	TextView dateRangeButton1d, dateRangeButton1w, dateRangeButton1m,
			dateRangeButton3m, dateRangeButton6m, dateRangeButtonytd,
			dateRangeButton1y, dateRangeButton3y, dateRangeButton5y,
			dateRangeButton10y, dateRangeButton20y, dateRangeButton30y,
			dateRangeButtonmax, volumeButton, gridButton, areaButton,
			ohlcButton, lineButton, candleButton, linearButton, logButton,
			valueButton, percentButton, compressionButton, compressionLabel,
			studiesButton, templateLoadButton, templateSaveButton,
			templateManageButton, refreshButton, comparisonButton,
			crosshairValueFirstRow, crosshairValueSecondRow,
			moveChartToTheEnd;
	ImageView settingsButton, zoomButton, crosshairButton,
			trendLineToolButton;
	public String chartStyle;

	/**
	 * Integer codes for the four chart kinds, numbered 0 to 3.
	 */
	public static final int LINE_CHART = 0;
	public static final int MOUNTAIN_CHART = 1;
	public static final int BAR_CHART = 2;
	public static final int CANDLE_CHART = 3;

	public AlertDialog dataCompressionDialog, indicatorDialog,
			indicatorPeriodsDialog, indicatorEditingDialog, templateSaveDialog,
			templateSaveAsDialog, templateLoadDialog, templateActionDialog,
			templateRenameDialog, wrongNameDialog, templatesManageDialog,
			editTemplateNameDialog;

	public Dialog trendLineToolDialog;
	public Dialog selectedTrendLineToolDialog;

	public AlertDialog comparisonDialog;
	public ComparisonUtil comparisonUtil;
	/**
	 * When true, the three switch methods return without changing anything; initialize clears it
	 * as its last step.
	 */
	private boolean dateRangeToolsLocked = false;
	private CommandLineComposer commandLineComposer;
	/**
	 * Last key passed to highlightDateRangeButton, reused when the date range toolbar is shown
	 * again.
	 */
	private String currentDateRange;

	/**
	 * Static, so every instance shares it and each constructor call overwrites it; every
	 * getIdentifier lookup in this class resolves against it.
	 */
	public static Context chartingLayoutContext;
	private Activity parentActivity;
	private ISymbolSearchOwner symbolSearchOwner;
	private TrendLineToolsHandler trendLineToolsHandler;

	private ChartingToolsHandler chartingToolsHandler;

	/**
	 * Inflates the layout resource named tt_charting_layout into this frame. Any exception is
	 * swallowed, leaving the frame without children, so findViews later finds no chart view.
	 */
	public InteractiveChartingLayout(Context c) {
		super(c);
		try {
			chartingLayoutContext=c;
			int mLayoutID = chartingLayoutContext.getResources ().
					getIdentifier("tt_charting_layout", "layout", chartingLayoutContext.getPackageName ());
			inflate(c, mLayoutID, this);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Same inflation as the one-argument constructor, used when the view is created from XML
	 * attributes.
	 */
	public InteractiveChartingLayout(Context c, AttributeSet a) {
		super(c, a);
		try {
			chartingLayoutContext=c;
			int mLayoutID = chartingLayoutContext.getResources ().
					getIdentifier("tt_charting_layout", "layout", chartingLayoutContext.getPackageName ());
			inflate(c, mLayoutID, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Convenience overload that supplies an empty Hashtable and a null search owner and delegates
	 * down the chain to the fourteen-argument initialize.
	 */
	public void initialize(IDataProvider dataProvider, String symbol,
			String symbolName, String predefinedTemplateKey, String defaultChartStyle,
			IChartStyleManager chartStyleManager, boolean chartingWithToolbar,
			String[] savedTemplates, Locale locale,
			Activity parentActivity,
			IToolbarVisibilityObeserver toolbarObserver) {

		initialize(dataProvider, symbol, symbolName, predefinedTemplateKey, defaultChartStyle, chartStyleManager,
				chartingWithToolbar, savedTemplates, locale, parentActivity, toolbarObserver,
				new Hashtable(), null);
	}

	/**
	 * Delegates to the fourteen-argument initialize.
	 */
	public void initialize(IDataProvider dataProvider, String symbol,
			String symbolName, String predefinedTemplateKey, String defaultChartStyle,
			IChartStyleManager chartStyleManager, boolean chartingWithToolbar,
			String[] savedTemplates, Locale locale,
			Activity parentActivity,
			IToolbarVisibilityObeserver toolbarObserver,
			Hashtable symbolSharpeRatio,
			ISymbolSearchOwner symbolSearchOwner) {

		initialize(dataProvider, symbol, symbolName, predefinedTemplateKey, defaultChartStyle, chartStyleManager,
				chartingWithToolbar, savedTemplates, locale, parentActivity, toolbarObserver, new Hashtable(),
				null, false);
	}

	/**
	 * Full setup. It must run after inflation and before any tool or toggle method, because those
	 * dereference the views and handlers assigned here. toolbarObserver must be non-null, since
	 * setDateRangeToolsInvisible calls it during this method.
	 */
	public void initialize(IDataProvider dataProvider, String symbol,
			String symbolName, String predefinedTemplateKey, String defaultChartStyle,
			IChartStyleManager chartStyleManager, boolean largeScreen,
			String[] savedTemplates, Locale locale,
			Activity parentActivity,
			IToolbarVisibilityObeserver toolbarObserver,
			Hashtable symbolSharpeRatio,
			ISymbolSearchOwner symbolSearchOwner,
			boolean chartingWithToolbar) {
		this.parentActivity = parentActivity;
		this.largeScreen = largeScreen;
		this.toolbarObserver = toolbarObserver;
		this.symbolSearchOwner = symbolSearchOwner;

		// The order matters: trend lines held for the previous symbol are saved before the shared
		// drawer is reset, and only then is the new symbol set and its lines read back.
		TrendLineDrawer.getInstance().saveExistingTrendLines();
		TrendLineDrawer.getInstance().resetTrendLines();
		TrendLineDrawer.getInstance().setCurentSymbol(symbol);
		TrendLineDrawer.getInstance().readTrendLines();

		findViews();

		if (chartingView == null) {
			return;
		}

		// TemplateUtil needs this composer in init before any template can be fetched or applied
		// below.
		commandLineComposer = chartingView.getCommandLineComposer();

		TemplateUtil.getInstance().init(chartingLayoutContext, commandLineComposer, chartStyleManager);

		// init tools handler
		chartingToolsHandler = new ChartingToolsHandler(
				chartingLayoutContext, this,
				defaultChartStyle,
				chartStyleManager,
				chartingLayoutContext.getResources(), chartingView,
				commandLineComposer,
				this, symbolSearchOwner,
				savedTemplates);

		// The trend line handler takes the tools handler just built, so the tools handler has to
		// be created first.
		this.trendLineToolsHandler = new TrendLineToolsHandler(chartingLayoutContext, this.chartingView, this,
				this.chartingToolsHandler, chartingLayoutContext.getResources());
		this.chartingView.setTrendLineToolsHandler(this.trendLineToolsHandler);
		// Must come after chartingToolsHandler exists, because every click listener attached there
		// is read from that handler.
		findToolsViews();
		
		// Tries the stored default template first. If fetching or applying it throws for any
		// reason, the predefined template chosen by predefinedTemplateKey is applied instead.
		try
		{
			// put DEFAULT_TEMPLATE command into command line
			String template=TemplateUtil.getInstance().getDefaultTemplate();
			
			commandLineComposer.applyTemplateCommand(template);
		}
		catch(Exception ex)
		{
			// put predefined template if something wrong with default one
			
			String template=TemplateUtil.getInstance().getPredefinedTemplate(predefinedTemplateKey);
			
			commandLineComposer.applyTemplateCommand(template);
		}

		// put symbol
		chartingView.setOption("symbol", symbol);
		chartingView.setOption("symbol_name", symbolName);
		chartingView.setOption("symbol_sharpe_ratio", symbolSharpeRatio);

		// Runs after a template is applied and the symbol options are set, so the tool buttons
		// reflect that template's settings.
		chartingToolsHandler.setToolsAsTemplateIs();

		// set locale
		chartingView.setOption("locale", locale);

		// put data provider
		chartingView.setOption("data_provider", dataProvider);

		// post data loading initialization
		setDateRangeToolsInvisible();
		setMovingToolsInvisible();
		setSettingsButtonInvisible();
		// The chart view receives this layout both as its tools holder and as its progress bar
		// holder, which is how it reaches the visibility and highlight methods below.
		chartingView.setOption("TOOLS_HOLDER", this);
		chartingView.setOption("progress_bar_holder", this);

		// A plain TextView created only to read the default text size, which is passed to the
		// chart as its font size.
		TextView textView = new TextView(chartingLayoutContext);

		chartingView.setOption("font_size", textView.getTextSize());
		chartingView.setOption("wide_vertical_axis", true);

		// The caller's default style is used only when no saved default template exists; otherwise
		// the style from the applied template stands.
		if (!TemplateUtil.getInstance().haveDefaultTemplate()) {
			chartingView.setOption("chart_style", defaultChartStyle);
		}
		chartingView.setOption("is_tablet", new Boolean(chartingWithToolbar));
		// 0 is View.VISIBLE, so the progress bar shows until the chart later asks for it to be
		// hidden.
		setProgresBarVisibility(0);

		// refresh chart
		chartingView.invalidate();

		chartingView.setOption("chart_tool", ChartingView.ZOOM_TOOL);

		chartingToolsHandler.refresh();

		// Set again after the handler refresh, so ZOOM_TOOL is the last chart_tool value written
		// during setup.
		chartingView.setOption("chart_tool", ChartingView.ZOOM_TOOL);

		// Either dialog may be null here; the resulting exception is swallowed, and if the first
		// dismiss throws, the second is not attempted.
		try {
			this.trendLineToolDialog.dismiss();
			this.chartingToolsHandler.trendLineToolDialog.dismiss();
		} catch (Exception ex) {
		}

		// Clears the date range lock through the handler's tools holder so the switch methods
		// respond once setup ends.
		this.chartingToolsHandler.toolsHolder.unlockDateRangeTools();
	}

	/**
	 * Forwards every key to the chart first, then applies local view changes for two keys. Call it
	 * after initialize: before that the button fields are null, and findToolsViews would reattach
	 * the one-day listener anyway.
	 */
	public void setOption(String key, Object value) {
		// transitive put chart option
		if (chartingView != null)
			chartingView.setOption(key, value);

		// For these two keys value must be a Boolean: null fails on unboxing and other types fail
		// the cast. View.INVISIBLE keeps the label's space in the layout.
		if ("HIDE_DATA_COMPRESSION_CHOICE".equals(key) && (Boolean) value) {
			if (compressionButton != null) {
				compressionButton.setVisibility(View.INVISIBLE);
			}
			if (compressionLabel != null) {
				compressionLabel.setVisibility(View.INVISIBLE);
			}
		}

		// Greys the one-day button and removes its listener, so taps on it do nothing until a
		// listener is set again.
		if ("DISABLE_1_DAY_PERIOD".equals(key) && (Boolean) value) {
			if (dateRangeButton1d != null) {
				dateRangeButton1d.setTextColor(Color.DKGRAY);
				dateRangeButton1d.setOnClickListener(null);
			}
		}
	}

	public TrendLineToolsHandler getTrendLineToolsHandler() {
		return trendLineToolsHandler;
	}

	/**
	 * Requires initialize to have found the chart view; unlike addNewBar, there is no null check
	 * here.
	 */
	public void setOHLCDataTextViews(View OHLCLayout,
			TextView OHLCDataTextViewRow1, TextView OHLCDataTextViewRow2) {
		chartingView.setOHLCDataTextViews(OHLCLayout, OHLCDataTextViewRow1,
				OHLCDataTextViewRow2);
	}

	/**
	 * Streaming bars are dropped silently when the chart view was not found.
	 */
	public void addNewBar(Date dt, String o, String h, String l, String c,
			String v) {
		if (this.chartingView != null)
			this.chartingView.addNewBar(dt, o, h, l, c, v);
	}

	public void addNewTick(Date dt, String price, String volume) {
		if (this.chartingView != null)
			this.chartingView.addNewTick(dt, price, volume);
	}

	/**
	 * Called when the window containing this view changes visibility. Hiding it closes every
	 * dialog this layout tracks, resets indicator state and saves trend lines, so nothing from the
	 * chart stays open over another screen.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			if (dataCompressionDialog != null) {
				dataCompressionDialog.dismiss();
			}
			if (indicatorDialog != null) {
				indicatorDialog.dismiss();
			}
			if (indicatorPeriodsDialog != null) {
				indicatorPeriodsDialog.dismiss();
			}
			if (indicatorEditingDialog != null) {
				indicatorEditingDialog.dismiss();
			}
			IndicatorUtil.getInstance().reset();

			if (comparisonDialog != null) {
				comparisonDialog.dismiss();
			}

			if (templateSaveDialog != null) {
				templateSaveDialog.dismiss();
			}
			if (templateLoadDialog != null) {
				templateLoadDialog.dismiss();
			}
			if(templateSaveAsDialog!=null)
				templateSaveAsDialog.dismiss();

			if (this.templateActionDialog != null)
				this.templateActionDialog.dismiss();
			if (this.templateRenameDialog != null)
				this.templateRenameDialog.dismiss();
			if (this.wrongNameDialog != null)
				this.wrongNameDialog.dismiss();
			if (this.templatesManageDialog != null)
				this.templatesManageDialog.dismiss();
			if (this.templatesManageDialog != null)
				this.templatesManageDialog.dismiss();
			if (this.editTemplateNameDialog != null)
				this.editTemplateNameDialog.dismiss();

			// The two trend line dialogs are also set to null, so the next check in initialize or
			// elsewhere sees them as gone.
			if (this.selectedTrendLineToolDialog != null) {
				this.selectedTrendLineToolDialog.dismiss();
				this.selectedTrendLineToolDialog = null;
			}

			if (this.trendLineToolDialog != null) {
				this.trendLineToolDialog.dismiss();
				this.trendLineToolDialog = null;
			}
			
			// Saves the current symbol's trend lines each time the window is hidden, the same save
			// initialize performs before switching symbols.
			TrendLineDrawer.getInstance().saveExistingTrendLines();

		}

	}

	/**
	 * Find all the layout elements
	 */
	private void findViews() {
		// Every id is resolved from its resource name against the package of
		// chartingLayoutContext, so renaming a layout id breaks the lookup without a compile
		// error.
		chartingView = (InteractiveFinanceChartingView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_landscapeChartingView", "id", chartingLayoutContext.getPackageName()));

		dateRangeTools = (LinearLayout) this.findViewById(chartingLayoutContext.getResources().getIdentifier("tt_dateRangeTools",
                "id", chartingLayoutContext.getPackageName()));
		movingTools = this.findViewById(chartingLayoutContext.getResources().getIdentifier("moving_tools",
                "id", chartingLayoutContext.getPackageName()));
		commonTools = (LinearLayout) this.findViewById(chartingLayoutContext.getResources().getIdentifier("tt_commonTools",
                "id", chartingLayoutContext.getPackageName()));

		divider1 = (View) this.findViewById(chartingLayoutContext.getResources().getIdentifier("tt_divider1", "id", chartingLayoutContext.getPackageName()));
		divider2 = (View) this.findViewById(chartingLayoutContext.getResources().getIdentifier("tt_divider2", "id", chartingLayoutContext.getPackageName()));

		int progressBarID = chartingLayoutContext.getResources().getIdentifier(
				"tt_landscapeProgressBar", "id", chartingLayoutContext.getPackageName());
		// If the progress bar view is missing, the exception is swallowed and progressBar stays
		// null, after which setProgresBarVisibility only invalidates and relayouts.
		try {
			this.progressBar = (ProgressBar) this
					.findViewById(progressBarID);
			this.progressBar.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {

		}

	}

	@Override
	public TextView getCrosshairValueFirstRow() {
		return this.crosshairValueFirstRow;
	}

	@Override
	public TextView getCrosshairValueSecondRow() {
		return this.crosshairValueSecondRow;
	}

	@Override
	public void emptyCrosshairValues() {
		// Swallows the failure when either row was not found, leaving whatever text remains.
		try {
			this.crosshairValueFirstRow.setText("");
			this.crosshairValueSecondRow.setText("");
		} catch (Exception ex) {

		}
	}

	/**
	 * Finds all views of charting tools
	 */
	private void findToolsViews() {

		// date range buttons
		dateRangeButton1d = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton1d", "id", chartingLayoutContext.getPackageName()));
		// Date range buttons only get listeners; they are not passed to the handler, and this
		// class restyles them itself in highlightDateRangeButton.
		dateRangeButton1d
				.setOnClickListener(this.chartingToolsHandler.oneDayListener);

		dateRangeButton1w = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton1w", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton1w
				.setOnClickListener(this.chartingToolsHandler.oneWeekListener);

		dateRangeButton1m = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton1m", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton1m
				.setOnClickListener(this.chartingToolsHandler.oneMonthListener);

		dateRangeButton3m = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton3m", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton3m
				.setOnClickListener(this.chartingToolsHandler.threeMonthsListener);

		dateRangeButton6m = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton6m", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton6m
				.setOnClickListener(this.chartingToolsHandler.sixMonthsListener);

		dateRangeButtonytd = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButtonytd", "id", chartingLayoutContext.getPackageName()));
		dateRangeButtonytd
				.setOnClickListener(this.chartingToolsHandler.ytdListener);

		dateRangeButton1y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton1y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton1y
				.setOnClickListener(this.chartingToolsHandler.oneYearListener);

		dateRangeButton3y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton3y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton3y
				.setOnClickListener(this.chartingToolsHandler.threeYearsListener);

		dateRangeButton5y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton5y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton5y
				.setOnClickListener(this.chartingToolsHandler.fiveYearsListener);

		dateRangeButton10y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton10y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton10y
				.setOnClickListener(this.chartingToolsHandler.tenYearsListener);

		dateRangeButton20y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton20y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton20y
				.setOnClickListener(this.chartingToolsHandler.twentyYearsListener);

		dateRangeButton30y = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButton30y", "id", chartingLayoutContext.getPackageName()));
		dateRangeButton30y
				.setOnClickListener(this.chartingToolsHandler.thirtyYearsListener);

		dateRangeButtonmax = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_dateRangeButtonmax", "id", chartingLayoutContext.getPackageName()));
		dateRangeButtonmax
				.setOnClickListener(this.chartingToolsHandler.maxYearsListener);

		// settings view
		settingsButton = (ImageView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_settingsButton", "id", chartingLayoutContext.getPackageName()));
		// Buttons assigned into the handler's fields let the handler restyle them; studies,
		// refresh and comparison only receive listeners.
		this.chartingToolsHandler.settingsButton = settingsButton;
		settingsButton
				.setOnClickListener(this.chartingToolsHandler.settingsButtonListener);

		// volume button
		volumeButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_volumeButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.volumeButton = volumeButton;
		volumeButton
				.setOnClickListener(this.chartingToolsHandler.volumeButtonListener);

		// grid button
		gridButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_gridButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.gridButton = gridButton;
		gridButton
				.setOnClickListener(this.chartingToolsHandler.gridButtonListener);

		// area button
		areaButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_areaButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.areaButton = areaButton;
		areaButton
				.setOnClickListener(this.chartingToolsHandler.areaButtonListener);

		// ohlc button
		ohlcButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_ohlcButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.ohlcButton = ohlcButton;
		ohlcButton
				.setOnClickListener(this.chartingToolsHandler.ohlcButtonListener);

		// line button
		lineButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_lineButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.lineButton = lineButton;
		lineButton
				.setOnClickListener(this.chartingToolsHandler.lineButtonListener);

		// candle button
		candleButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_candleButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.candleButton = candleButton;
		candleButton
				.setOnClickListener(this.chartingToolsHandler.candleButtonListener);

		// linear button
		linearButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_linearButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.linearButton = linearButton;
		linearButton
				.setOnClickListener(this.chartingToolsHandler.linearButtonListener);

		// log button
		logButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_logButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.logButton = logButton;
		logButton
				.setOnClickListener(this.chartingToolsHandler.logButtonListener);

		// value button
		valueButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_valueButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.valueButton = valueButton;
		valueButton
				.setOnClickListener(this.chartingToolsHandler.valueButtonListener);

		// percent button
		percentButton = (TextView) this.findViewById(chartingLayoutContext.getResources()
				.getIdentifier("tt_percentButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.percentButton = percentButton;
		percentButton
				.setOnClickListener(this.chartingToolsHandler.percentButtonListener);

		// compression button
		compressionButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_compressionButton", "id",
						chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.compressionButton = compressionButton;
		compressionButton
				.setOnClickListener(this.chartingToolsHandler.compressionButtonListener);

		compressionLabel = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("compressionLabel", "id",
						chartingLayoutContext.getPackageName()));
		// The label shares the compression button's listener, so tapping either opens the same
		// choice.
		compressionLabel
				.setOnClickListener(this.chartingToolsHandler.compressionButtonListener);

		studiesButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_studiesButton", "id",
						chartingLayoutContext.getPackageName()));
		studiesButton
				.setOnClickListener(this.chartingToolsHandler.studiesButtonListener);

		// zoom button
		zoomButton = (ImageView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_zoom_tool", "id",
						chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.zoomButton = zoomButton;
		zoomButton
				.setOnClickListener(this.chartingToolsHandler.zoomButtonListener);

		// crosshair button
		crosshairButton = (ImageView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_crosshair_tool", "id",
						chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.crosshairButton = crosshairButton;
		crosshairButton
				.setOnClickListener(this.chartingToolsHandler.crosshairButtonListener);

		// template load button
		templateLoadButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_templateLoadButton", "id",
						chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.templateLoadButton = templateLoadButton;
		templateLoadButton
				.setOnClickListener(this.chartingToolsHandler.templateLoadButtonListener);

		// template save button
		templateSaveButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_templateSaveButton", "id",
						chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.templateSaveButton = templateSaveButton;
		templateSaveButton
				.setOnClickListener(this.chartingToolsHandler.templateSaveButtonListener);

		templateManageButton = (TextView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_templateManageButton", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.templateManageButton = templateManageButton;
		templateManageButton
				.setOnClickListener(this.chartingToolsHandler.templateManageButtonListener);

		// refresh button
		refreshButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_refreshButton", "id",
						chartingLayoutContext.getPackageName()));
		refreshButton
				.setOnClickListener(this.chartingToolsHandler.refreshListener);

		// comparison button
		this.comparisonButton = (TextView) this.findViewById(chartingLayoutContext
				.getResources().getIdentifier("tt_comparisonButton", "id",
						chartingLayoutContext.getPackageName()));
		this.comparisonButton
				.setOnClickListener(this.chartingToolsHandler.comparisonButtonListener);

		this.crosshairValueFirstRow = (TextView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_landscape_layout_first_row", "id", chartingLayoutContext.getPackageName()));
		this.crosshairValueSecondRow = (TextView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_landscape_layout_second_row", "id", chartingLayoutContext.getPackageName()));

		this.moveChartToTheEnd = (TextView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_move_chart_to_the_end", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.moveChartToTheEnd = moveChartToTheEnd;
		this.moveChartToTheEnd
				.setOnClickListener(this.chartingToolsHandler.moveChartToTheEndListener);

		// Starts hidden; setMoveToTheEndButtonVisibility shows or hides it later.
		this.moveChartToTheEnd.setVisibility(View.INVISIBLE);

		// the trend line tool button
		this.trendLineToolButton = (ImageView) this
				.findViewById(chartingLayoutContext.getResources().getIdentifier(
                    "tt_trend_line_tool", "id", chartingLayoutContext.getPackageName()));
		this.chartingToolsHandler.trendLineToolButton = trendLineToolButton;
		this.trendLineToolButton
				.setOnClickListener(this.chartingToolsHandler.trendLineToolListener);
		// Made visible here but hidden again by setMovingToolsInvisible later in initialize.
		this.trendLineToolButton.setVisibility(View.VISIBLE);

	}

	@Override
	public void highlightDateRangeButton(String dateRangeKey) {
		// dateRangeKey must not be null, since equals is called on it below. The value is kept so
		// switchDateRangeToolsVisibility can restore the highlight.
		this.currentDateRange = dateRangeKey;
		int backgroundID = chartingLayoutContext.getResources().getIdentifier(
				"tt_date_range_tool_background", "drawable",
				chartingLayoutContext.getPackageName());
		int highlightedBackgroundID = chartingLayoutContext.getResources()
				.getIdentifier("moving_tools_button_on_background", "color",
						chartingLayoutContext.getPackageName());

		// All thirteen buttons are reset to the plain background first, so at most one ends up
		// highlighted. For example, "3m" resets all and then highlights only the three-month
		// button, while an unrecognised key such as "2y" leaves none highlighted.
		dateRangeButton1d.setBackgroundResource(backgroundID);
		dateRangeButton1w.setBackgroundResource(backgroundID);
		dateRangeButton1m.setBackgroundResource(backgroundID);
		dateRangeButton3m.setBackgroundResource(backgroundID);
		dateRangeButton6m.setBackgroundResource(backgroundID);
		dateRangeButtonytd.setBackgroundResource(backgroundID);
		dateRangeButton1y.setBackgroundResource(backgroundID);
		dateRangeButton3y.setBackgroundResource(backgroundID);
		dateRangeButton5y.setBackgroundResource(backgroundID);
		dateRangeButton10y.setBackgroundResource(backgroundID);
		dateRangeButton20y.setBackgroundResource(backgroundID);
		dateRangeButton30y.setBackgroundResource(backgroundID);
		dateRangeButtonmax.setBackgroundResource(backgroundID);

		if (dateRangeKey.equals("1d")) {
			dateRangeButton1d.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("1w")) {
			dateRangeButton1w.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("1m")) {
			dateRangeButton1m.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("3m")) {
			dateRangeButton3m.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("6m")) {
			dateRangeButton6m.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("ytd")) {
			dateRangeButtonytd.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("1y")) {
			dateRangeButton1y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("3y")) {
			dateRangeButton3y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("5y")) {
			dateRangeButton5y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("10y")) {
			dateRangeButton10y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("20y")) {
			dateRangeButton20y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("30y")) {
			dateRangeButton30y.setBackgroundResource(highlightedBackgroundID);
		} else if (dateRangeKey.equals("max")) {
			dateRangeButtonmax.setBackgroundResource(highlightedBackgroundID);
		}
	}

	/**
	 * Only VISIBLE, INVISIBLE and GONE have an effect, and only when both views were found.
	 * Showing the bar leaves the chart's visibility untouched, while hiding it also makes the
	 * chart visible. The layout is invalidated and relaid in every case.
	 */
	@Override
	public void setProgresBarVisibility(int visibility) {
		if (this.progressBar != null && this.chartingView != null) {
			if (visibility == View.INVISIBLE || visibility == View.GONE) {
				this.progressBar.setVisibility(View.INVISIBLE);
				this.chartingView.setVisibility(View.VISIBLE);
			} else if (visibility == View.VISIBLE) {
				this.progressBar.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		requestLayout();
	}

	@Override
	public void shareChart() {
		// Sharing and bitmap capture need a parent activity passed to initialize; without one,
		// nothing is shared and null is returned.
		if (this.parentActivity != null && this.parentActivity != null)
			ChartSharing.shareChart(this.parentActivity, this.chartingView);
	}

	@Override
	public Bitmap getChartBitmap() {
		if (this.parentActivity != null && this.parentActivity != null)
			return ChartSharing.getChartBitmap(this.chartingView);
		else
			return null;
	}

	/**
	 * Swithes date range tools visibility
	 */
	@Override
	public void switchDateRangeToolsVisibility() {
		// The lock makes this a no-op, for example while another tool has the toolbars held
		// hidden.
		if (this.dateRangeToolsLocked) {
			return;
		}

		// The observer is told before the views change. Only INVISIBLE counts as hidden, so a GONE
		// toolbar takes the else branch and is set INVISIBLE.
		if (dateRangeTools.getVisibility() == INVISIBLE) {

			this.toolbarObserver.toolbarVisibilityChanged(true);
			dateRangeTools.setVisibility(VISIBLE);
			divider1.setVisibility(VISIBLE);
			divider2.setVisibility(VISIBLE);
			this.highlightDateRangeButton(this.currentDateRange);

		} else {

			this.toolbarObserver.toolbarVisibilityChanged(false);
			dateRangeTools.setVisibility(INVISIBLE);
			divider1.setVisibility(INVISIBLE);
			divider2.setVisibility(INVISIBLE);
			// Hiding the date range row also hides the common tools, but showing the row does not
			// bring them back.
			commonTools.setVisibility(INVISIBLE);
			chartingView.invalidate();
		}
	}

	/**
	 * lock the chart tools
	 */
	@Override
	public void lockDateRangeToolsInvisible() {
		this.dateRangeToolsLocked = true;
	}

	/***
	 * unlock the chart tools
	 */
	@Override
	public void unlockDateRangeTools() {
		this.dateRangeToolsLocked = false;
	}

	/**
	 * Set date range tools visibility
	 */
	@Override
	public void setDateRangeToolsInvisible() {
		// Unlike setDateRangeToolsVisible, this leaves the moving tools container as it is.
		dateRangeTools.setVisibility(INVISIBLE);
		divider1.setVisibility(INVISIBLE);
		divider2.setVisibility(INVISIBLE);
		this.toolbarObserver.toolbarVisibilityChanged(false);

		chartingView.invalidate();
	}

	@Override
	public void setDateRangeToolsVisible() {
		this.toolbarObserver.toolbarVisibilityChanged(true);
		dateRangeTools.setVisibility(VISIBLE);
		divider1.setVisibility(VISIBLE);
		divider2.setVisibility(VISIBLE);
		// Also shows the moving tools container, which no other method in this class hides.
		movingTools.setVisibility(VISIBLE);
		chartingView.invalidate();
	}

	@Override
	public void switchMovingToolsVisibility() {
		if (this.dateRangeToolsLocked) {
			return;
		}

		// Each of the three buttons flips on its own state, so if one was shown separately, for
		// example through setTrendlineToolsButtonVisible, they stay out of step after the toggle.
		if (trendLineToolButton.getVisibility() == INVISIBLE) {
			trendLineToolButton.setVisibility(VISIBLE);
		} else {
			trendLineToolButton.setVisibility(INVISIBLE);
		}

		if (zoomButton.getVisibility() == INVISIBLE) {
			zoomButton.setVisibility(VISIBLE);
		} else {
			zoomButton.setVisibility(INVISIBLE);
		}

		if (crosshairButton.getVisibility() == INVISIBLE) {
			crosshairButton.setVisibility(VISIBLE);
		} else {
			crosshairButton.setVisibility(INVISIBLE);
		}

	}

	@Override
	public void switchSettingsButtonVisibility() {
		if (this.dateRangeToolsLocked) {
			return;
		}

		// Tests for VISIBLE rather than INVISIBLE, so a GONE button becomes VISIBLE, whereas the
		// moving tools toggle would turn GONE into INVISIBLE.
		if (settingsButton.getVisibility() == VISIBLE) {
			settingsButton.setVisibility(INVISIBLE);
		} else {
			settingsButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void setMovingToolsVisible() {
		trendLineToolButton.setVisibility(VISIBLE);
		zoomButton.setVisibility(VISIBLE);
		crosshairButton.setVisibility(VISIBLE);
		// The observer is notified for the moving tools as well as for the date range row; the
		// settings and trend line button setters below do not notify it.
		this.toolbarObserver.toolbarVisibilityChanged(true);
		chartingView.invalidate();
	}

	@Override
	public void setMovingToolsInvisible() {
		trendLineToolButton.setVisibility(INVISIBLE);
		zoomButton.setVisibility(INVISIBLE);
		crosshairButton.setVisibility(INVISIBLE);
		this.toolbarObserver.toolbarVisibilityChanged(false);
		chartingView.invalidate();
	}

	@Override
	public void setSettingsButtonVisible() {
		settingsButton.setVisibility(VISIBLE);
	}

	@Override
	public void setSettingsButtonInvisible() {
		settingsButton.setVisibility(INVISIBLE);
	}

	@Override
	public void setTrendlineToolsButtonVisible() {
		trendLineToolButton.setVisibility(VISIBLE);
	}

	@Override
	public void setTrendlineToolsButtonInvisible() {
		trendLineToolButton.setVisibility(INVISIBLE);
	}

	/**
	 * Switches visibility of common tool set
	 */
	@Override
	public boolean switchCommonToolsVisibility() {

		// Opening the common tools refreshes the compression button text from a string resource
		// named after the composer's current period. For example, a period of 5 looks up period_5.
		// Returns true when the tools were opened and false when they were closed.
		if (commonTools.getVisibility() == INVISIBLE) {
			commonTools.setVisibility(VISIBLE);
			
			String pattern="period_"+  commandLineComposer.period;
			String periodStrValue=ChartingUtil.getStringResourceByName(pattern);
			this.compressionButton.setText(periodStrValue);
			return true;
		} else {
			commonTools.setVisibility(INVISIBLE);
			chartingView.invalidate();
			return false;
		}
	}

	@Override
	public void setCommonToolsInvisible() {
		commonTools.setVisibility(INVISIBLE);
		chartingView.invalidate();
	}

	@Override
	public void setCommonToolsVisible() {
		commonTools.setVisibility(VISIBLE);
		chartingView.invalidate();
	}

	@Override
	public void setMoveToTheEndButtonVisibility(int visibility) {
		// Accepts any View visibility constant and applies it unchanged.
		this.moveChartToTheEnd.setVisibility(visibility);
	}

	@Override
	public void refresh() {
		// Delegates to the tools handler, which is null until initialize has run past findViews.
		this.chartingToolsHandler.refresh();
	}
}
