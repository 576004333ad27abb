/*
 * Loads a whole resource from /res/ into memory and reads it in order through a byte cursor, with
 * little-endian ints. open returns null when the resource is missing or when a lookup or I/O error
 * occurs.
 */
package com.fenvalix.space_bubble;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
	protected byte[] data = null;
	protected int position = 0;
	
	public static ResourceReader open(String filename) {
		byte[] bytes = loadResource(filename);
		
		if(bytes == null) {
			return null;
		}
		
		return new ResourceReader(bytes);
	}
	
	public void close() {
		this.data = null;
	}
	
	public byte readByte() {
		// Past the end it returns -1 without advancing, the same value a stored 0xFF byte gives.
		if(this.position >= this.data.length) {
			return -1;
		}
		
		byte value = this.data[this.position];
		this.position++;
		
		return value;
	}
	
	public int readInt() {
		// Returns -1 without advancing when fewer than four bytes remain; the bytes 10 00 02 00
		// (hex) give 131088.
		if(this.position + 3 >= this.data.length) {
			return -1;
		}

		int value = 0;
		
		//Reads 4 bytes, little-endian
		for(int i = 0; i < 4; i++) {
			value += (this.data[this.position] & 0xFF) << (i * 8);
			this.position++;
		}
		
		return value;
	}
	
	public byte[] readBytes(int n) {
		// Has no end check, so n must not exceed the bytes left; a negative n gives null.
		if(n >= 0) {
			byte[] bytes = new byte[n];
			
			for(int i = 0; i < n; i++) {
				bytes[i] = this.data[this.position];
				this.position += 1;
			}
			
			return bytes;
		}
		
		return null;
	}
	
	private ResourceReader() {}
	
	private ResourceReader(byte[] data) {
		this.data = data;
	}
	
	private static byte[] loadResource(String ressourceName) {
		byte[] bytes = null;
		
		try {
			String resourcePath = "/res/" + ressourceName;
			
			// The resource path is resolved through this class, looked up by name
			Class classe = Class.forName("com.fenvalix.space_bubble.ResourceReader");
			
			InputStream inputStream = classe.getResourceAsStream(resourcePath);
			
			if(inputStream == null) {
				return bytes;
			}
			
			int available = inputStream.available();
			
			// available() can be 0 when the stream does not know its size, so the bytes are then
			// copied one at a time until read returns -1.
			if(available <= 0) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int value = -1;
				
				while((value = inputStream.read()) != -1) {
					outputStream.write(value);
				}
				
				bytes = outputStream.toByteArray();
			} else {
				bytes = new byte[available];
				
				new DataInputStream(inputStream).readFully(bytes);
			}
			
			inputStream.close();
		} catch(ClassNotFoundException e) {
			//do nothing
		} catch(IOException e) {
			//do nothing
		}
		
		return bytes;
	}
}
