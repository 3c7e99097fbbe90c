/*
 * Sends a byte command, written as colon-separated hex, as one UDP datagram to a fixed host, then
 * waits up to 30 seconds for one reply. The socket is kept in a field so that cancle can close it
 * while send is blocked; receive then throws and send returns false.
 */
package com.dalvetia.dalvetia.utility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {
	
	private static final String HOST = "io.airmonitor.example";    //服务器地址
    public static final int PORT = 13001;       //服务器监听端口号
    public static final int PORT_3000 = 3000;  //服务器监听端口号
    private DatagramSocket mDatagramSocket = null;
     
    //取消
    public void cancle() {
    	if( mDatagramSocket != null ){
    		if( mDatagramSocket.isConnected() ){
    			mDatagramSocket.disconnect();
    		}
    		mDatagramSocket.close();
    	}
    }
    
    public boolean send(String sendStr, int port) {
    	
    	boolean result = false;
    	
        // Parsing runs before the try, so a token that is not hex throws NumberFormatException to
        // the caller; for example, "0A:FF" becomes {0x0A, (byte) 0xFF}.
        String[] command = sendStr.split(":");
        byte[] sendBuf = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            Integer chart = Integer.valueOf(command[i], 16);
            sendBuf[i] = chart.byteValue();
        }
        
        try{
        	mDatagramSocket = new DatagramSocket();
        	//设置超时
        	mDatagramSocket.setSoTimeout( 30 * 1000 );
            InetAddress addr = InetAddress.getByName(HOST);
            DatagramPacket sendPacket = new DatagramPacket(sendBuf , sendBuf.length , addr , port);
            mDatagramSocket.send(sendPacket);
            //接收服务器端响应的数据
            byte[] recvBuf = new byte[100];
            DatagramPacket recvPacket = new DatagramPacket(recvBuf , recvBuf.length);
            // A reply longer than 100 bytes is truncated; a timeout throws SocketTimeoutException
            // and result stays false.
            mDatagramSocket.receive(recvPacket);
            String recvStr = new String(recvPacket.getData(), 0, recvPacket.getLength() );
            System.out.println("收到:"+recvStr);
            mDatagramSocket.close();
            // True only after a reply arrives; its content is printed, not returned.
            result = true;
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if( mDatagramSocket != null){
        		try{
                	mDatagramSocket.close();
                }catch( Exception e ){};
        	}
        }
        return result;
    }

}
