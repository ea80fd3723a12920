/*
 * Mutable holder for the descriptive fields of one segment of a multi-segment file: name, sender,
 * addressee, owner, size, timestamp, segment index and count, sequence number and optional data.
 * Values are set one by one through setters, and only fileName and lastSegment can be read back.
 */
package pdf417;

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
    /**
     * A value of -1, set here and in the constructor for fileSize and sequenceNumber, marks a
     * number as not set; the setters replace it.
     */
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

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileOwner(String fileOwner) {
        this.fileOwner = fileOwner;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setOptionalData(int[] optionalData) {
        // Keeps the caller's array itself, so later changes the caller makes to it show through.
        this.optionalData = optionalData;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
