// A stand-in for S3, for local runs and tests, started as README.md says.
// Runs s3mock with its in-memory backend (objects are gone when it stops) and creates the bucket
// S3Store uses. s3mock binds every interface (0.0.0.0) on the port; clients use 127.0.0.1.
package stubs;

import io.findify.s3mock.S3Mock;
import io.findify.s3mock.request.CreateBucketConfiguration;
import scala.Option;

public class S3Stub {

    // Same name as S3Store.BUCKET_NAME.
    private static final String BUCKET_NAME = "melrirel2013";

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: S3Stub <port>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        S3Mock api = new S3Mock.Builder().withPort(port).withInMemoryBackend().build();
        api.start();
        api.p().createBucket(BUCKET_NAME, new CreateBucketConfiguration(Option.empty()));
        System.out.println("S3 stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
