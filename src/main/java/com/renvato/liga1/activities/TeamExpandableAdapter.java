/*
 * Backs an expandable list whose group headers are title strings and whose children are looked up
 * by title in a shared map. Group 0's children are drawn as achievements and group 1's as teams,
 * with the choice made in getChildType and used by getChildView. filterTeams narrows the team
 * group by rewriting, in place, the list the map holds for group 1, then refreshes the view. The
 * constructor copies that list into allItems so that an empty filter can restore every team.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.model.Achievement;
import com.renvato.liga1.model.Team;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamExpandableAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Child view types returned by getChildType, selected by group position rather than by the
	 * object's class.
	 */
	private static int TYPE_NONE = -1;
	private static int TYPE_ACHIEVEMENT = 0;
	private static int TYPE_TEAM = 1;

	private List<String> groups;
	private HashMap<String, List<Object>> childrenByGroup;
	private BaseActivity activity;
	private List<Object> shownItems, allItems;
	private LayoutInflater inflater;

	public TeamExpandableAdapter(Activity activity, List<String> groups,
			HashMap<String, List<Object>> children) {
		
		this.activity = (BaseActivity) activity;
		this.groups = groups;
		this.childrenByGroup = children;
		
		if (childrenByGroup != null && groups != null) {
			// The team list is the one stored under the second title, so groups needs at least two
			// entries. shownItems is that same list object, so filtering changes the caller's map
			// contents.
			shownItems = childrenByGroup.get(groups.get(1));
			if (shownItems != null) {
				// shallow copy of the unfiltered team list
				allItems = new ArrayList<Object>();
				allItems.addAll(shownItems);
			}
		}
		if (activity != null) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	/**
	 * Matches by case-insensitive substring, so "din" keeps a team named "Dinamo"; empty text
	 * restores allItems. It does nothing when the constructor found no team list, and a null text
	 * throws at toLowerCase.
	 */
	public void filterTeams(String newText) {
		if (shownItems != null && allItems != null) {
			newText = newText.toLowerCase();
			shownItems.clear();
	        if (newText.isEmpty()) {
	            shownItems.addAll(allItems);
	        } else {
	            // Every item in the team group must be a Team, or the loop throws
	            // ClassCastException.
	            for (Team team : (List<Team>) (List<?>) allItems) {
	                if (team.getName().toLowerCase().contains(newText)) {
	                	shownItems.add(team);
	                }
	            }
	        }
	        // Keeps the map entry for the team group pointing at shownItems, the list just
	        // rebuilt.
	        childrenByGroup.put(groups.get(1), shownItems);
	        notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws if the group has no stored list or the index is out of range, so callers stay
		// within getChildrenCount.
		return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
	    // Only groups 0 and 1 with at least one child get a real type; any other group gets
	    // TYPE_NONE.
	    if (groupPosition == 0) {
	    	if (getChildrenCount(0) > 0) {
	    		return TYPE_ACHIEVEMENT;
	    	}
	    }
	    else if (groupPosition == 1) {
	    	if (getChildrenCount(1) > 0) {
	    		return TYPE_TEAM;
	    	}
	    }
	   
	    // not showing any thing since the group has no child yet
	    return TYPE_NONE;
	}
	
	@Override
	public int getChildTypeCount() {
	    // achievement, team and empty child types
	    return 3;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// getChild runs before any type check, so the group's list must exist for this row.
		final Object childObject = getChild(groupPosition, childPosition);
		if (inflater == null) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    
	    int childType = getChildType(groupPosition, childPosition);
		ViewHolder holder;

		// Recycled rows carry their ViewHolder as the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lblListItem);
			holder.iconView = (NetworkImageView) convertView.findViewById(R.id.listChildIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// The instanceof checks guard against a mismatched item: such a row is left without
			// new text or icon.
			if (childType == TYPE_ACHIEVEMENT) {
				if (childObject instanceof Achievement) {
					Achievement a = (Achievement) childObject;
					holder.nameView.setText(a.getName());
					holder.iconView.setImageResource(R.drawable.ic_action_achievement);
				}
			}
			else if (childType == TYPE_TEAM) {
				if (childObject instanceof Team) {
					Team t = (Team) childObject;
					holder.nameView.setText(t.getName());
					holder.iconView.setImageUrl(t.getLogoUrl(), activity.getImageLoader());
				}
			}
			else {
				// Only the icon is cleared here; the text is not touched.
				holder.iconView.setImageDrawable(null);
			}
			
		} catch (Exception e) {
			// a row that fails to bind is left as it is
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Returns 0 when groups or the map is null or no list is stored under the title; otherwise
		// it returns the list size, which is the filtered count after filterTeams.
		int step = groups == null ? 0 : 1;
		String item = step == 0 ? null : groups.get(groupPosition);
		return (step == 0) ? 0 : ((childrenByGroup == null) ? 0 
				: ((childrenByGroup.get(item) == null) ? 0 : (childrenByGroup.get(item).size())));
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater groupInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = groupInflater.inflate(R.layout.list_group, null);
		}
		
		ImageView listIndicator = (ImageView) convertView.findViewById(R.id.listIndicator);
		ImageView listIcon = (ImageView) convertView.findViewById(R.id.listIcon);
		
		// The icon comes from the main activity's drawerIcons, keyed by the same header title.
		listIcon.setImageResource(Liga1MainActivity.drawerIcons.get(headerTitle));
		// INVISIBLE rather than GONE keeps the indicator's space, so empty and non-empty headers
		// line up.
		if (getChildrenCount(groupPosition) == 0) {
			listIndicator.setVisibility(View.INVISIBLE);
		}
		else {
			listIndicator.setVisibility(View.VISIBLE);
			listIndicator.setImageResource(isExpanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		NetworkImageView iconView;
		TextView nameView;
	}
}
