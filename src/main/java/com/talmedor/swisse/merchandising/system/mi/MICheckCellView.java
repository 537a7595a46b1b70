/*
 * Shows one MI check as an expandable list group header, inflating the task-group layout into
 * itself and showing the check's dates as the title. The constructor must finish setupView before
 * parseData or the expand and collapse calls, because those use the views it finds. parseData
 * always resets the indicator to the collapsed image.
 */
package com.talmedor.swisse.merchandising.system.mi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;

/**
 * This class is used to define the group cell view for an MI Check
 * 
 */
public class MICheckCellView extends RelativeLayout
{
	private TextView mGroupTitleTextView;
	private MICheckData mProcessData;
    private ImageView mGroupIndicator;


	// Constructor with context
	public MICheckCellView(Context context)
	{
		super(context);

		setupView();
	}

	// Getters
	public TextView getGroupTitleTextView() { return mGroupTitleTextView; }
	public MICheckData getProcessingData() { return mProcessData; }
    public ImageView getGroupIndicator() { return mGroupIndicator; }

	// Setters
	public void setGroupTitle(String title) { mGroupTitleTextView.setText(title); }

    public void onExpand()
    {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse()
    {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

	/**
	 *
	 * Private Methods
	 * Configure Layout
	 *
	 */
	private void setupView()
	{
		// Inflate task group view
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated children to this RelativeLayout, which findViewById
		// below depends on.
		inflater.inflate(R.layout.view_task_group, this, true);

		// Find title text view
		mGroupTitleTextView = (TextView) findViewById(R.id.task_group_title);
        mGroupIndicator = (ImageView) findViewById(R.id.task_group_indicator);
	}

	// parse data
	public void parseData(MICheckData data)
	{
		mProcessData = data;

         String endDateText = "";
         // getEndDate() must not be null. An empty end date gives "T (From S)"; any other value,
         // including the "0000-00-00" default, gives "T (From S to E)".
         if(!data.getEndDate().equals(""))
         {
             endDateText = " to " + data.getEndDate();
         }

        mGroupTitleTextView.setText(data.getLastUpdateTime() + " (From " + data.getStartDate() + endDateText  + ")");

        // Call onExpand after parseData for a group that is already expanded.
        mGroupIndicator.setImageResource(R.drawable.group_hide);
	}
}
