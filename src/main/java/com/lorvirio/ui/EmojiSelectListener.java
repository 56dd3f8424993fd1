/*
 * Callback receiving the drawable id of the tapped emoji cell and that cell's position on its
 * page.
 */
package com.lorvirio.ui;

public interface EmojiSelectListener {
	
	public void onEmojiSelected(int image_id,int position);
	
}
