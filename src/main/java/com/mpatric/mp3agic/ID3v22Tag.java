/*
 * Represents a version 2.2 tag: it sets the version string and maps the header flags byte to the
 * unsynchronisation and compression fields, while buffer constructors hand parsing to the base
 * class.
 */
package com.mpatric.mp3agic;

public class ID3v22Tag extends AbstractID3v2Tag {

	public static final String VERSION = "2.0";

	public ID3v22Tag() {
		super();
		this.version = VERSION;
	}

	public ID3v22Tag(byte[] buffer) throws NoSuchTagException, UnsupportedTagException, InvalidDataException {
		super(buffer);
	}

	public ID3v22Tag(byte[] buffer, boolean parseFrames) throws NoSuchTagException, UnsupportedTagException, InvalidDataException {
		super(buffer, parseFrames);
	}

	@Override
	protected void unpackFlags(byte[] buffer) {
		unsynchronisation = BufferTools.checkBit(buffer[5], 7);
		compression = BufferTools.checkBit(buffer[5], 6);
	}

	@Override
	protected void packFlags(byte[] buffer, int offset) {
		buffer[offset + 5] = BufferTools.setBit(buffer[offset + 5], 7, unsynchronisation);
		buffer[offset + 5] = BufferTools.setBit(buffer[offset + 5], 6, compression);
	}
}
