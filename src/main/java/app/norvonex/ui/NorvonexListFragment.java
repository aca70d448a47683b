package app.norvonex.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvonex.adapter.NorvonexAdapter;
import app.norvonex.model.NorvonexItem;
import app.listeners.ItemClickListener;
import app.position.detail.DividerItemDecoration;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Lists norvonex rows. Tapping any row opens a new, empty transaction screen whatever its position.
 */
public class NorvonexListFragment extends BaseFragment {

    View rootView;

    //recycler view data objects
    @InjectView(R.id.rv_norvonex)
    RecyclerView recyclerView;
    NorvonexAdapter adapter;
    ArrayList<NorvonexItem> items;


    @Override
    protected void initViews() {

    }

    /**
     * Fills items with ten rows, replacing any from an earlier call. Account numbers are the
     * prefix plus the index, e.g. i = 3 gives "244233", and quantity is the index as text.
     */
    public void fillItems() {
        //create list of items
        items.clear();
        for (int i = 0; i < 10; i++) {
            NorvonexItem item = new NorvonexItem();
            item.setAccountNumber("24423" + i);
            item.setHolderName("ABC Holder");
            item.setQuantity(i + "");
            items.add(item);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated fills it and hands it to the adapter.
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_norvonex, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().hideBackButton();
        getToolbarController().hideRightButton();
        getToolbarController().setSubHeading(getString(R.string.norvonex));


        //set recycler view properties
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set divider drawable for recycler view, once per view
        Drawable divider = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider, false, false, 1);

        //add item decoration to screen
        recyclerView.addItemDecoration(dividerItemDecoration);

        //fill items
        fillItems();

        //set adapter
        adapter = new NorvonexAdapter(items);

        //set click listener
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position is not used, and the new screen gets no arguments.
                NorvonexTransactionFragment fragment = new NorvonexTransactionFragment();
                getBaseActivity().openTab(getString(R.string.norvonex), fragment);
            }
        });

        //attach to recycler view
        recyclerView.setAdapter(adapter);
    }
}
