/*
 * Receives a live H.264 stream over TCP, decodes it on a background thread and draws each frame in
 * this view, with optional JPEG capture and pan-tilt commands sent over the same connection.
 * startMonitor runs run() on a new thread, which sets up the decoder and the shared packet queue,
 * then starts the receiver that fills the queue and a buffer thread that empties it. The buffer
 * thread decodes each packet into an RGB565 byte array, either scaled to the screen or at source
 * size, turns it into a bitmap and posts an invalidate. Before it builds the next bitmap it waits
 * on this object's monitor until onDraw has drawn and recycled the previous one, cleared
 * isDecodeDone and called notifyAll. stopMonitor and Slide end the loop by clearing isPlaying and
 * waking any waiting thread, and one TimeSyncObject is shared with the audio side and the packet
 * queues.
 */
package com.dalrovia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.utility.AudioPacketQueue;
import com.utility.DataPacket;
import com.utility.PacketQueue;
import com.utility.ReceiveH264;
import com.utility.TimeSyncObject;
import com.utility.TimeUtility;

import h264.com.h264Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class RealPlay extends View implements Runnable
{
	/**
	 * Message code sent to the handler from setHandler when the queue has stayed empty for 30
	 * one-second checks in a row.
	 */
	private static final int NO_DATA_IN = 3;
	/**
	 * Set by TakePicture; onDraw saves the next frame it draws as a JPEG and clears this flag.
	 */
	private boolean bIsCaptured;
	/**
	 * Full path of the last saved picture; null until a capture finishes or after
	 * resetCapturedName.
	 */
	private String capturedName;
	private String picSavePath;
	private Context con;
	private DataPacket lastPacket;
	/**
	 * Tells the next decode call to reallocate bFramePixel and pass 1 instead of 0 as the
	 * decoder's fifth argument.
	 */
	private boolean disPlaySizeChanged;
	/**
	 * Display size in pixels from initScreenInfo; both stay 0 until run creates the decoder.
	 */
	private int screenWidth; 		
	private	int screenHeight; 
	
	private long timeBeforePlay;
	private long timeReceived = 0;
	
	private String deviceName;  
	/**
	 * Shared with the packet queues in run, with AudioPlayer only by the first constructor, and
	 * reset by stopMonitor.
	 */
	private TimeSyncObject mTimeDiffObj;
	TimeUtility  timeDebugger = new  TimeUtility();
	
	/**
	 * Uses text size 16 and makes the view focusable; picSavePath is left unset here and is filled
	 * on the first capture in onDraw.
	 */
	public RealPlay( Context context ) 
	{
		super(context);
		
		mTimeDiffObj = new TimeSyncObject();
		textPaint = new Paint();
		textPaint.setColor(Color.GREEN);
		textPaint.setTextAlign( Paint.Align.LEFT );
		textPaint.setTextSize(16);
		lastPacket = null;
		
		timeReceived 	= 0;
		
		// No bitmap exists yet, so this only leaves videoBitmap null.
		destroyBitmap();
		con = context;
		this.setFocusable( true );
		
		AudioPlayer.getInstance().setTimeDiffObj(mTimeDiffObj);
	}	
	/**
	 * Sets picSavePath at once, but does not hand the time object to AudioPlayer.
	 */
	public RealPlay( Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		mTimeDiffObj = new TimeSyncObject();
		textPaint = new Paint();
		textPaint.setColor(Color.GREEN);
		textPaint.setTextAlign( Paint.Align.LEFT );
		textPaint.setTextSize( 30 );

		destroyBitmap();
		con = context;
		setPicSavePath();
	}
	public RealPlay( Context context, AttributeSet attrs, String deviceName) 
	{
		super(context, attrs);
		
		mTimeDiffObj = new TimeSyncObject();
		textPaint = new Paint();
		textPaint.setColor(Color.GREEN);
		textPaint.setTextAlign( Paint.Align.LEFT );
		textPaint.setTextSize( 16 );
		
		// Used as the prefix of saved picture file names.
		this.deviceName = deviceName;
		con = context;
		destroyBitmap();
		setPicSavePath();
	}
	
	public final int bufferSize = 102400;
	/**
	 * The process-wide PacketQueue instance, fetched in run; null before run and after Clear.
	 */
	public PacketQueue bufferQueue;
	Paint textPaint;
	/**
	 * Handshake flag: true means a bitmap is waiting to be drawn, so the decode thread waits
	 * before making another; onDraw sets it false and wakes the thread.
	 */
	boolean isDecodeDone;
	/**
	 * True until the decoder first reports a frame with a size; until then onDraw shows the
	 * waiting text and changeScale does nothing.
	 */
	boolean isFirstDecode;
	boolean bFindEndIndex;
	private boolean isDecoderInit = false;

	boolean isNeedMoreData;
	int nPort, srcBitmapWidth, srcBitmapHeight, frameNum;
	private ReceiveH264 m_receiveH264;
	
	h264Decoder decoder;
	/**
	 * Scratch output used only for the first decode; set to null once the frame size is known.
	 */
	byte[] bPixel = null;
	/**
	 * RGB565 output reused for every frame: source size in DecodeProc, screen size in
	 * DecodeProcWithSwsScale.
	 */
	byte[] bFramePixel = null;
	Bitmap videoBitmap = null;
	ByteBuffer frameBuffer = null;
	boolean isPlaying;
	// the one buffer thread that decodes; one left from before a Slide or restart leaves its loop
	volatile Thread bufferThread;
	/**
	 * Filled by the decoder; [0] is compared with the screen width and [1] with the screen height.
	 */
	int[] srcBitmapSize= new int[2];
	/**
	 * Read for every packet in BufferThreadProc to choose the scaled or unscaled decode method.
	 */
	boolean isScale = true; 
	/**
	 * Worked out in onDraw with integer arithmetic, e.g. 50 frames over 2500 ms gives 50*1000/2500
	 * = 20.
	 */
	double fps;
	
	String ipAddr = null;
	private Handler mHandle;
	/**
	 * Zero means no frame yet; the first decoded frame sets it to start the fps window.
	 */
	long beginTime;
	int bufSleepTimes = 0;	
	

	// switch between scaled and original size display, only when the video fits the screen
	public synchronized void changeScale()
	{
		// Toggles only when the source frame fits the screen; the flag makes the next decode call,
		// in whichever mode, reallocate its buffer.
		if( !isFirstDecode && (srcBitmapSize[0] <= screenWidth) && (srcBitmapSize[1] <= screenHeight) )
		{
			isScale = !isScale;
			disPlaySizeChanged = true;
		}
	}

	//get the state of the surface
	public boolean getIsplaying()
	{
		return isPlaying;
	}
	
	// start receiving the stream and the decode thread
	public void run() 
	{
		try{
			// Reset for a new session; all of these are read by the decode methods and onDraw.
			this.isPlaying = true;
			this.srcBitmapSize[0] = 0;
			this.srcBitmapWidth = 0;
			this.srcBitmapHeight = 0;
			this.isFirstDecode = true;
			this.isDecodeDone = false;
			this.bFindEndIndex = false;
			this.isNeedMoreData = true;	//if the tcp receive data
			
			this.beginTime	= 0;
			/*
			 * get decoder and init it
			 */
			this.bPixel = new byte[2000000];
			this.frameNum = 0;		
			// The decoder and screen size are set up only once per instance, so later runs reuse
			// them unless UninitDecoder cleared isDecoderInit.
			if( !isDecoderInit )
			{
				this.decoder = new h264Decoder();
				initScreenInfo();
				
				// A nonzero result returns before the receiver and buffer thread are started.
				int iRet = this.decoder.InitDecoder();
				if( iRet != 0 )
				{
					Log.e( "e", "cann't initialize the decoder!" );
					return;
				}
				isDecoderInit = true;
			}

			// get queue used for storing the data which collect from the socket
			this.bufferQueue = PacketQueue.getInstance();
			this.bufferQueue.setTimeDiffObj(this.mTimeDiffObj);
			
			AudioPacketQueue.getInstance().setTimeDiffObj(this.mTimeDiffObj);
			/*
			 * drop the data left in the queue
			 */
			if (this.bufferQueue.GetSize() > 0) {
				this.bufferQueue.Clear();
			}
			
			this.m_receiveH264 = new ReceiveH264( this.ipAddr, this.nPort, PacketQueue.getInstance() );			
			this.m_receiveH264.start();
			
			// bufferThread is assigned before start, so the new thread passes the identity check
			// in BufferThreadProc's loop.
			this.bufferThread = new Thread( new BufferThread() );			
			this.bufferThread.start();
			
		} catch (Exception ex) 
		{
			ex.printStackTrace();
			Log.d( "onDRAW", "startMonitor Run ==Exception-----------------------------" );
			this.isPlaying = false;
		}
	}	
	
	// start the play and the thread.
	public boolean startMonitor( String deviName ) 
	{
		// Returns true once the thread starts; whether the decoder and connection came up is not
		// reflected.
		boolean ret = false;
		try 
		{
			this.bufSleepTimes = 0;
			if( ( deviName != null ) && (deviName.length() != 0) )
			{
				this.deviceName = deviName;
			}
			Thread thread = new Thread( this );
			thread.start();
			ret = true;
		} catch( Exception ex ) 
		{
			ex.printStackTrace();
			Log.d( "onDRAW", "startMonitor ==Exception-----------------------------" );
			this.isPlaying = false;
		}
		
		return ret;
	}

	/*
	 * stop the play, and we run a thread which is defined by "this.new StopAll( )" 
	 */
	public boolean stopMonitor( ) 
	{
		// Setting isDecodeDone with isPlaying false makes a decode thread woken from its wait
		// break out and finish, and the receiver stop runs on its own thread rather than the
		// caller's.
		if( this.isPlaying ) 
		{
			this.isPlaying = false;
			this.isDecodeDone = true;
			this.mTimeDiffObj.reset();
			Thread thread = new Thread( this.new StopAll() );			
			thread.start();
		}
		return true;
	}
	
	// stop thread
	class StopAll implements Runnable 
	{
		// stop thread
		public void run( ) 
		{
			try 
			{
				// The receiver is stopped first, then notifyAll wakes a decode thread waiting in
				// ThreadSleep so it sees isPlaying false.
				RealPlay.this.m_receiveH264.StopTcpReceive();
				RealPlay.this.WakeupThread();
			} catch (Exception ex) 
			{
				ex.printStackTrace();
				Log.d( "onDRAW", "stopMonitor run end ==Exception-----------------------------" );
				RealPlay.this.isPlaying = false;
			}
		}
	}

	/*
	 * draw the decoded bitmap, save it when a picture was requested, then wake up the decode thread
	 */
	protected void onDraw( Canvas canvas ) 
	{		
		try{
			long drawStart = 0;
			if( timeDebugger != null )
			{
				drawStart = timeDebugger.getMilliSeconds(); 
			}			
			int viewY = 0;
			String infoString = "正在接收数据，请稍等...";
			if (isFirstDecode && textPaint != null )
			{ 
				canvas.drawText( infoString, 10, 60, textPaint ); 
			}
			
			if( !this.isFirstDecode && this.isPlaying && this.videoBitmap != null && ( ! videoBitmap.isRecycled( ) ) ) 
			{
				int bitmapWidth = videoBitmap.getWidth();
				int bitmapHeight = videoBitmap.getHeight();
				
				long nowTime = timeDebugger.getMilliSeconds();
				// The frame rate is recomputed at most every 2 seconds, over the frames counted
				// since beginTime.
				if( nowTime - beginTime > 2000 ) 
				{		
					fps = frameNum * 1000 / (nowTime - beginTime);
					beginTime = nowTime;
					frameNum = 0;
				}			
				// Only in unscaled mode with a frame that fits is it centred across the width,
				// e.g. screen 1280 and bitmap 704 give viewX = 288; a scaled frame is screen-sized
				// and drawn at the origin.
				if( (!isScale) && (screenHeight >= bitmapHeight) && (screenWidth >= bitmapWidth) ){
					viewY = 0;
					int viewX = ( screenWidth - bitmapWidth ) / 2;
					if( viewX < 0 ) {
						viewX = 0;
					}
					canvas.drawBitmap( videoBitmap, viewX, viewY, null );
				}
				else
					{canvas.drawBitmap( videoBitmap, 0, viewY, null );}
				
				long drawTime = timeDebugger.getLagTime(drawStart);
				Log.d( "draw","draw time--------" + drawTime );
              //if take a photo
				if( bIsCaptured )
				{
					if(picSavePath == null)
					{setPicSavePath();}				
					// File name is save path, device name, a dash, the current time text and
					// ".jpg".
					String picName= picSavePath + deviceName + '-' + timeDebugger.getCurTime() + ".jpg";
					
					// bIsCaptured is cleared in finally even if compression fails, and
					// capturedName is set only after the stream closed without error.
					FileOutputStream fileout = new FileOutputStream(picName);
					try {
						videoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);			
						fileout.flush();
					} finally {
						fileout.close();					
						bIsCaptured = false;
					}
					capturedName = picName;
				}
			}
			
			// Runs on every onDraw call, drawn or not: the bitmap is recycled and the decode
			// thread released, so each bitmap is shown at most once.
			try {
				if( !this.isPlaying ) 
				{
					canvas.drawColor( Color.BLACK );
				}
				if( this.videoBitmap != null && ( ! videoBitmap.isRecycled( ) ) ) 
				{
					videoBitmap.recycle();
				}
				this.isDecodeDone = false;
				WakeupThread();
			}
			catch( Exception ex ) 
			{
				ex.printStackTrace();
				Log.d( "onDRAW", "......VideoBit2.recycle().....");
			}			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.d(  "onDRAW" , "......ondraw end Exception.....");
		}
	}	
		
	// buffer thread functions--get data from bufferQueue and decode it.
	void BufferThreadProc( )
	{
		int nBufEmptyTimes = 0;
		// The loop ends when playback stops or when Slide or run has made another thread the
		// bufferThread.
		while( this.isPlaying && Thread.currentThread() == this.bufferThread ) 
		{
			DataPacket blockHeader;
			if( this.bufferQueue == null || this.bufferQueue.GetSize( ) <= 0 )
			{
				try
				{
					if ( this.isPlaying ) 
					{
						//if after 30 times' sleep, there are no data comes, we'll stop the playing.
						if( 30 == nBufEmptyTimes )
						{
							Message msg = new Message();
							msg.what = NO_DATA_IN;
							mHandle.sendMessage( msg );	//send message to Handler
							this.stopMonitor( );
						}						
						Log.i( "sleep", "Buffer faster than receive!" );
						// After stopMonitor this sleep still runs once, then the loop condition
						// fails.
						Thread.sleep( 1000 );	//if no data in the queue, go to sleep
						bufSleepTimes++;
						nBufEmptyTimes++;
					}
					else
					{
						break;
					}
				} 		
				catch( Exception ex ) 
				{	
					ex.printStackTrace();
					Log.e( "sleep", "Buffer Thread sleep exception" );
					break;
				}
			}
			else 
			{
				//if we can get data from queue
				blockHeader = this.bufferQueue.GetDataPacket( );				
				// if get nothing, continue
				if( blockHeader == null )
				{
					continue;
				}
				timeReceived = timeDebugger.getMilliSeconds();

				lastPacket = blockHeader;	
				// Marks the time of the latest video packet on the shared time object.
				mTimeDiffObj.setVideoStartedTime(System.currentTimeMillis());
				
				nBufEmptyTimes = 0;	//now we have got some data, just play! let's reset the count
				try 
				{
					if ( this.isScale )
					{
						this.DecodeProcWithSwsScale(blockHeader.getDataBuff( ) );
					}
					else
					{
						this.DecodeProc(blockHeader.getDataBuff( ));
					}
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
					Log.d( "onDRAW", "tcp Video ==Exception-----------------------------" );
					// Any decode exception ends this thread; playback needs Slide or a new start
					// to resume.
					break;
				}
			} // else 
		} // while
	}
	
     //let the thread wake up
	public synchronized void WakeupThread()
	{
		// Shares this view's monitor with the synchronized decode methods; the wait in ThreadSleep
		// releases it, so TakePicture, changeScale and SendPTZCommand can run meanwhile.
		this.notifyAll();
	}
	
	//let the thread sleep
	public synchronized void ThreadSleep()
	{
		try 
		{
			// An interrupt is only logged; the caller's loop re-checks isDecodeDone and isPlaying.
			this.wait( );
		} catch (InterruptedException e) {
			Log.d( "wait", "ThreadSleep Exception---------" );
		}
	}
	
	// decode the frame 
	public synchronized void DecodeProc( byte[] pData ) throws IOException
	{
		// The first successful decode only learns the frame size and is not drawn, e.g. 704x576 on
		// a 1280x720 screen allocates 704*576*2 = 811,008 bytes, while 1920x1080 forces scaled
		// mode so the next packet goes to DecodeProcWithSwsScale.
		int nGotFrame = 0;
		if(  isFirstDecode ) 
		{
			if ( this.bPixel != null ) 
			{
				nGotFrame = decoder.DecoderNal(pData, pData.length, 0, this.bPixel, 1, srcBitmapSize );
			}
			if ( nGotFrame > 0 && srcBitmapSize[0] > 0 ) 
			{
                //if the caculated size of bitmap is bigger than screen size,set the isScale value with true.
 			   if ( (srcBitmapSize[0] > screenWidth) || (srcBitmapSize[1] > screenHeight) ){
 				   isScale = true;
 				   disPlaySizeChanged = true;
 			   }
 			   else{
 				   // RGB565 frame buffer, 2 bytes per pixel
 				   this.bFramePixel = new byte[srcBitmapSize[0] * srcBitmapSize[1] * 2]; 
 			   }
				this.bPixel = null;
				this.isFirstDecode = false;
			}
		} 
		else 
		{
			// After a size change the buffer is reallocated and the decoder gets 1 as its fifth
			// argument; otherwise 0.
			if( disPlaySizeChanged )
			{
					disPlaySizeChanged = false;
					this.bFramePixel = new byte[srcBitmapSize[0] * srcBitmapSize[1] * 2]; 

					if ( this.bFramePixel != null ) 
					{							
						nGotFrame = decoder.DecoderNal(pData, pData.length, 1, this.bFramePixel, 1, srcBitmapSize );							
					}
			}							
			else
			{
					if ( this.bFramePixel != null ) 
					{						
						nGotFrame = decoder.DecoderNal(pData, pData.length, 1, this.bFramePixel, 0, srcBitmapSize );		
					}
			}

			if ( nGotFrame > 0 ) 
			{
				if ( 0 == beginTime ) {
					beginTime = timeDebugger.getMilliSeconds();
				}				
				frameNum++;
				this.frameBuffer = ByteBuffer.wrap( this.bFramePixel );
				// Waits while the previous bitmap is still undrawn, and re-checks after each wake
				// because notifyAll may come from stopMonitor or Slide.
				while ( true )
				{
					if ( isDecodeDone ){
						if( this.isPlaying ){
							this.ThreadSleep();
						}
						else{
							break;
						}
					}
					else{
						break;
					}
				}

				// A new bitmap per frame; copyPixelsFromBuffer needs width*height*2 bytes in the
				// wrapped buffer.
				this.videoBitmap = Bitmap.createBitmap( srcBitmapSize[0], srcBitmapSize[1], Bitmap.Config.RGB_565 );
				this.videoBitmap.copyPixelsFromBuffer( this.frameBuffer );

				isDecodeDone = true;	
				timeBeforePlay = timeDebugger.getMilliSeconds();
				this.postInvalidate();	//refresh the picture
			}
		}		
	}

	// decode frame image---with scale. 
	public synchronized void DecodeProcWithSwsScale( byte[] pData ) throws IOException
	{
		// Same flow as DecodeProc, but the decoder writes a frame scaled to the screen, e.g.
		// 1280x720 needs 1280*720*2 = 1,843,200 bytes.
		int nGotFrame = 0;
		if(  isFirstDecode ) 
		{
			if ( this.bPixel != null ) 
			{
				nGotFrame = decoder.DecoderNalWithScale(pData, pData.length, 0, this.bPixel, 1, srcBitmapSize, screenWidth, screenHeight );
			}
			if ( nGotFrame > 0 && srcBitmapSize[0] > 0 ) 
			{
				/*
				 * RGB565 frame buffer of screen size, 2 bytes per pixel
				 */
				this.bFramePixel = new byte[screenHeight * screenWidth * 2]; 
				this.bPixel = null;
				this.isFirstDecode = false;
			}
		} 
		else 
		{
			long decodeStart = 0;
			if( timeDebugger != null )
			{
				decodeStart = timeDebugger.getMilliSeconds();
			}
			if( disPlaySizeChanged )
			{
				disPlaySizeChanged = false;
				this.bFramePixel = new byte[screenWidth * screenHeight * 2]; 

				if ( this.bFramePixel != null ) 
				{						
					nGotFrame = decoder.DecoderNalWithScale(pData, pData.length, 1, this.bFramePixel, 1, srcBitmapSize, screenWidth, screenHeight );		//decode video frame with scale
				}
			}			
			else
			{
				if ( this.bFramePixel != null ) 
				{							
					nGotFrame = decoder.DecoderNalWithScale(pData, pData.length, 1, this.bFramePixel, 0, srcBitmapSize, screenWidth, screenHeight );	//decode video frame with scale
				}
			}
			
			if ( nGotFrame > 0 ) 
			{
				if ( 0 == beginTime ) {
					// The fps window starts at the time taken before this decode, not after it as
					// in DecodeProc.
					beginTime = decodeStart;
				}
				
				frameNum++;
				this.frameBuffer = ByteBuffer.wrap( this.bFramePixel );
				
				while ( true )
				{	if ( isDecodeDone )
					{					
						if( this.isPlaying ){							
							this.ThreadSleep();
						}
						else{
							break;
						}
					}
					else{
						break;
					}
				}				

				this.videoBitmap = Bitmap.createBitmap( screenWidth, screenHeight, Bitmap.Config.RGB_565 );
				this.videoBitmap.copyPixelsFromBuffer( this.frameBuffer );
				isDecodeDone = true;				
				timeBeforePlay = timeDebugger.getMilliSeconds();
				this.postInvalidate();	//refresh the picture		
				
			}
		}
	}
	
	//set the handler used to report messages
	void setHandler( Handler parHandler )
	{
		// Must be set before the buffer thread can hit 30 empty checks.
		this.mHandle = parHandler;
	}
	
	//set ip and port
	void setIPAndPort( String ip, int nPort) 
	{
		// run reads these, so they must be set before startMonitor.
		this.ipAddr = ip;
		this.nPort = nPort;
	}
	
	/**
     * 根据传来的镜头操作命令发送请求
     * @param：nFunc功能,nCtrl控制，nSpeed速度
     * ---------------------------以下适用于 一类 云台控制----------------------
     * nFunc=1为转动云台：nCtrl=8为向左下转动，nCtrl=7为向下转动，nCtrl=9为右下转动，nCtrl=4为向左转动,
     *						nCtrl=0为停止转动，nCtrl=6为向右转动，nCtrl=1为左上转动，nCtrl=2为向上转动，nCtrl=3为右上转动
     * nFunc=3为转动镜头：nCtrl=1为开始拉近镜头，nCtrl=2为拉近镜头至远端，nCtrl=3为开始拉远镜头，nCtrl=4为拉远镜头至近段，nCtrl=0停止转动镜头
     * 要求:改变转动速度的方法是:归0(=0)-->改变速度(1~7)-->到位(=其他可用)
     *---------------------------以下适用于 科研版 云台控制--------------------
     * nFunc=0表示暂停云台操作,nFunc=1表示上，2下，3左，4右，5为放大，6为缩小，7为调焦＋，8为调焦－
     * 平台的速度0~~10
     */
	public synchronized void SendPTZCommand( int nFunc, int nCtrl, int nSpeed )
	{
		// m_receiveH264 is created in run or Slide and set to null by Clear.
		this.m_receiveH264.SendPTZCommand( nFunc, nCtrl, nSpeed );
	}
	
	//capture the picture, and save it in the specified path   
	public synchronized void TakePicture()
	{
		// Only sets the flag; the file is written when onDraw next draws a frame, and its path is
		// then read by getCapturedName.
		this.bIsCaptured = true;
	}
	
	//get capture name
	public String getCapturedName()
	{
		return capturedName;
	}
	//reset the captured name
	public void resetCapturedName()
	{
		this.capturedName = null;
	}
	
	//to get the screen information
	void initScreenInfo( )
	{
		// Uses the whole display's pixel size, not the view's own size.
		DisplayMetrics dm = this.getResources().getDisplayMetrics(); //得到屏幕的宽和高		
    	this.screenWidth = dm.widthPixels;
    	this.screenHeight = dm.heightPixels;		
	}
	
	// destory bitmap instance used for drawing.
	public void destroyBitmap() 
	{ 						
		if( videoBitmap != null && !videoBitmap.isRecycled( ) ){
			videoBitmap.recycle( );
		}		
		videoBitmap = null;		
	}
	
	/*
	 * get the path for saving photos
	 */
	private void setPicSavePath()
    {
		// Picks a folder on external storage when it is mounted, otherwise the app data folder; if
		// it cannot be created the parent is used, and a trailing slash is always appended.
		// Exceptions are ignored, leaving whatever path was set so far.
		String sDStateString = Environment.getExternalStorageState();
		if( sDStateString.equals( Environment.MEDIA_MOUNTED ) )
		{
			this.picSavePath = Environment.getExternalStorageDirectory().toString() + "/shenzhouying/photo";
		}
		else
		{
			this.picSavePath = "/data/data/com.dalrovia/photo";
		}
		try
		{
			File myFilePath = new File( this.picSavePath );
			if ( !myFilePath.exists() )
			{
				if( !myFilePath.mkdirs() )
				{
					Log.d( "error","cann't create the directory for photo!" );
					if( sDStateString.equals( Environment.MEDIA_MOUNTED ) )
					{
						this.picSavePath = Environment.getExternalStorageDirectory().toString() + '/';
					}
					else
					{
						this.picSavePath = "/data/data/com.dalrovia";
					}
				}
			}
			this.picSavePath = picSavePath + '/';
		}
		catch( Exception e ) 
		{
		}
    }
	
    // used for uninit decoder data
	void UninitDecoder( )
	{
		// Acts only while playing; clearing isDecoderInit lets the next run create a new decoder.
		if( decoder == null || (!this.isPlaying) )
		{
			return;
		}
		try
		{
			decoder.UninitDecoder();
			decoder = null;
			this.isDecoderInit = false;			
		}
		catch( Exception ex )
		{
			ex.printStackTrace( );
			decoder = null;
			Log.d( "onDRAW", "vview.UninitDecoder() ==Exception-----------------------------" );
		}
	}

    // free the resource
	public void Clear()
	{
		//pause a moment, waiting for stopping the TCP connection and thread.
		try{
			
			// Gives the receiver and decode threads a second to stop before their shared objects
			// are released.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
		
		if( this.decoder != null ){
			this.decoder.UninitDecoder( );
			this.decoder = null;
		}//end if
		
		if( this.bufferQueue != null ){
			this.bufferQueue.Clear( );
			this.bufferQueue = null;
		}//end if
		
		this.timeDebugger = null;
		this.textPaint = null;
		
		if( this.videoBitmap != null && !this.videoBitmap.isRecycled( ) )
			this.videoBitmap.recycle( );
		this.videoBitmap = null;
		
		this.bFramePixel = null;
		m_receiveH264 = null;
	}
	
	/**
	 * Sets frame pacing from the receiver's frame rate, raised as the queue fills and lowered as
	 * it drains, then sleeps the part of one frame interval not already used. E.g. rate 25 with 45
	 * queued (capacity above 90) gives 31, so 1000/31 = 32 ms; with 10 ms already passed it sleeps
	 * 22 ms.
	 */
	private void SleepBetweenFrames( long nPassTime )
	{		
		int nframeRate 	  	 = m_receiveH264.getFrameRate();
		int queueCapacity 	 = bufferQueue.GetMaxSize();
		int queueLenth		 = bufferQueue.GetSize();
		
		// A negative rate from the receiver falls back to 15.
		if( nframeRate < 0 )
		{
			nframeRate = 15;			
		}
		
		//judge the queue size . large than 2/3
		if ( queueLenth >= (queueCapacity * 2/3) ) 
		{
			nframeRate = nframeRate + 30;
		} 
		else if( queueLenth >= queueCapacity/2 ) {
			nframeRate = nframeRate + 20;
		} 
		else if( queueLenth >= 60 ) {
			nframeRate = nframeRate + 15;
		} 
		else if( queueLenth >= 50 ) {
			nframeRate = nframeRate + 8;
		} 
		else if( queueLenth >= 40 ) {
			nframeRate = nframeRate + 6;
		} 
		else if( queueLenth >= 35 ) {
			nframeRate = nframeRate + 5;
		} 
		else if( queueLenth >= 30 ) {
			nframeRate = nframeRate + 4;
		} 
		else if( queueLenth >= 20 ) {
			nframeRate = nframeRate + 3;
		}
		else if( queueLenth >= 15 ) {
			nframeRate = nframeRate + 2;
		}
		else if( queueLenth >= 8 ) {
			nframeRate = nframeRate + 1;
		}
		else if( queueLenth >= 6)
		{
			
		}
		else if( queueLenth >= 4 ) {
			nframeRate = nframeRate - 1;
		}
		else if( queueLenth >= 2 ) {
			nframeRate = nframeRate - 2;
		}
		else if( queueLenth > 0 ) {
			nframeRate = nframeRate - 3;
		}
		// The floor of 3 keeps the division below defined, giving at most 333 ms per frame.
		if( nframeRate <= 0 )
		{
			nframeRate = 3;	//modify the value to 3
		}
		
		int nTimeShouldSleep = 1000/nframeRate;
		
		// Clamping keeps nTimeLeft at zero or above, so a slow frame causes no sleep.
		nPassTime = ( nPassTime > nTimeShouldSleep	)? nTimeShouldSleep : nPassTime;
		long nTimeLeft = nTimeShouldSleep - nPassTime;		
		if( nTimeLeft > 0 )
		{
			try 
			{
				Thread.sleep( nTimeLeft );
			} 
			catch ( Exception e ) {
				Log.e( "e", "error occur at the sleep between frames!" );
			}		
		}			
	}
	
	// finish the slide 
	public void Slide( int nPort, String ipAddr, String deviName )
	{
		// The old receiver and decode loop are stopped before the decoder is uninitialised and the
		// queue is cleared. The short sleeps give the old buffer thread time to leave its loop; one
		// still in its empty-queue sleep leaves when it wakes, as it is no longer bufferThread.
		m_receiveH264.StopTcpReceive();
		this.deviceName = deviName;
		// Clearing isPlaying ends the old buffer loop, and the wake releases one waiting in
		// ThreadSleep.
		this.isPlaying = false;
		this.WakeupThread( );	
		
		try
		{
			Thread.sleep(100);
		}
		catch( Exception e )
		{
			Log.e( "e", "exception occurs during the sleep between slide!" );
		}
		
		// Resetting these makes onDraw show the waiting text until the new stream yields a frame.
		this.isDecodeDone = false;
		this.isFirstDecode = true;
		this.postInvalidate();	//refresh the picture, clear data
		
		decoder.UninitDecoder();
		
		try
		{
			Thread.sleep(100);
		}
		catch( Exception e )
		{
			Log.e( "e", "exception occurs during the sleep between slide!" );
		}
		
		// A fresh scratch buffer is needed because the first decode set bPixel to null.
		this.bPixel = new byte[2000000];
		this.bufferQueue.Clear();
		
		this.setIPAndPort( ipAddr, nPort );
		
		// The new receiver fills the same queue the new buffer thread will read.
		this.m_receiveH264 = new ReceiveH264( ipAddr, nPort, this.bufferQueue );			
		this.m_receiveH264.start();
		
		this.srcBitmapSize[0] = 0;
		this.srcBitmapSize[1] = 0;
		this.srcBitmapWidth = 0;
		this.srcBitmapHeight = 0;		
		this.bFindEndIndex = false;
		this.isNeedMoreData = true;
		
		this.beginTime	= 0;
		this.frameNum	= 0;
		
		this.decoder = new h264Decoder();		
		this.decoder.InitDecoder( );					
		
		// isPlaying is set before the new thread starts so its loop runs, and replacing
		// bufferThread makes any older thread leave.
		this.isPlaying = true;
		this.bufferThread = new Thread( this.new BufferThread( ) );
		this.bufferThread.start();
	}
	
	/**
	 * Runs BufferThreadProc and logs any exception that escapes it, which ends the thread.
	 */
	class BufferThread implements Runnable 
	{
	
		public void run() 
		{
			try 
			{
				RealPlay.this.BufferThreadProc(  );
			} catch (Exception ex) 
			{
				ex.printStackTrace();
				Log.d( "onDRAW", "tcp Video end==Exception-----------------------------" );
			}
		}
	}
}
