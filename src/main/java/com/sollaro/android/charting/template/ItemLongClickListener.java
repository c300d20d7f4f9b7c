/*
 * Handles a long press on a template list row by opening an action dialog for that template,
 * offering rename, delete and set-as-default through the TemplateUtil singleton. The row position
 * picks the name from the array given to the constructor, so that array must list templates in the
 * same order as the list's adapter. Dialogs are stored in public fields of the
 * InteractiveChartingLayout, where closeAll and the other template classes find and close them.
 */
package com.sollaro.android.charting.template;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.ChartingToolsHandler;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

	private final Context context;
	/**
	 * Taken once at construction and not refreshed after a rename or delete, so later positions
	 * still index this same array.
	 */
	private String[] allTemplatesNames;
	/**
	 * One listener serves every row, so each long press overwrites this name and the open action
	 * dialog's buttons act on the most recently pressed row.
	 */
	private String longClickTemplateName = "";
	private final InteractiveChartingLayout chartingLayout;
	private final IToolsHolder toolsHolder;
	private final ChartingToolsHandler chartingToolsHandler;
	private final TemplateUtil templateUtil;
	private final EditText newNameEditText;
	private final View editNameView;

	public ItemLongClickListener(Context context,
			String[] allTemplatesNames, View editNameView, EditText newNameEditText,
			InteractiveChartingLayout chartingLayout,
			IToolsHolder toolsHolder, ChartingToolsHandler chartingToolsHandler) {
		this.context = context;
		this.allTemplatesNames = allTemplatesNames;
		this.newNameEditText = newNameEditText;
		this.editNameView = editNameView;
		this.chartingLayout = chartingLayout;
		this.toolsHolder = toolsHolder;
		this.chartingToolsHandler = chartingToolsHandler;
		this.templateUtil = TemplateUtil.getInstance();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		AlertDialog.Builder templateActionBuider = new AlertDialog.Builder(this.context);
		// position must lie within allTemplatesNames, or this index throws
		// ArrayIndexOutOfBoundsException.
		this.longClickTemplateName = this.allTemplatesNames[position];
		this.longClickTemplateName = TemplateUtil.removeDefaultPrefix(this.longClickTemplateName);
		// The title is the localized "template" string, a space and the stripped name, so a
		// template called Trend shows that label followed by " Trend".
		templateActionBuider.setTitle(ChartingUtil.getStringResourceByName("template") + " " + this.longClickTemplateName);
		templateActionBuider.setPositiveButton(
				ChartingUtil.getStringResourceByName("edit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder renameBuilder = new AlertDialog.Builder(
								ItemLongClickListener.this.context);
						// Every rename dialog this listener builds reuses one view, and adding a
						// View that already has a parent throws IllegalStateException, so it is
						// detached from its previous dialog first.
						if (ItemLongClickListener.this.editNameView.getParent() != null)
							((ViewGroup) ItemLongClickListener.this.editNameView.getParent()).removeView(ItemLongClickListener.this.editNameView);
						renameBuilder
								.setView(ItemLongClickListener.this.editNameView);
						ItemLongClickListener.this.newNameEditText
								.setHint(ItemLongClickListener.this.longClickTemplateName);
						renameBuilder
								.setPositiveButton(
										ChartingUtil.getStringResourceByName("ind_save"),
										ItemLongClickListener.this.editNameSave);
						renameBuilder.setNegativeButton(
								ChartingUtil.getStringResourceByName("cancel"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										closeAll();
									}
								});

						// Kept on the layout so closeAll and the wrong-name warning can dismiss
						// it.
						ItemLongClickListener.this.chartingLayout.templateRenameDialog = renameBuilder
								.create();
						// Has to precede show, because window features cannot be requested after
						// the content is set.
						ItemLongClickListener.this.chartingLayout.templateRenameDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						ItemLongClickListener.this.chartingLayout.templateRenameDialog
								.show();
					}
				});
		templateActionBuider.setNegativeButton(
				ChartingUtil.getStringResourceByName("delete"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stripped name is the delete key; afterwards the action dialog and
						// all other template dialogs are closed.
						ItemLongClickListener.this.templateUtil
								.deleteTemplate(ItemLongClickListener.this.longClickTemplateName);
						ItemLongClickListener.this.chartingLayout.templateActionDialog
								.dismiss();
						closeAll();
						// A new TemplateLoadDialog, which builds and shows itself in its
						// constructor, replaces the closed list only while templates remain.
						if (ItemLongClickListener.this.templateUtil
								.getAllTemplatesNames().length > 0) {
							new TemplateLoadDialog(
									ItemLongClickListener.this.context,
									ItemLongClickListener.this.chartingLayout,
									ItemLongClickListener.this.toolsHolder,
									ItemLongClickListener.this.chartingToolsHandler);
						}
					}
				});
		templateActionBuider.setNeutralButton(
				ChartingUtil.getStringResourceByName("default_key"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only marks the template as default; unlike picking a row in the load
						// list, it neither applies the template nor refreshes the tools.
						ItemLongClickListener.this.templateUtil.setAsDefaultTemplate(ItemLongClickListener.this.longClickTemplateName);
						ItemLongClickListener.this.chartingLayout.templateActionDialog.dismiss();
						closeAll();
					}
				});
		this.chartingLayout.templateActionDialog = templateActionBuider.create();
		this.chartingLayout.templateActionDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.chartingLayout.templateActionDialog.show();
		// Returning false reports the long click to the AdapterView as not consumed.
		return false;
	}
	
	/**
	 * Cancels the load and save dialogs and dismisses the action, rename and wrong-name dialogs,
	 * skipping any field still null because that dialog was never built, then hides the common,
	 * date-range and moving tools and the settings button.
	 */
	private void closeAll() {
		if (ItemLongClickListener.this.chartingLayout.templateLoadDialog != null)
			ItemLongClickListener.this.chartingLayout.templateLoadDialog
					.cancel();
		if (ItemLongClickListener.this.chartingLayout.templateSaveDialog != null)
			ItemLongClickListener.this.chartingLayout.templateSaveDialog
					.cancel();
		if (ItemLongClickListener.this.chartingLayout.templateActionDialog != null)
			ItemLongClickListener.this.chartingLayout.templateActionDialog
					.dismiss();
		if (ItemLongClickListener.this.chartingLayout.templateRenameDialog != null)
			ItemLongClickListener.this.chartingLayout.templateRenameDialog
					.dismiss();
		if (ItemLongClickListener.this.chartingLayout.wrongNameDialog != null)
			ItemLongClickListener.this.chartingLayout.wrongNameDialog
					.dismiss();
		ItemLongClickListener.this.toolsHolder.setCommonToolsInvisible();
		ItemLongClickListener.this.toolsHolder.setDateRangeToolsInvisible();
		ItemLongClickListener.this.toolsHolder.setMovingToolsInvisible();
		ItemLongClickListener.this.toolsHolder.setSettingsButtonInvisible();
	}

	/**
	 * Saves the new template name entered in the rename dialog.
	 */
	private final DialogInterface.OnClickListener editNameSave = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// A null EditText leaves the click with no effect.
			if (ItemLongClickListener.this.newNameEditText != null) {
				String newName = ItemLongClickListener.this.newNameEditText
						.getText().toString();
				boolean isNameNotNull = ItemLongClickListener.this.templateUtil
						.checkNewName(newName);
				// An accepted name replaces longClickTemplateName and closes everything; a
				// rejected one keeps the template as it was and opens a warning dialog.
				if (isNameNotNull) {
					ItemLongClickListener.this.templateUtil
							.renameTemplate(
									ItemLongClickListener.this.longClickTemplateName, newName);
					closeAll();
				} else {
					final AlertDialog.Builder wrongNameBuilder = new AlertDialog.Builder(
							ItemLongClickListener.this.context);
					wrongNameBuilder
							.setTitle(ChartingUtil
									.getStringResourceByName("wrong_name"));
					wrongNameBuilder
							.setNegativeButton(
									ChartingUtil.getStringResourceByName("close"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// This close button dismisses the warning and the
											// rename dialog but, unlike closeAll, does not hide
											// any tools.
											ItemLongClickListener.this.chartingLayout.wrongNameDialog
													.dismiss();

											ItemLongClickListener.this.chartingLayout.templateRenameDialog
													.dismiss();

										}
									});

					ItemLongClickListener.this.chartingLayout.wrongNameDialog = wrongNameBuilder
							.create();
					ItemLongClickListener.this.chartingLayout.wrongNameDialog
							.show();
				}
			}
		}
	};

}
