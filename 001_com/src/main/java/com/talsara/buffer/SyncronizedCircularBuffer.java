/*
 * Queues 16-bit samples as bytes in a ring and hands them back as shorts, and every instance works
 * on one shared static object. The public constructor creates that shared object once and then
 * resizes it, so each new instance drops whatever was queued before. store and read both lock the
 * shared object. One slot always stays empty, so head equal to tail means empty.
 */
package com.talsara.buffer;

public class SyncronizedCircularBuffer 
{
	private byte[] buffer = null;
	@SuppressWarnings("unused")
	private int bufferSize;
	private int head;
	private int tail;
	private static SyncronizedCircularBuffer bufferObj;
	
	public SyncronizedCircularBuffer(int size) throws Exception
	{
		if( 0 > size && Integer.MAX_VALUE < size ) throw new Exception("invalid buffer size");
		synchronized(SyncronizedCircularBuffer.class) 
		{
			if ( bufferObj == null ) 
			{
				bufferObj = new SyncronizedCircularBuffer();
			}
		}
		bufferObj.setBufferSize(size);
	}
	private SyncronizedCircularBuffer(){}
	private void setBufferSize( int bufferSize ) throws Exception
	{
		synchronized(this)
		{
			bufferObj.bufferSize = bufferSize;
			// A new array and zeroed indices discard any queued bytes; an array of length n holds
			// at most n-1 bytes.
			bufferObj.buffer = new byte[bufferSize];
			bufferObj.head = 0;
			bufferObj.tail = 0;
		}
	}
	public void store( short[] shortbuffer, int shortSize ) throws Exception
	{		
		synchronized(bufferObj)
		{
			int size = shortSize * 2;
			byte[] inData = new byte[size];
			for(int i=0; i<shortSize; i++)
	    	{
				// Each short goes low byte first, so 0x1234 is stored as 0x34 then 0x12, and the
				// read side reverses this.
				inData[i*2] = (byte)( (shortbuffer[i]) & 0xff );
				inData[i*2+1] = (byte)( (shortbuffer[i] >> 8 ) & 0xff );
	    	}
		
	    	for(int i=0; i< size; i++)
			{
	    		// The buffer is full when advancing tail would land on head; bytes copied by
	    		// earlier iterations stay in the buffer when this throws.
	    		if( (bufferObj.tail + 1) % bufferObj.buffer.length == bufferObj.head )
	    		{
	    			throw new Exception("Buffer overflow!!");
	    		}
	    		bufferObj.buffer[bufferObj.tail++] = inData[i];
	    		if( bufferObj.tail == bufferObj.buffer.length )
	    		{
	    			bufferObj.tail = 0;
	    			if(0 == bufferObj.tail && bufferObj.tail==bufferObj.head  && i<size)	
	    			{
	    				throw new Exception("Buffer overflow!!");
	    			}
	    		}
	    	}
		}
	}
	
    public int read( short[] inBuffer )
    {
    	synchronized(bufferObj)
    	{
    		return readShortBuffer(inBuffer);
    	}
    }
    public void recycle()
    {
    	synchronized(bufferObj)
    	{
    		// Resetting the indices empties the queue without reallocating, so later stores still
    		// use the existing array length.
    		bufferObj.head = 0;
    		bufferObj.tail = 0;
    		bufferObj.bufferSize = 0;
    	}
    }
    
    private synchronized int readShortBuffer( short[] inBuffer )
    {
    	int count = 0;
    	count = readToShortFromByte( inBuffer );
    	return count;
    }
    private synchronized int readToShortFromByte( short[] inBuffer )
    {
    	int size = 0;
    	if ( null != inBuffer )
    	{
    		int i = 0;
    		size = inBuffer.length;
    		byte[] inData = new byte[2];

    		count: while( i<size )
           	{
           		if( bufferObj.head == bufferObj.tail )
           		{
           			break count;
           		}
           		else
           		{
           			// With a 6-byte array, head 5 and tail 2, index wraps to 0, the pair read is
           			// bytes 5 and 0, and head becomes 1.
           			int index = (bufferObj.head+1) % bufferObj.buffer.length;
           			if( index == bufferObj.tail )
           			{
           				// only one byte left, not enough for a short
           				break count;
           			}
	    		
           			inData[0] = bufferObj.buffer[bufferObj.head];
           			inData[1] = bufferObj.buffer[index];
           			bufferObj.head = index + 1;
           		
           			inBuffer[i] = (short)( (inData[1]&0xff)<<8 | (inData[0]&0xff) );

           			if( bufferObj.head == bufferObj.buffer.length )
           			{
           				bufferObj.head = 0;
           			}
           			i++;
           		}
           	}
    		// The result is the number of shorts filled, which can be below inBuffer.length; a
    		// null array gives 0.
    		size = i;
    	}
    	return size;
    }
}
