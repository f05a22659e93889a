package com.lanrevan.gdrivelite.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevan.gdrivelite.R;

/**
 * Implements an adapter to show list of options available in the main activity.
 * 
 *
 */
public class MainOptionsAdapter extends ArrayAdapter<String>{
	private final Activity context;
	private final String[] names;
	
	/**
	 * Implements an adapter class to bind application task list to view list element.
	 * 
	 * @param context
	 * @param names
	 */
	public MainOptionsAdapter(Activity context, String[] names) {
		super(context, R.layout.main_activity_row_layout, names);
		this.context = context;
		this.names = names;
	}
	
	/**
	 * Gets the row view for an option, with its label and icon.
	 * 
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled: a row is inflated only when none is passed in, and its view holder
		// travels in the row's tag.
		View rowView = view;
		if(rowView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			rowView  = inflater.inflate(R.layout.main_activity_row_layout, null);
			MainOptionsViewHolder viewHolder = new MainOptionsViewHolder();
			viewHolder.setText((TextView)rowView.findViewById(R.id.label));
			viewHolder.setImage((ImageView)rowView.findViewById(R.id.icon));
			rowView.setTag(viewHolder);
		}
		
		MainOptionsViewHolder holder = (MainOptionsViewHolder)rowView.getTag();
		String label = this.names[position];
		holder.getText().setText(label);
		// Icons are picked by case-sensitive label prefix, so labels must begin with exactly these
		// strings. A label matching none keeps whatever icon the recycled row showed before.
		if(label.startsWith("GDrive files")){
			holder.getImage().setImageResource(R.mipmap.drive_icon);
		}
		else if(label.startsWith("Settings")){
			holder.getImage().setImageResource(R.mipmap.settings_icon);
		}
		else if(label.startsWith("Take a photo")){
			holder.getImage().setImageResource(R.mipmap.photo_icon);
		}
		else if(label.startsWith("Upload Files")){
			holder.getImage().setImageResource(R.mipmap.upload_icon);
		}
		else if(label.startsWith("Privacy Policy")){
			holder.getImage().setImageResource(R.mipmap.privacy);
		}
		else if(label.startsWith("Remove Ads")){
			holder.getImage().setImageResource(R.mipmap.remove_add);
		}
		else if(label.startsWith("Share App")){
			holder.getImage().setImageResource(R.mipmap.share_icon);
		}
		else if(label.startsWith("Rate Us")){
			holder.getImage().setImageResource(R.mipmap.rate_icon);
		}

		return rowView;
	}
}
