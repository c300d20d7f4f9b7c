/*
 * Shows a metals matrix inside the market screen and keeps it current. onCreateView builds the
 * MetalsMatrixView, and resumeFragment, decideOnId and onRefresh all reload through that view.
 * Live updates arrive through MyPushMessageHandler, which startPush installs once and which passes
 * each message's data Bundle to the view; the subscription keys come from MetalsMatrix. On devices
 * that are not 10-inch tablets, onActivityCreated saves the requested orientation and switches to
 * user-chosen rotation, and onDestroyView puts the saved value back, so the two calls work as a
 * pair.
 */
package com.sollaro.android.market;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.market.views.MetalsMatrixView;
import com.sollaro.android.model.MetalsMatrix;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

public class MetalMatrixFragment extends MarketFragment {
    private MetalsMatrixView metalsMatrixView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Holds the orientation requested before this fragment changed it; it keeps the UNSPECIFIED
     * default on 10-inch tablets, where it is never written or read.
     */
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!SollaRoStartActivity.is10inchTablet) {
            previousOrientation = getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built on every call, replacing the field; onDestroyView later detaches
        // whichever view the field holds.
        metalsMatrixView = new MetalsMatrixView(this, inflater);

        return metalsMatrixView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the view from its parent lets the same instance be attached again, since
        // Android rejects adding a view that already has a parent.
        if (metalsMatrixView != null && metalsMatrixView.getParent() != null) {
            ((ViewGroup) metalsMatrixView.getParent()).removeView(metalsMatrixView);
        }
        if (metalsMatrixView != null) metalsMatrixView.removeProgressDialog();
        // On phones and smaller tablets, the orientation requested before this screen is restored
        // when this screen goes away.
        if (!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(previousOrientation);
        }
        ((IMarketFragmentHolder) getActivity()).setAppMenuAndContainers(true, true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        Util.correctLocale(this);
        if (getActivity() != null && isVisible()) {
            // Only a change to portrait makes the holder flip away from this fragment; other
            // orientation changes leave it in place.
            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((IMarketFragmentHolder) getActivity()).flipMarketFragment(conf.orientation,
                        null, false);
            }
        }
    }

    @Override
    public void resumeFragment() {
        if (metalsMatrixView != null && isVisible()) metalsMatrixView.load();
    }

    @Override
    public void onResume() {
        try {
            if (refreshLayout != null) {
                // Stops a spinner left running by a swipe refresh that onRefresh stored, before
                // the base class resumes.
                refreshLayout.setRefreshing(false);
            }
            super.onResume();
        } catch (Exception exc) {
            // Failures in these resume steps are reported and swallowed, so screen tracking below
            // still runs.
            TTHandledException.action(getClass().getName() + " onResume", exc);
        }

        String className = getClass().getSimpleName();
        // Tracks the screen under the simple class name, with a trailing slash appended for the
        // path argument.
        MatomoAnalytics.trackScreen(getContext(), className + "/", className);
    }

    @Override
    public void setConnectionStatus(boolean connected) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void checkRealTimeDataIcon() {
        // The real-time data icon check is answered by the base class's logoutAndReload.
        logoutAndReload();
    }

    @Override
    public ArrayList<String> getSubscriptionList() {
        // Subscription keys come from a static call on MetalsMatrix, not from the state of this
        // fragment or its view.
        ArrayList<String> uniqueFIDVector = MetalsMatrix.getUniqueNumbersVector();
        return uniqueFIDVector;
    }

    class MyPushMessageHandler extends PushMessageHandler {
        public MyPushMessageHandler(MarketFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handler sees every message first; the rest of this method is skipped while
            // the fragment is not visible.
            super.handleMessage(msg);

            if (!isVisible()) {
                return;
            }

            // A what of -2 is dropped and -1 only schedules a redraw; any other value carries
            // field updates in its data Bundle.
            if (msg.what == -2) {
                return;
            }

            if (msg.what == -1) {
                metalsMatrixView.postInvalidate();
                return;
            }


            Bundle b = msg.getData();
            try {
                // A failed update is reported instead of thrown, so one bad message does not stop
                // later ones.
                metalsMatrixView.updateFIDs(b);
            } catch (Exception exc) {
                TTHandledException.action(getClass().getName() + " handleMessage", exc);
            }
        }
    }

    @Override
    protected void decideOnId(int id) {
        metalsMatrixView.load();
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void startPush() {
        // The handler is created on the first call only and reused afterwards, then the base class
        // starts the push.
        if (handler == null) {
            handler = new MyPushMessageHandler(this);
        }
        super.startPush();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout) {
        // The layout is stored so that onResume can turn its spinner off later.
        this.refreshLayout = refreshLayout;
        metalsMatrixView.load();
    }

    @Override
    public void goingOnLine() {

    }

    @Override
    public void goingOffLine() {

    }
}
