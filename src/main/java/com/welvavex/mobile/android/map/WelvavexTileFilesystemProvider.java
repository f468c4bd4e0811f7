/*
 * Stores and reads tiles as files in a fixed cache directory on external storage, and prefers
 * matching files in a separate user maps folder or its direct subfolders. Each tile is written as
 * a serialized MapTile holding map type, quad key and image bytes, and getDrawableFromFile
 * reverses that before decoding the bitmap. Disk use is tracked in the inherited usedSpace
 * counter, with sizes rounded to whole filesystem blocks. Before each save, checkAndCleanUpCache
 * deletes the oldest cache files once the limit from ConfigurationManager would be reached. A
 * background thread started by the constructor lists the user map subfolders and estimates
 * usedSpace; detach interrupts it and mediaMounted rescans the subfolders.
 */
package com.welvavex.mobile.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.mapping.MapTile;
import com.welvavex.mobile.ui.mapping.TileSystem;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.osm.MapTileFilesystemProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.andnav.osm.tileprovider.BitmapOutOfMemoryException;
import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.tileprovider.OpenStreetMapTile;

public class WelvavexTileFilesystemProvider extends MapTileFilesystemProvider
{
	private static final String WELVAVEX_DIRECTORY_NAME = ".Welvavex";
	private static final String WELVAVEX_MAPS_DIRECTORY_NAME = "Maps";
	private static final String USER_MAP_DIRECTORY_NAME = "WelvavexUserMaps";
	
	//the path to welvavex maps directory that will contain subfolders
	private static final File WELVAVEX_DIRECTORY_PATH = new File(Environment.getExternalStorageDirectory(), WELVAVEX_DIRECTORY_NAME);
	public static final File WELVAVEX_MAP_PATH = new File(WELVAVEX_DIRECTORY_PATH, WELVAVEX_MAPS_DIRECTORY_NAME);
	private static final File USER_MAP_PATH = new File(Environment.getExternalStorageDirectory(), USER_MAP_DIRECTORY_NAME);
	/**
	 * Block size of external storage, used by fileSizeOnDisk; it is static, so each instance's
	 * constructor rewrites it.
	 */
	private static long blockSize;
	/**
	 * Overhead factor applied when usedSpace is estimated from the file count alone.
	 */
	private static final float avgFileSizeFactor = 1.1f; 
	private static int maxOldFileListSize = 100; 
	/**
	 * Subfolders of USER_MAP_PATH searched for tiles; until initUserCacheInfo or mediaMounted sets
	 * it, findTileInUserMaps finds nothing.
	 */
	private static File[] userMapDirs;
	/**
	 * Cache limit in bytes, read at construction and again in onMaxAllowedSpaceUpdated.
	 */
	private long maxAllowedSpace = ConfigurationManager.Maps.mapCacheSize.get();
	private Thread initThread;
	
	private Vector<String> leastRecentlyUsedTiles = new Vector<String>();
	
