/*
 * Represents a version 2.3 tag: it sets the version string and maps the header flags byte to the
 * unsynchronisation, extended header and experimental fields.
 */
package com.mpatric.mp3agic;

public class ID3v23Tag extends AbstractID3v2Tag {

	public static final String VERSION = "3.0";

	public ID3v23Tag() {
		super();
		this.version = VERSION;
	}

	public ID3v23Tag(byte[] buffer) throws NoSuchTagException, UnsupportedTagException, InvalidDataException {
		super(buffer);
	}

	@Override
	protected void unpackFlags(byte[] buffer) {
		unsynchronisation = BufferTools.checkBit(buffer[5], 7);
		extendedHeader =  BufferTools.checkBit(buffer[5], 6);
		experimental = BufferTools.checkBit(buffer[5], 5);
	}
	
	@Override
	protected void packFlags(byte[] buffer, int offset) {
		buffer[offset + 5] = BufferTools.setBit(buffer[offset + 5], 7, unsynchronisation);
		buffer[offset + 5] = BufferTools.setBit(buffer[offset + 5], 6, extendedHeader);
		buffer[offset + 5] = BufferTools.setBit(buffer[offset + 5], 5, experimental);
	}
}
