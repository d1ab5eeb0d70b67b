/*
 * Shows the camera preview on a SurfaceView and turns preview frames into planar YUV 4:2:0 images
 * for the Easymeeting engine. When the surface changes, surfaceChanged picks a preview size and
 * fps range, sets up the engine's input buffer for that size, and installs a callback that drops
 * frames arriving within frameInterval of the last accepted one. Accepted frames go to
 * imageFromBytes, which copies or rotates them into the shared bigBuffer according to display
 * rotation, tablet layout and camera facing, then calls putImage. run(), the Runnable body, is a
 * separate loop over the native coreengine calls that draws their bitmap into the view. cameraSend
 * pauses both paths.
 */
package it.fenvinex.easymeetingS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final int FOURCC_I420 = 4;
	private static final int FOURCC_YUY2 = 1;
	private static final int FOURCC_YUYV = 0;
	public static final String TAG = "CPR";
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Reused for every frame that is sent. It holds four bytes per desired pixel, while
	 * imageFromBytes writes width*height*1.5 bytes of the chosen preview size, so that amount must
	 * fit.
	 */
	private byte[] bigBuffer = null;
	private ConferenceActivity conferenceActivity;
	boolean cameraExists;
	Thread mainLoop = null;
	/**
	 * One-shot stop request: run() checks it after each drawn frame, clears it and leaves its
	 * loop.
	 */
	boolean shouldStop = false;
	/**
	 * When false, imageFromBytes drops every frame and run() idles in 100 ms sleeps instead of
	 * rendering.
	 */
	private boolean cameraSend = true;

	private float frameInterval=0;
	
	private int desiredFPS;
	private int desiredWidth;
	private int desiredHeight;
	
	public void enableCameraSending(boolean b) {
		Log.d("CPR", "enableCameraSending:"+b);
		cameraSend = b;
		
	}

	public int getDesiredFPS() {
		return desiredFPS;
	}

	/**
	 * frameInterval becomes 700/fps here, so 10 fps gives 70 ms, while the constructor uses
	 * 1000/fps, which is 100 ms for the same rate. A rate of 0 makes the float interval infinite,
	 * and every frame is then dropped.
	 */
	public void setDesiredFPS(int desiredFPS) {
		this.desiredFPS = desiredFPS;
		this.frameInterval = 700f/(float)desiredFPS;
	}
	/**
	 * Starting at 0 lets the first preview frame pass the throttle. frames counts accepted frames
	 * and dt sums the gaps between them, with the first gap measured from 0.
	 */
	private long timeOfPrevFrame=0;
	private int frames=0;
	private long dt=0;

	private boolean useFront = true;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(ConferenceActivity a, Camera camera,
			int desiredFPS, 
			int desiredWidth, 
			int desiredHeight,
			boolean front) {
		super(a);
		
		mCamera = camera;
		this.desiredFPS = desiredFPS;
		bigBuffer = new byte[desiredWidth*desiredHeight*4];
		this.useFront = front;
		this.frameInterval=1000f/desiredFPS;
		this.desiredWidth = desiredWidth;
		this.desiredHeight = desiredHeight;
        
        this.setTag(TAG);

        
        conferenceActivity = a;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);

	
		// Push buffers were required for camera previews on older Android releases; newer ones set
		// the type themselves and ignore this call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	int CAMERA_ID = 0;
	int CAMERA_BASE = 4;
	
	/**
	 * IMG_WIDTH and IMG_HEIGHT size the bitmap in run() and the test pattern in putFakeYUVBuffer.
	 * winWidth stays 0 until run() measures the view and fills dw, dh and rect.
	 */
	private int FOURCC = FOURCC_I420;
	private int IMG_WIDTH = 176;
	private int IMG_HEIGHT = 144;
	private int winWidth = 0;
	private int winHeight = 0;
	private int dw;
	private int dh;
	private float rate;
	private Rect rect;
	private Bitmap bmp = null;
	
	public native int prepareCamera(int videoid);
	public native int prepareCameraWithBase(int videoid, int videobase);
	public native void processCamera();
	public native void stopCamera();
	public native void pixeltobmp(Bitmap bitmap);
	public native void setDelegate(CameraPreview obj);
	
	static{
		System.loadLibrary("coreengine");
        Log.d(TAG, "Loaded library easymeeting. This is it! delegate");
	}

	int fcount=0;

	/**
	 * Attaches the new surface and starts the preview with the camera's current parameters. Its
	 * callback only logs, and setPreviewCallback in surfaceChanged replaces it. Exceptions are
	 * logged rather than thrown, so a failure leaves no preview running.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				mCamera.setPreviewCallback(new Camera.PreviewCallback() {
					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						Log.d(TAG, "preview");
					}
				});
			}
		} catch (IOException e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
			Utility.appendLog(TAG, "Error setting camera preview: " + e.getMessage(), Config.LOG_DEBUG);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		mHolder.removeCallback( this );
	}

	/**
	 * Stops the preview, chooses a preview size and fps range, sizes the engine input buffer, then
	 * restarts the preview with the throttling callback. Any exception, including a null camera or
	 * an empty size list, lands in the outer catch and can leave the preview stopped.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
		    Log.d(TAG, "surfaceChanged:");
			
			if (mHolder.getSurface() == null){
				return;
			}
            
			try{
				// The preview size cannot be changed while a preview is running, so it is stopped
				// first. A failure here, such as when no preview is running, is ignored.
				mCamera.stopPreview();
			} catch (Exception e){
				// ignore: tried to stop a non-existent preview
			}

            Camera.Parameters parameters = mCamera.getParameters();
			
	        Iterator<Integer> it = parameters.getSupportedPreviewFormats().iterator();
	        while(it.hasNext()){
	        	Integer i = it.next();
	        	Log.d(TAG, "surfaceChanged: Preview format "+i);
	        	
	        }
	        // sort sizes by width
	        
	        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
	       
	        Collections.sort(sizes, new Comparator<Camera.Size>() {
	     
				@Override
				public int compare(Camera.Size size1, Camera.Size size2) {
					if(size1.width<size2.width) return -1;
					else if (size1.width==size2.width) return 0;
					else return 1;
	            }
	        });
	        Iterator<Camera.Size> its = sizes.iterator();
	        Camera.Size size_best = null;
	        Camera.Size size_default = null;
	        // Walking from the narrowest size, this keeps the widest one that fits. With widths
	        // 176, 320, 640 and 1280 and desiredWidth 640, it ends on 640. If every width exceeds
	        // the desired one, the narrowest is kept, and among equal widths the first wins.
	        while(its.hasNext()){
	        	Camera.Size s = its.next();
	        	Log.d(TAG, "surfaceChanged: PreviewSize "+s.width+"x"+s.height+" desired="+desiredWidth);
	        	// widest size that does not exceed the desired width
	        	if (size_best == null || (s.width <= desiredWidth && s.width > size_best.width)){
	        		size_best = s;
	        	}
	        	if (size_default == null){
	        		size_default = s;
	        	}
	        }
       		Log.d(TAG, "surfaceChanged: Preview chosen is "+size_best.width+"x"+size_best.height);
       		parameters.setPreviewSize(size_best.width, size_best.height);
       		// I420 (a Y plane, then a U plane, then a V plane) is the layout imageFromBytes
       		// produces. The buffer size and format here must change together with that method.
       		Easymeeting.getInstance().initInputVideoBuffer(size_best.width, size_best.height, FOURCC_I420);

	        // Ranges are in thousandths of a frame per second, hence desiredFPS*1000. The first
	        // range is taken unconditionally, and while the kept minimum is 0 any following range
	        // replaces it. After that, a range wins only if it covers the desired rate with a
	        // lower maximum.
	        int fpsMin = 0;
	        int fpsMax = 1000000;

	        // Example with desiredFPS 15 and ranges [15000,15000], [7000,30000], [15000,30000]:
	        // the first is taken, and the other two have higher maxima, so 15000-15000 is set.
	        List<int[]> fpsl =  parameters.getSupportedPreviewFpsRange();
	        Iterator<int[]> iter1  = fpsl.iterator();
	        int c = 0;
	        while (iter1.hasNext()){
	        	int[] fpsRange = iter1.next();
	        	int minfps = fpsRange[0];
	        	int maxfps = fpsRange[1];
	        	// keep the range with the lowest maximum that still covers the desired rate, else the first one
	        	if ((minfps <= desiredFPS*1000 && 
	        			maxfps >= desiredFPS*1000 &&
	        			maxfps < fpsMax) || fpsMin == 0){
			    	fpsMin = minfps;
			    	fpsMax = maxfps;
	        	}
	        	Log.d(TAG, "surfaceChanged: ["+c+"] fps "+minfps+"-"+maxfps);
	        	c++;
		    }	        
	        parameters.setPreviewFpsRange(fpsMin, fpsMax);

		    for(Integer cc:parameters.getSupportedPreviewFormats()){
		    	int nbpp = ImageFormat.getBitsPerPixel(cc);
		        Log.d(TAG, "surfaceChanged: Preview format supported "+cc+" "+decodeImageFormat(cc)+" with bpp="+nbpp);
		    }
		    
		    int id1 = parameters.getPreviewFormat();
	        Log.d(TAG, "surfaceChanged: current preview format is "+id1+":"+decodeImageFormat(id1)+" while set for surface is "+format+":"+decodeImageFormat(format));
		        
	        // update camera parameters
			mCamera.setParameters(parameters);
			
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				
				mCamera.setPreviewCallback(new Camera.PreviewCallback() {

					 public void onPreviewFrame(byte[] data, Camera camera) {
						try{
							long now = SystemClock.uptimeMillis();
							// With frameInterval 100 and the last accepted frame at 1000 ms, a
							// frame at 1060 is dropped and one at 1100 is accepted. Dropped frames
							// do not move timeOfPrevFrame.
							if (now-timeOfPrevFrame < frameInterval){
								return;
							}
							
							dt+=now-timeOfPrevFrame;
							frames++;
							Camera.Parameters p = camera.getParameters();
							if (p!=null)
								imageFromBytes(data, p.getPreviewSize().width, p.getPreviewSize().height);
							timeOfPrevFrame = now;
						} catch (Exception e){
							Log.e(TAG, "surfaceChanged: Error onPreviewFrame: "+e.getMessage());
						}
					 }
				});
			} catch (Exception e){
				Log.e(TAG, "surfaceChanged: Error starting camera preview: "+e.getMessage());
			}
		} catch (Exception e){
			Log.e(TAG, "surfaceChanged: Error starting camera preview: "+e.getMessage());
			Utility.appendLog(TAG, e.getMessage(), Config.LOG_DEBUG);
		}
	}
	
	/**
	 * Reads the luma plane followed by interleaved byte pairs, taking the first byte of each pair
	 * as V and the second as U. The target keeps the source size. One of four branches is chosen
	 * from the adjusted rotation o and the camera facing.
	 */
	private void imageFromBytes(byte[] data, int sourceW, int sourceH) {
		// converts a preview frame into planar YUV 4:2:0 in bigBuffer,
		// oriented after the display, and hands it to the engine
		if (!cameraSend) 
			return;
		int frameSize = sourceW * sourceH;
		// the target image keeps the size of the source
		int targetW = sourceW;
		int targetH = sourceH;
		
		Display display = ((WindowManager)conferenceActivity.getSystemService(
		        Context.WINDOW_SERVICE)).getDefaultDisplay();
		int o = display.getRotation();
		// These are Bresenham steps for scaled copies. With the target equal to the source they
		// come out as qCrop 0, rCrop 0, qNextRow 1 and rNextRow 0, which is a plain row-by-row
		// walk.
		int qCrop = (sourceH / targetH * sourceW) - sourceW;		
		int rCrop = (sourceH % targetH);
		int qNextRow = (sourceW / targetW);
		int rNextRow = (sourceW % targetW);

		// Tablets shift the rotation back by three quarter turns, wrapping into 0..3: ROTATION_0
		// becomes 1 and ROTATION_90 becomes 2.
		if (Easymeeting.isTablet(display)){
			o-=Surface.ROTATION_270; 
			if (o < 0)
				o+=4;
		}
		// The back camera adds a half turn, so 3 becomes 1 and 2 becomes 0.
		if (!useFront){
			o+=Surface.ROTATION_180; 
			if (o > 3)
				o-=4;
		}
		
		try{
		
		if ( (o == Surface.ROTATION_90 && useFront) || (o == Surface.ROTATION_270 && !useFront) ){
			// keep the source orientation
			if (sourceW == targetW && sourceH == targetH) {
				// Luma is copied unchanged, and each chroma pair is split into the U and V planes.
				// For 176x144, frameSize is 25344, U starts at 25344 and V at 31680, and each
				// plane holds 6336 bytes.
				System.arraycopy(data, 0, bigBuffer, 0, frameSize);
				int uOffset = frameSize + 0;
				int vOffset = sourceW / 2 * sourceH / 2 + uOffset;
				for (int x = 0; x < frameSize / 4; x++) {
					int src = x * 2 + frameSize;
					byte v = data[src + 0];
					byte u = data[src + 1];
					bigBuffer[uOffset + x] = u;
					bigBuffer[vOffset + x] = v;
				}
			} else {
				// Each target pixel advances src by qNextRow, and rNextRow accumulates in errorX;
				// when errorX reaches targetW, one extra source pixel is skipped. Rows step the
				// same way with qCrop and rCrop, and the chroma loop repeats this on the half-size
				// planes.
				int dst = 0;
				int src = 0;
				int errorY = 0;
				for (int y = targetH; y > 0; y--) {
					int x = targetW;
					int errorX = 0;
					while (x > 0) {
						bigBuffer[dst++] = data[src];
						// x bresenham
						src += qNextRow;
						errorX += rNextRow;
						if (errorX >= targetW) {
							errorX -= targetW;
							src++;
						}
						x--;
					}
					// y bresenham
					src += qCrop;
					errorY += rCrop;
					if (errorY >= targetH) {
						errorY -= targetH;
						src += sourceW;
					}
				}
				int uvSourceH = sourceH / 2;
				int uvSourceW = sourceW / 2;
				int uvHeight = targetH / 2;
				int uvWidth = targetW / 2;
				int qCrop2 = uvSourceH / uvHeight * uvSourceW - uvSourceW;
				int rCrop2 = uvSourceH % uvHeight;
				int qNextRow2 = uvSourceW / uvWidth;
				int rNextRow2 = uvSourceW % uvWidth;
				int vOffset = sourceW / 2 * sourceH / 2 + frameSize;
				int uvDst = 0;
				int uvSrc = 0;
				int errorY2 = 0;
				for (int y = uvHeight; y > 0; y--) {
					int x = uvWidth;
					int errorX = 0;
					while (x > 0) {
						int src2 = frameSize + uvSrc * 2;
						byte v = data[src2 + 0];
						byte u = data[src2 + 1];
						bigBuffer[frameSize + uvDst] = u;
						bigBuffer[vOffset + uvDst++] = v;
						uvSrc += qNextRow2;
						errorX += rNextRow2;
						if (errorX >= uvWidth) {
							errorX -= uvWidth;
							uvSrc++;
						}
						x--;
					}
					uvSrc += qCrop2;
					errorY2 += rCrop2;
					if (errorY2 >= uvHeight) {
						errorY2 -= uvHeight;
						uvSrc += uvSourceW;
					}
				}
			}
			
	} else if (o == Surface.ROTATION_270 || (o == Surface.ROTATION_90 && !useFront) ) {
		// rotate 180 degrees
		if (sourceW == targetW && sourceH == targetH) {
			// Both planes are reversed. Target luma byte k takes source byte frameSize-1-k, and
			// chroma entry k takes the k-th pair counted from the end, split the same way as in
			// the unrotated copy.
			int quarter = frameSize / 4;
			int half = frameSize / 2;
			for (int k = 0; k < frameSize; k++) {
				bigBuffer[k] = data[frameSize - 1 - k];
			}
			int vOffset = sourceW / 2 * sourceH / 2 + frameSize;
			for (int k = 0; k < quarter; k++) {
				int src = frameSize + half - k * 2;
				byte u = data[src - 1];
				byte v = data[src - 2];
				bigBuffer[frameSize + k] = u;
				bigBuffer[vOffset + k] = v;
			}
		} else {
			int dst = frameSize - 1;
			int src = 0;
			int errorY = 0;
			for (int y = targetH; y > 0; y--) {
				int x = targetW;
				int errorX = 0;
				while (x > 0) {
					bigBuffer[dst--] = data[src];
					// x bresenham
					src += qNextRow;
					errorX += rNextRow;
					if (errorX >= targetW) {
						errorX -= targetW;
						src++;
					}
					x--;
				}
				// y bresenham
				src += qCrop;
				errorY += rCrop;
				if (errorY >= targetH) {
					errorY -= targetH;
					src += sourceW;
				}
			}
			int uvSourceH = sourceH / 2;
			int uvSourceW = sourceW / 2;
			int uvHeight = targetH / 2;
			int uvWidth = targetW / 2;
			int qCrop2 = uvSourceH / uvHeight * uvSourceW - uvSourceW;
			int rCrop2 = uvSourceH % uvHeight;
			int qNextRow2 = uvSourceW / uvWidth;
			int rNextRow2 = uvSourceW % uvWidth;
			int vOffset = sourceW / 2 * sourceH / 2 + frameSize;
			int uvDst = uvWidth * uvHeight - 1;
			int uvSrc = 0;
			int errorY2 = 0;
			for (int y = uvHeight; y > 0; y--) {
				int x = uvWidth;
				int errorX = 0;
				while (x > 0) {
					int src2 = frameSize + uvSrc * 2;
					byte v = data[src2 + 0];
					byte u = data[src2 + 1];
					bigBuffer[frameSize + uvDst] = u;
					bigBuffer[vOffset + uvDst--] = v;
					uvSrc += qNextRow2;
					errorX += rNextRow2;
					if (errorX >= uvWidth) {
						errorX -= uvWidth;
						uvSrc++;
					}
					x--;
				}
				uvSrc += qCrop2;
				errorY2 += rCrop2;
				if (errorY2 >= uvHeight) {
					errorY2 -= uvHeight;
					uvSrc += uvSourceW;
				}
			}
		}
			
	} else if (o == Surface.ROTATION_180 ) {
		// source rows become target columns, written from the right
		int cropW = sourceH * targetH / targetW;
		// Here cropW source columns map onto targetH target rows. For 176x144, cropW = 144*144/176
		// = 117, and rowStep becomes 176, which is one source row; qStep is 0 and rStep 117. So
		// src moves one pixel about every 144/117 target rows, and srcRow moves one row at the
		// same pace across columns.
		int rowStep = sourceH / targetW * sourceW;
		int rRowStep = sourceH % targetW;
		int qStep = cropW / targetH;
		int rStep = cropW % targetH;
		int errorStep;
		if (sourceW >= targetW) {
			rowStep = sourceW;
			errorStep = rStep;
		} else {
			errorStep = targetH;
		}
		if (sourceW != targetW || sourceH != targetH) {
			rowStep = sourceW;
		}
		// The read window starts at column 176-117 = 59 in that example, so the rightmost cropW
		// columns of each source row are read.
		int offset = sourceW - cropW;
		int dstCol = targetW;
		int srcRow = 0;
		int dst = 0;
		int errorY = 0;
		// Each target column is filled top to bottom by walking along a source row. The first pass
		// writes column 0, then dstCol counts down, so columns targetW-1 down to 1 follow. The
		// inner loop stops early if src passes the end of the luma plane.
		for (int col = 0; col < targetW; col++) {
			int src = srcRow + offset;
			int errorX = 0;
			for (int y = 0; y < targetH && src < frameSize; y++) {
				bigBuffer[dst] = data[src];
				dst += targetW;
				src += qStep;
				errorX += rStep;
				if (errorX >= targetH) {
					errorX -= targetH;
					src++;
				}
			}
			dstCol--;
			errorY += errorStep;
			if (errorY >= targetH) {
				errorY -= targetH;
				srcRow += rowStep;
			}
			dst = dstCol;
		}
		// Chroma repeats the walk on the half-size planes. For 176x144 the values are uvCropW 58,
		// uvHeight 72, uvWidth 88, qStep2 0 and rStep2 58, and rowStep2 is 88, one chroma row,
		// because src counts pairs.
		int uvSourceH = sourceH / 2;
		int uvCropW = cropW / 2;
		int uvHeight = targetH / 2;
		int uvWidth = targetW / 2;
		int rowStep2 = uvSourceH / uvWidth * sourceW;
		int rRowStep2 = uvSourceH % uvWidth;
		int qStep2 = uvCropW / uvHeight;
		int rStep2 = uvCropW % uvHeight;
		int errorStep2;
		if (sourceW >= targetW) {
			errorStep2 = rStep2;
			rowStep2 = uvWidth;
		} else {
			errorStep2 = uvHeight;
		}
		if (sourceW != targetW || sourceH != targetH) {
			rowStep2 = sourceW / 2;
		}
		int uOffset = frameSize + 0;
		int vOffset = frameSize / 4 + uOffset;
		int offset2 = offset / 2;
		int uvBase = frameSize;
		int uvDstCol = uvWidth;
		int uvSrcRow = 0;
		int uvDst = 0;
		int errorY2 = 0;
		for (int col = 0; col < uvWidth; col++) {
			int src = uvSrcRow + offset2;
			int errorX = 0;
			for (int y = 0; y < uvHeight; y++) {
				int src2 = uvBase + src * 2;
				byte v = data[src2 + 0];
				byte u = data[src2 + 1];
				bigBuffer[uOffset + uvDst] = u;
				bigBuffer[vOffset + uvDst] = v;
				uvDst += uvWidth;
				src += qStep2;
				errorX += rStep2;
				if (errorX >= uvHeight) {
					errorX -= uvHeight;
					src++;
				}
			}
			uvDstCol--;
			errorY2 += errorStep2;
			if (errorY2 >= uvHeight) {
				errorY2 -= uvHeight;
				uvSrcRow += rowStep2;
			}
			uvDst = uvDstCol;
		}
	} else { 		
		// source rows become target columns, written from the bottom
		int cropW = sourceH * targetH / targetW;
		// Uses the same steps as the ROTATION_180 branch, but the window starts one column further
		// left. Target columns are filled left to right from column 0, each from its bottom row
		// upward.
		int rowStep = sourceH / targetW * sourceW;
		int rRowStep = sourceH % targetW;
		int qStep = cropW / targetH;
		int rStep = cropW % targetH;
		int errorStep;
		if (sourceW >= targetW) {
			rowStep = sourceW;
			errorStep = rStep;
		} else {
			errorStep = targetH;
		}
		int offset = sourceW - cropW - 1;
		// This is the start of the last luma row. dst begins at dstRow plus the column number and
		// moves up by targetW per step, so after targetH steps it ends on the column number in row
		// 0.
		int dstRow = frameSize - targetW;
		int srcStep = (sourceW != targetW && sourceH != targetH) ? sourceW : rowStep;
		int srcRow = 0;
		int errorY = 0;
		for (int col = 0; col < targetW; col++) {
			int src = srcRow + offset;
			int dst = dstRow;
			int errorX = 0;
			for (int y = 0; y < targetH; y++) {
				if (dst >= 0) {
					try {
						bigBuffer[dst] = data[src];
					} catch (IndexOutOfBoundsException e1) {
						e1.getStackTrace();
					}
					dst -= targetW;
					src += qStep;
					errorX += rStep;
					if (errorX >= targetH) {
						errorX -= targetH;
						src++;
					}
				}
			}
			dstRow++;
			errorY += errorStep;
			if (errorY >= targetH) {
				errorY -= targetH;
				srcRow += srcStep;
			}
		}
		int uvSourceH = sourceH / 2;
		int uvCropW = cropW / 2;
		int uvHeight = targetH / 2;
		int uvWidth = targetW / 2;
		int rowStep2 = uvSourceH / uvWidth * sourceW / 2;
		int rRowStep2 = uvSourceH % uvWidth;
		int qStep2 = uvCropW / uvHeight;
		int rStep2 = uvCropW % uvHeight;
		int errorStep2;
		if (sourceW >= targetW) {
			errorStep2 = rStep2;
			rowStep2 = uvWidth;
		} else {
			errorStep2 = uvHeight;
		}
		int uOffset = frameSize + 0;
		int vOffset = sourceW / 2 * sourceH / 2 + uOffset;
		int offset2 = offset / 2;
		int uvDstRow = uvWidth * uvHeight - uvWidth;
		if (sourceW != targetW || sourceH != targetH) {
			rowStep2 = sourceW / 2;
		}
		int uvSrcRow = 0;
		int errorY2 = 0;
		for (int col = 0; col < uvWidth; col++) {
			int src = uvSrcRow + offset2;
			int dst = uvDstRow;
			int errorX = 0;
			for (int y = 0; y < uvHeight; y++) {
				int src2 = frameSize + src * 2;
				byte v = data[src2 + 0];
				byte u = data[src2 + 1];
				bigBuffer[uOffset + dst] = u;
				bigBuffer[vOffset + dst] = v;
				dst -= uvWidth;
				src += qStep2;
				errorX += rStep2;
				if (errorX >= uvHeight) {
					errorX -= uvHeight;
					src++;
				}
			}
			uvDstRow++;
			errorY2 += errorStep2;
			if (errorY2 >= uvHeight) {
				errorY2 -= uvHeight;
				uvSrcRow += rowStep2;
			}
		}
	}

	} catch (ArrayIndexOutOfBoundsException e) {
		// Out-of-bounds errors from any branch are only logged with their stack trace; execution
		// then falls through to putImage.
		Log.e(TAG, "error of ArrayIndexOutOfBoundsException: "+e);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String stackTrace = sw.toString();
		Log.e(TAG, "imageFromBytes: "+stackTrace);
	}
		// The frame is sent even after a logged error, with whatever bigBuffer then holds. The
		// length is frameSize*1.5, which is 38016 bytes for 176x144.
		Easymeeting.getInstance().putImage(bigBuffer, (int)(frameSize*1.5));
		
}

	/**
	 * Sets one byte, then copies the filled run onto the bytes right after it, doubling the run on
	 * each pass. This takes about log2(length) arraycopy calls.
	 */
	public static void bytefill(byte[] array, byte value,
			int startIndex, int length)
	{
		// A run that goes past the array end is shortened to stop at the last element. A length of
		// 0 or less writes nothing.
		if (length+startIndex > array.length) {
			length -= ((startIndex+length)-array.length);
		}
		
	    // Fill "value" from startIndex on; each arraycopy doubles the filled region.
		if (length > 0)
			array[startIndex] = value;

	    // For length 10 the filled run grows 1, 2, 4, 8, and the last copy takes min(10-8, 8) = 2
	    // bytes to reach 10.
	    for (int i = 1; i < length; i += i)
	    {
	        System.arraycopy(array, 0+startIndex, array, i+startIndex, ((length - i) < i ? (length - i) : i));
	    }

	}

	/**
	 * Names an ImageFormat code for logging. Unknown codes come back as *undefined:* followed by
	 * the code.
	 */
	static public String decodeImageFormat (int f){
		String s = "*undefined:"+f+"*";
		switch (f){
		case ImageFormat.RGB_565 : s = "RGB_565"; break;
		case ImageFormat.NV16 : s = "NV16"; break;
		case ImageFormat.NV21 : s = "NV21"; break;
		case ImageFormat.YUY2 : s = "YUY2"; break;
		case ImageFormat.JPEG : s = "JPEG"; break;
		case 0 : s = "RGB_565"; break;
		case ImageFormat.YV12 : s = "YV12"; break;
		default : break;
		}
		return s;
		
	}

	public void putFakeYUVBuffer() {
		Log.i(TAG, "putFakeYUVBuffer called! uselesss now");
				// Fills IMG_WIDTH*IMG_HEIGHT*2 = 50688 bytes in groups of Y, V, Y, 0 and sends
				// them. Y is 0 where total % IMG_WIDTH is below 100 and -6 elsewhere. V is 100
				// before byte 12672 and -71 from there on.
				int size = (IMG_WIDTH*IMG_HEIGHT*2);
				// fixed test pattern of repeating 4-byte groups
				for (int total = 0; total < IMG_WIDTH*IMG_HEIGHT*2; total++) {
					int V = 100;
					int Y;
					if (total % IMG_WIDTH < 100) Y = 0; else Y = -6;
					if (total >= IMG_WIDTH*IMG_HEIGHT/2) V = -71;
					int i = total % 4;
					if (i == 0) {
						bigBuffer[total] = (byte)Y;
					} else if (i == 1) {
						bigBuffer[total] = (byte)V;
					} else if (i == 2) {
						bigBuffer[total] = (byte)Y;
					} else if (i == 3) {
						bigBuffer[total] = 0; // padding
					}
				}
				Easymeeting.getInstance().putImage(bigBuffer, 
						size);
	}

	/**
	 * A null buffer is logged and ignored. size must fit in bigBuffer and must not exceed the
	 * buffer's limit, or get() throws BufferUnderflowException.
	 */
	public void putYUVBuffer(ByteBuffer buffer, int size){
		Log.i(TAG, "putYUVBuffer called again. NEVER calle/no no.");
		if (buffer == null){
			Log.e(TAG, "Error!! put YUV buffer is null");
			return;
		} 
		Log.d(TAG, String.format("putYUVBuffer Buffer: limit %d,size %d",buffer.limit(),size));
		
		// Copies size bytes from the start of the buffer, whatever its position, and sends
		// just those.
		buffer.rewind();
		for(int i=0;i<size;i++) {
			bigBuffer[i] = buffer.get();
		}
		
		Easymeeting.getInstance().putImage(bigBuffer, size);
	}
	
	
	/**
	 * While cameraExists is true, each pass calls the native processing, fills bmp and draws it
	 * scaled into rect, then sleeps 50 ms. While sending is disabled, it sleeps 100 ms instead.
	 */
	@Override
	public void run() {
		while(cameraExists) {
			if (!cameraSend) {
				try {
					Thread.sleep(100, 0);
				} catch (InterruptedException e) {
					Log.e(TAG, "error interrupting while "+e);
					e.printStackTrace();
				}
				continue;
			}
			if(winWidth == 0) {
				winWidth = getWidth();
				winHeight = getHeight();
				// Centres a 4:3 rectangle in the view. A 480x800 view gets rect (0,220,479,579),
				// and an 800x480 view gets rect (80,0,719,479).
				if(winWidth*3/4 <= winHeight) {
					dw = 0;
					dh = (winHeight-winWidth*3/4)/2;
					rate = (float) winWidth / IMG_WIDTH;
					rect = new Rect(dw, dh, dw+winWidth-1, dh+winWidth*3/4-1);
				} else {
					dw = (winWidth-winHeight*4/3)/2;
					dh = 0;
					rate = (float) winHeight / IMG_HEIGHT;
					rect = new Rect(dw, dh, dw+winHeight*4/3-1, dh+winHeight-1);
				}
				
			}
			// the bitmap that the native side fills, at the camera image size
			if(bmp == null)
				bmp = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);

			processCamera();
			pixeltobmp(bmp);
			Canvas canvas = getHolder().lockCanvas();
			if(canvas != null) {
				canvas.drawBitmap(bmp, null, rect, null);
				getHolder().unlockCanvasAndPost(canvas);
			}
			if(shouldStop) {
				shouldStop = false;
				break;
			}
			else {
				try {
					Thread.sleep(50, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
