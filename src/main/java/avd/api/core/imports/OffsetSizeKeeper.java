package avd.api.core.imports;

/**
 * A parameter offset with the byte size of its value, as listed for a bulk load.
 */
public class OffsetSizeKeeper {
	private int offset;
	private int size;

	public OffsetSizeKeeper(int offset, int size) {
		this.offset = offset;
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}
}
