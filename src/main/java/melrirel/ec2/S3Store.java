/*
 * Uploads match files to one fixed bucket and returns the object key, and can download or delete
 * an object by key. Keys group files by round, then file type, then the three team names, so
 * storing the same match twice writes to the same key.
 */
package melrirel.ec2;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

public class S3Store {
    public static final String BUCKET_NAME = "melrirel2013";
    private AmazonS3Client client;

    public S3Store(AWSCredentials credentials) {
	this.client = new AmazonS3Client(credentials);
    }
    
    /**
     * When ENDPOINT is set, the client targets that endpoint with path-style addressing instead of
     * the default service.
     */
    public S3Store(S3Info credentials) {
	this.client = new AmazonS3Client(new BasicAWSCredentials(credentials.ACCESS_KEY, credentials.SECRET_KEY));
	if (credentials.ENDPOINT != null) {
	    this.client.setEndpoint(credentials.ENDPOINT);
	    this.client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
	}
    }
    
    public String storeDumpsToS3(File interactionLog, String team1, String team2, String team3, int round, String team) {
	// E.g. round 2, teams a, b, c and dumper b give ROUND_2_LOGS/PLAYER_DUMPS/a_vs_b_vs_c_b.
	String key = String.format("ROUND_%d_LOGS" + "/%s/%s_vs_%s_vs_%s" + "_" + "%s", round, RunMatches.FileType.PLAYER_DUMPS, team1, team2, team3, team);
	System.out.printf("Key (%s) for file: %s\n", key, interactionLog.getAbsolutePath());
	client.putObject(BUCKET_NAME, key, interactionLog);
	return key;
    }

    public String storeFileToS3(File interactionLog, String team1, String team2, String team3, int round, RunMatches.FileType fileType) {
	// Same layout without a dumper, e.g. ROUND_2_LOGS/HAND_LOGS/a_vs_b_vs_c; the returned key is
	// what gets stored in the match row.
	String key = String.format("ROUND_%d" + "_LOGS" + "/%s/%s_vs_%s_vs_%s", round, fileType.toString(), team1, team2, team3);
	System.out.printf("Key (%s) for file: %s\n", key, interactionLog.getAbsolutePath());
	client.putObject(BUCKET_NAME, key, interactionLog);
	return key;
    }

    public void downloadFromS3(String s3Key, String downloadLocation) {
	client.getObject(new GetObjectRequest(BUCKET_NAME, s3Key), new File(downloadLocation));
    }

    public void deleteFileFromS3(String s3Key) {
	client.deleteObject(BUCKET_NAME, s3Key);
    }
}
