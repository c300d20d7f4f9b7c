/*
 * Builds and immediately shows a dialog that lists the saved template names from TemplateUtil,
 * with a delete button and a rename button on each row. Every change goes through TemplateUtil
 * first. The names are then read back from it and bound to a new adapter, so the list always
 * mirrors TemplateUtil's own list. The manage, rename and wrong-name dialogs are stored in fields
 * on the InteractiveChartingLayout, and the click listeners read those fields at click time to
 * dismiss them. Layouts and views are looked up by resource name through getIdentifier rather than
 * generated R constants.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interactivelandscapechart.ChartingToolsHandler;
import com.sollaro.android.charting.interactivelandscapechart.IToolsHolder;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;

/**
 * Dialog for management charting templates.
 */
public class TemplateManageDialog {

    /**
     * Owner of the dialog fields that the listeners below assign and later dismiss.
     */
    private final InteractiveChartingLayout chartingLayout;

    private final Context context;
    private final TemplateUtil templateUtil;
    /**
     * Set by getView when it inflates a new row, and later reused by the rename click to inflate
     * the name-entry layout.
     */
    private LayoutInflater layoutInflater;
    private ListView templatesListView;
    /**
     * Names currently shown; replaced with a fresh array from TemplateUtil after each delete or
     * rename.
     */
    private String[] allTemplatesNames;
    private TemplatesAdapter templatesAdapter;

    public TemplateManageDialog(Context context, InteractiveChartingLayout chartingLayout,
                                IToolsHolder toolsHolder, ChartingToolsHandler chartingToolsHandler) {
        this.chartingLayout = chartingLayout;
        this.context = context;
        // TemplateUtil's init must already have run, because getAllTemplatesNames reads its
        // in-memory name list.
        templateUtil = TemplateUtil.getInstance();
        build();
    }

    private void build() {
        allTemplatesNames = templateUtil.getAllTemplatesNames();
        // With no stored templates, the list shows the single tt_template string instead of being
        // empty.
        if (allTemplatesNames.length == 0) {
            String txt = ChartingUtil.getStringResourceByName("tt_template");
            allTemplatesNames = new String[]{txt};
        }

        AlertDialog.Builder alertDialogBuilderObj = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View loadTemplatesView = inflater.inflate(context.getResources().getIdentifier(
                "manage_templates_dialog", "layout", context.getPackageName()), null);

        templatesListView = (ListView) loadTemplatesView.findViewById(context.getResources().getIdentifier(
                "list_view", "id", context.getPackageName()));

        // The row resource is 0 because getView inflates its own row layout and never uses
        // ArrayAdapter's default view.
        templatesAdapter = new TemplatesAdapter(context, 0, allTemplatesNames);
        templatesListView.setAdapter(templatesAdapter);

        TextView close = (TextView) loadTemplatesView.findViewById(context.getResources().getIdentifier(
                "close", "id", context.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                chartingLayout.templatesManageDialog.dismiss();
            }
        });

        alertDialogBuilderObj.setView(loadTemplatesView);
        chartingLayout.templatesManageDialog = alertDialogBuilderObj.create();
        // The title feature must be requested before show, or the window keeps its title area.
        chartingLayout.templatesManageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chartingLayout.templatesManageDialog.show();
    }

    /**
     * Row adapter whose rows need the outer dialog's context, inflater field, list view and
     * adapter field, so it is an inner class.
     */
    class TemplatesAdapter extends ArrayAdapter<String> {

        public TemplatesAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        /**
         * Recycled rows are reused, but both click listeners are attached again on every call, so
         * a reused row acts on its new position rather than the old one.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemLayout = convertView;
            if (itemLayout == null) {
                layoutInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                int id = context.getResources().getIdentifier("manage_templates_item", "layout",
                        context.getPackageName());
                itemLayout = (LinearLayout) layoutInflater.inflate(id, null);
            }

            // The rename handler uses the label captured here; the delete handler reads
            // getItem(position) at click time.
            final String templateName = getItem(position);
            TextView templates_name = (TextView) itemLayout.findViewById(context.getResources().getIdentifier(
                    "templateName", "id", context.getPackageName()));
            templates_name.setText(templateName);

            ImageView templateDelete = (ImageView) itemLayout.findViewById(context.getResources().getIdentifier(
                    "templateDelete", "id", context.getPackageName()));
            templateDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = getItem(position);
                    // The shown label may carry the default prefix; deleteTemplate strips it and
                    // ends by rebuilding TemplateUtil's lists, reseeding a built-in template when
                    // none remain.
                    templateUtil.deleteTemplate(name);
                    allTemplatesNames = templateUtil.getAllTemplatesNames();
                    // A new adapter is built because the whole array is replaced, not edited in
                    // place.
                    templatesAdapter = new TemplatesAdapter(context, 0, allTemplatesNames);
                    templatesListView.setAdapter(templatesAdapter);
                    templatesListView.invalidate();
                }
            });

            ImageView templateEditName = (ImageView) itemLayout.findViewById(context.getResources().getIdentifier(
                    "templateEditName", "id", context.getPackageName()));
            templateEditName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertdialogbuilderObj = new AlertDialog.Builder(context);
                    int id = context.getResources().getIdentifier("save_as_new_template_dialog", "layout",
                            context.getPackageName());
                    // Relies on the layoutInflater field having been set by an earlier getView
                    // call that inflated a row.
                    final View editNameTemplateDialogView = layoutInflater.inflate(id, null);

                    TextView tt_title = (TextView) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                            "title", "id", context.getPackageName()));
                    // Reuses the save-as-new layout and only changes its title text.
                    tt_title.setText(ChartingUtil.getStringResourceByName("new_template_name"));

                    final EditText tt_template_name = (EditText) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                            "tt_template_name", "id", context.getPackageName()));

                    TextView save = (TextView) editNameTemplateDialogView.findViewById(context.getResources().getIdentifier(
                            "save", "id", context.getPackageName()));
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tt_template_name != null) {
                                String newName = tt_template_name.getText().toString();
                                // checkNewName rejects the empty string and any name equal to an
                                // existing one once its default prefix is removed.
                                if (templateUtil.checkNewName(newName)) {
                                    // renameTemplate strips the default prefix from the old label
                                    // and, when the old name was the default, moves the default
                                    // mark to the new name.
                                    templateUtil.renameTemplate(templateName, newName);
                                    allTemplatesNames = templateUtil.getAllTemplatesNames();
                                    templatesAdapter = new TemplatesAdapter(context, 0, allTemplatesNames);
                                    templatesListView.setAdapter(templatesAdapter);
                                    templatesListView.invalidate();
                                    // The name dialog closes only on success; a rejected name
                                    // leaves it open beneath the error dialog so the user can
                                    // retry.
                                    chartingLayout.editTemplateNameDialog.dismiss();
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setTitle(ChartingUtil.getStringResourceByName("wrong_name"));
                                    alertDialog.setNegativeButton(ChartingUtil.getStringResourceByName("close"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    chartingLayout.wrongNameDialog.dismiss();
                                                }
                                            });
                                    chartingLayout.wrongNameDialog = alertDialog.create();
                                    chartingLayout.wrongNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                            // Closing discards the typed name without any change to the templates.
                            chartingLayout.editTemplateNameDialog.dismiss();
                        }
                    });

                    alertdialogbuilderObj.setView(editNameTemplateDialogView);
                    chartingLayout.editTemplateNameDialog = alertdialogbuilderObj.create();
                    chartingLayout.editTemplateNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    chartingLayout.editTemplateNameDialog.show();
                }
            });

            return itemLayout;
        }
    }
}
