package de.fennobex.scapi.json.beans;

/**
 * One piece of a file upload. file holds the piece Base64-encoded, part its number from 1 to
 * pieces.
 */
public class FileUploadRequest extends JSONBean{
	private String key;
	private String fileName;
	private int pieces;
	private String file;
	private int part;

	public String getKey() {
		return key;
	}
	public void setKey(String _key) {
		this.key = _key;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String _fileName) {
		this.fileName = _fileName;
	}
	public int getPieces() {
		return pieces;
	}
	public void setPieces(int _pieces) {
		this.pieces = _pieces;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String _file) {
		this.file = _file;
	}
	public int getPart() {
		return part;
	}
	public void setPart(int _part) {
		this.part = _part;
	}
}
