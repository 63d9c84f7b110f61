package melrirel.ec2;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import melrirel.engine.Parameters;

public class S3Info {
    public static final AWSCredentials CREDENTIALS = new BasicAWSCredentials("YOUR_ACCESS_KEY_ID","YOUR_SECRET_ACCESS_KEY");
    public String ACCESS_KEY;
    public String SECRET_KEY;
    public String ENDPOINT;
    
    /**
     * Reads ACCESS_KEY, SECRET_KEY and ENDPOINT from a key/value file; a key absent from the map
     * leaves its field null.
     */
    public S3Info(String file) throws FileNotFoundException {
	Map<String, String> keys = Parameters.getMapFromFile(new File(file));
	this.ACCESS_KEY = keys.get("ACCESS_KEY");
	this.SECRET_KEY = keys.get("SECRET_KEY");
	this.ENDPOINT = keys.get("ENDPOINT");
    }
}
