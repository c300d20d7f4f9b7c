/*
 * Edits one portfolio in a dialog: it can rename the portfolio, delete it after a confirmation,
 * and mark its positions for cancellation. The portfolio arrives as a parcelable argument from
 * newInstance and is read in onCreate. onCreateView then builds the name header, the rename
 * controls and the position list, which EditSinglePortfolioAdapter fills from the portfolio's
 * positions. Renames and deletes start background tasks at once and put the holder activity into
 * its waiting state. Marked positions, by contrast, collect in positionsToCancel and are sent only
 * from onDismiss, one storno task per position.
 */
package com.sollaro.android.portfolio.editportfolios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioDeleteAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioRenameAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPositionStornoAsyncTask;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Vector;

public class EditSinglePortfolioDialogFragment extends DialogFragment {

    /**
     * Kept so that the delete confirmation listener can dismiss this dialog, since inside that
     * anonymous listener "this" means the listener.
     */
    private EditSinglePortfolioDialogFragment thisInstance;
    private Portfolio mCurrentPortfolio;
    private PortfolioFragment.IPortfolioFragmentHolder mHolder;
    private View mainFragmentLayout;
    private TextView portfolioName;
    private ListView editPortfolioListView;

    private EditSinglePortfolioAdapter editSinglePortfolioAdapter;
    private EditText portfolioNameEdit;
    private String currentPortfolioName;
    private boolean nameChangeMode=false;
    /**
     * Package-visible so the adapter can read it while binding rows. Undo removes one equal entry,
     * and the delete button is hidden once it is pressed.
     */
    Vector<PortfolioPosition> positionsToCancel=new Vector<PortfolioPosition>();
    /**
     * The portfolio is stored under the key "portfolio", the same key onCreate reads it back from.
     */
    public static EditSinglePortfolioDialogFragment newInstance(Portfolio portfolio) {
        EditSinglePortfolioDialogFragment f = new EditSinglePortfolioDialogFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("portfolio", portfolio);
        f.setArguments(args);

        return f;
    }
    /**
     * Filled from the portfolio in onCreateView and handed to the adapter in the same order.
     */
    ArrayList<PortfolioPosition> portfolioPositions;
    ArrayList<Symbol> symbols=new ArrayList<Symbol>();


