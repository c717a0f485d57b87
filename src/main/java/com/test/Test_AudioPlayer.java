package com.test;

import com.dalrovia.AudioPlayer;
import com.utility.AudioDataPacket;
import com.utility.AudioPacketQueue;
import com.utility.TimeSyncObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Test thread that pulls a WAV file over HTTP and feeds it to the shared audio queue in 2048-byte
 * packets.
 */
public class Test_AudioPlayer extends Thread {
    
    private AudioPlayer player = null;
    private byte[] buffer = new byte[2048];  // 2k缓冲。
    private InputStream fileInputStream=null;
    // GetDataPacket gives a packet when ||now - stamp| - diff| is in (1000, 2000]: with a diff of
    // 1500 a packet stamped when read is due at once, so packets come out as they are read.
    private TimeSyncObject timeDiff = new TimeSyncObject();
    private boolean stopped = false;
    
    public Test_AudioPlayer()
    {
    	player = AudioPlayer.getInstance();
    	timeDiff.setDiffTime(1500, 0);
    	AudioPacketQueue.getInstance().setTimeDiffObj(timeDiff);
    	// Starts the thread from the constructor, so the download begins as soon as the object is
    	// created.
    	start();
    }
    
    // after stopCase the player has released its AudioTrack: Pause, Stop or leaving do nothing
    public void pause() {
    	if (!stopped) {
    		player.pausePlayer();
    	}
    }
    
    public void stopCase() {
    	if (!stopped) {
    		stopped = true;
    		player.stopPlayer();
    	}
    }

    public void run() {
        try {
        	fileInputStream = getNetworkStream();
        	
        	//先skip掉头，直接开始播放音频数据段。
            fileInputStream.skip(44);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	return;
        }
        
        try {
            // fill the stream buffer.
            int nRead;
            while ((nRead = fileInputStream.read(buffer)) >= 0) {
            	AudioDataPacket adata = new AudioDataPacket();
            	// Every packet gets its own copy of the bytes just read.
            	adata.setDataBuff(Arrays.copyOf(buffer, nRead));
            	adata.setTimeStamp(System.currentTimeMillis());
            	AudioPacketQueue.getInstance().InsertDataPacket(adata);
                try {
                    // The 50 ms pause between packets throttles how fast the queue fills.
                    sleep(50);
                } catch (Exception e) {
         	        e.printStackTrace();
                }
                
            }
            fileInputStream.close();
            // wakes the player, which goes on with what is queued
            player.interrupt();
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }
    
    
    /**
     * Returns null if the URL is malformed or the connection fails.
     */
    public static InputStream getNetworkStream()
    {
    	String path=System.getProperty("gsm.test.url", "http://192.168.1.2:8080/test.wav");
    	URL myFileUrl = null;
    	  try {
    	   myFileUrl = new URL(path);
    	  } catch (MalformedURLException e) {
    	   e.printStackTrace();
    	   return null;
    	  }
    	  try {
    	   HttpURLConnection conn = (HttpURLConnection) myFileUrl
    	     .openConnection();
    	   conn.setDoInput(true);
    	   conn.connect();
    	  
    	  InputStream is = conn.getInputStream();

    	  return is;
    	  } catch (IOException e) {
    	   e.printStackTrace();
    	  }
    	  return null;
   }
    
}
