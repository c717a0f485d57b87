package com.utility;

import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends each PTZ command on a fresh socket. After one write it closes the socket and reconnects,
 * ready for the next command.
 */
public class PTZSendSocket {
	private String ipAddr;
	private int nPort;
	private Socket ptzSocket=null;
	private byte ptzCommand[];
	
	public void setIPPort(String strIp, int nport){
		ipAddr=strIp;
		nPort=nport;
	}
	
	/**
	 * Makes up to 3 connection attempts with no delay between them. If all fail, ptzSocket keeps
	 * its previous value, which may be null or closed.
	 */
	public void connect(){
		int nCounter=0;	
		while(nCounter<3){
			try{
				ptzSocket=new Socket(ipAddr,nPort);			
				Log.d("receive", "socket for ptz is connected!");
				break;
			}catch(Exception e){
				Log.d("receive", "ptz socket connect exception!");
				nCounter++;
			}
		}
		
	}
	
	/**
	 * If connect was never called, ptzSocket is null: the resulting exception is logged and a
	 * socket is opened for the next command. The "exceed 3" log line also runs after any failure,
	 * not only after exhausted retries.
	 */
	public void SendPTZCommand(int nFunc, int nCtrl, int nSpeed){
		ptzCommand=BuildMessage.getInstance().BuildPTZCommand(nFunc, nCtrl, nSpeed);
		try {
			if (ptzSocket.isConnected()) {
				OutputStream outstream = ptzSocket.getOutputStream();
				outstream.write(ptzCommand);
				outstream.flush();
				
				Log.d("receive", "PTZCommand is sent!");
				// close the socket after each command and open a fresh one
				ptzSocket.close();
				connect();
				return;
			}
					
		} catch (Exception e) {
			Log.d("receive", "exception during the sending procedure of PTZCommand!");			
			// a broken socket is dropped for a fresh one, ready for the next command
			closeSocket();
			connect();
		} 
		Log.d("receive", "reconnect attempts exceed 3!"); 
	}
	
	public void closeSocket(){
		try{	
			if(ptzSocket!=null && ptzSocket.isConnected()){
				ptzSocket.close();
			}				
		}catch(Exception e){
			Log.d("err", "ptzSocket close exception!");
		}
	}
	
}
