/*
 * Round-trips a one-line local file through S3Store, using settings read from s3.conf. It uploads
 * the file, downloads the returned URL into a second local file, and checks that the content is
 * exactly one line reading "test". Then it deletes both local files and the remote copy.
 */
package melrirel.ec2.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

import melrirel.ec2.RunMatches;
import melrirel.ec2.S3Info;
import melrirel.ec2.S3Store;

public class S3StoreTest {
    
    S3Info s3Info;
    S3Store s3store;
    
    @Before
    public void initialize() throws FileNotFoundException {
        s3Info = new S3Info("s3.conf");
        s3store = new S3Store(s3Info);
    }
    
    @Test
    public void testUploadAndDownload() throws FileNotFoundException {
        File file = new File("s3test");
        PrintWriter writer = new PrintWriter(file);
        writer.println("test");
        // The writer stays open until the end, so flushing here puts the line on disk before it is
        // uploaded.
        writer.flush();
        
        // The returned URL is the only handle later used to download and to delete the stored
        // object.
        String url = s3store.storeFileToS3(file, "one", "two", "three", 0, RunMatches.FileType.HAND_LOGS);
        System.out.println(url);
        s3store.downloadFromS3(url, "downloadedFile");
        
        File downloadedFile = new File("downloadedFile");
        Scanner scanner = new Scanner(downloadedFile);
        String line = scanner.nextLine();
        assertEquals("test", line);
        // Ensures the download holds nothing beyond that single line.
        assertFalse(scanner.hasNextLine());
        
        file.delete();
        downloadedFile.delete();
        s3store.deleteFileFromS3(url);
        writer.close();
        scanner.close();
    }
}
