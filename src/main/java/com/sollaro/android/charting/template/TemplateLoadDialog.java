/*
 * Lists every saved template in a dialog and applies the one the user taps, using the TemplateUtil
 * singleton for names and for loading, resetting and marking the default. The constructor builds
 * and shows the dialog at once, so creating an instance is all a caller needs to do; with no
 * templates a toast appears instead. A row tap, Reset or Close each run closeAll, which cancels
 * the list dialog stored on the InteractiveChartingLayout and hides the tool groups; a tap or
 * Reset then has the tools handler match the template and refresh.
 */
package com.sollaro.android.charting.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.ChartingToolsHandler;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

public class TemplateLoadDialog {

	private String[] allTemplatesNames;
	/**
	 * Starts as the current template name when that name is listed, becomes the tapped row's name,
	 * which is what gets applied, and is cleared by Close.
	 */
	private String templateNameToUse;
	private final Context context;
	private final InteractiveChartingLayout chartingLayout;
	private final IToolsHolder toolsHolder;
	private final ChartingToolsHandler chartingToolsHandler;
	private final TemplateUtil templateUtil;
	

	public TemplateLoadDialog(Context context, InteractiveChartingLayout chartingLayout, IToolsHolder toolsHolder, ChartingToolsHandler chartingToolsHandler) {
		this.chartingLayout = chartingLayout;
		this.toolsHolder = toolsHolder;
		this.context = context;
		this.chartingToolsHandler = chartingToolsHandler;
		this.templateUtil = TemplateUtil.getInstance();
		build();
	}
	
	/**
	 * Linear scan that keeps the last match, so with duplicates the later one wins: names
	 * {"A","B","A"} and "A" give 2; no match, including a null name, gives -1.
	 */
	private int findIndexByName(String name) {
		int resultIndex = -1;
		for (int i = 0; i < this.allTemplatesNames.length; i++) {
			if (this.allTemplatesNames[i].equals(name)) {
				resultIndex = i;
			}
		}
		return resultIndex;
	}
	
	private void build() {
		this.allTemplatesNames = this.templateUtil.getAllTemplatesNames();
		// The lookup only decides whether templateNameToUse starts as the current name, and it
		// runs even when the list turns out empty.
		int selectedIndex = findIndexByName(this.templateUtil.getCurrentTemplateName());
		if (selectedIndex > -1) this.templateNameToUse = this.templateUtil.getCurrentTemplateName();
		// With no templates no dialog is created, and chartingLayout.templateLoadDialog keeps
		// whatever it held before.
		if (this.allTemplatesNames.length == 0) {
			String errorMsg = ChartingUtil.getStringResourceByName("template_error_no_file_found");
			Toast.makeText(this.context, errorMsg, Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder templateBuilder = new AlertDialog.Builder(this.context);
		LayoutInflater layoutinflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout and ids are resolved by name in the host package at runtime; the layout must
		// define views named list_view, reset and close, which the code below casts and uses
		// directly.
		View dialogView = layoutinflater .inflate(
				this.context.getResources().getIdentifier("load_template_dialog", "layout", this.context.getPackageName()),
				null);
		ListView list = (ListView) dialogView.findViewById(this.context
				.getResources().getIdentifier("list_view", "id", this.context.getPackageName()));
		list.setAdapter(new TemplatesAdapter(this.context, 0,
				this.allTemplatesNames));
		TextView btnReset = (TextView) dialogView.findViewById(this.context
				.getResources().getIdentifier("reset", "id",
						this.context.getPackageName()));
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TemplateLoadDialog.this.templateUtil.resetTemplate();
				closeAll();
				TemplateLoadDialog.this.chartingToolsHandler.setToolsAsTemplateIs();
				TemplateLoadDialog.this.chartingToolsHandler.refresh();
			}
		});
		TextView btnClose = (TextView) dialogView.findViewById(this.context
				.getResources().getIdentifier("close", "id",
						this.context.getPackageName()));
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TemplateLoadDialog.this.templateNameToUse = "";
				closeAll();
			}
		});
		templateBuilder.setView(dialogView);
		this.chartingLayout.templateLoadDialog = templateBuilder.create();
		this.chartingLayout.templateLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.chartingLayout.templateLoadDialog.show();
	}
	
	/**
	 * Cancels the list dialog without a null check, relying on closeAll being reached only from
	 * listeners on views inside that dialog, which is stored in the field before it is shown.
	 */
	private void closeAll() {
		this.chartingLayout.templateLoadDialog.cancel();
		if (this.chartingLayout.templateActionDialog != null) this.chartingLayout.templateActionDialog
				.dismiss();
		if (this.chartingLayout.templateRenameDialog != null) this.chartingLayout.templateRenameDialog
				.dismiss();
		this.toolsHolder.setCommonToolsInvisible();
		this.toolsHolder.setDateRangeToolsInvisible();
		this.toolsHolder.setMovingToolsInvisible();
		this.toolsHolder.setSettingsButtonInvisible();
	}
	
    class TemplatesAdapter extends ArrayAdapter<String> {

		/**
		 * resource is 0 because getView inflates its own row layout instead of using
		 * ArrayAdapter's.
		 */
		public TemplatesAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated only when there is no recycled view; a reused row still gets its
			// text and click listener set again below, so it never keeps a previous position's
			// template.
			if (convertView == null) {
				LayoutInflater layoutinflater = (LayoutInflater) TemplateLoadDialog.this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (LinearLayout) layoutinflater
						.inflate(
								TemplateLoadDialog.this.context
										.getResources()
										.getIdentifier(
												"load_save_templates_item",
												"layout",
												TemplateLoadDialog.this.context
														.getPackageName()),
								null);
			}
			TextView templateName = (TextView) convertView
					.findViewById(TemplateLoadDialog.this.context
							.getResources().getIdentifier("templateName",
									"id",
									TemplateLoadDialog.this.context
											.getPackageName()));
			templateName.setText(getItem(position));
			templateName
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a row applies that template, makes it the default, closes
							// the dialogs and then has the tools match it and refresh.
							TemplateLoadDialog.this.templateNameToUse = getItem(position);
							TemplateLoadDialog.this.templateUtil.useTemplate(TemplateLoadDialog.this.templateNameToUse);
							TemplateLoadDialog.this.templateUtil.setAsDefaultTemplate(TemplateLoadDialog.this.templateNameToUse);
							closeAll();
							TemplateLoadDialog.this.chartingToolsHandler.setToolsAsTemplateIs();
							TemplateLoadDialog.this.chartingToolsHandler.refresh();
						}
					});
			return convertView;
		}

	}	
    
}
