/*
 * Drives a chart from template to pixels. createRootNode parses the template and applies the
 * command; attachElementsAndFetchData then makes one request per data group, the element tree, and
 * starts fetching, in that order. Each draw fits the main series to the current window, fits every
 * other series to the main window's dates, then lays out and draws the tree, repeating the pass
 * when an element asks for a new layout. Chart panes report back through registerChart while they
 * draw, so the chart lists and rectangles describe the last pass. The zoom and pan methods only
 * move startIndex and endIndex; the next draw applies them. addNewBar and addNewTick edit the main
 * series' last bar directly.
 */
package com.sollaro.android.charting.chartengine.engine;

import android.util.Log;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.DataBar;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.InvalidDataBarException;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.data.VolumeDataSet;
import com.sollaro.android.charting.chartengine.graphics.AndroidCanvasAdapter;
import com.sollaro.android.charting.chartengine.graphics.ChartElement;
import com.sollaro.android.charting.chartengine.graphics.ContainerElement;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.graphics.GraphElement;
import com.sollaro.android.charting.chartengine.graphics.axes.HorizontalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.axes.VerticalAxisElement;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverterWrapper;
import com.sollaro.android.charting.chartengine.server.request.Request;
import com.sollaro.android.charting.chartengine.server.request.RequestFactory;
import com.sollaro.android.charting.chartengine.treebuilder.TreeBuilder;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.treebuilder.node.Node;
import com.sollaro.android.charting.chartengine.treebuilder.node.SubtreeNode;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The chart engine: reads the template and the command into a node tree, makes the requests of the
 * data groups and the elements of the element nodes, and draws them into the window of bars that is
 * shown (set by bounds, zoom and pan; by default every bar of the requested range).
 */
public class Engine {

	/**
	 * Fewest bars zoom leaves on the chart.
	 */
	public static final int MIN_VISIBLE_BARS = 10;
	/**
	 * Caps the relayout loop in draw, so an element that keeps calling setLayoutAgain(true) cannot
	 * make drawing loop forever.
	 */
	private static final int MAX_LAYOUT_PASSES = 3;

	/**
	 * Cleared at the start of every pass. registerChart puts the main-series pane at index 0 and
	 * keeps this vector parallel to _chartRectangles.
	 */
	public Vector<GraphElement> chartsVector = new Vector<GraphElement>();
	public Vector<VerticalAxisElement> verticalAxesVector = new Vector<VerticalAxisElement>();
	public Vector<HorizontalAxisElement> horizontalAxesVector = new Vector<HorizontalAxisElement>();

	/**
	 * The window of the main series: startIndex..endIndex (absolute bar indexes) while boundsExists.
	 */
	public boolean boundsExists = false;
	/**
	 * Kept clamped to 0..total-1 with startIndex <= endIndex by applyWindow and setBounds.
	 */
	public int startIndex = 0;
	public int endIndex = 0;

	private final TreeBuilder _treeBuilder = new TreeBuilder();
	/**
	 * Set by createRootNode; until then draw and drawPieChart return without drawing.
	 */
	private SubtreeNode _root;
	private Attributes _rootAttributes;
	private RequestFactory _requestFactory;
	private ElementFactory _elementFactory;
	private GraphElement _rootElement;
	/**
	 * Request of the data group named "main"; it stays null when the template has none, and then
	 * draw never shows the error text.
	 */
	private Request _mainRequest;
	private IDataProvider _dataProvider;
	private IDataRequester _dataRequester;
	/**
	 * Set through setLayoutAgain during a pass and cleared at the start of each pass.
	 */
	private boolean _layoutAgain = false;
	private final Vector<DataSetsGroup> _groupsToInitialise = new Vector<DataSetsGroup>();
	private final Vector<Rectangle> _chartRectangles = new Vector<Rectangle>();
	private Rectangle _mainChartRectangle = null;
	private Rectangle _volumeChartRectangle = null;
	private DataSetsGroup _mainChartGroup = null;
	/**
	 * Must be set before attachElementsAndFetchData, because the element factory copies it when it
	 * is created there.
	 */
	private Locale _locale = Locale.getDefault();

	public Engine() {
	}

	public void setLocale(Locale locale) {
		_locale = locale;
	}

	public Attributes getRootAttributes() {
		return _rootAttributes;
	}

	public SubtreeNode getRootNode() {
		return _root;
	}