    /**
     * Casts the host activity to the holder interface and rethrows a failed cast with the
     * activity's class name in the message.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mHolder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + "  must implement IPortfolioFragmentHolder");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisInstance=this;
        // Tablets get a partial-screen dialog style and other devices a full-screen theme without
        // a title bar. setStyle has to run here, before the dialog is created.
        int style=TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar;

        setStyle(STYLE_NORMAL, style);

        // A failure to read the argument is passed to TTHandledException.action instead of being
        // thrown.
        try {
           mCurrentPortfolio = (Portfolio) getArguments().getParcelable("portfolio");

        } catch (Exception e) {
            TTHandledException.action( getClass().getName() + " onCreate", e);
        }

    }


    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.edit_single_porfolio_fragment, container, false);
        final ImageView backButton = (ImageView) mainFragmentLayout.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        portfolioName = (TextView) mainFragmentLayout.findViewById(R.id.portfolioItemName);
        // Holds the name shown in the header. Confirm updates it, and it is reused in the delete
        // button label and the delete confirmation message.
        currentPortfolioName=mCurrentPortfolio.name;
        portfolioName.setText(currentPortfolioName);

        portfolioNameEdit=(EditText) mainFragmentLayout.findViewById(R.id.portfolioNameEdit);

        final View portfolioNameHeader = mainFragmentLayout.findViewById(R.id.portfolioNameHeader);
        final View editPortfolioNameHeader = mainFragmentLayout.findViewById(R.id.editPortfolioNameHeader);

        final TextView deletePortfolioButton = (TextView) mainFragmentLayout.findViewById(R.id.deletePortfolio);


        ImageView editButton = (ImageView) mainFragmentLayout.findViewById(R.id.editButton);
        // Swaps the name header for the edit header and clears the field, showing the current name
        // as a hint. forceLayout and invalidate ask for a fresh layout and redraw of the now
        // visible header, and then the soft keyboard is shown for the field.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                portfolioNameHeader.setVisibility(View.INVISIBLE);
                editPortfolioNameHeader.setVisibility(View.VISIBLE);
                editPortfolioNameHeader.forceLayout();
                editPortfolioNameHeader.invalidate();

                portfolioNameEdit.setText("");
                portfolioNameEdit.setHint(currentPortfolioName);

                portfolioNameEdit.requestFocus();
                nameChangeMode=true;
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(portfolioNameEdit, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        ImageView confirmButton = (ImageView) mainFragmentLayout.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 // Blank input keeps the old name: "   " trims to "",
                                                 // so it falls back to the portfolio's name, while "
                                                 // Growth " becomes "Growth". The rename task is
                                                 // started in either case.
                                                 currentPortfolioName =portfolioNameEdit.getText().toString().trim();

                                                 if (currentPortfolioName.trim().isEmpty()) currentPortfolioName=mCurrentPortfolio.name;

                                                 InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                 inputMethodManager.hideSoftInputFromWindow(portfolioNameEdit.getWindowToken(), 0);

                                                 // The model is renamed locally before the background
                                                 // task runs, so the header, the delete label and the
                                                 // portfolio object match at once.
                                                 mCurrentPortfolio.name=currentPortfolioName;

                                                 deletePortfolioButton.setText(getString(R.string.delete_portfolio) +": " + currentPortfolioName);
                                                 portfolioName.setText(currentPortfolioName);

                                                 nameChangeMode=true;


                                                 portfolioNameHeader.setVisibility(View.VISIBLE);
                                                 editPortfolioNameHeader.setVisibility(View.INVISIBLE);
                                                 BackgroundPortfolioRenameAsyncTask task = new BackgroundPortfolioRenameAsyncTask(mCurrentPortfolio,currentPortfolioName,mHolder,getActivity().getApplicationContext());
                                                 task.executeParallel();
                                                 mHolder.setWaiting();


                                             }
                                         }
        );

        editPortfolioListView =(ListView) mainFragmentLayout.findViewById(R.id.editePortfoloListView);

        // The adapter receives this fragment so its rows can read and change positionsToCancel.
        editSinglePortfolioAdapter = new EditSinglePortfolioAdapter(this, R.layout.edit_single_porfolio_fragment);


        portfolioPositions = mCurrentPortfolio.getPositions();
        editSinglePortfolioAdapter.addAll(portfolioPositions);
        editPortfolioListView.setAdapter(editSinglePortfolioAdapter);
        editSinglePortfolioAdapter.notifyDataSetChanged();

        deletePortfolioButton.setText( getString(R.string.delete_portfolio) +": " + currentPortfolioName);
        deletePortfolioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On Yes, a delete task is started with the argument 1, the holder is set waiting,
                // and the dialog is dismissed. That dismissal also runs onDismiss, which cancels
                // any marked positions. No just closes the alert.
                String message = getString(R.string.delete_portfolio_confirmation) + " " + currentPortfolioName + "?";
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                BackgroundPortfolioDeleteAsyncTask task = new BackgroundPortfolioDeleteAsyncTask(mCurrentPortfolio, 1, mHolder, getActivity().getApplicationContext());
                                task.executeParallel();
                                mHolder.setWaiting();
                                thisInstance.dismiss();
                            }
                        }).setNegativeButton(android.R.string.no,
                        null).show();
            }
        });

        return mainFragmentLayout;

    }

    public Portfolio getCurrentPortfolio() {
        return mCurrentPortfolio;
    }

    public void addToPositionsToCancel(PortfolioPosition portfolioPosition) {
        positionsToCancel.add(portfolioPosition);
    }

    public void removeFromPositionsToCancel(PortfolioPosition portfolioPosition) {
        positionsToCancel.remove(portfolioPosition);
    }

    /**
     * Returns at once for null or empty input. Otherwise it starts one storno task per position,
     * all in parallel and without waiting for them, so getActivity must still be non-null here.
     */
    public void cancelPositions(Vector<PortfolioPosition> positionsToCancel) {
        if ((positionsToCancel==null) ||(positionsToCancel.isEmpty())) return;
        for (PortfolioPosition portfolioPosition:positionsToCancel){
            BackgroundPositionStornoAsyncTask task=new BackgroundPositionStornoAsyncTask(getActivity().getApplicationContext(),portfolioPosition,mHolder);
            task.executeParallel();
        }
    }

    /**
     * Saves a name that was typed but never confirmed. If edit was never pressed, the field is
     * empty, falls back to the current name and starts no task. After a confirm, the field equals
     * the already updated name, so no second rename starts. Typing "New" without confirming starts
     * one rename here.
     */
    @Override
    public void onStop() {
        super.onStop();
        currentPortfolioName =portfolioNameEdit.getText().toString().trim();

        if (currentPortfolioName.trim().isEmpty()) currentPortfolioName=mCurrentPortfolio.name;

        if (!currentPortfolioName.equals(mCurrentPortfolio.name)){
            mCurrentPortfolio.name=currentPortfolioName;

            BackgroundPortfolioRenameAsyncTask task = new BackgroundPortfolioRenameAsyncTask(mCurrentPortfolio,currentPortfolioName,mHolder,getActivity().getApplicationContext());
            task.executeParallel();
        }
    }

    /**
     * Marked positions are sent before the superclass handles the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        cancelPositions(positionsToCancel);
        super.onDismiss(dialog);
    }
}
