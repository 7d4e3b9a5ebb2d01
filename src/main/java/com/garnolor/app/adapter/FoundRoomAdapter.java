/*
 * Renders each FoundRoom as a row holding a nested MyListView of its rooms, and reports taps on a
 * nested room to the owner through CallBack with both the outer row position and the inner room
 * position. The nested list gets a fresh TempRoomAdapter on every update, built from the item's
 * name and rooms.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.FoundRoom;
import com.garnolor.app.view.MyListView;

/**
 * 精选房间Adapter
 */
public class FoundRoomAdapter extends SingleTypeAdapter<FoundRoom>
{

	private Context context;

	private CallBack callBack;
	
	public FoundRoomAdapter(Context context, int layoutResourceId, CallBack callBack)
	{
		super(context, layoutResourceId);
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Receives the outer row index and the index of the tapped room inside that row's nested list.
	 */
	public interface CallBack
	{
		void itemClick(int position, int subPosition);
	}
	
	@Override
	protected int[] getChildViewIds()
	{
		return new int[] {
				R.id.room_list
		};
	}

	@Override
	protected void update(int position, FoundRoom item) 
	{
		MyListView myListView = (MyListView) updater.childViews[0];
		
		TempRoomAdapter tempRoomAdapter = new TempRoomAdapter(context, item.getName(), R.layout.list_item_found_room);
		myListView.setAdapter(tempRoomAdapter);
		tempRoomAdapter.setItems(item.getRooms());
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int subPosition, long id)
			{
				callBack.itemClick(position, subPosition);
			}
		});
	}

}