	/**
	 * Reads the template and applies the command to it.
	 */
	public void createRootNode(String template, String command) throws Exception {
		_root = _treeBuilder.buildTree(template);
		// The command is applied after the template is parsed, and the root attributes are taken
		// only afterwards, so they reflect the command's changes.
		_treeBuilder.applyCommand(command);
		_rootAttributes = new Attributes(_root);
	}

	/**
	 * Makes the requests and the elements and starts fetching the data; every request tells the
	 * requester when its data have arrived.
	 */
	public void attachElementsAndFetchData(IDataProvider dataProvider, IDataRequester dataRequester) throws Exception {
		_dataProvider = dataProvider;
		_dataRequester = dataRequester;
		_requestFactory = new RequestFactory();
		// Wraps the caller's requester so that derived series are reset before the caller hears of
		// new data, and the next draw recomputes them from the fresh bars.
		IDataRequester requester = new IDataRequester() {
			public void dataAreFetched(DataSource dataSource) {
				_requestFactory.resetDerivedDataSets();
				_dataRequester.dataAreFetched(dataSource);
			}

			public boolean isCacheOK() {
				return _dataRequester.isCacheOK();
			}
		};
		// Requests must exist before the elements are made, because the "main" lookup below and
		// the element factory find series through findRequest.
		createRequests(_root, dataProvider, requester);
		SubtreeNode mainNode = _root.findSubtree("main");
		if (mainNode != null && mainNode.isDataGroup()) {
			_mainRequest = _requestFactory.findRequest(mainNode);
		}
		_elementFactory = new ElementFactory(this, _requestFactory, _locale);
		_rootElement = _elementFactory.createElement(_root);
		// Fetching starts only after the element tree exists, so a data callback never arrives
		// before there are elements to draw.
		_requestFactory.startFetchingData();
	}