	public WelvavexTileFilesystemProvider(IRegisterReceiver aRegisterReceiver) 
	{
		super(aRegisterReceiver);
		
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		blockSize = stats.getBlockSize();
		
		// Creates the user maps folder if it is absent; a failure is only logged.
		if (!USER_MAP_PATH.exists())
		{
			if (!USER_MAP_PATH.mkdirs())
			{
				Log.d("map", "failed creating user map dir");
			}		
		}
		initThread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// initializing flash map cache info - to be used in cache management
		    		initUserCacheInfo();
		    		// Example estimate: 200 files with 4096-byte blocks give 200 × 4096 × 1.1 =
		    		// 901120 bytes. An exact recount later replaces it in checkAndCleanUpCache or
		    		// onMaxAllowedSpaceUpdated.
		    		if (usedSpace == -1 ) //used space not computed yet, estimate it from the file count
		    		{
		    			File[] welvavexMapsFiles = WELVAVEX_MAP_PATH.listFiles();
		    			usedSpace = (long) (welvavexMapsFiles.length * blockSize * avgFileSizeFactor);
		    		}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				} 
				// Clears the reference so that detach does not interrupt a finished thread.
				initThread = null;
			}
		};
		initThread.start();
		
	}
	
	
    /**
     * Does nothing while usedSpace is 0. Otherwise, under the instance lock, it checks whether
     * adding the block-rounded new size reaches maxAllowedSpace and returns if not. If it does, it
     * sets usedSpace to 0 so concurrent callers skip cleanup while this one scans and deletes
     * outside the lock.
     */
    private final void checkAndCleanUpCache(long aAddedFileSize)
    {
    	if (usedSpace != 0)
    	{
            synchronized (this)
            {
            	long addedSizeOnDisk = fileSizeOnDisk(aAddedFileSize);
	            if (usedSpace + addedSizeOnDisk >= maxAllowedSpace)
	            {
	        		// reset usedSpace, moreover, to avoid locking too long
	        		usedSpace = 0;
	            }
	            else
	            {
	            	return;
	            }
            }
            File[] welvavexMapsFiles = WELVAVEX_MAP_PATH.listFiles();
            if (welvavexMapsFiles != null)
        	{
            	int fileCount = welvavexMapsFiles.length;
		        long[] filesCreationOrder = new long[fileCount];
		        long totalBytes = 0;
		        for (int i = 0; i < fileCount; i++)
		        {
		        	File file = welvavexMapsFiles[i];
		        	filesCreationOrder[i] = file.lastModified();
		        	totalBytes += fileSizeOnDisk(file.length());
		        }
		        
				// Sorts files and times together by modification time, oldest first, so the loop
				// below deletes the oldest files first.
				sortFilesAndTimes(welvavexMapsFiles, filesCreationOrder);
				
				// free 10% of max space to avoid locking for too long.
				long freeingTarget = maxAllowedSpace/10; 
				
		        // Deletion stops once the remaining total plus a tenth of the limit is under the
		        // limit; for example, a 50 MB limit keeps deleting until less than 45 MB remains.
		        for (int i = 0;i<fileCount; i++)
		        {
		        	File file = welvavexMapsFiles[i];
		        	
		            long fileSize = fileSizeOnDisk(file.length());
		        	totalBytes -= fileSize;
		        	
		        	file.delete();
		        	
		        	if (totalBytes + freeingTarget < maxAllowedSpace)
		        	{
		        		break;
		        	}
		        }

				// Reset usedSpace
				usedSpace = totalBytes;
        	}
    	}
    }
	
    /**
     * Reads the MapTile fields in their serialized order: map type, quad key, then a
     * length-prefixed image. Only the image bytes are returned, and the result is null if the
     * third field is absent.
     */
    private byte[] deserializeImageData(ObjectInputStream ois) throws IOException
    {
    	byte[] imgData = null;
    	MapTile mapTile = new MapTile();

    	// Read start of top-level object including type.
    	ois.startReadingObject();
    	
    	if (ois.nextFieldPresent())
        {
        	mapTile.mapType = TileSystem.getMapTypeChar(ois.readUTF());
        }
    	
    	if (ois.nextFieldPresent())
        {
        	mapTile.quadKey = ois.readUTF();
        }

    	// Read end of tile object and store image data if found.
    	if (ois.nextFieldPresent())
        {
        	// This assumes this data is the image.
        	imgData = new byte[ois.readInt()];
        	ois.read(imgData);
        }
    	
    	// Finish reading top-level object.
    	ois.doneReadingObject();
    	
    	return imgData;
    }
    
    private byte[] deserializeImageData(byte[] aData) throws IOException
    {
        PositionalInputStream pis = new PositionalInputStream(aData);
        ObjectInputStream ois = new ObjectInputStream(pis);

        try
        {
            // Checks the stream's type tag against TYPE_MAP_TILE before any field is read.
            Serialization.verifyType(ois, Serialization.TYPE_MAP_TILE);
            
        	return deserializeImageData(ois);
        }
        finally
        {
        	// Close errors are only logged, so they do not replace the returned value or an
        	// exception already thrown.
        	try
        	{
                ois.close();
                pis.close();
        	}
        	catch (IOException e)
        	{
        		Debug.debugWrite("T::DS Error closing input stream: " + e);
        	}
        }
    }
    
	/**
	 * Rounds a byte count up to whole blocks, adding a block even for exact multiples. With
	 * 4096-byte blocks, 5000 gives 8192 and 4096 also gives 8192; 0 stays 0.
	 */
	private final long fileSizeOnDisk(long x)
	{
		if (x == 0)
			return 0;
		return (x / blockSize + 1) * blockSize;
	}


	/**
	 * Checks the top of USER_MAP_PATH first, then each listed subfolder in listing order, and
	 * returns the first file that exists; subfolders are not searched recursively.
	 */
	private File findTileInUserMaps(String aTileFileName)
	{
		if (USER_MAP_PATH ==null || userMapDirs == null)
			return null;
		
		File userMapsFile = new File(USER_MAP_PATH, aTileFileName);
		if (!userMapsFile.exists())
		{
			//run over all directories
			for (File userDir: userMapDirs)
			{
				//build new file on all
				userMapsFile = new File(userDir, aTileFileName);
				//check if file exists
				if (userMapsFile.exists())
				{
					//cool - found!
					return userMapsFile;
				}
			}
			//not found - return null
			return null;
		}
		return userMapsFile;
		
	}
	

	/**
	 * Lists the USER_MAP_PATH subfolders only once; later changes are picked up by mediaMounted.
	 */
	private final void initUserCacheInfo()
	{
    	// Populate list of user maps directories.
    	if (userMapDirs == null)
    	{
    		userMapDirs = USER_MAP_PATH.listFiles(
    				new FileFilter()
    				{
						public boolean accept(File file)
						{
							return file.isDirectory();
						}
    				});
    	}
	}

	
	/**
	 * Sorts both arrays in ascending order of hits, keeping each file at the same index as its
	 * time. Each pass moves the largest value among indexes 0..n to index n, for n from length-1
	 * down to 1.
	 */
	private final void sortFilesAndTimes(File[] array, long[] hits)
	{
		for ( int i = hits.length; i > 1; i-- )
		{

			sortFilesAndTimes( array, hits, i - 1 );
		}
	
	}
	
	/**
	 * Repeated bottom-up sweeps of parent-child swaps bring the largest value in 0..n to index 0,
	 * which is then swapped to n. Indexes above n are already placed, and the rightChild > n check
	 * keeps them out.
	 */
	private final void sortFilesAndTimes(File[] array, long[] hits, int n)
	{
		
		int parent;
		int lastParent = ( n - 1 ) / 2;
		
		// Arrange elements in array[] into a max heap.
		// Note: All elements after index n/2 are leaf-nodes and thus trivial
		// heaps.
		for ( parent = lastParent;
				parent >= 0; parent-- )
		{
			for ( int root = lastParent;
					root >= 0; root-- )
			{
				int leftChild = 2 * root + 1;
				int rightChild = 2 * root + 2;
				int biggerChild = leftChild;
				
				if ( ( leftChild > n ) || ( rightChild > n ) )
				{
					if ( rightChild > n )
					{
						biggerChild = leftChild;
					}
					
				}
				else if ( hits[rightChild] >= hits[leftChild] )
				{
					biggerChild = rightChild;
				}
				
					
				if ( hits[root] < hits[biggerChild] )
				{
					swap( array, hits, root, biggerChild );
				}
				
					
			}
			
		}
		
		// place max element at hits[n]
		swap( array, hits, 0, n );
	
	}
	
	/**
	 * Swaps positions a and b in both arrays so each timestamp stays paired with its file.
	 */
	private final void swap(File[] array, long[] hits, int a, int b)
	{
		long t1;
		t1 = hits[a];
		hits[a] = hits[b];
		hits[b] = t1;
		
		File t2;
		t2 = array[a];
		array[a] = array[b];
		array[b] = t2;
	
	}

	@Override
	protected File buildFullPath(OpenStreetMapTile aTile) 
	{
		// The cast requires tiles that carry a WelvavexRendererInfo.
		WelvavexRendererInfo rendererInfo = (WelvavexRendererInfo)aTile.getRenderer();
		String tileFileName = tileFileName(aTile, rendererInfo.getMapType());
		//need to find out if the file is located in user maps section!
		File tmpFullPath = findTileInUserMaps(tileFileName);
		// User map files take precedence; otherwise the cache directory path is returned whether
		// or not a file exists there.
		if (tmpFullPath == null)
		{
			tmpFullPath = new File(WELVAVEX_MAP_PATH, tileFileName);
		}
		
		return tmpFullPath;
	}

	
	@Override
	public void detach() {
		super.detach();
		// Stops the background init scan if it is still running.
		if (initThread != null) {
			initThread.interrupt();
			initThread = null;
		}
	}
	
	@Override
	protected Drawable getDrawableFromFile(OpenStreetMapTile aTile, File aFullPath) throws BitmapOutOfMemoryException {
        BitmapDrawable rv = null;
        byte[] rawData;

        try {
            final FileInputStream fileInputStream = new FileInputStream(aFullPath);
			try {
				rawData = new byte[(int) aFullPath.length()];
				fileInputStream.read(rawData);
			} finally {
				fileInputStream.close();
			}
        } catch (Exception e) {
			e.printStackTrace();
			return rv;
		}

        try {
			byte[] imgData = deserializeImageData(rawData);

			final Bitmap bitmap = BitmapFactory.decodeByteArray( imgData, 0, imgData.length );
			if (bitmap != null) {
	            rv = new BitmapDrawable(bitmap);
			}
        } catch (final OutOfMemoryError e) {
        	throw new BitmapOutOfMemoryException();
        } catch (IOException e) {
			e.printStackTrace();
		}
        return rv;
	}

	@Override
	protected void mediaMounted() {
		Debug.debugWrite("start mediaMounted" + (userMapDirs != null ? userMapDirs.length : 0) );		
		userMapDirs = USER_MAP_PATH.listFiles(
				new FileFilter()
				{
					public boolean accept(File file)
					{
						Debug.debugWrite("accept filename=" + file.getName());						
						return file.isDirectory();
					}
				});
		
		Debug.debugWrite("end mediaMounted" + (userMapDirs != null ? userMapDirs.length : 0) );
	}

	//This function checks storage for used space
	public long getUsedSpace()
	{
		// Sums the block-rounded sizes of all entries in the cache directory; returns 0 when the
		// directory cannot be listed.
		long usedBytes = 0;
		File[] storageContents = WELVAVEX_MAP_PATH.listFiles();
		if (storageContents != null)
		{
			for (File fileInFolder : storageContents)
			{
				usedBytes += fileSizeOnDisk(fileInFolder.length());
			}
		}
		return usedBytes;
	}
	
	/**
	 * Update maxAllowedSpace with the configuration manager value
	 * and clean cache accordingly
	 * @return usedSpace
	 */
	public final long onMaxAllowedSpaceUpdated()
	{
		// Reloads the limit and recounts exact usage first, so the cleanup check, with no added
		// file, compares real numbers.
		maxAllowedSpace = ConfigurationManager.Maps.mapCacheSize.get();
		usedSpace = getUsedSpace();
		checkAndCleanUpCache(0);
		return usedSpace;
	}
	
	@Override
	public void saveFile(OpenStreetMapTile aTile, final byte[] aData ) throws IOException
	{
		// Cleanup is checked against the raw tile length before super writes the data; the stored
		// file is the larger serialized MapTile.
		checkAndCleanUpCache(aData.length);
		super.saveFile(aTile, aData);
	}
	
	/**
	 * Wraps the image in a MapTile with map type and quad key, with zoom clamped to at least 1 as
	 * in tileFileName, and serializes it; deserializeImageData reads this layout back.
	 */
	protected void saveTileDataOnFile(OpenStreetMapTile aTile, byte[] aData, File aFullPath) throws IOException {
		WelvavexRendererInfo rendererInfo = (WelvavexRendererInfo)aTile.getRenderer();
		MapTile mapTile = new MapTile(rendererInfo.getMapType(), TileSystem.TileXYToQuadKey(aTile.getX(), aTile.getY(), Math.max(aTile.getZoomLevel(), 1)));
		mapTile.imgData = aData;
		aData = mapTile.serialize(true);
		super.saveTileDataOnFile(aTile, aData, aFullPath);
	}
	
    /**
     * The name is built from the quad key and the map type; zoom 0 is clamped to 1, the same
     * clamping used when saving and downloading.
     */
    public String tileFileName(OpenStreetMapTile aTile, char mapType)
    {
    	return TileSystem.GetTileName(TileSystem.TileXYToQuadKey(aTile.getX(), aTile.getY(), Math.max(aTile.getZoomLevel(), 1)), mapType);
    }
}
