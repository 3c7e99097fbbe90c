/*
 * Decodes a sensor frame held as a hex string: an 8-byte address stored byte-reversed, then a type
 * byte, then a length byte in hex, then a payload that getData scans in 12-character groups for
 * the reading of type 34.
 */
package com.dalvetia.dalvetia.utility;

public class SensorParser {
	public static int getPmValue(String dataStr){
		return getData( dataStr, getDataLength( dataStr ));
	}
	
	public static String getMacAddress( String dataStr ){
		String mac = dataStr.substring(0, 16);
		StringBuffer stringBuffer=new StringBuffer();
		// Copies the address two hex characters at a time from the end, so 0102030405060708
		// becomes 0807060504030201.
		for (int i=7;i>=0;i--){
			  String str=mac.substring(i*2,(i+1)*2);
			  stringBuffer.append(str);
		}
		return stringBuffer.toString();
	}
	
	public static String getDataType( String dataStr ){
		return dataStr.substring(16,18);
	}
	
	public static int getDataLength( String dataStr ){
		return Integer.valueOf(dataStr.substring(18,20), 16);
	}
	
	public static int getData( String dataStr , int length ){
		// The length counts bytes, so the payload spans length*2 hex characters; a length of 0x0C
		// gives 24 characters, which is two groups, and the integer division skips any partial
		// group at the end.
		String data = dataStr.substring(20,(20+length*2));
		System.out.println( data );
		int dataLength = length * 2;
		for( int i = 0 ; i < dataLength/12 ; i ++ ){ //遍历数据
			String sensorStr = data.substring(i*12,(i+1)*12);//每12个为1组   一类传感器
			System.out.println( ""+sensorStr );
			String sensorType = sensorStr.substring(0,2);//传感器类型
			// Each group holds 2 type characters, then 8 value characters (four bytes), then 2
			// reserved characters.
			String sensorValue = sensorStr.substring(2,sensorStr.length()-2);//传感器数值
			String sensorKeepValue = sensorStr.substring(sensorStr.length()-2);//传感器保留位
			if( sensorType.equals("34") ){
				System.out.println("传感器类型:"+sensorType);
				System.out.println("数值:"+sensorValue);
				System.out.println("保留位:"+sensorKeepValue);
				byte[] b = new byte[4];
				for (int j = 0; j < sensorValue.length()/2; j++) {
					b[j] = Integer.valueOf(sensorValue.substring(j*2,(j+1)*2) , 16).byteValue();
				}
				 // The four bytes are read as a little-endian float, divided by 100 and truncated
				 // toward zero; -1 is returned when no group has type 34.
				 return (int) (getFloat( b ) / 100.0f );
			}
		}
		return -1;
	}
	
	/**
	 * int(4 bytes)   to   float
	 * @param b
	 * @return
	 */
	public static float getFloat(byte[] b) {
		int accum = 0;   
		for ( int shiftBy = 0; shiftBy < 4; shiftBy++ ) {
			accum |= (b[shiftBy] & 0xff) << shiftBy * 8;   
		}
		return Float.intBitsToFloat(accum);
	} 

}
