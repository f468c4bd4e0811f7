/*
 * Holds decoded map tiles in an access-ordered map that evicts the least recently used entry and
 * recycles its bitmap once the size passes a capacity that can only grow. Two side sets mark tiles
 * as loading or failed. While a tile is marked, getMapTile returns the shared loading or error
 * placeholder instead of any stored drawable. Storing a real drawable or removing the tile clears
 * both marks, and registering one mark clears the other, so a tile is never in both sets.
 */
package com.welvavex.osm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.andnav.osm.tileprovider.OpenStreetMapTile;

/**
 * A tile cache which uses a LRU algorithm to expire tiles from the cache and recycles the bitmaps
 * of removed tiles.
 */
public class LRUMapTileCache extends LinkedHashMap<OpenStreetMapTile, Drawable> {

	private static final long serialVersionUID = 1L;
	private int capacity;

	public static final int TILE_NOT_FOUND = 0;
	public static final int TILE_FOUND = 1;
	public static final int TILE_LOADING = 2;
	public static final int TILE_ERROR = 3;

	private Drawable loadingTile;
	private Drawable errorTile;

	private final HashSet<OpenStreetMapTile> loadingTiles = new HashSet<OpenStreetMapTile>(10);
	private final HashSet<OpenStreetMapTile> errorTiles = new HashSet<OpenStreetMapTile>(10);

	public LRUMapTileCache(int aCapacity) {
		// The third argument makes the map access-ordered: each get or put moves the entry to the
		// tail, so the head is always the least recently used tile handed to removeEldestEntry.
		super(aCapacity + 2, 0.1f, true);
		capacity = aCapacity;
	}

	private final void recycleBitmap(final Drawable aDrawable) {
		if (aDrawable != null) {
			if (aDrawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) aDrawable).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	public void clear() {
		// Keys are copied first because each remove changes the key set. Going through the
		// overridden remove recycles every stored bitmap, which super.clear alone would not do.
		final HashSet<OpenStreetMapTile> s = new HashSet<OpenStreetMapTile>(keySet());
		for (final Object tileIndex : s.toArray()) {
			remove(tileIndex);
		}
		super.clear();
		loadingTile = null;
		errorTile = null;
	}

	public synchronized boolean containsTile(final OpenStreetMapTile tileIndex) {
		// loading and error tiles count as contained
		return loadingTiles.contains(tileIndex) || errorTiles.contains(tileIndex)
				|| (containsKey(tileIndex));
	}

	public void ensureCapacity(final int aCapacity) {
		if (aCapacity > capacity) {
			capacity = aCapacity;
		}
	}

	public Drawable getErrorTile() {
		return errorTile;
	}

	public Drawable getLoadingTile() {
		return loadingTile;
	}

	/**
	 * Marks take precedence: a loading mark wins over an error mark, which wins over a stored
	 * drawable.
	 */
	public synchronized Drawable getMapTile(final OpenStreetMapTile tileIndex) {
		if (loadingTiles.contains(tileIndex)) {
			return loadingTile;
		} else if (errorTiles.contains(tileIndex)) {
			return errorTile;
		} else {
			return get(tileIndex);
		}
	}

	public synchronized int getTileStatus(final OpenStreetMapTile tileIndex) {
		if (loadingTiles.contains(tileIndex)) {
			return TILE_LOADING;
		} else if (errorTiles.contains(tileIndex)) {
			return TILE_ERROR;
		} else if (super.containsKey(tileIndex)) {
			return TILE_FOUND;
		} else {
			return TILE_NOT_FOUND;
		}
	}

	public synchronized void putTile(final OpenStreetMapTile tileIndex, final Drawable aTile) {
		// A null drawable is ignored and leaves any loading or error mark in place.
		if (aTile != null) {
			put(tileIndex, aTile);
			errorTiles.remove(tileIndex);
			loadingTiles.remove(tileIndex);
		}
	}

	public synchronized Drawable quickGetMapTile(final OpenStreetMapTile tileIndex) {
		// used for quick calls when already testing the error and loading tiles
		return get(tileIndex);
	}

	public synchronized void registerErrorTile(final OpenStreetMapTile aTileIndex) {
		errorTiles.add(aTileIndex);
		loadingTiles.remove(aTileIndex);
	}

	public synchronized void registerLoadingTile(final OpenStreetMapTile aTileIndex) {
		loadingTiles.add(aTileIndex);
		errorTiles.remove(aTileIndex);
	}

	@Override
	public Drawable remove(final Object aTileIndex) {
		final Drawable ret = super.remove(aTileIndex);
		errorTiles.remove(aTileIndex);
		loadingTiles.remove(aTileIndex);
		recycleBitmap(ret);
		return ret;
	}

	@Override
	protected boolean removeEldestEntry(final Map.Entry<OpenStreetMapTile, Drawable> eldest) {

		if (size() > capacity) {
			// With capacity 9, the tenth put gives size 10, so the eldest is removed through the
			// overridden remove, which recycles its bitmap. Returning false stops LinkedHashMap
			// from removing it a second time.
			remove(eldest.getKey());
		}
		return false;
	}

	public void setErrorTile(final Drawable aErrorTile) {
		errorTile = aErrorTile;
	}

	public void setLoadingTile(final Drawable aLoadingTile) {
		loadingTile = aLoadingTile;
	}

}
