/*
 * Callback set for item taps by position, drops that carry a Compo, and position changes.
 */
package dev.alvilix.kirox;

import dev.alvilix.kirox.compo.Compo;

public interface ItemClickCallBack {
	public void didClick(int position);
	public void didDropOnTopBox(Compo compo);
	public void didChangePosition();
	public void didDrop();
}
