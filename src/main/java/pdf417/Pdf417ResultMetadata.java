package pdf417;

/**
 * Segment data for one symbol. A value of -1 means unknown for segmentCount, timestamp, fileSize
 * and sequenceNumber. segmentIndex starts at 0 and lastSegment at false.
 */
public final class Pdf417ResultMetadata {
    private String fileName;
    private boolean lastSegment;
    private String sender;
    private String addressee;
    private int segmentIndex;
    private int sequenceNumber;
    private long fileSize;
    private String fileOwner;
    private int[] optionalData;
    private int segmentCount = -1;
    private long timestamp = -1L;

    public Pdf417ResultMetadata() {
        this.fileSize = -1L;
        this.sequenceNumber = -1;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isLastSegment() {
        return this.lastSegment;
    }

    public void setAddressee(String string) {
        this.addressee = string;
    }

    public void setSequenceNumber(int i) {
        this.sequenceNumber = i;
    }

    public void setFileName(String string) {
        this.fileName = string;
    }

    public void setFileOwner(String string) {
        this.fileOwner = string;
    }

    public void setTimestamp(long l) {
        this.timestamp = l;
    }

    public void setLastSegment(boolean bl) {
        this.lastSegment = bl;
    }

    public void setOptionalData(int[] nArray) {
        // Keeps the caller's array itself, so later changes to it show here.
        this.optionalData = nArray;
    }

    public void setSegmentCount(int n) {
        this.segmentCount = n;
    }

    public void setSegmentIndex(int n) {
        this.segmentIndex = n;
    }

    public void setSender(String string) {
        this.sender = string;
    }

    public void setFileSize(long l) {
        this.fileSize = l;
    }
}
