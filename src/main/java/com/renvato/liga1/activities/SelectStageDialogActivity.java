/*
 * Shows every stage as a button in a grid, and tapping one returns RESULT_OK with "current_stage"
 * set to the 1-based stage number, then closes. The "current_stage" and "selected_stage" extras,
 * both 1-based, mark which cells are highlighted. Because cells are recycled, each bind first
 * restores the cell's own background and only then applies a highlight.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Stage;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;

public class SelectStageDialogActivity extends Activity {

	/**
	 * Both values are 1-based, matching position + 1, and stay 0 when the intent has no extras.
	 */
	private int currentStage;
	private int selectedStage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_stage_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentStage = extras.getInt("current_stage");
			selectedStage = extras.getInt("selected_stage");
		}
		// Get elements from layout
		GridView grid = (GridView) findViewById(R.id.selectStageGridLayout);
		StageAdapter adapter = new StageAdapter(this, DataManager.getInstance().getStages());
		
		if (grid != null) grid.setAdapter(adapter);
	}

	class StageAdapter extends BaseAdapter {

		private Context context;
		private final ArrayList<Stage> stages;

		public StageAdapter(Context context, ArrayList<Stage> stages) {
			this.context = context;
			this.stages = stages;
		}

		@Override
		public int getCount() {
			return stages.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView;

			if (convertView == null) {

				// get layout from select_stage_grid_button.xml
				gridView = inflater
						.inflate(R.layout.select_stage_grid_button, null);
				// the cell's own background, put back when the cell is reused
				gridView.setTag(gridView.getBackground());
			} else {
				gridView = convertView;
			}

			if (stages != null) {
				final Stage stage = stages.get(position);
				Button button = (Button) gridView.findViewById(R.id.gridButton);
				// Puts back the background saved in the tag, so a reused cell loses any highlight
				// from its earlier stage.
				button.setBackgroundDrawable((Drawable) gridView.getTag());
				// Names longer than three characters get the smaller long-text size; null or short
				// names get the normal size.
				if (stage.getName() != null && stage.getName().length() > 3){
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_stage_grid_long_text_size));
				} else {
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_stage_grid_text_size));
				}
				button.setText(stage.getName());
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent result = new Intent();
						// Converts the 0-based grid position to a 1-based stage number, so the
						// first cell returns 1.
						result.putExtra("current_stage", position + 1);
						setResult(Activity.RESULT_OK, result);
						finish();
					}
				});

				if (currentStage == position + 1){
					//currently played
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_current_button_selector));
				}

				// Applied after the current-stage highlight, so when both numbers match the same
				// stage, the selected drawable wins.
				if (selectedStage == position + 1){
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_button_state_pressed));
				}

			}

			return gridView;
		}

	}

}
