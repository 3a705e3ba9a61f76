// Stand-in for the zip library's own copy of zip4j (net.lingala.zip, not served by any registry):
// hands on to the served zip4j (net.lingala.zip4j).
package net.lingala.zip.core;

public class ZipFile {

    private final net.lingala.zip4j.ZipFile zipFile;

    public ZipFile(String zipPath) {
        zipFile = new net.lingala.zip4j.ZipFile(zipPath);
    }

    public boolean isValidZipFile() {
        return zipFile.isValidZipFile();
    }

    public boolean isEncrypted() throws Exception {
        return zipFile.isEncrypted();
    }
}
