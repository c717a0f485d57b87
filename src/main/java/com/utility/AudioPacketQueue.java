package com.utility;

import android.util.Log;

import java.util.LinkedList;

/**
 * Bounded FIFO of audio packets. Callers share it through getInstance, though the public
 * constructor still allows separate queues.
 */
public class AudioPacketQueue {
   
	public final static String TAG = "AudioPacketQueue";
	private static volatile AudioPacketQueue instance;
	private boolean isFirstPacket;
	private volatile boolean isQueueStopped;
	private TimeSyncObject mTimeDiffObj;
	public AudioPacketQueue(){
		queue = new LinkedList<AudioDataPacket>();
		isFirstPacket=false;
		isQueueStopped=false;
	}
	public static AudioPacketQueue getInstance() {
		if (instance == null) {
			synchronized (AudioPacketQueue.class) {
				if (instance == null) {
					instance = new AudioPacketQueue();
				}
			}
		}
		return instance;
	}
	public void setTimeDiffObj(TimeSyncObject timeDiff){
		mTimeDiffObj=timeDiff;
	}
	private final int maxSize = 500;
	LinkedList<AudioDataPacket> queue;
	public LinkedList<AudioDataPacket> getQueue() {
		return queue;
	}

	/**
	 * Drops the packet while the queue is stopped. When the queue holds 500 packets, all of them
	 * are discarded before the new one is added, so a slow reader loses a whole backlog at once.
	 */
	public synchronized void InsertDataPacket(AudioDataPacket dataPacket) {
		if(isQueueStopped)
			return;
		if (maxSize == queue.size()) {
			queue.clear();
		}
		queue.add(dataPacket);

	}

	/**
	 * setTimeDiffObj must be called first, otherwise mTimeDiffObj is null and this throws. Nothing
	 * is returned until the diff time is positive. Packets more than 2000 ms off the expected
	 * offset are dropped. Packets between 1000 and 2000 ms off are returned. Closer packets are
	 * polled every 2 ms, the monitor let go between polls so inserts go on.
	 */
	public synchronized AudioDataPacket GetDataPacket() {

		AudioDataPacket tmpDataPacket=null;
		AudioDataPacket retDataPacket = null;
		long current;
		long diffTime;
		if (queue.size() > 0 && mTimeDiffObj.getDiffTime()>0) {			
			while (queue.size() > 0) {
				// isFirstPacket is never set to true in this class, so this 60 second sleep only
				// runs if that changes.
				if(isFirstPacket){
					try {
						Thread.sleep(60000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isFirstPacket=false;
				}
				tmpDataPacket = queue.get(0);
				current =  System.currentTimeMillis();
				diffTime = Math.abs(current - tmpDataPacket.getTimeStamp());
				// Example: a packet 1500 ms old with a diff time of 300 gives |1500-300| = 1200,
				// so it is returned.
				diffTime = Math.abs(diffTime - mTimeDiffObj.getDiffTime());
				
				Log.v("Parsed", "ZSUA:"+tmpDataPacket.getTimeStamp()+":"+current+" "+diffTime);
				if (diffTime > 2000) {
					queue.remove(0);
					continue;
				}else if (diffTime > 1000) {
					retDataPacket = tmpDataPacket;
					queue.remove(0);
					break;	
				}
				try {
					wait(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retDataPacket;
	}

	public int GetSize() {
		return queue.size();
	}

	public int GetMaxSize() {
		return maxSize;
	}
	
	public synchronized void Clear() {		
		Log.d("queue", "queue is flushed!");
		queue.clear();		
	}
	public void stopQueue(){
		isQueueStopped=true;
	}
	
	public void resumeQueue(){
		isQueueStopped=false;
	}

}
