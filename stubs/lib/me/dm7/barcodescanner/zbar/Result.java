package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the ZBar scanner library's scan result (me.dm7.barcodescanner:zbar): the text of one
 * scanned code.
 */
public class Result {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
