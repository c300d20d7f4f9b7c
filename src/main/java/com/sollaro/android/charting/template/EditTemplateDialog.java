/*
 * Shows a three-button action dialog for one saved template whose name is chosen before
 * construction, and carries out rename, delete or make-default through the TemplateUtil singleton.
 * Each dialog it builds is stored in a public field of the InteractiveChartingLayout, so closeAll
 * here, and the matching methods in the other template classes, can close dialogs opened by any of
 * them. Call editTemplate to start; the rename dialog reuses the caller's view and EditText, and
 * after a delete a fresh TemplateLoadDialog opens if templates remain.
 */
package com.sollaro.android.charting.template;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.ChartingToolsHandler;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

public class EditTemplateDialog {

	private final Context context;
	private String templateName;
	/**
	 * Filled by editTemplate and read later by every button listener, so editTemplate must run
	 * before any of them fires.
	 */
	private String longClickTemplateName = "";
	private final InteractiveChartingLayout chartingLayout;
	private final IToolsHolder toolsHolder;
	private final ChartingToolsHandler chartingToolsHandler;
	private final TemplateUtil templateUtil;
	private final EditText newNameEditText;
	private final View editTemplateNameView;

	public EditTemplateDialog(Context context, String templateName, View editNameView,
			EditText newNameEditText, InteractiveChartingLayout chartingLayout,
			IToolsHolder toolsHolder, ChartingToolsHandler chartingToolsHandler) {
		this.context = context;
		this.templateName = templateName;
		this.newNameEditText = newNameEditText;
		this.editTemplateNameView = editNameView;
		this.chartingLayout = chartingLayout;
		this.toolsHolder = toolsHolder;
		this.chartingToolsHandler = chartingToolsHandler;
		this.templateUtil = TemplateUtil.getInstance();
	}
	
