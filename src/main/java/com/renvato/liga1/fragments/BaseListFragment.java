package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.connectivity.BEResponseCode;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A list of rows (two lines each) that shows its data, a loading state, an error or "no
 * information". What is set before the view exists shows once it does.
 */
public abstract class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final Set<BaseListFragment> fragments = Collections.newSetFromMap(new WeakHashMap<BaseListFragment, Boolean>());

	protected List<Object> items;
	private boolean loading;
	private BEResponseCode error;
	private View view;
	private ArrayAdapter<Object> adapter;

	public BaseListFragment() {
		fragments.add(this);
	}

	/** Shows the error on every fragment that waits for data. */
	public static void showErrorWhereLoading(BEResponseCode code) {
		for (BaseListFragment fragment : new ArrayList<BaseListFragment>(fragments)) {
			if (fragment.loading) {
				fragment.showError(code);
			}
		}
	}

	/** Takes a list of rows, or null for "no information". */
	@SuppressWarnings("unchecked")
	public void setData(Object data) {
		items = (List<Object>) data;
		loading = false;
		error = null;
		refreshView();
	}

	public List<Object> getItems() {
		return items;
	}

	public void showLoading() {
		loading = true;
		error = null;
		refreshView();
	}

	public void showError(BEResponseCode code) {
		loading = false;
		error = code;
		refreshView();
	}

	/** Lets a fragment that reads its own rows take them before they show. */
	protected void loadItems() {
	}

	public void refreshView() {
		if (view == null) {
			return;
		}
		loadItems();
		boolean empty = items == null || items.isEmpty();
		view.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setVisibility(!loading && (error != null || empty) ? View.VISIBLE : View.GONE);
		message.setText(error != null ? error.getMessageId() : R.string.no_information_available);
		view.findViewById(R.id.list).setVisibility(loading || error != null ? View.GONE : View.VISIBLE);
		adapter.clear();
		if (items != null) {
			adapter.addAll(items);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
		adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				String[] lines = describe(getItem(position));
				((TextView) row.findViewById(android.R.id.text1)).setText(lines[0]);
				((TextView) row.findViewById(android.R.id.text2)).setText(lines[1]);
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refreshView();
		return view;
	}

	/** The two lines of a row. */
	protected abstract String[] describe(Object item);

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
	}
}
