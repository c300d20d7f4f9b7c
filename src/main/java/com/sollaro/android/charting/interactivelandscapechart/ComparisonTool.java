/*
 * Shows a search dialog for picking a comparison series for the chart, and applies or removes it.
 * The constructor parses the suggestion lines, builds the dialog once and caches it on the
 * charting layout. A search query of three or more characters goes to the symbol search owner,
 * which calls back searchResultFetched to fill the list. Clicking a row stores the pair in
 * ComparisonUtil, passes its command to the command line composer and switches to a line chart;
 * the remove button clears the comparison and redraws. Clicks are resolved by position in
 * mergedData, so it must match the order of the list rows.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.comparisons.ComparisonUtil;
import com.sollaro.android.charting.interfaces.ISymbolSearchConsumer;
import com.sollaro.android.charting.interfaces.ISymbolSearchOwner;

import java.util.StringTokenizer;
import java.util.Vector;

public class ComparisonTool implements ISymbolSearchConsumer {

    public ComparisonTool(ChartingToolsHandler chartingToolsHandler, ISymbolSearchOwner symbolSearchOwner, String data[]) {
        this.chartingLayout = chartingToolsHandler.chartingLayout;
        this.chartingView = chartingToolsHandler.chartingView;
        this.context = chartingToolsHandler.context;
        this.chartingToolsHandler = chartingToolsHandler;
        final CommandLineComposer commandLineComposer = chartingToolsHandler.commandLineComposer;
        this.symbolSearchOwner = symbolSearchOwner;
        chartingLayout.comparisonUtil = ComparisonUtil.getInstance();

        // A dialog built earlier is shown again as it is, so its listeners stay those of the
        // ComparisonTool that built it, and this instance parses no data and sets up no views.
        if (chartingLayout.comparisonDialog != null) {
            chartingLayout.comparisonDialog.show();
            return;
        }

        // Each line is split on commas and its first two tokens become (label, value), so
        // "Gold,GLD" gives ("Gold", "GLD"). Further tokens are ignored. A line with fewer than two
        // tokens throws NoSuchElementException and is skipped.
        for (int i = 0; i < data.length; ++i) {
            try {
                String line = data[i];
                StringTokenizer st = new StringTokenizer(line, ",");
                suggested.add(new Pair(st.nextToken(), st.nextToken()));
            } catch (Exception e) {
            }
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout and the view ids are looked up by name in the app's package at run time, so
        // these resource names must exist there.
        RelativeLayout yourLayout = (RelativeLayout) factory.inflate(context.getResources().getIdentifier("comparison_search", "layout", context.getPackageName()), null);
        builder1.setView(yourLayout);

        yourLayout.findViewById(context.getResources().getIdentifier("closeDialog", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartingLayout.comparisonDialog.dismiss();
            }
        });

        suggestedTextView = (TextView) yourLayout.findViewById(context.getResources().getIdentifier("suggested", "id", context.getPackageName()));

        mainSearchEditText = (EditText) yourLayout.findViewById(context.getResources().getIdentifier("tt_search_query", "id", context.getPackageName()));
        mainSearchEditText.requestFocus();
        mainSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Only the IME search action is handled: it hides the keyboard and starts the
                // query. Other actions return false so that their default handling runs.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager immy = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    immy.hideSoftInputFromWindow(mainSearchEditText.getWindowToken(), 0);
                    startSearch(context);
                    return true;
                }
                return false;
            }
        });

        mainSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The left search icon shows only while the field is empty and is removed as soon
                // as it holds text.
                if (s.length() == 0) {
                    int id = context.getResources().getIdentifier("search_drawable_left", "drawable", context.getPackageName());
                    mainSearchEditText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
                } else {
                    mainSearchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        removeComparison = (TextView) yourLayout.findViewById(context.getResources().getIdentifier("removeComparison", "id", context.getPackageName()));
        removeComparison.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the selection makes getComparisonCommand return "", which hides this
                // button the next time the dialog is shown.
                chartingLayout.comparisonUtil.setComparisonSelected(null);
                chartingLayout.comparisonDialog.dismiss();
                chartingToolsHandler.toolsHolder.setCommonToolsInvisible();
                chartingToolsHandler.toolsHolder.setDateRangeToolsInvisible();
                chartingToolsHandler.toolsHolder.setMovingToolsInvisible();
                chartingToolsHandler.toolsHolder.setSettingsButtonInvisible();
                // The composer's comparison is cleared before the redraw is queued. The engine,
                // with cache OK, redraws on the UI thread after its empty background step
                // finishes.
                commandLineComposer.setComparison("");
                BackgroundRunChartEngine bre = new BackgroundRunChartEngine(true, chartingView);
                bre.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                chartingToolsHandler.setComparisonMode(false);
            }
        });

        liveResults = (ListView) yourLayout.findViewById(context.getResources().getIdentifier("liveResults", "id", context.getPackageName()));


        // The first adapter shows suggested, and mergedData gets the same pairs in the same order
        // so that click positions map to the right pair.
        LiveViewAdapter adapter = new LiveViewAdapter(this.suggested);
        liveResults.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        for (int i = 0; i < this.suggested.size(); ++i) {
            this.mergedData.add(this.suggested.elementAt(i));
        }
        liveResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pair<String, String> pair = mergedData.elementAt(position);
                // The separator row that searchResultFetched adds has both fields set to " " and
                // does nothing when clicked.
                if (" ".equals(pair.first) && " ".equals(pair.second)) {
                    return;
                }
                showComparison(pair);
            }
        });


        chartingLayout.comparisonDialog = builder1.create();
        chartingLayout.comparisonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chartingLayout.comparisonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Each time the dialog is shown, the remove button is made visible only if a
                // comparison is selected.
                if (ComparisonUtil.getInstance().getComparisonCommand().isEmpty()) {
                    removeComparison.setVisibility(View.GONE);
                } else {
                    removeComparison.setVisibility(View.VISIBLE);
                }
            }
        });
        chartingLayout.comparisonDialog.show();
    }

    final InteractiveFinanceChartingView chartingView;
    final InteractiveChartingLayout chartingLayout;
    final Context context;
    final ChartingToolsHandler chartingToolsHandler;

    private TextView suggestedTextView;
    private EditText mainSearchEditText;
    private TextView removeComparison;
    private ListView liveResults;
    private Vector<Pair<String, String>> suggested = new Vector<Pair<String, String>>();
    private Vector<Pair<String, String>> mergedData = new Vector<Pair<String, String>>();


    /**
     * Keeps its own list and overrides getCount and getView, so neither the resource id 0 passed
     * to super nor ArrayAdapter's internal list is used. Each row is a new TextView showing the
     * pair's first field at 17 sp.
     */
    class LiveViewAdapter extends ArrayAdapter<Pair> {

        Vector<Pair<String, String>> results;

        LiveViewAdapter(Vector<Pair<String, String>> results) {
            super(context, 0);
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair<String, String> pair = results.get(position);
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setText(pair.first.toString());
            return view;
        }
    }

    public enum SearchType {
        LIVE, WITHSTATISTICS, WITHSTATISTICS_SHOW;
    }

    private void startSearch(Context mainContext) {
        String symbolname = mainSearchEditText.getText().toString();
        // Queries shorter than three characters only show a toast: "ab" is rejected and "abc" is
        // sent. With no owner set, nothing happens.
        if (symbolname.length() < 3) {
            Toast.makeText(mainContext, mainContext.getString(mainContext.getResources().getIdentifier("tt_search_3chars", "string", mainContext.getPackageName())), Toast.LENGTH_LONG).show();
            return;
        } else {
            if (symbolSearchOwner != null) {
                symbolSearchOwner.searchSymbolByName(symbolname, this);
            }
        }
    }

    private final ISymbolSearchOwner symbolSearchOwner;

    //consumer callback when a symbol search completes
    @Override
    public void searchResultFetched(Vector<Pair<String, String>> _searchResults) {
        // A null result resets the list to the suggestions only.
        if (_searchResults == null) {
            this.mergedData.clear();
            for (int i = 0; i < this.suggested.size(); ++i) {
                this.mergedData.add(this.suggested.elementAt(i));
            }
            LiveViewAdapter adapter = new LiveViewAdapter(this.mergedData);
            liveResults.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }
        suggestedTextView.setVisibility(View.GONE);
        this.mergedData.clear();
        for (int i = 0; i < _searchResults.size(); ++i) {
            this.mergedData.add(_searchResults.get(i));
        }
        // Rows are the search results, then one blank separator, then the suggestions. With two
        // results and three suggestions there are six rows, and position 2 is the separator.
        this.mergedData.add(new Pair(" ", " "));
        for (int i = 0; i < this.suggested.size(); ++i) {
            this.mergedData.add(this.suggested.get(i));
        }
        LiveViewAdapter adapter = new LiveViewAdapter(this.mergedData);
        liveResults.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void showComparison(Pair<String, String> pair) {
        // The pair is stored before getComparisonCommand is called below, because the command is
        // built from the stored pair.
        ComparisonUtil.getInstance().setComparisonSelected(pair);
        chartingLayout.comparisonDialog.dismiss();
        chartingToolsHandler.toolsHolder.setCommonToolsInvisible();
        chartingToolsHandler.toolsHolder.setDateRangeToolsInvisible();
        chartingToolsHandler.toolsHolder.setMovingToolsInvisible();
        chartingToolsHandler.toolsHolder.setSettingsButtonInvisible();
        // The tool groups are hidden and comparison mode is set before the composer gets the
        // command and the chart switches to a line chart.
        chartingToolsHandler.setComparisonMode(true);
        chartingToolsHandler.commandLineComposer.setComparison(ComparisonUtil.getInstance().getComparisonCommand());
        chartingToolsHandler.setLineChart();
    }

}
