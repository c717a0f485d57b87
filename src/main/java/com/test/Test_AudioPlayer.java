package com.test;

import com.dalrovia.AudioPlayer;
import com.utility.AudioDataPacket;
import com.utility.AudioPacketQueue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Test thread that pulls a WAV file over HTTP and feeds it to the shared audio queue in 2048-byte
 * packets.
 */
public class Test_AudioPlayer extends Thread {
    
    private AudioPlayer player = null;
    private byte[] buffer = new byte[2048];  // 2k缓冲。
    private InputStream fileInputStream=null;
    
    public Test_AudioPlayer()
    {
    	player = AudioPlayer.getInstance();
    	// Starts the thread from the constructor, so the download begins as soon as the object is
    	// created.
    	start();
    }
    
    public void pause() {
    	player.pausePlayer();
    }
    
    public void stopCase() {
    	player.stopPlayer();
    }

    public void run() {
        try {
        	fileInputStream = getNetworkStream();
        	
        	//先skip掉头，直接开始播放音频数据段。
            fileInputStream.skip(44);
        } 
        catch (Exception e) 
        {
        }
        
        try {
            // fill the stream buffer.
            while ((fileInputStream.read(buffer)) >= 0) {
            	AudioDataPacket adata = new AudioDataPacket();
            	// Every packet gets the same buffer array, and a short read still leaves the
            	// previous bytes after the new data.
            	adata.setDataBuff(buffer);
            	AudioPacketQueue.getInstance().InsertDataPacket(adata);
                try {
                    // The 50 ms pause between packets throttles how fast the queue fills.
                    sleep(50);
                } catch (Exception e) {
         	        e.printStackTrace();
                }
                
            }
            player.stop();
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
    	String path="http://192.168.1.2:8080/test.wav";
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
