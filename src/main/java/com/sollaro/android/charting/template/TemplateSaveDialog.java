/*
 * Builds and shows a dialog for saving the chart's current settings as a template. Tapping a
 * listed name overwrites that template through TemplateUtil.saveTemplate, closes all the dialogs,
 * then asks the ChartingToolsHandler to set its tools from the template and refresh. The
 * save-as-new button opens a second dialog for a new name; an accepted name is stored with
 * saveNewTemplate, and a rejected one raises a wrong-name dialog. Each dialog is stored in a field
 * on the InteractiveChartingLayout so that closeAll and the listeners can reach it. closeAll also
 * hides the tool groups of the IToolsHolder.
 */
package com.sollaro.android.charting.template;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.ChartingToolsHandler;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * Dialog for saving charting templates.
 */
public class TemplateSaveDialog {

    private final InteractiveChartingLayout chartingLayout;
    /**
     * Used only by closeAll, to hide the tool groups once a save finishes or the dialog is closed.
     */
    private final IToolsHolder toolsHolder;
    private final Context context;
    private final TemplateUtil templateUtil;
    /**
     * Asked to re-apply tools and refresh after an existing template is overwritten.
     */
    private final ChartingToolsHandler chartingToolsHandler;
    private String[] allTemplatesNames;
    /**
     * Label of the template last chosen for overwrite; cleared to "" when the dialog is closed
     * without saving.
     */
    private String templateNameToUse;

    public TemplateSaveDialog(Context context, InteractiveChartingLayout chartingLayout,
                              IToolsHolder toolsHolder, ChartingToolsHandler chartingToolsHandler) {
        this.chartingLayout = chartingLayout;
        this.toolsHolder = toolsHolder;
        this.context = context;
        this.chartingToolsHandler = chartingToolsHandler;

        templateUtil = TemplateUtil.getInstance();
        build();
    }

    private void build() {
        allTemplatesNames = templateUtil.getAllTemplatesNames();
        // With no stored templates, the list shows the tt_template string, and tapping it saves
        // the current settings under that label through saveTemplate.
        if (allTemplatesNames.length == 0) {
            String txt = ChartingUtil.getStringResourceByName("tt_template");
            allTemplatesNames = new String[]{txt};
        }

        AlertDialog.Builder alertDialogBuilderObj = new AlertDialog.Builder(context);
        // Declared final so the save-as-new listener can inflate the name-entry layout with it
        // later.
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View templateSaveDialogView = layoutInflater.inflate(context.getResources().getIdentifier(
                "save_template_dialog", "layout", context.getPackageName()), null);

        ListView listView = (ListView) templateSaveDialogView.findViewById(context.getResources().getIdentifier(
                "list_view", "id", context.getPackageName()));
        // A fresh adapter is built on each show, so the list reflects TemplateUtil at the time the
        // dialog opens.
        TemplatesAdapter arrayAdapter = new TemplatesAdapter(context, 0, allTemplatesNames);
        listView.setAdapter(arrayAdapter);

        TextView save_as_new = (TextView) templateSaveDialogView.findViewById(context.getResources().getIdentifier(
                "save_as_new", "id", context.getPackageName()));
        save_as_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertdialogbuilderObj = new AlertDialog.Builder(context);
                int id = context.getResources().getIdentifier("save_as_new_template_dialog", "layout",
                        context.getPackageName());
                final View editNameTemplateDialogView = layoutInflater.inflate(id, null);

                final EditText templatesNameEditText = (EditText) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                        "tt_template_name", "id", context.getPackageName()));

                TextView save = (TextView) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                        "save", "id", context.getPackageName()));
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only proceeds when the layout supplied the name field.
                        if (templatesNameEditText != null) {
                            String name = templatesNameEditText.getText().toString();
                            // checkNewName rejects the empty string and any name that matches an
                            // existing template with its default prefix removed.
                            if (templateUtil.checkNewName(name)) {
                                // saveNewTemplate stores the current chart command under the typed
                                // name and makes it the current template; closeAll then closes
                                // every dialog.
                                templateUtil.saveNewTemplate(name);
                                TemplateSaveDialog.this.closeAll();
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(ChartingUtil.getStringResourceByName("wrong_name"));
                                alertDialog.setNegativeButton(ChartingUtil.getStringResourceByName("close"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismisses the error dialog and the name dialog
                                                // together, which returns the user to the template
                                                // list rather than the name entry.
                                                chartingLayout.wrongNameDialog.dismiss();
                                                chartingLayout.templateSaveAsDialog.dismiss();
                                            }
                                        });
                                chartingLayout.wrongNameDialog = alertDialog.create();
                                chartingLayout.wrongNameDialog.show();
                            }
                        }
                    }
                });

                TextView close = (TextView) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                        "close", "id", context.getPackageName()));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Closes only the name dialog, so the template list stays open.
                        chartingLayout.templateSaveAsDialog.dismiss();
                    }
                });

                alertdialogbuilderObj.setView(editNameTemplateDialogView);
                chartingLayout.templateSaveAsDialog = alertdialogbuilderObj.create();
                chartingLayout.templateSaveAsDialog.show();
            }
        });

        TextView close = (TextView) templateSaveDialogView.findViewById(context.getResources().getIdentifier(
                "close", "id", context.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing without choosing clears the last chosen label before everything is shut.
                templateNameToUse = "";
                TemplateSaveDialog.this.closeAll();
            }
        });

        alertDialogBuilderObj.setView(templateSaveDialogView);
        chartingLayout.templateSaveDialog = alertDialogBuilderObj.create();
        chartingLayout.templateSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chartingLayout.templateSaveDialog.show();
    }

    /**
     * Closes whatever dialogs are open and hides the holder's tools. The save-as and wrong-name
     * dialogs exist only after they have been opened, hence the null checks; templateSaveDialog is
     * always assigned by build before any listener can call this.
     */
    private void closeAll() {
        if (chartingLayout.templateSaveAsDialog != null) {
            chartingLayout.templateSaveAsDialog.dismiss();
        }
        // cancel also fires any cancel listener set on the dialog before dismissing it.
        chartingLayout.templateSaveDialog.cancel();
        if (chartingLayout.wrongNameDialog != null) {
            chartingLayout.wrongNameDialog.dismiss();
        }
        toolsHolder.setCommonToolsInvisible();
        toolsHolder.setDateRangeToolsInvisible();
        toolsHolder.setMovingToolsInvisible();
        toolsHolder.setSettingsButtonInvisible();
    }

    class TemplatesAdapter extends ArrayAdapter<String> {

        public TemplatesAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        /**
         * Row views are reused when given, but the click listener is set again on each call so it
         * reads the item at the row's current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemLayout = convertView;
            if (itemLayout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                int id = context.getResources().getIdentifier("load_save_templates_item", "layout", context.getPackageName());
                itemLayout = (LinearLayout) layoutInflater.inflate(id, null);
            }

            TextView templateName = (TextView) itemLayout.findViewById(context.getResources().getIdentifier(
                    "templateName", "id", context.getPackageName()));
            templateName.setText(getItem(position));
            templateName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    templateNameToUse = getItem(position);
                    // The template is saved first. Then the dialogs close, and only after that is
                    // the tools handler asked to apply the template and refresh.
                    templateUtil.saveTemplate(templateNameToUse);
                    TemplateSaveDialog.this.closeAll();
                    chartingToolsHandler.setToolsAsTemplateIs();
                    chartingToolsHandler.refresh();
                }
            });
            return itemLayout;
        }
    }
}
