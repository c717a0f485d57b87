package com.utility;

import android.util.Log;

import java.util.LinkedList;

/**
 * Video packet queue. Diff-time sentinels set the mode: -2 returns one packet and sets the diff
 * from (0, 1), and -1 calibrates the clock offset from the first packet.
 */
public class PacketQueue {

	private TimeSyncObject mTimeDiffObj;
	public final static String TAG = "PacketQueue";
	private static volatile PacketQueue instance;

	public PacketQueue() {
		queue = new LinkedList<DataPacket>();
	}
	
	public void setTimeDiffObj(TimeSyncObject timeDiff){
		mTimeDiffObj=timeDiff;
	}
	
	public static PacketQueue getInstance() {
		if (instance == null) {
			synchronized (PacketQueue.class) {
				if (instance == null) {
					instance = new PacketQueue();
				}
			}
		}
		return instance;
	}

	private final int maxSize = 500;
	LinkedList<DataPacket> queue;

	public LinkedList<DataPacket> getQueue() {
		return queue;
	}

	/**
	 * When 500 packets are queued, the whole backlog is cleared before the insert.
	 */
	public synchronized void InsertDataPacket(DataPacket dataPacket) {

		if (maxSize == queue.size()) {
			queue.clear();
		}
		queue.add(dataPacket);

	}

	/**
	 * mTimeDiffObj must be set first. In normal mode, packets more than 25000 ms off the offset
	 * are dropped and those 500 to 25000 ms off are returned. Closer packets are polled every 5 ms,
	 * the lock let go between polls.
	 */
	public synchronized DataPacket GetDataPacket() {

		DataPacket tmpDataPacket;
		DataPacket retDataPacket = null;
		long current;
		long diffTime;
		if (queue.size() > 0) {
			if(mTimeDiffObj.getDiffTime()==-2){
				retDataPacket = queue.get(0);
				queue.remove(0);
				mTimeDiffObj.setDiffTime(0, 1);
			}else if(mTimeDiffObj.getDiffTime()==-1){
				retDataPacket = queue.get(0);
				queue.remove(0);
				current =  System.currentTimeMillis();
				mTimeDiffObj.setDiffTime(current, retDataPacket.getTimeStamp());
			}else{
				while (queue.size() > 0) {
					tmpDataPacket = queue.get(0);
					current =  System.currentTimeMillis();
					diffTime = Math.abs(current - tmpDataPacket.getTimeStamp());
					// Example: a packet 3000 ms old with a diff of 2000 gives 1000, which is over
					// 500, so it is returned.
					diffTime = Math.abs(diffTime - mTimeDiffObj.getDiffTime());			
					if (diffTime > 25000) {
						queue.remove(0);
						continue;
					}else if (diffTime > 500) {
						retDataPacket = tmpDataPacket;
						queue.remove(0);
						break;	
					}
					try {
						wait(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	
	/**
	 * This builds a space-separated list of the timestamps, or returns "no data" when the queue is
	 * empty.
	 */
	public synchronized String getQueueInfo() {	
		String ret; 
		DataPacket tmpDataPacket; 
		ret="no data";
		for(int i=0; i<queue.size();i++){
			if(i==0){
				tmpDataPacket=queue.get(i);
				ret=tmpDataPacket.getTimeStamp()+" ";
			}
			else{
				tmpDataPacket=queue.get(i);
				ret=ret+tmpDataPacket.getTimeStamp()+" ";
			}
		}
		
		return ret;
	}

}
