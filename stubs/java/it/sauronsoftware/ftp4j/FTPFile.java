// Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served by any registry): one entry of a remote
// directory listing.
package it.sauronsoftware.ftp4j;

import java.util.Date;

public class FTPFile {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final String name;
    private final long size;
    private final Date modifiedDate;
    private final int type;

    public FTPFile(String name, long size, Date modifiedDate, int type) {
        this.name = name;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public int getType() {
        return type;
    }
}
