/*
 * Turns parallel arrays of item ids, names, icons and effect text into list rows. Only the names
 * go to ArrayAdapter, so the row count follows the name array. The constructors only store the
 * arrays, a type string and an optional pressed index. Each getView call inflates a fresh row from
 * the item-list layout and returns it as inflated.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] itemNameArr;
	private final Integer[] itemIconArr;
	private final String[] effectArr;
	private final Integer[] dataId;
	private final String type;
	
	/**
	 * Stays -1 when the shorter constructor is used; the longer one takes it from the caller.
	 */
	private int pressed = -1;
	
	public ItemListAdapter(Activity context, Integer[] dataid, String[] itemname, Integer[] imgid, String[] effect, String type) {
		super(context, R.layout.layout_itemlist, itemname);
		this.context = context;
		this.dataId = dataid;
		this.itemNameArr = itemname;
		this.itemIconArr = imgid;
		this.effectArr = effect;
		
		this.type = type;
	}
	
	public ItemListAdapter(Activity context, Integer[] dataid, String[] itemname, Integer[] imgid, String[] effect, String type, int pressed) {
		super(context, R.layout.layout_itemlist, itemname);
		this.context = context;
		this.dataId = dataid;
		this.itemNameArr = itemname;
		this.itemIconArr = imgid;
		this.effectArr = effect;
		
		this.type = type;
		this.pressed = pressed;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// The root is null, so attachToRoot has no effect, and the recycled view argument is not
		// reused.
		View rowView = inflater.inflate(R.layout.layout_itemlist, null,true);
		
		
		return rowView;
	}
}
