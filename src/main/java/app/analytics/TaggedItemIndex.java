/*
 * Keeps every added TaggedItem in insertion order and groups items by tag. add stores an item once
 * per tag string, so a repeated tag stores it twice in that group. An item whose tags are null is
 * kept only in the full list.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Index of items based on a tag system
 *
 */
public class TaggedItemIndex {
	private ArrayList<TaggedItem> items;
	private HashMap<String, ArrayList<TaggedItem>> itemsByTag;
	
	public TaggedItemIndex ( ) {
		items = new ArrayList<TaggedItem>();
		itemsByTag = new HashMap<String, ArrayList<TaggedItem>>();
	}
	
	public void add(TaggedItem item) {
		items.add(item);
		
		if ( item.getTags() != null ) {
			for ( String tag : item.getTags() ) {
				if ( itemsByTag.containsKey(tag) ) 
					itemsByTag.get(tag).add(item);
				else {
					ArrayList<TaggedItem> subItems = new ArrayList<TaggedItem>();
					subItems.add(item);
					
					itemsByTag.put(tag, subItems);
				}
			}
		}
	}
	
	/**
	 * Returns the stored group list itself, not a copy, or null for a tag never added.
	 */
	public ArrayList<TaggedItem> getItemsForTag ( String tag ) {
		if ( itemsByTag.containsKey(tag) )
			return itemsByTag.get(tag);
		else
			return null;
	}
	
	public ArrayList<TaggedItem> getItems() {
		return items;
	}

	

}