	/**
	 * Visits every subtree child, not only data groups, so groups nested inside elements also get
	 * requests. The node passed in is never checked itself, only its descendants. A request that
	 * fails to build is logged and the walk continues.
	 */
	private void createRequests(SubtreeNode node, IDataProvider dataProvider, IDataRequester requester) {
		Vector<Node> children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (!(children.elementAt(i) instanceof SubtreeNode)) {
				continue;
			}
			SubtreeNode child = (SubtreeNode) children.elementAt(i);
			if (child.isDataGroup()) {
				Attributes attribs = new Attributes(child);
				if (RequestFactory.hasRequest(attribs)) {
					try {
						_requestFactory.getRequest(attribs, dataProvider, requester);
					} catch (Exception e) {
						Log.e("ttd", "Engine,createRequests " + child.getName() + " " + e.toString());
					}
				}
			}
			createRequests(child, dataProvider, requester);
		}
	}

	//------------------------------------------------------------------ drawing

	public void draw(AndroidCanvasAdapter adapter) {
		draw(adapter, null);
	}

	/**
	 * Draws the chart; bounds {start, end} set the shown bars of the main series, null keeps the
	 * window of the last zoom or pan (or the default window).
	 */
	public void draw(AndroidCanvasAdapter adapter, int[] bounds) {
		if (_root == null) {
			return;
		}
		VisibleDataSet main = getMainDataSet();
		// The window is applied once per draw, before the passes, so all passes draw the same
		// bars.
		applyWindow(main, bounds);
		// Each pass clears the registrations, repaints the background, lays out and draws
		// everything. Without a relayout request the loop stops after one pass; with repeated
		// requests, the third pass's drawing is kept.
		for (int pass = 0; pass < MAX_LAYOUT_PASSES; pass++) {
			_layoutAgain = false;
			clearDrawState();
			adapter.fillBackground(_rootAttributes.getColor("backcolor", Color.BLACK));
			// The error text is shown only when the template has a main group whose series is
			// missing or has no visible bars.
			if (_mainRequest != null && (main == null || main.isEmpty())) {
				drawErrorText(adapter);
				return;
			}
			layout(adapter);
			drawTree(adapter, _rootElement);
			if (!_layoutAgain) {
				break;
			}
		}
	}

	/**
	 * Draws the pie template; its data come with the command.
	 */
	public void drawPieChart(AndroidCanvasAdapter adapter) {
		if (_root == null) {
			return;
		}
		// The pie template fetches nothing: its elements are built once, on first use, over an
		// empty request factory, and there is no window and only one layout pass.
		if (_rootElement == null) {
			_requestFactory = new RequestFactory();
			_elementFactory = new ElementFactory(this, _requestFactory, _locale);
			_rootElement = _elementFactory.createElement(_root);
		}
		clearDrawState();
		adapter.fillBackground(_rootAttributes.getColor("backcolor", Color.BLACK));
		layout(adapter);
		drawTree(adapter, _rootElement);
	}

	/**
	 * Panes re-register on every pass, so the previous pass's charts, rectangles and main or
	 * volume choice must be dropped first.
	 */
	private void clearDrawState() {
		chartsVector.removeAllElements();
		verticalAxesVector.removeAllElements();
		horizontalAxesVector.removeAllElements();
		_groupsToInitialise.removeAllElements();
		_chartRectangles.removeAllElements();
		_mainChartRectangle = null;
		_volumeChartRectangle = null;
		_mainChartGroup = null;
	}

	private void layout(AndroidCanvasAdapter adapter) {
		int width = _rootAttributes.getInt("width", 0);
		int height = _rootAttributes.getInt("height", 0);
		// A missing width or height, or a value of 0 or 1, falls back to the canvas size; for
		// example, "width:1" on a 480-pixel canvas lays out at 480.
		if (width <= 1) {
			width = adapter.getWidth();
		}
		if (height <= 1) {
			height = adapter.getHeight();
		}
		ContainerElement.layout(_rootElement, 0, 0, width, height);
	}

	private void drawTree(AndroidCanvasAdapter adapter, GraphElement element) {
		// A hidden element is skipped together with its whole subtree.
		if (!ContainerElement.isShown(element)) {
			return;
		}
		// Containers draw nothing themselves; only their children are drawn, in order.
		if (element instanceof ContainerElement) {
			Vector<GraphElement> children = ((ContainerElement) element).getChildren();
			for (int i = 0; i < children.size(); i++) {
				drawTree(adapter, children.elementAt(i));
			}
			return;
		}
		// Leaves that layout left without area are not drawn.
		if (element.getSize().width <= 0 || element.getSize().height <= 0) {
			return;
		}
		// only chart panes are clipped: axis labels may reach into the spacers around their element
		ElementGraphics graphics = adapter.createGraphics(element.getPosition().x, element.getPosition().y,
				element.getSize().width, element.getSize().height, element instanceof ChartElement);
		// Exceptions are caught per element and logged, so one failing element does not stop the
		// others; dispose runs in the finally block either way.
		try {
			element.drawElement(graphics);
		} catch (Exception e) {
			Log.e("ttd", "Engine,draw " + element.getClass().getSimpleName() + " " + e.toString());
		} finally {
			graphics.dispose();
		}
	}

	private void drawErrorText(AndroidCanvasAdapter adapter) {
		String text = _rootAttributes.getString("errorText", "No Data");
		Font font = _rootAttributes.getFont("errorTextFont", new Font("Arial", Font.ITALIC, 20));
		int width = adapter.getWidth();
		int height = adapter.getHeight();
		ElementGraphics graphics = adapter.createGraphics(0, 0, width, height, true);
		graphics.setFont(font);
		graphics.setColor(_rootAttributes.getColor("errorTextColor", Color.WHITE));
		// The text is centred: x = (width - textWidth) / 2 and the baseline is (height + ascent) /
		// 2. For example, a 400 x 300 canvas, an 80-pixel text and an ascent of 16 give (160,
		// 158).
		graphics.drawString(text, (width - graphics.stringWidth(text)) / 2, (height + graphics.getFontAscent()) / 2);
		graphics.dispose();
	}

	/**
	 * Called by the chart panes while they draw: the pane of the main series comes first.
	 */
	public void registerChart(ChartElement chart, DataSetsGroup group) {
		VisibleDataSet main = getMainDataSet();
		boolean isMain = false;
		boolean isVolume = false;
		VisibleDataSet[] dataSets = group.getVisibleDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			// Identity comparison: a pane counts as main only if it holds the exact series object
			// that getMainDataSet returns.
			isMain |= dataSets[i] == main;
			isVolume |= dataSets[i] instanceof VolumeDataSet;
		}
		Rectangle rectangle = chart.getRectangle();
		// A pane holding both the main series and a volume series counts only as main, so
		// _volumeChartRectangle is not set for it. When two panes hold the main series, the later
		// one ends up first.
		if (isMain) {
			chartsVector.insertElementAt(chart, 0);
			_chartRectangles.insertElementAt(rectangle, 0);
			_mainChartRectangle = rectangle;
			_mainChartGroup = group;
		} else {
			chartsVector.addElement(chart);
			_chartRectangles.addElement(rectangle);
			if (isVolume) {
				_volumeChartRectangle = rectangle;
			}
		}
	}

	/**
	 * An element changed its own weight (a vertical axis whose labels need more room).
	 */
	public void setLayoutAgain(boolean layoutAgain) {
		// The flag is ORed, so one element's false cannot cancel another element's request during
		// the same pass.
		_layoutAgain = _layoutAgain || layoutAgain;
	}

	public void addDataSetGroupToInitialise(DataSetsGroup group) {
		_groupsToInitialise.addElement(group);
	}

	public Vector<DataSetsGroup> getDataSetGroupsToInitialise() {
		return _groupsToInitialise;
	}

	//------------------------------------------------------------------ window

	/**
	 * Sets the main window (bounds, kept bounds or default) and fits every other series to its dates.
	 */
	private void applyWindow(VisibleDataSet main, int[] bounds) {
		// Without main data the window fields are left unchanged.
		if (main == null || main.getTotalNrOfBars() == 0) {
			return;
		}
		int total = main.getTotalNrOfBars();
		if (bounds != null && bounds.length >= 2) {
			startIndex = bounds[0];
			endIndex = bounds[1];
			boundsExists = true;
		}
		// Explicit bounds, or bounds kept from zoom or pan, are clamped to the data. For example,
		// {-5, 150} over 100 bars becomes 0..99, and a start beyond the end is pulled down to the
		// end.
		if (boundsExists) {
			endIndex = Math.max(0, Math.min(endIndex, total - 1));
			startIndex = Math.max(0, Math.min(startIndex, endIndex));
			main.setVisibleWindow(startIndex, endIndex);
		} else {
			// Without bounds the series' default window is used, and its indexes are copied back
			// so that zoom and pan start from what is shown.
			main.resetVisibleWindow();
			startIndex = main.getVisibleStartBarIndex();
			endIndex = main.getVisibleEndBarIndex();
		}
		if (main.isEmpty()) {
			return;
		}
		// The other series are windowed by the dates of the main window, not by indexes, so series
		// with different bar counts still line up. A request without data throws and is skipped.
		Date start = main.getStartDate();
		Date end = main.getEndDate();
		Vector<Request> requests = _requestFactory.getRequests();
		for (int i = 0; i < requests.size(); i++) {
			try {
				VisibleDataSet[] dataSets = requests.elementAt(i).getDataSets();
				for (int j = 0; dataSets != null && j < dataSets.length; j++) {
					if (dataSets[j] != null && dataSets[j] != main) {
						dataSets[j].setVisibleWindow(start, end);
					}
				}
			} catch (Exception e) {
				// no data yet
			}
		}
	}

	private int getTotalMainBars() {
		VisibleDataSet main = getMainDataSet();
		return main == null ? 0 : main.getTotalNrOfBars();
	}

	/**
	 * When zoom or pan is first used, this takes over the window the last draw showed. Without
	 * main data boundsExists stays false.
	 */
	private void ensureBounds() {
		if (!boundsExists) {
			VisibleDataSet main = getMainDataSet();
			if (main != null && main.getTotalNrOfBars() > 0) {
				startIndex = main.getVisibleStartBarIndex();
				endIndex = main.getVisibleEndBarIndex();
				boundsExists = true;
			}
		}
	}

	/**
	 * Returns false when there are no bars, otherwise clamps like applyWindow and reports whether
	 * the window moved. It only stores the indexes; the next draw passes them to the series.
	 */
	private boolean setBounds(int start, int end) {
		int total = getTotalMainBars();
		if (total == 0) {
			return false;
		}
		ensureBounds();
		end = Math.max(0, Math.min(end, total - 1));
		start = Math.max(0, Math.min(start, end));
		boolean changed = start != startIndex || end != endIndex;
		startIndex = start;
		endIndex = end;
		return changed;
	}

	public void resetBounds() {
		boundsExists = false;
	}

	public boolean isChartOnTheEnd() {
		// With no fixed bounds the default window counts as being at the end. Without main data
		// the total is 0, so the test endIndex >= -1 also holds for any non-negative endIndex.
		return !boundsExists || endIndex >= getTotalMainBars() - 1;
	}

	public void moveChartToTheEnd() {
		ensureBounds();
		int last = getTotalMainBars() - 1;
		// Keeps the window's width. For example, 50..89 over 200 bars becomes 160..199; a window
		// wider than the data is clamped to start at 0.
		setBounds(last - (endIndex - startIndex), last);
	}

	/**
	 * Shows a third fewer bars (keeping the last one), at least MIN_VISIBLE_BARS.
	 */
	public boolean zoom() {
		ensureBounds();
		int count = endIndex - startIndex + 1;
		if (count <= MIN_VISIBLE_BARS) {
			return false;
		}
		// Keeps endIndex and shrinks to two thirds, never below MIN_VISIBLE_BARS. For example,
		// 70..99 (30 bars) becomes 80..99, and 12 bars become 10, because 12 * 2 / 3 = 8 is raised
		// to 10.
		int newCount = Math.max(MIN_VISIBLE_BARS, count * 2 / 3);
		return setBounds(endIndex - newCount + 1, endIndex);
	}

	/**
	 * Shows half as many bars more, earlier ones first.
	 */
	public boolean unzoom() {
		ensureBounds();
		int count = endIndex - startIndex + 1;
		// Grows by half, and by at least one bar, so a 1-bar window still grows (1 * 3 / 2 = 1,
		// raised to 2). For example, 80..99 becomes 70..99.
		int newCount = Math.max(count + 1, count * 3 / 2);
		int start = endIndex - newCount + 1;
		int end = endIndex;
		// When the earlier bars run out, the surplus is added on the right instead. For example,
		// 5..24 wants 30 bars, so start = -5 becomes 0 and end becomes 29; setBounds then clamps
		// end to the last bar.
		if (start < 0) {
			end = end - start;
			start = 0;
		}
		return setBounds(start, end);
	}

	public boolean unzoomToAll() {
		return setBounds(0, getTotalMainBars() - 1);
	}

	/**
	 * Moves the window a tenth of its width to earlier bars.
	 */
	public boolean goLeft() {
		ensureBounds();
		int count = endIndex - startIndex + 1;
		// The step is a tenth of the width and at least 1 bar. For example, 50..99 moves to
		// 45..94. At bar 0 the window stays where it is and false is returned.
		int step = Math.max(1, count / 10);
		int start = Math.max(0, startIndex - step);
		return setBounds(start, start + count - 1);
	}

	public boolean goRight() {
		ensureBounds();
		int count = endIndex - startIndex + 1;
		int step = Math.max(1, count / 10);
		// Stops at the last bar and keeps the width. For example, 45..94 over 100 bars becomes
		// 50..99.
		int end = Math.min(getTotalMainBars() - 1, endIndex + step);
		return setBounds(end - count + 1, end);
	}

	//------------------------------------------------------------------ live data

	/**
	 * A bar from the push: it replaces the last bar when it lies in the same period, else it is added.
	 */
	public void addNewBar(Date date, String open, String high, String low, String close, String volume) {
		VisibleDataSet main = getMainDataSet();
		if (main == null || date == null) {
			return;
		}
		try {
			double o = Double.parseDouble(open.trim());
			double h = Double.parseDouble(high.trim());
			double l = Double.parseDouble(low.trim());
			double c = Double.parseDouble(close.trim());
			double v = parseOrZero(volume);
			Chartable last = main.getTotalNrOfBars() > 0 ? main.getBarAtIndex(main.getTotalNrOfBars() - 1) : null;
			// Without a period, "same period" means the exact same date. A bar that is older and
			// not in the last bar's period is ignored.
			if (last instanceof DataBar && isSamePeriod(main.getPeriod(), last.getDate(), date)) {
				DataBar bar = (DataBar) last;
				bar.setValue(o, Chartable.OPEN);
				// High and low are widened to cover open and close. For example, o 10, h 9, l 8, c
				// 11 store high 11 and low 8. The volume replaces the old one; it is not added to
				// it.
				bar.setValue(Math.max(h, Math.max(o, c)), Chartable.HIGH);
				bar.setValue(Math.min(l, Math.min(o, c)), Chartable.LOW);
				bar.setValue(c, Chartable.CLOSE);
				bar.setValue(v, Chartable.VOLUME);
				main.barValuesChanged();
			} else if (last == null || date.after(last.getDate())) {
				DataBar bar = new DataBar(date, o, Math.max(h, Math.max(o, c)), Math.min(l, Math.min(o, c)), c, v);
				if (last != null) {
					bar.setPreviousClose(last.getValue(Chartable.CLOSE));
				}
				main.addBar(bar);
			}
			// Derived series are reset after every accepted parse, even when the bar was ignored.
			_requestFactory.resetDerivedDataSets();
		} catch (NumberFormatException e) {
			Log.e("ttd", "Engine,addNewBar " + e.toString());
		} catch (InvalidDataBarException e) {
			Log.e("ttd", "Engine,addNewBar " + e.toString());
		}
	}

	/**
	 * A trade from the push: it moves the close (and high or low) of the last bar when it lies in the
	 * same period, else it starts a new bar.
	 */
	public void addNewTick(Date date, String value, String volume) {
		VisibleDataSet main = getMainDataSet();
		if (main == null || date == null) {
			return;
		}
		try {
			double price = Double.parseDouble(value.trim());
			double tradeVolume = parseOrZero(volume);
			Chartable last = main.getTotalNrOfBars() > 0 ? main.getBarAtIndex(main.getTotalNrOfBars() - 1) : null;
			// Within the period, the tick becomes the close, widens high or low if it exceeds
			// them, and adds its volume to the bar's volume.
			if (last instanceof DataBar && isSamePeriod(main.getPeriod(), last.getDate(), date)) {
				DataBar bar = (DataBar) last;
				bar.setValue(price, Chartable.CLOSE);
				bar.setValue(Math.max(bar.getValue(Chartable.HIGH), price), Chartable.HIGH);
				bar.setValue(Math.min(bar.getValue(Chartable.LOW), price), Chartable.LOW);
				bar.setValue(bar.getValue(Chartable.VOLUME) + tradeVolume, Chartable.VOLUME);
				main.barValuesChanged();
			} else if (last == null || date.after(last.getDate())) {
				// The new bar's date comes from passing a calendar set to the trade time through
				// the period's resetCalendarToPeriodBoundary. The test above still compares the
				// unadjusted trade time with the last bar's date.
				Date barDate = date;
				if (main.getPeriod() != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					main.getPeriod().resetCalendarToPeriodBoundary(cal);
					barDate = cal.getTime();
				}
				// A bar started by a tick has open, high, low and close all equal to the trade
				// price.
				DataBar bar = new DataBar(barDate, price, price, price, price, tradeVolume);
				if (last != null) {
					bar.setPreviousClose(last.getValue(Chartable.CLOSE));
				}
				main.addBar(bar);
			}
			_requestFactory.resetDerivedDataSets();
		} catch (NumberFormatException e) {
			Log.e("ttd", "Engine,addNewTick " + e.toString());
		} catch (InvalidDataBarException e) {
			Log.e("ttd", "Engine,addNewTick " + e.toString());
		}
	}

	/**
	 * A missing or unparsable volume counts as 0, so it never rejects a bar or tick.
	 */
	private static double parseOrZero(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isSamePeriod(Period period, Date first, Date second) {
		if (period == null) {
			return first.equals(second);
		}
		return period.isSamePeriod(first, second);
	}

	//------------------------------------------------------------------ queries

	/**
	 * The series of the "main" group, null while its data have not arrived.
	 */
	public VisibleDataSet getMainDataSet() {
		if (_mainRequest == null) {
			return null;
		}
		try {
			VisibleDataSet[] dataSets = _mainRequest.getDataSets();
			// Only the first series of the main request is the main series. The request throws
			// while it has no data, which is reported here as null.
			return dataSets != null && dataSets.length > 0 ? dataSets[0] : null;
		} catch (Exception e) {
			return null;
		}
	}

	public VisibleDataSet getMainVisibleDataSet() {
		return getMainDataSet();
	}

	/**
	 * True when the last draw had chart panes besides those of the main series and the volume.
	 */
	public boolean hasAdditionalCharts() {
		for (int i = 0; i < _chartRectangles.size(); i++) {
			Rectangle rectangle = _chartRectangles.elementAt(i);
			// Compared by reference against the rectangles registerChart stored during the last
			// pass.
			if (rectangle != _mainChartRectangle && rectangle != _volumeChartRectangle) {
				return true;
			}
		}
		return false;
	}

	public Rectangle getMainChartRectangle() {
		return _mainChartRectangle;
	}

	public Rectangle getVolumeChartRectangle() {
		return _volumeChartRectangle;
	}

	public Vector<Rectangle> getAllChartsRectanglesVector() {
		return _chartRectangles;
	}

	/**
	 * Pixel and data conversion of the main pane of the last draw (null before it).
	 */
	public BarPointConverterWrapper getCurrentBarPointConverter() {
		if (_mainChartGroup == null || _mainChartRectangle == null) {
			return null;
		}
		// A new wrapper is built on every call from the main pane's group and rectangle of the
		// last pass.
		return new BarPointConverterWrapper(_mainChartGroup.getBarPointConverter(), getMainDataSet(), _mainChartRectangle);
	}
}
