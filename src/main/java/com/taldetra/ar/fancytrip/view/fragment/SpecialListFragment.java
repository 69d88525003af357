/*
 * Shows a ListView backed by a SpecialListAdapter and reacts to one clickable view. The layout is
 * inflated in onCreateView, and the list is wired in onViewCreated once the view hierarchy exists.
 * The click handler reads the shared Controller.datasPool to choose which strategy
 * StrategyDetailActivity opens.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.adapter.SpecialListAdapter;

public class SpecialListFragment extends Fragment implements View.OnClickListener{
    private ListView special_list;
    private SpecialListAdapter specialListAdapter;
    public SpecialListFragment() {
    }
    public static SpecialListFragment newInstance(String param1, String param2) {
        SpecialListFragment fragment = new SpecialListFragment();
        Bundle args = new Bundle();
        args.putString("param2",param1 );
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.special_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        special_list = (ListView) view.findViewById(R.id.special_list);
        // The host activity is cast to AppCompatActivity, so this fragment can only sit in an
        // AppCompatActivity; any other host throws ClassCastException here.
        specialListAdapter = new SpecialListAdapter((AppCompatActivity) getActivity());
        special_list.setAdapter(specialListAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_layout:
                Toast.makeText(getActivity(), "点击事件", Toast.LENGTH_LONG).show();
                // The detail screen needs a StrategyID: the first strategy of the first topic in the pool.
                Intent intent = new Intent(getActivity(), StrategyDetailActivity.class);
                // The first list entry must exist, or get(0) throws. For manuals "12,34,56",
                // split(",")[0] gives "12", which is the value sent.
                intent.putExtra("StrategyID", Controller.datasPool.specialLst.get(0).manuals.split(",")[0]);
                startActivity(intent);
                break;
        }
    }

}
