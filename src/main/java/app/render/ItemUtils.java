/*
 * Static helpers for render items. They paint an item into a reusable cache, order items by time
 * and then index, test whether two items of the same type collide on screen, split item text into
 * lines, and compare item texts.
 */
package app.render;

import android.text.TextUtils;

import n8.RenderCanvasView;
import n8.RenderItem;
import n8.RenderView;

import o8.RenderBitmap;
import o8.RenderCache;

public class ItemUtils {
	
	/**
	 * Render item to texture
	 */
	public static RenderCache render(RenderItem item,RenderView view,RenderCache texture, int textureTarget) {
		// A null cache is allowed and a new one is made, so callers must keep the returned
		// instance rather than the argument.
		if(texture==null){
			texture = new RenderCache();
		}
		// Fractional paint sizes are rounded up so the cache is never smaller than the item, e.g.
		// 10.2 by 3.5 builds an 11 by 4 cache.
		texture.build((int)Math.ceil(item.paintWidth),(int)Math.ceil(item.paintHeight),
				view.getDensityDpi(),
				false,textureTarget);
		RenderBitmap bitmap=texture.get();
		// When the cache yields no bitmap, nothing is drawn but the cache is still returned.
		if(bitmap!=null) {
			((RenderCanvasView) view).drawItem(item, bitmap.canvas, 0, 0, true);
			if (view.isHardwareAccelerated()) {
				// Splitting uses the view size and the view's maximum cache size, and happens only
				// on hardware accelerated views.
				bitmap.splitWith(view.getWidth(), view.getHeight(), view.getMaximumCacheWidth(), view.getMaximumCacheHeight());
			}
		}
		return texture;
	}

	/**
	 * Orders items by time, then by index.
	 */
	public static final int compareItems(final RenderItem text1,final RenderItem text2) {
		if (text1 == text2) {
			return 0;
		} else if (text1 == null) {
			return -1;
		} else if (text2 == null) {
			return 1;
		}
		long start1 = text1.getActualTime();
		long start2 = text2.getActualTime();
		// Only the sign of the time difference is used, so times 500 and 200 give 1.
		long d = start1 - start2;
		if (d > 0) {
			return 1;
		}
		if (d < 0) {
			return -1;
		}
		// Items at the same time fall back to index order, e.g. index 3 against 7 gives -1.
		d = text1.index - text2.index;
		if (d != 0) {
			if (d < 0) {
				return -1;
			} else {
				return 1;
			}
		}
		return text1.hashCode() - text1.hashCode();
	}

	public static boolean overlaps(final RenderView view,final RenderItem text1,final RenderItem text2,
			final long gap, final long time) {
		final int align = text1.getType();
		if (align != text2.getType()){
			return false;
		}
		if(text1.isExpired())
			return false;

		final long start1 = text1.getTime();
		final long start2 = text2.getTime();
		final long toNext = start2 - start1;
		// A second item starting at or before the first always counts as overlapping, before gap
		// or geometry checks.
		if (toNext <= 0) {
			return true;
		}
		// Items at least gap apart never overlap, e.g. times 1000 and 5000 with gap 3000 give a
		// distance of 4000 and return false.
		if (Math.abs(toNext) >= gap || text1.isOutside()|| text2.isOutside()) {
			return false;
		}

		// Types 5 and 4 overlap whenever they are within the gap, with no bounds check.
		if (align == 5) {
			return true;
		} else if (align == 4) {
			return true;
		}

		// Other types are checked geometrically at the given time and again at the first item's
		// end time.
		if (intersectsAt(view,text1,text2, time)) {
			return true;
		}
		if (intersectsAt(view,text1,text2, text1.getTime() + text1.getDuration())) {
			return true;
		}
		return false;
	}

	private static boolean intersectsAt(final RenderView view,final RenderItem text1,final RenderItem text2, final long time ){
		final float[] bounds1 = text1.getRectAtTime(view,time);
		final float[] bounds2 = text2.getRectAtTime(view, time);
		// Without bounds at that time for either item, no collision is reported.
		if (bounds1 == null || bounds2 == null) {
			return false;
		}

		final int align1 = text1.getType();
		final int align2 = text2.getType();
		return matchesDirection(align1, align2, bounds1, bounds2);
	}

	/**
	 * Items of the same type 1 or 6 collide when their bounds overlap.
	 */
	private static boolean matchesDirection(final int align1, final int align2,
			final float[] bounds1, final float[] bounds2) {
		if (align1 != align2){
			return false;
		}
		if(align1==1){
			// Type 1 collides when element 0 of the second bounds is below element 2 of the first;
			// type 6 compares element 2 of the second with element 0 of the first.
			return bounds2[0]<bounds1[2];
		}else if(align1==6){
			return bounds2[2]> bounds1[0];
		}
		return false;
	}

	public static void setText(RenderItem item,CharSequence text){
		item.text=text;
		// Splits on the two characters "/n", not on a newline, and the limit -1 keeps empty
		// trailing parts, e.g. "a/nb/n" gives "a", "b" and "". Lines are only replaced when the
		// split yields more than one part.
		if(!TextUtils.isEmpty(text)&&text.toString().contains("/n")){
			String[] temp=String.valueOf(item.text).split("/n",-1);
			if(temp.length>1){
				item.lines=temp;
			}
		}
	}


	public static int volume(final int width,int height,final int maxTextures){
		// The product is computed in int arithmetic and wraps around past Integer.MAX_VALUE.
		return width*height*maxTextures;
	}

	public static final boolean sameText(final RenderItem text1, final RenderItem text2) {
		// The same instance is reported as not equal; otherwise the texts match by reference or by
		// equals, and a null text only matches another null.
		if (text1 == text2)
			return false;
		return text1.text == text2.text
				|| (text1.text != null && text1.text.equals(text2.text));
	}
}