	public void editTemplate() {
		// Works on a copy so templateName keeps its original form; only the prefix-stripped name
		// serves as title, hint, and key for delete and rename.
		this.longClickTemplateName = this.templateName;
		this.longClickTemplateName = TemplateUtil.removeDefaultPrefix(this.longClickTemplateName);
		AlertDialog.Builder templateActionBuider = new AlertDialog.Builder(this.context);
		templateActionBuider.setTitle(this.longClickTemplateName);
		templateActionBuider.setPositiveButton(
				ChartingUtil.getStringResourceByName("edit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder renameBuilder = new AlertDialog.Builder(
								EditTemplateDialog.this.context);
						// A View can have only one parent, and showing a dialog whose content view
						// is still attached elsewhere throws IllegalStateException, so the shared
						// edit view is detached from any earlier dialog first.
						if (EditTemplateDialog.this.editTemplateNameView.getParent() != null)
							((ViewGroup) EditTemplateDialog.this.editTemplateNameView.getParent()).removeView(EditTemplateDialog.this.editTemplateNameView);
						renameBuilder
								.setView(EditTemplateDialog.this.editTemplateNameView);
						// The current name appears only as a hint, so the field starts empty
						// rather than prefilled.
						EditTemplateDialog.this.newNameEditText
								.setHint(EditTemplateDialog.this.longClickTemplateName);
						renameBuilder
								.setPositiveButton(
										ChartingUtil.getStringResourceByName("ind_save"),
										EditTemplateDialog.this.editNameSave);
						renameBuilder.setNegativeButton(
								ChartingUtil.getStringResourceByName("cancel"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										EditTemplateDialog.this.closeAll();
									}
								});

						// Stored on the layout so closeAll and the wrong-name warning can dismiss
						// it later.
						EditTemplateDialog.this.chartingLayout.templateRenameDialog = renameBuilder
								.create();
						// Must run before show, since window features cannot be requested once the
						// dialog's content is installed.
						EditTemplateDialog.this.chartingLayout.templateRenameDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						EditTemplateDialog.this.chartingLayout.templateRenameDialog
								.show();
					}
				});
		templateActionBuider.setNegativeButton(
				ChartingUtil.getStringResourceByName("delete"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by the prefix-stripped name, then closes the action dialog and
						// every other template dialog before deciding whether to reopen the list.
						EditTemplateDialog.this.templateUtil
								.deleteTemplate(EditTemplateDialog.this.longClickTemplateName);
						EditTemplateDialog.this.chartingLayout.templateActionDialog
								.dismiss();
						EditTemplateDialog.this.closeAll();
						// The new TemplateLoadDialog shows itself from its constructor, so no
						// reference is kept; with no templates left, no list is opened.
						if (EditTemplateDialog.this.templateUtil
								.getAllTemplatesNames().length > 0) {
							new TemplateLoadDialog(
									EditTemplateDialog.this.context,
									EditTemplateDialog.this.chartingLayout,
									EditTemplateDialog.this.toolsHolder,
									EditTemplateDialog.this.chartingToolsHandler);
						}
					}
				});
		templateActionBuider.setNeutralButton(
				ChartingUtil.getStringResourceByName("set_as_default_template"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the template default, applies it with useTemplate, and has the
						// tools handler match the template and refresh before all dialogs close.
						EditTemplateDialog.this.templateUtil.setAsDefaultTemplate(TemplateUtil.removeDefaultPrefix(EditTemplateDialog.this.longClickTemplateName));
						EditTemplateDialog.this.chartingLayout.templateActionDialog.dismiss();
						EditTemplateDialog.this.templateUtil.useTemplate(EditTemplateDialog.this.longClickTemplateName);
						EditTemplateDialog.this.chartingToolsHandler.setToolsAsTemplateIs();
						EditTemplateDialog.this.chartingToolsHandler.refresh();
						EditTemplateDialog.this.closeAll();
					}
				});
		this.chartingLayout.templateActionDialog = templateActionBuider.create();
		this.chartingLayout.templateActionDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.chartingLayout.templateActionDialog.show();
	}
	
	/**
	 * Cancels the load and save dialogs and dismisses the action, rename and wrong-name dialogs,
	 * null-checking each because a field stays null until its dialog is first created, then hides
	 * the common, date-range and moving tools and the settings button.
	 */
	private void closeAll() {
		if (EditTemplateDialog.this.chartingLayout.templateLoadDialog != null)
			EditTemplateDialog.this.chartingLayout.templateLoadDialog
					.cancel();
		if (EditTemplateDialog.this.chartingLayout.templateSaveDialog != null)
			EditTemplateDialog.this.chartingLayout.templateSaveDialog
					.cancel();
		if (EditTemplateDialog.this.chartingLayout.templateActionDialog != null)
			EditTemplateDialog.this.chartingLayout.templateActionDialog
					.dismiss();
		if (EditTemplateDialog.this.chartingLayout.templateRenameDialog != null)
			EditTemplateDialog.this.chartingLayout.templateRenameDialog
					.dismiss();
		if (EditTemplateDialog.this.chartingLayout.wrongNameDialog != null)
			EditTemplateDialog.this.chartingLayout.wrongNameDialog
					.dismiss();
		EditTemplateDialog.this.toolsHolder.setCommonToolsInvisible();
		EditTemplateDialog.this.toolsHolder.setDateRangeToolsInvisible();
		EditTemplateDialog.this.toolsHolder.setMovingToolsInvisible();
		EditTemplateDialog.this.toolsHolder.setSettingsButtonInvisible();
	}

	/**
	 * Saves the new template name entered in the rename dialog.
	 */
	private final DialogInterface.OnClickListener editNameSave = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Without an EditText there is no text to read, and the click has no further effect.
			if (EditTemplateDialog.this.newNameEditText != null) {
				String newName = EditTemplateDialog.this.newNameEditText
						.getText().toString();
				boolean isNameNotNull = EditTemplateDialog.this.templateUtil
						.checkNewName(newName);
				// Only a name accepted by checkNewName renames the template from
				// longClickTemplateName and closes everything; a rejected one leaves the template
				// unchanged and opens a warning.
				if (isNameNotNull) {
					EditTemplateDialog.this.templateUtil
							.renameTemplate(
									EditTemplateDialog.this.longClickTemplateName, newName);
					closeAll();
				} else {
					final AlertDialog.Builder wrongNameBuilder = new AlertDialog.Builder(
							EditTemplateDialog.this.context);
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
											// Closing the warning also dismisses the rename
											// dialog, but unlike closeAll it leaves the tools and
											// the other dialogs alone.
											EditTemplateDialog.this.chartingLayout.wrongNameDialog
													.dismiss();

											EditTemplateDialog.this.chartingLayout.templateRenameDialog
													.dismiss();

										}
									});

					EditTemplateDialog.this.chartingLayout.wrongNameDialog = wrongNameBuilder
							.create();
					EditTemplateDialog.this.chartingLayout.wrongNameDialog
							.show();
				}
			}
		}
	};

}
