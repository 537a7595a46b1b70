/*
 * Shows the last item prices for the selected store's channel in an expandable list and keeps a
 * search keyword applied across reloads. onStart registers a local broadcast receiver and loads.
 * Each load runs the DataManager query off the main thread, creates the adapter on the first
 * result or swaps its data afterwards, and then reapplies mKeyword. onStop unregisters the
 * receiver, so broadcasts trigger reloads only while the fragment is started.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.TaskFragment;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import java.util.ArrayList;

/**
 * Last item prices of the selected store's channel, grouped by brand. Reloads whenever the server's
 * prices have been saved (INTENT_LAST_ITEM_PRICE).
 */
public class ItemPriceFragment extends TaskFragment {
    private Context mContext;
    private ExpandableListView mItemPriceListView;
    private ItemPriceListAdapter mItemPriceListAdapter;
    /**
     * Holds the last keyword passed to filterDataWithKeyword so that each reload can reapply it;
     * it starts as an empty string.
     */
    private String mKeyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_price, container, false);
        mContext = getActivity();
        mItemPriceListView = (ExpandableListView) view.findViewById(R.id.item_price_list);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(getString(R.string.INTENT_LAST_ITEM_PRICE));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        // Loading on every start also picks up prices saved while the fragment was stopped and had
        // no receiver registered.
        loadItemPrices();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart; mContext is the activity captured in
        // onCreateView.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    public void loadItemPrices() {
        new AsyncTask<Void, Void, ArrayList<ItemPriceListData>>() {
            @Override
            protected void onPreExecute() {
                // The tag "item_price_list_data" is the key that onPostExecute uses to hide this
                // same HUD.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "item_price_list_data");
            }

            @Override
            protected ArrayList<ItemPriceListData> doInBackground(Void... params) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store, the result is an empty list, so the adapter is still
                // created or updated rather than being skipped.
                if (store == null) {
                    return new ArrayList<>();
                }
                return DataManager.getInstance(mContext).getItemPriceListData(store.getChannelCode());
            }

            @Override
            protected void onPostExecute(ArrayList<ItemPriceListData> itemPrices) {
                AppManager.hideProgressHud("item_price_list_data");
                // The adapter is created on the first result, and later loads reuse it through
                // updateDataSet, so the list view stays bound to one adapter.
                if (mItemPriceListAdapter == null) {
                    mItemPriceListAdapter = new ItemPriceListAdapter(mContext, itemPrices);
                    mItemPriceListView.setAdapter(mItemPriceListAdapter);
                } else {
                    mItemPriceListAdapter.updateDataSet(itemPrices);
                }
                // Reapplied after every data change, so a keyword in force before the reload, for
                // example "vit", still narrows the refreshed list.
                filterDataWithKeyword(mKeyword);
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mKeyword = keyword;
        // Until the first load finishes there is no adapter, so the keyword is only stored; it
        // takes effect when onPostExecute calls this method again.
        if (mItemPriceListAdapter != null) {
            mItemPriceListAdapter.updateDisplayWithKeyword(keyword);
        }
    }

    @Override
    public void requestToFinishAllTasks() {
        // Prices are read-only: there is nothing to finish.
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any INTENT_LAST_ITEM_PRICE broadcast triggers a full reload; the intent's extras are
            // not read.
            loadItemPrices();
        }
    };
}
